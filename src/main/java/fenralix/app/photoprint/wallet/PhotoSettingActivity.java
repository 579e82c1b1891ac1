/*
 * An Android screen for one wallet-photo print product: it loads the product layout and artwork,
 * fills each frame with a photo, shows a composed preview, and saves the result to the cart.
 * onCreate reads the launch extras and starts TaskSetInfoAndDown. That task downloads any missing
 * XML, background and icon files, then sizes the layout, builds the image list, creates one
 * tappable view per frame and starts TaskSetBitmap to draw the preview. Tapping a frame selects it
 * so it can be edited or swapped through onActivityResult. The static
 * PhotoImageContents.selectedThumbIds is shared with the photo picker and is cleared before each
 * pick. TaskSaveToCart writes the product to the database and saves a skin PNG named after the
 * returned cart index.
 */
package fenralix.app.photoprint.wallet;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.IconXmlInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoImageContents.SelThumb;
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductPhotoInfo.BgInfo;
import fenralix.app.data.PrintProductPhotoInfo.FrameInfo;
import fenralix.app.data.PrintProductPhotoInfo.IconInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.SNSContents.SNSImageFile;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmAdvancedDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.GalleryContents.GalleryFile;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoSettingActivity extends BaseActivity implements OnClickListener{
	private PrintProductPhotoInfo photoInfo;
	private ImageView ivPhoto;
	/**
	 * 1 shows the first paper label in setProductNameAndPrice and any other value shows the
	 * second; the value is stored with the cart entry.
	 */
	private int m_nPaperType = 1;				//종이타입
	private int m_nBrightStatus = 1;			//1:보정, 0:보정안함
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	private long m_lCartidx = 0;			//장바구니 인덱스
	private int m_nSelProductType = 0;		//제품타입
	/**
	 * Scale from product layout units to on-screen pixels. setLayoutSize sets it and
	 * setArrangeImageLayout reads it, so the layout must be sized before any frame view is placed.
	 */
	private float m_nRate = 1;
	private PrintProductXmlInfo xmlInfo;
	/**
	 * Indexes the frame array, arrImageFileList and the frame views at the same time; each view's
	 * tag holds the same number.
	 */
	private int m_nSelImgIdx = -1;				//선택된 이미지 번호, -1: 선택된거 없음.
	/**
	 * True while the frame at m_nSelImgIdx is highlighted; a second tap on that frame uses it to
	 * deselect.
	 */
	private boolean m_bImageSelect = false;		//이미지 선택여부
	/**
	 * Discounted price cut to an int; it is stored with the cart entry in TaskSaveToCart.
	 */
	private int mPrice = 0;
	RelativeLayout reImageFrame;
	/**
	 * Request codes that onActivityResult uses to tell editor, single-photo swap and
	 * add-same-product results apart.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	public static int REQ_CODE_ADD_SAME_PRODUCT = 12;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.print_wallet_photo_settng);
	    
	    // 0 means a new product; a positive value means an existing cart entry, whose images come
	    // from the database and whose back button returns to the cart.
	    m_lCartidx = getIntent().getLongExtra("key_param1", 0);
	    m_nSelProductType = getIntent().getIntExtra("key_param2", ProductWalletSelectActivity.TYPE_NORMAL);
	    xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");
	    m_nPaperType = getIntent().getIntExtra("key_param4", 1);
	    m_nBrightStatus = getIntent().getIntExtra("key_param5", 1);
	    
	    // Without the product XML info nothing can be downloaded or laid out, so the screen closes
	    // at once.
	    if(xmlInfo == null) {
	    	Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
	    	goBack();
	    	return;
	    }
	    
	    initView();
	    
	    // Every view that depends on photoInfo is set up only after this task finishes, in its
	    // onPostExecute.
	    new TaskSetInfoAndDown().execute();
	}
	
	@Override 
	public void onTrimMemory(int level) { 
		// The UI is no longer visible here, so unless the stored setting turns it off (default
		// true) the product is saved. saveToCart does nothing while photoInfo is still null.
		if(level == TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			boolean bAutoSave = pref.getBoolean("edit_auto_save_check", true);
			if(bAutoSave) {
				saveToCart();
			}
		}
	} 
	
	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		
		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
		findViewById(R.id.imgChangeSetting).setOnClickListener(this);
		((ImageView)findViewById(R.id.imgChangeSetting)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 이미지리스트 설정
	 */
	@SuppressWarnings("deprecation")
	private void setImageList() {
		// Cart path: the stored file list replaces the current list, and selectedThumbIds is
		// rebuilt with Type 0 entries so the shared selection matches it.
		if(m_lCartidx > 0) {
			//장바구니에 저장된 이미지 목록
			DbAdapter dbAdap=new DbAdapter(this);
			dbAdap.open();
			
			arrImageFileList.clear();
			arrImageFileList = dbAdap.getPrintProductFileList(m_lCartidx);
			dbAdap.close();
			
			PhotoImageContents.selectedThumbIds.clear();
			
			for(ImageFile fileInfo : arrImageFileList) {
				// The first missing file stops the loop. The dialog then sends the user to the
				// cart, and entries added before it stay in selectedThumbIds.
				if(!fileInfo.isFileExist()) {
					AlertDlg dlg = new AlertDlg(this, "지갑사진인화에 사용할 이미지가 삭제되었거나 이동되어 지갑사진을 사용하실수 없습니다.\n" +
							"장바구니에 있는 지갑사진인화를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0,0);
						}
					});
					dlg.show();
					return;
				}
				SelThumb SelectedTempThumb=new SelThumb();
				SelectedTempThumb.ThumbIds = fileInfo.m_nThumbId;
				SelectedTempThumb.Type=0;
				PhotoImageContents.selectedThumbIds.add(SelectedTempThumb);
			}
		}
		else {
			// New product: images come from the thumbnails picked in the selection screen.
			setRectSelectedImage();
		}
		
	}
	
	/**
	 * 지갑제품 레이아웃에 맞춰서 이미지를 자른다.
	 */
	private void setRectSelectedImage() {
		
		arrImageFileList.clear();
		// Loads the gallery cache only if it is empty, so the thumbnail-id lookups below can find
		// files.
		if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
			//초기화
			GalleryContents.initGalleryList(this);
		}
		
		SelThumb SelectedTempThumb;
		// i indexes both the shared selection and photoInfo's frame array, so each selected thumb
		// needs a frame at the same position.
		for(int i=0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			SelectedTempThumb = PhotoImageContents.selectedThumbIds.get(i);

			ImageFile fileInfo = new ImageFile();
			
			// Type 0 means a phone gallery file looked up by thumbnail id. Any other Type indexes
			// an SNS source, ThumbIds is the position in that source's list, and the local path
			// uses that source's folder.
			if(SelectedTempThumb.Type==0) {
				//폰
				GalleryFile file = GalleryContents.getGalleryFileByThumbId(SelectedTempThumb.ThumbIds);
				fileInfo.setLocalPath(file.m_strFullPath);
				fileInfo.m_nThumbId = file.m_lThumbnailId;
			}
			else {
				//SNS
				SNSImageFile file = PhotoImageContents.SNS.elementAt(SelectedTempThumb.Type).SNSFiles.elementAt(SelectedTempThumb.ThumbIds.intValue());
				fileInfo.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[SelectedTempThumb.Type] + file.m_strName);
				fileInfo.m_nThumbId = file.m_lThumbnailId;
			}
			fileInfo.setInitRotationAndImageSize(); //각도 및 이미지 크기 설정
			// Sizes the crop to this frame's width and height so the photo matches the frame's
			// aspect ratio.
			fileInfo.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());
			arrImageFileList.add(fileInfo);
		}
	}	
	
	/**
	 * Fetches the product XML, its backgrounds, the shared icon list and its icons into local
	 * files. Each file is downloaded only if it is not already on disk, so later runs use the
	 * cache.
	 */
	private class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The local cache path is derived from the XML URL, so the same URL always maps to
				// the same file.
				String path = PrintWalletServerXML.getXmlLocalPath(xmlInfo.getXml());
				if(!new File(path).exists()){
					Utils.downloadFile(xmlInfo.getXml(), path);
				}
				
				// If a download or parse throws before this assignment, photoInfo stays null and
				// onPostExecute closes the screen.
				photoInfo = new PrintProductPhotoInfo(path);
				
				for(int i=0; i<photoInfo.getBgArray().size(); i++) {
					BgInfo bInfo = photoInfo.getBgArray().get(i);
					if(!Utils.isFileExist(bInfo.getBgPath(1))) {
						
						// URL is server + "/download/wallet/" + product path + "/background/" +
						// file name, e.g. product path "a" and file "b.png" give
						// .../download/wallet/a/background/b.png.
						Utils.downloadFile(String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this)+ "/download/wallet/", xmlInfo.getPath(), "/background/", bInfo.getFileName()), bInfo.getBgPath(1));
					}
				}
					
				//아이콘 가져오기
				String iconPath = PrintWalletServerXML.getXmlLocalPath(Utils.getServer(PhotoSettingActivity.this)+"/download/wallet/icon/icon.xml");
				// The icon list XML is shared by all products and is downloaded once.
				if(!new File(iconPath).exists()){
					Utils.downloadFile(Utils.getServer(PhotoSettingActivity.this)+"/download/wallet/icon/icon.xml", iconPath);
				}				
				ArrayList<IconXmlInfo> iconList = PrintWalletServerXML.getIconList(PhotoSettingActivity.this);
				
				for(int i=0; i<photoInfo.getIconArray().size(); i++) {
					IconInfo iInfo = photoInfo.getIconArray().get(i);
					
					IconXmlInfo info = null;
					// Linear search by file name; the first match wins.
					for(int j=0; j<iconList.size(); j++) {
						if(iInfo.getFileName().equals(iconList.get(j).getFileName())) {
							info = iconList.get(j);
							break;
						}
					}
					
					// An icon missing from the list gets an empty update value but is still
					// downloaded below.
					if(info == null) {
						System.out.println("등록되지 않은 아이콘이 있습니다.");
						iInfo.setUpdate("");
					}
					else {
						iInfo.setUpdate(info.getUpdate());
					}
					
					if(!Utils.isFileExist(iInfo.getIconPath(1))) {
						// Icon images are fetched from the product's background folder, not from
						// the icon folder.
						Utils.downloadFile(String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this)+"/download/wallet/", xmlInfo.getPath(), "/background/", iInfo.getFileName()), iInfo.getIconPath(1));
					}
				}


			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Parsing failed, so no layout exists; the wait dialog is closed before leaving.
			if(photoInfo == null) {
				if(waitDlg != null) {
					waitDlg.dismiss();
				}
				Toast.makeText(PhotoSettingActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
				goBack();
				return;
			}
			// Order matters: setLayoutSize must set m_nRate before setArrangeImageLayout uses it,
			// and the image list must be filled before TaskSetBitmap draws it.
			setProductNameAndPrice();
			setLayoutSize();
			setImageList();
			setArrangeImageLayout();

			new TaskSetBitmap().execute();
		}
	}
	
	private void setProductNameAndPrice() {
		String strPaperType = m_nPaperType == 1 ? "유광" : "무광";
		String strBright = m_nBrightStatus == 1 ? " / 보정" : " / 보정안함";
		String productName = strPaperType + strBright;
		
		((TextView)findViewById(R.id.tvProductName)).setText(productName);
		
		DecimalFormat priceFormat = new DecimalFormat("#,##0");
		// The price comes from a fixed size key, so changing paper or correction options re-reads
		// the same price.
		PrintPriceInfo priceInfo = PrintWalletServerXML.getPriceInfoBySize(this, "E5x3.5");
		mPrice = (int)priceInfo.getDisCountPrice();
		((TextView)findViewById(R.id.tvPrice)).setText(priceFormat.format(priceInfo.getDisCountPrice()) + "원");
	}
	
	/**
	 * 레이아웃 사이즈 변경
	 */
	private void setLayoutSize() {
		// Fits the product's aspect ratio into the free screen area. E.g. with fRate 0.7 and a
		// 1000x1500 px area, the screen rate 1.5 is greater than 0.7, so the height becomes 700
		// and the width stays 1000; for a layout 2000 units wide, m_nRate is then 0.5.
		float fMargin = 19;
		
		float fWidth = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, fMargin*2);
		// Removes the status bar, 175dp for the fixed bars, and the 19dp top and bottom margins
		// subtracted just below.
		float fHeight = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 175f);
		float fHeightMargin = Utils.convertDipToPixels(this, fMargin*2);
		
		fHeight -= fHeightMargin;
		
		float fRate = 0;
		fRate = photoInfo.getHeight() / photoInfo.getWidth(); //이미지 편집창 비율
		float fScreenRate = fHeight / fWidth; //화면 비율
		if(fScreenRate > fRate) {
			//위아래에 생겨야 한다.
			fHeight = fWidth * fRate;
		}
		else {
			//좌우로 생겨야 한다.
			fWidth = fHeight / fRate;
		}
		
		m_nRate = fWidth / photoInfo.getWidth();
		
		RelativeLayout fl = (RelativeLayout)findViewById(R.id.reFrame);

		LayoutParams lp = (LayoutParams) fl.getLayoutParams();
		lp.width = (int)fWidth;
		lp.height = (int)fHeight;
		fl.setLayoutParams(lp);
		
	}
	
	/**
	 * 편집창에 이미지 설정
	 */
	private void setArrangeImageLayout() {
		// Adds one view per frame at its scaled position and size. The views get no bitmap here;
		// they only catch taps and show the selection border.
		reImageFrame = (RelativeLayout)findViewById(R.id.reImageFrame); 
		
		
		for(int i=0; i<photoInfo.getFrameArray().size(); i++) {
			FrameInfo fInfo = photoInfo.getFrameArray().get(i);
			ImageView view = new ImageView(this);
			reImageFrame.addView(view);
			
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			lp.width = (int) (fInfo.getWidth() * m_nRate);
			lp.height = (int) (fInfo.getHeight() * m_nRate);
			lp.leftMargin = (int) (fInfo.getX() * m_nRate);
			lp.topMargin = (int) (fInfo.getY() * m_nRate);
			view.setLayoutParams(lp);
			
			// The index is stored as a String because onImageLisntener parses it back with
			// Integer.parseInt.
			view.setTag(String.valueOf(i));
			
			view.setOnClickListener(onImageLisntener);
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBottomEdit:
				if(photoInfo == null) {
					return;
				}
				
				// Runs only while a frame is selected; a negative index means nothing is selected.
				if(m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(PhotoSettingActivity.this, PhotoEditActivity.class);
				// The editor gets the selected frame's ImageFile, and its result replaces the same
				// index in onActivityResult.
				intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
				startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
				
				break;
			case R.id.btnBottomNext:
			case R.id.btnNext:
				saveToCart();
				break;
			case R.id.btnBack:
				onBackPressed();
				break;
			case R.id.btnBottomPreview:
				gotoPhotoChange();
				break;
			case R.id.imgChangeSetting:
				// The dialog opens with the current options as booleans; on dismiss they are
				// turned back into 1 or 0 and the name and price labels are redrawn.
				final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(PhotoSettingActivity.this, m_nBrightStatus > 0, m_nPaperType > 0);
				dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(dlg.mPaperType) {
							m_nPaperType = 1;
						}
						else {
							m_nPaperType = 0;
						}
						
						if(dlg.mBrightStatus) {
							m_nBrightStatus = 1;
						}
						else {
							m_nBrightStatus = 0;
						}
						setProductNameAndPrice();
					}
				});
				dlg.show();
				
				break;
		}
	}
	
	private void gotoPhotoChange() {
		if(photoInfo == null) {
			return;
		}
		
		if(m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
			Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Clears the shared selection so the picker returns only the one replacement photo.
		PhotoImageContents.selectedThumbIds.clear();
		Intent intent = new Intent(this, SelectMainActivity.class);
		//사진 선택화면에서 1개만 선택할 수 있도록
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("CHANGE_PHOTO", true);
		intent.putExtra("TYPE_PRODUCT", 1);
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);

	
	}
	
	private void saveToCart() {
		if(photoInfo == null) {
			return;
		}
		// Saves only when every frame has an image. Otherwise, when the count dialog closes with
		// mIsDirty false, the photo picker opens.
		if(arrImageFileList.size() == photoInfo.getFrameArray().size()) {
			new TaskSaveToCart().execute();
		}
		else {
			ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
			dlg.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!((ChangeImageCountDlg) dialog).mIsDirty) {
						gotoPhotoChange();
					}
				}
			});
			dlg.show();
		}
	}
	
	/**
	 * Saves in the background behind a non-cancelable dialog: first the database entry, then a
	 * preview skin file for that entry.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void>{
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
	
			m_dlgWait = new LoadingDialog(PhotoSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			DbAdapter dbAdap=new DbAdapter(PhotoSettingActivity.this);
			dbAdap.open();
			// The current cart index goes in and the returned index replaces it, so the skin file
			// below is named after the saved entry.
			m_lCartidx  = dbAdap.addPrintProductToCart(m_lCartidx,1, m_nSelProductType,m_nPaperType, m_nBrightStatus, xmlInfo, new PrintProductFrameXmlInfo() ,arrImageFileList, mPrice);
			dbAdap.close();

			try {
				Bitmap bmpCanvas = GlobalFunction.getPrintProductBitmap(PhotoSettingActivity.this, 1, photoInfo, arrImageFileList);
				Bitmap bmpSkin0 = bmpCanvas;
				
				// Limits the longer side of the skin to 800 px.
				if(Math.max(bmpSkin0.getWidth(), bmpSkin0.getHeight()) > 800) {
					bmpSkin0 = Utils.zoomBitmapLimitWH(bmpSkin0, 800);
				}
				
				File f = new File(GlobalFunction.getPrintProductSkinByCartIdx(m_lCartidx));
				FileOutputStream out;
				out = new FileOutputStream(f);
				try {
					// PNG is lossless, so the quality value 100 has no effect.
					bmpSkin0.compress(CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the cancel check so it never stays on screen.
			m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(isCancelled()) {
				return;
			}
			
			CartConfirmAdvancedDlg dlg = new CartConfirmAdvancedDlg(PhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// 0 opens the cart. 1 resets the cart index to 0 so the next save makes a new
					// entry, and asks for as many photos as frames. 2 returns to product
					// selection.
					int choice = ((CartConfirmAdvancedDlg)dialog).mIsDirty;
					switch (choice) {
						case 0:
							Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0,0);
							break;
						case 1://같은사진으로 추가담기
							m_lCartidx = 0;
							PhotoImageContents.selectedThumbIds.clear();
							intent = new Intent(PhotoSettingActivity.this, SelectMainActivity.class);
							intent.putExtra("IMG_COUNT", photoInfo.getFrameArray().size());
							intent.putExtra("CHANGE_PHOTO", true);
							intent.putExtra("TYPE_PRODUCT", 1);
							startActivityForResult(intent, REQ_CODE_ADD_SAME_PRODUCT);
							break;
						case 2://다른 사진으로 추가담기
							PhotoImageContents.selectedThumbIds.clear();
							intent = new Intent(PhotoSettingActivity.this, ProductWalletSelectActivity.class);
							startActivity(intent);
							finish();
							break;
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens leave the current images unchanged.
		if(resultCode != RESULT_OK) {
			return;
		}
		
		if(requestCode == REQ_CODE_EDIT_IMAGE) {
			ImageFile file = (ImageFile)data.getSerializableExtra("key_param1");
			if(file != null) {
				// Replaces the image at the index selected when the editor opened, so m_nSelImgIdx
				// must not change in between.
				arrImageFileList.set(m_nSelImgIdx, file);
				
				new TaskSetBitmap().execute();
			}
		}
		else if(requestCode == REQ_CODE_CHANGE_IMAGE) {
			ImageFile tempFile = (ImageFile)data.getSerializableExtra("SelFile");
			if(tempFile != null) {
				tempFile.setInitRotationAndImageSize();
				// A swapped photo gets a new rotation, size and crop for the selected frame before
				// it replaces the old image.
				tempFile.setCropRect(photoInfo.getFrameArray().get(m_nSelImgIdx).getWidth(), photoInfo.getFrameArray().get(m_nSelImgIdx).getHeight());
				arrImageFileList.set(m_nSelImgIdx, tempFile);
				
				new TaskSetBitmap().execute();
			}
		}
		else if(requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
			//같은 사진으로 추가담기
			if(PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= photoInfo.getFrameArray().size()) {
				setRectSelectedImage();
				new TaskSetBitmap().execute();
			}			
		}
	}
	
	/**
	 * Draws the full product from photoInfo and arrImageFileList off the UI thread. If drawing
	 * fails, the previous preview stays.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				bitmap = GlobalFunction.getPrintProductBitmap(PhotoSettingActivity.this, 1, photoInfo, arrImageFileList);
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			
			if(bitmap != null && !bitmap.isRecycled()) {
				ivPhoto.setImageBitmap(bitmap);
			}
		}
	}
	
	OnClickListener onImageLisntener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int number = Integer.parseInt((String)v.getTag());
			setImageSelectState(number);
		}
	};

	/**
	 * 사진 선택 이벤트
	 * @param number 선택한 이미지 번호
	 */
	private void setImageSelectState(int number) {
		// E.g. with none selected, tapping frame 2 sets the index to 2 and highlights it. Tapping
		// 2 again clears the highlight and sets the index to -1. Tapping frame 1 instead moves the
		// highlight to 1.
		if(number != m_nSelImgIdx) {
			m_bImageSelect = false;
			m_nSelImgIdx = number;
		}
		
		for (int i = 0; i < reImageFrame.getChildCount(); i++) {
			if(i == m_nSelImgIdx) {
				if(!m_bImageSelect) {
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				}
				else {
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}
			}
			else {
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A cart entry returns to the cart; a new product returns to product selection with its
		// XML info.
		if(m_lCartidx > 0) {
			Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0,0);
		}
		else {
			gotoProductSelectActivity();
		}
	}
	
	private void goBack() {
		finish();
	}
	
	private void gotoProductSelectActivity() {
		Intent intent = new Intent(this, ProductWalletSelectActivity.class);
		// Passes true and the current product type and XML info back to the selection screen.
		intent.putExtra("key_param1", true);
		intent.putExtra("key_param2", m_nSelProductType);
		intent.putExtra("key_param3", xmlInfo);
		startActivity(intent);
		goBack();		
	}
}
