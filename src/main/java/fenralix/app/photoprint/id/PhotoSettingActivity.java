/*
 * Builds and saves an ID-photo print product. The product info, cart index, paper type and
 * correction flag arrive as intent extras, and an optional guide dialog can run first.
 * TaskSetInfoAndDown then downloads and parses the product layout, its backgrounds and its icons.
 * After that the label and price are set, the image list is built, and TaskSetBitmap renders the
 * preview. The image list comes from the cart database or from the shared
 * PhotoImageContents.selectedThumbIds selection. Photo changes and edits return through
 * onActivityResult and re-render the preview, while TaskSaveToCart writes the database row and a
 * PNG of the product.
 */
package fenralix.app.photoprint.id;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import fenralix.app.data.PrintPriceInfo;
import fenralix.app.data.PrintProductFrameXmlInfo;
import fenralix.app.data.PrintProductPhotoInfo;
import fenralix.app.data.PrintProductXmlInfo;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmAdvancedDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.IdGuideDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

/**
 * Implements ViewFlipperCallback only to forward flipper actions to the guide dialog.
 */
public class PhotoSettingActivity extends BaseActivity implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {

	/**
	 * Request codes given to startActivityForResult; onActivityResult matches each one to decide
	 * how the returned image is merged into arrImageFileList.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	public static int REQ_CODE_ADD_SAME_PRODUCT = 12;

	/**
	 * getPhotoCount returns this value, so photoCount stays 1 and setArrangeImageLayout adds no
	 * per-frame overlays.
	 */
	private final int IMAGE_COUNT = 1;

	/**
	 * Container resized to match the rendered preview, so that overlay margins line up with the
	 * image.
	 */
	RelativeLayout reImageFrame;

	private int m_nPaperType = 1;	// 유광	// 무광 = 0
	private int m_nBrightStatus = 0;	// 보정 // 0 = 보정안함
	private PrintProductXmlInfo xmlInfo;
	/**
	 * Images in frame order; passed whole to the renderer and the cart, and its size is compared
	 * with photoCount before saving.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	/**
	 * Cart row being edited, with 0 meaning a new product; a save overwrites it with the value
	 * addPrintProductToCart returns, and later saves pass that value back.
	 */
	private long m_lCartidx = 0;
	private int m_nSelProductType = 0;
	private PrintProductPhotoInfo photoInfo;
	private ImageView ivPhoto;
	private int mPrice = 0;
	/**
	 * Index into arrImageFileList that edit and change results are written to; stays -1 until a
	 * button or frame click sets it.
	 */
	public int selImageIndex = -1;
	public int photoCount = IMAGE_COUNT;
	/**
	 * Scale from product layout units to preview pixels, set after each render and used to place
	 * the frame overlays.
	 */
	float m_nWRate = 0;
	float m_nHRate = 0;
	private IdGuideDlg mIdGuideDlg;
	/**
	 * m_nSelImgIdx is the highlighted overlay and m_bImageSelect says whether its highlight is on;
	 * a second tap on the same overlay turns it off.
	 */
	private boolean m_bImageSelect = false;
	private int m_nSelImgIdx = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_id_photo_settng);

		reImageFrame = (RelativeLayout)findViewById(R.id.reImageFrame);


		// Missing extras fall back to cart index 0, paper type 1 and correction 0.
		m_lCartidx = getIntent().getLongExtra("key_param1", 0);
		m_nSelProductType = getIntent().getIntExtra("key_param2", ProductIDSelectActivity.TYPE_NORMAL);
		xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");
		m_nPaperType = getIntent().getIntExtra("key_param4", 1);
		m_nBrightStatus = getIntent().getIntExtra("key_param5", 0);

		if(xmlInfo == null) {
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		initView();

		// The guide shows unless this preference is false; in that case loading starts only when
		// the guide is dismissed, so downloads never run under it.
		SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		boolean bShowGuide = prefs.getBoolean("fenralix_id_guide", true);

		if(bShowGuide == true)
		{
			mIdGuideDlg = new IdGuideDlg(this, xmlInfo.getBook_size());

			mIdGuideDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					new TaskSetInfoAndDown().execute();
				}
			});
			
			
			mIdGuideDlg.show();
		}
		else
			new TaskSetInfoAndDown().execute();
	}



	/**
	 * Loads everything the preview needs off the UI thread; it runs once per onCreate, and nothing
	 * can render before its onPostExecute.
	 */
	private class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if(waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Any failure here, including OutOfMemoryError, is only printed. onPostExecute still
			// runs and checks what was loaded.
			try {
				// PrintIDServerXML derives the local path from the XML URL; parsing reads that
				// local file into photoInfo.
				String strLocalXml = PrintIDServerXML.getXmlLocalPath(xmlInfo.getXml());
				Utils.downloadFile(xmlInfo.getXml(), strLocalXml);
				photoInfo = new PrintProductPhotoInfo(strLocalXml);
				// A count of 0 is raised to 1, so at least one image is always expected.
				photoCount = getPhotoCount();
				if(photoCount == 0)
					photoCount = 1;

				for (int i = 0; i < photoInfo.getBgArray().size(); i++) {
					PrintProductPhotoInfo.BgInfo bgInfo = photoInfo.getBgArray().get(i);
					// Each URL is server + /download/idphoto/ + product path + /background/ + file
					// name; path p and file a.png give .../download/idphoto/p/background/a.png.
					String strServerPath = String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this) + "/download/idphoto/", xmlInfo.getPath(), "/background/", bgInfo.getFileName());
					Utils.downloadFile(strServerPath, bgInfo.getBgPath(0));
				}


				// The shared icon list is downloaded each time, then matched by file name against
				// this product's icons.
				String strLocalXmlIcon = PrintIDServerXML.getXmlLocalPath(Utils.getServer(PhotoSettingActivity.this) + "/download/idphoto/icon/icon.xml");
				Utils.downloadFile(Utils.getServer(PhotoSettingActivity.this) + "/download/idphoto/icon/icon.xml", strLocalXmlIcon);
				ArrayList<IconXmlInfo> iconList = PrintIDServerXML.getIconList(PhotoSettingActivity.this);

				for (int i = 0; i < photoInfo.getIconArray().size(); i++) {
					PrintProductPhotoInfo.IconInfo iconInfo = photoInfo.getIconArray().get(i);

					//version key check
					IconXmlInfo iconXmlInfo = null;
					// Linear search by file name; if names repeat, the first match is used.
					for(int idx=0; idx<iconList.size(); idx++) {
						if (iconInfo.getFileName().equals(iconList.get(idx).getFileName())) {
							iconXmlInfo = iconList.get(idx);
							break;
						}
					}

					// An icon missing from the list gets an empty update value; otherwise it takes
					// the list entry's update value.
					if (iconXmlInfo == null) {
						System.out.println("등록되지 않은 아이콘이 있습니다.");
						iconInfo.setUpdate("");
					} else
						iconInfo.setUpdate(iconXmlInfo.getUpdate());

					// Icons are fetched only when their local file is absent, and they come from
					// the product's background folder, like the backgrounds.
					if (Utils.isFileExist(iconInfo.getIconPath(0)) == false) {
						String strServerPath = String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this) + "/download/idphoto/", xmlInfo.getPath(), "/background/", iconInfo.getFileName());
						Utils.downloadFile(strServerPath, iconInfo.getIconPath(0));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// Order matters: setImageList reads photoInfo's first frame for cropping, and
			// TaskSetBitmap renders from arrImageFileList. A failed download or parse leaves
			// photoInfo null or without frames, and the screen closes.
			if (photoInfo == null || photoInfo.getFrameArray().isEmpty()) {
				if (waitDlg != null)
					waitDlg.dismiss();
				Toast.makeText(PhotoSettingActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
				goBack();
				return;
			}
			setProductNameAndPrice();

			setImageList();

			new TaskSetBitmap().execute();
		}
	}

	/**
	 * Renders the product preview from photoInfo and arrImageFileList off the UI thread; it runs
	 * again after every image change. On OutOfMemoryError a toast is posted to the UI thread and
	 * bitmap stays null.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void>
	{
		Bitmap bitmap = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if(waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try {
				bitmap = GlobalFunction.getPrintProductBitmap(PhotoSettingActivity.this, 0, photoInfo, arrImageFileList);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PhotoSettingActivity.this, "메모리 부족으로 인해 상품을 생성하지 못했습니다.", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(waitDlg != null)
				waitDlg.dismiss();

			// The bitmap is set even when null, which clears any earlier preview before the early
			// return.
			ivPhoto.setImageBitmap(bitmap);
			if(bitmap == null)
				return;

			// Keeps the view's current width and derives height from the bitmap aspect: a 600x800
			// bitmap shown 300 wide gives aspect 0.75 and height 400.
			ViewGroup.LayoutParams imglayout = ivPhoto.getLayoutParams();
			imglayout.width = ivPhoto.getWidth();
			float fAspect = (float)bitmap.getWidth() / bitmap.getHeight();
			imglayout.height = (int)(imglayout.width / fAspect);
			ivPhoto.setLayoutParams(imglayout);

			ViewGroup.LayoutParams relayout = reImageFrame.getLayoutParams();
			relayout.width = imglayout.width;
			relayout.height = imglayout.height;
			reImageFrame.setLayoutParams(relayout);

			// Product coordinates times these rates give preview pixels; setArrangeImageLayout
			// uses them right after.
			m_nWRate = imglayout.width / photoInfo.getWidth();
			m_nHRate = imglayout.height / photoInfo.getHeight();

			setArrangeImageLayout();
		}
	}

	/**
	 * Adds one clickable ImageView per frame, sized and placed from the scaled frame rectangle. A
	 * frame at x 100 and width 200 with rate 0.5 gets leftMargin 50 and width 100. Each view is
	 * tagged with its frame index as text for the click listener to parse.
	 */
	private void setArrangeImageLayout()
	{
		if(photoCount == 1)
			return;

		for(int i=0; i < photoInfo.getFrameArray().size(); i++)
		{
			PrintProductPhotoInfo.FrameInfo frameInfo = photoInfo.getFrameArray().get(i);
			float fWidth = frameInfo.getWidth() * m_nWRate;
			float fHeight = frameInfo.getHeight() * m_nHRate;
			float fLeft = frameInfo.getX() * m_nWRate;
			float fTop = frameInfo.getY() * m_nHRate;

			ImageView imageView = new ImageView(this);
			reImageFrame.addView(imageView);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
			params.width = (int)fWidth;
			params.height = (int)fHeight;
			params.leftMargin = (int)fLeft;
			params.topMargin = (int)fTop;
			imageView.setLayoutParams(params);

			imageView.setTag(String.valueOf(i));
			imageView.setOnClickListener(onImageLisntener);

		}
	}

	/**
	 * A newly chosen frame resets the toggle and sets selImageIndex through getImageIndex. Every
	 * child then gets the plain border except the chosen one, which alternates between highlighted
	 * and plain, and the second tap clears m_nSelImgIdx.
	 */
	private void setImageSelectState(int nImageIndex)
	{
		if(nImageIndex != m_nSelImgIdx)
		{
			m_bImageSelect = false;
			m_nSelImgIdx = nImageIndex;
			selImageIndex = getImageIndex(nImageIndex);
		}

		for(int i=0; i<reImageFrame.getChildCount(); i++)
		{
			if(i == m_nSelImgIdx)
			{
				if(m_bImageSelect == false)
				{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				}
				else
				{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}
			}
			else
			{
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
			}
		}
	}



	/**
	 * Routes every button to onClick and keeps ivPhoto for the render task.
	 */
	private void initView() {

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);	// 장바구니 담기
		ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
		findViewById(R.id.imgChangeSetting).setOnClickListener(this);

		((ImageView)findViewById(R.id.imgChangeSetting)).setVisibility(View.VISIBLE);
	}



	/**
	 * Must run after photoInfo is parsed, since new selections are cropped to its first frame.
	 */
	private void setImageList(){
		// 기존 이미지로 셋팅.
		if(m_lCartidx > 0)
		{
			DbAdapter dbAdapter = new DbAdapter(this);
			dbAdapter.open();

			arrImageFileList.clear();

			// Editing a cart item loads its stored images; if any file is gone, an alert is shown
			// and dismissing it opens the cart and finishes this screen.
			arrImageFileList = dbAdapter.getPrintProductFileList(m_lCartidx);
			dbAdapter.close();

			// The shared selection is rebuilt from the stored thumbnail ids with Type 0, so a
			// later photo change or same-product edit starts from these images.
			PhotoImageContents.selectedThumbIds.clear();

			for (ImageFile thumbFile: arrImageFileList) {
				if (!thumbFile.isFileExist()) {
					AlertDlg alertDlg = new AlertDlg(this, "증명사진인화에 사용할 이미지가 삭제되었거나 이동되어 증명사진을 사용하실수 없습니다.\n장바구니에 있는 증명사진을 삭제하시고 새롭게 편집해 주십시오.");
					alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					alertDlg.show();
					return;
				}

				thumbFile.setInitRotationAndImageSize();

				PhotoImageContents.SelThumb selFile = new PhotoImageContents.SelThumb();
				selFile.ThumbIds = thumbFile.m_nThumbId;
				selFile.Type = 0;
				PhotoImageContents.selectedThumbIds.add(selFile);
			}
		}
		else	// 신규 상품 추가 ==> 이미지선택
		{
			setRectSelectedImage();
		}
	}

	/**
	 * Converts the shared selection into ImageFile entries, replacing the current list. Type 0
	 * resolves a gallery file by thumbnail id. Any other Type picks that SNS source, uses ThumbIds
	 * as the position in its file list, and builds the path under that Type's SNS folder.
	 */
	private void setRectSelectedImage(){
		// 선택한 이미지 객체를 추가한다.

		arrImageFileList.clear();

		// The gallery list is loaded on demand when empty, so local thumbnail ids can be resolved.
		if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)
			GalleryContents.initGalleryList(this);

		for(int i=0; i<PhotoImageContents.selectedThumbIds.size(); i++)
		{
			PhotoImageContents.SelThumb selFile = PhotoImageContents.selectedThumbIds.get(i);
			ImageFile file = new ImageFile();

			if(selFile.Type == 0) // Local
			{
				GalleryContents.GalleryFile localGalleryFile = GalleryContents.getGalleryFileByThumbId(selFile.ThumbIds);
				file.setLocalPath(localGalleryFile.m_strFullPath);
				file.m_nThumbId = localGalleryFile.m_lThumbnailId;

			}
			else
			{
				SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(selFile.Type).SNSFiles.elementAt(selFile.ThumbIds.intValue());

				file.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selFile.Type] + snsFile.m_strName);
				file.m_nThumbId = snsFile.m_lThumbnailId;
			}
			
			file.setInitRotationAndImageSize();
			// Every image is cropped to the first frame's size; a 350x450 frame yields a crop of
			// that aspect.
			file.setCropRect(photoInfo.getFrameArray().get(0).getWidth(), photoInfo.getFrameArray().get(0).getHeight());
			arrImageFileList.add(file);
		}
	}
	

	/**
	 * Recomputed on entry and after each option change; the label depends only on paper type and
	 * correction flag.
	 */
	private void setProductNameAndPrice() {
		String strPaper = "유광";
		if(m_nPaperType != 1)
			strPaper = "무광";

		String str = strPaper + " / ";

		if(m_nBrightStatus == 1)
			str += "보정";
		else
			str += "보정안함";

		((TextView) findViewById(R.id.tvProductName)).setText(str);

		DecimalFormat df = new DecimalFormat("#,##0");

		String size = xmlInfo.getBook_size();
		if(size == null)	// id_1이 없는 xml이 있어서 에러가 난다.
			size = "id_1";

		PrintPriceInfo priceInfo;
		// If the lookup by size throws, the id_1 price is used instead.
		try
		{
			priceInfo = PrintIDServerXML.getPriceInfoBySize(this, size);
		}
		catch (Exception e)
		{
			priceInfo = PrintIDServerXML.getPriceInfoBySize(this, "id_1");	
		}

		double nCost;
		if(GlobalFunction.appInstalledOrNot(this, GlobalConst.EZPHOTO_APP_NAME))
			nCost = priceInfo.getEventPrice();	// 행사 가격
		else
			nCost = priceInfo.getDisCountPrice();	// 할인가격

		// The truncated price goes to the cart, while the label rounds: 4500.9 is stored as 4500
		// but shown as 4,501 with pattern #,##0.
		mPrice = (int)nCost;	// 비교용 변수
		((TextView) findViewById(R.id.tvPrice)).setText(df.format(nCost) + "원");
	}

	/**
	 * Reopens product selection with flag true, the product type and the XML info, then finishes
	 * this screen.
	 */
	private void gotoProductSelectActivity() {
		Intent intent = new Intent(PhotoSettingActivity.this, ProductIDSelectActivity.class);
		intent.putExtra("key_param1", true);
		intent.putExtra("key_param2", m_nSelProductType);
		intent.putExtra("key_param3", xmlInfo);
		startActivity(intent);
		goBack();
	}

	/**
	 * Clears the shared selection and opens the picker for photoCount images with a 200x300
	 * minimum; the result arrives under REQ_CODE_CHANGE_IMAGE.
	 */
	private void gotoPhotoChange() {	// 사진 변경
		PhotoImageContents.selectedThumbIds.clear();

		Intent selMainIntent = new Intent(this, SelectMainActivity.class);
		selMainIntent.putExtra("IMG_COUNT", photoCount);
		selMainIntent.putExtra("CHANGE_PHOTO", true);
		selMainIntent.putExtra("MIN_WIDTH", 200);
		selMainIntent.putExtra("MIN_HEIGHT", 300);
		selMainIntent.putExtra("TYPE_PRODUCT", 0);

		startActivityForResult(selMainIntent, REQ_CODE_CHANGE_IMAGE);
	}
	
	/**
	 * Saves only when the image count equals photoCount; otherwise a dialog asks the user, and
	 * unless it reports mIsDirty the picker opens to reselect.
	 */
	private void saveToCart() {
		if (arrImageFileList.size() == photoCount) {
			new TaskSaveToCart().execute();
		} else {
			ChangeImageCountDlg changeImageCountDlg = new ChangeImageCountDlg(PhotoSettingActivity.this);
			changeImageCountDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					boolean bCancel = ((ChangeImageCountDlg) dialog).mIsDirty;
					if (!bCancel) {	// 작업 진행
						gotoPhotoChange();
					}
				}
			});
			changeImageCountDlg.show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results leave the list and preview unchanged.
		if (resultCode != RESULT_OK)
			return;

		// An edited image replaces the entry at selImageIndex, and the preview is rendered again.
		if (requestCode == REQ_CODE_EDIT_IMAGE) {
			ImageFile resultFile = (ImageFile) data.getSerializableExtra("key_param1");
			if (resultFile != null) {
				arrImageFileList.set(selImageIndex, resultFile);
				new TaskSetBitmap().execute();
			}
		} else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
			ImageFile resultFile = (ImageFile) data.getSerializableExtra("SelFile");
			if (resultFile != null) {

				// A picked image is initialized and cropped to the first frame, the same as new
				// selections.
				resultFile.setInitRotationAndImageSize();
				resultFile.setCropRect(photoInfo.getFrameArray().get(0).getWidth(), photoInfo.getFrameArray().get(0).getHeight());

				// With no image yet (the count dialog's reselection), the photo fills the empty
				// frame.
				if (selImageIndex < 0 || selImageIndex >= arrImageFileList.size())
					arrImageFileList.add(resultFile);
				else
					arrImageFileList.set(selImageIndex, resultFile);

				new TaskSetBitmap().execute();
			}
		} else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
			// For a same-product edit the new selection replaces the whole list; m_lCartidx was
			// reset to 0, so the next save passes 0 as a new product does.
			if (PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= 1) {
				setRectSelectedImage();
				new TaskSetBitmap().execute();
			}
		}
	}

	/**
	 * Writes the cart row, then renders the product and stores it as a PNG named by the cart
	 * index; the waiting dialog cannot be cancelled.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(PhotoSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			DbAdapter dbAdapter = new DbAdapter(PhotoSettingActivity.this);
			dbAdapter.open();
			// The database write comes first because its returned cart index names the image file.
			m_lCartidx = dbAdapter.addPrintProductToCart(m_lCartidx, 0, m_nSelProductType, m_nPaperType, m_nBrightStatus, xmlInfo, new PrintProductFrameXmlInfo(), arrImageFileList, mPrice);
			dbAdapter.close();

			try {
				Bitmap bitmap = GlobalFunction.getPrintProductBitmap(PhotoSettingActivity.this, 0, photoInfo, arrImageFileList);
				// Only bitmaps whose longer side exceeds 800 go to zoomBitmapLimitWH; a 600x800
				// one is saved as is.
				if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 800) {
					bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
				}
				// Any existing file is deleted before writing, and Android ignores the quality
				// value for PNG.
				File file = new File(GlobalFunction.getPrintProductSkinByCartIdx(m_lCartidx));
				if (file.exists())
					file.delete();

				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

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
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			m_dlgWait.dismiss();
			m_dlgWait = null;
			if (isCancelled())
				return;

			CartConfirmAdvancedDlg cartConfirmDlg = new CartConfirmAdvancedDlg(PhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
			cartConfirmDlg.show();
			cartConfirmDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// mIsDirty chooses the next step after saving; values other than 0, 1 and 2
					// leave this screen open.
					switch (((CartConfirmAdvancedDlg) dialog).mIsDirty) {
					case 0:		// 장바구니로
					{
						Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
					break;

					case 1:		// 같은 상품으로 편집
					{
						// Resetting the cart index makes the next save store a separate product;
						// the picker's result comes back as REQ_CODE_ADD_SAME_PRODUCT.
						m_lCartidx = 0;
						PhotoImageContents.selectedThumbIds.clear();

						Intent selMainIntent = new Intent(PhotoSettingActivity.this, SelectMainActivity.class);
						selMainIntent.putExtra("IMG_COUNT", photoCount);
						selMainIntent.putExtra("CHANGE_PHOTO", true);
						selMainIntent.putExtra("MIN_WIDTH", 200);
						selMainIntent.putExtra("MIN_HEIGHT", 300);
						selMainIntent.putExtra("TYPE_PRODUCT", 0);

						startActivityForResult(selMainIntent, REQ_CODE_ADD_SAME_PRODUCT);
					}
					break;

					case 2:		// 처음부터 다시
					{
						Intent intent = new Intent(PhotoSettingActivity.this, ProductIDSelectActivity.class);
						startActivity(intent);
						finish();
						// The shared selection is cleared so the restarted flow begins with no
						// images.
						PhotoImageContents.selectedThumbIds.clear();
					}
					break;
					}
				}
			});
		}
	}

	private void goBack() {
		finish();
	}

	/**
	 * While editing a cart item, back returns to the cart; for a new product it returns to product
	 * selection.
	 */
	@Override
	public void onBackPressed() {
		if (m_lCartidx > 0) {
			startActivity(new Intent(PhotoSettingActivity.this, CartActivity.class));
			finish();
			overridePendingTransition(0, 0);
		} else {
			gotoProductSelectActivity();
		}
	}

	/**
	 * Maps a frame region to an image index; it returns 1 for any region.
	 */
	public int getImageIndex(int regionIndex) {
		return 1;
	}

	public int getPhotoCount() {
		return IMAGE_COUNT;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;

		case R.id.btnBottomPreview:
		{
			// With one photo the index is forced to 0; with several, a frame must be selected
			// first.
			if (photoCount != 1) {
				if (selImageIndex < 0 || selImageIndex > photoCount) {
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				selImageIndex = 0;
			}
			gotoPhotoChange();
		}
		break;

		case R.id.btnBottomEdit:
		{
			// Editing needs a parsed layout and at least one image; the chosen ImageFile goes to
			// PhotoEditActivity and returns under REQ_CODE_EDIT_IMAGE.
			if (photoInfo == null)
				return;

			if (arrImageFileList == null || arrImageFileList.size() < 1)
				return;

			if (photoCount != 1) {
				if (selImageIndex < 0 || selImageIndex > photoCount) {
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				selImageIndex = 0;
			}

			Intent editIntent = new Intent(PhotoSettingActivity.this, PhotoEditActivity.class);
			editIntent.putExtra("key_param1", arrImageFileList.get(selImageIndex));
			startActivityForResult(editIntent, REQ_CODE_EDIT_IMAGE);
		}
		break;

		// Both next buttons save to the cart.
		case R.id.btnBottomNext:
			saveToCart();
			break;

		case R.id.btnNext:
			saveToCart();
			break;

		case R.id.imgChangeSetting:
			// The dialog starts from the current flags, each true when above 0; on dismissal its
			// booleans become 1 or 0, and the label and price are recomputed.
			final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(this, m_nBrightStatus > 0, m_nPaperType > 0);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dlg.mPaperType == true)
						m_nPaperType = 1;
					else
						m_nPaperType = 0;

					if (dlg.mBrightStatus == true)
						m_nBrightStatus = 1;
					else
						m_nBrightStatus = 0;

					setProductNameAndPrice();
				}
			});
			dlg.show();
			break;

		}
	}

	@Override
	public void onTrimMemory(int level) {
		// When the UI is hidden and auto-save is on (default true), the product is saved, or the
		// count dialog appears if images are missing.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences prefs = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean bAutoSaveCheck = prefs.getBoolean("edit_auto_save_check", true);
			if (bAutoSaveCheck) {
				saveToCart();
			}
		}
	}

	@Override
	public void onFlipperActionCallback(int action)
	{
		// Forwards flipper actions to the guide dialog created in onCreate.
		mIdGuideDlg.onFlipperActionCallback(action);
	}

	View.OnClickListener onImageLisntener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// The tag holds the frame index as text, set in setArrangeImageLayout.
			int index = Integer.parseInt((String)v.getTag());
			setImageSelectState(index);
		}
	};
}
