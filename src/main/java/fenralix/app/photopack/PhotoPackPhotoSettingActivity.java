/*
 * Runs the photo pack editing screen. Setup starts from intent extras, or from a saved cart row
 * when a cart index is given, and TaskSetInfoAndDown then loads the page layout lists and
 * downloads helper files off the UI thread. After that it builds the photo list and the gallery,
 * and TaskLoadData fills the product label. The gallery shows one page per cover side and card.
 * setChangeGallery and the adapter both map a page position to a slot in arrImageFileList. Editing
 * or replacing a photo goes through other activities and returns in onActivityResult. Saving
 * writes the cart row and a PNG thumbnail in TaskSaveToCart.
 */
package fenralix.app.photopack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PhotoPackCartInfo;
import fenralix.app.data.PhotoPackPhotoInfo;
import fenralix.app.data.PhotoPackThemeInfo;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ConfirmDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DownloadFiles;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class PhotoPackPhotoSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell an edited photo from a replaced one.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	
	private OneFlingGallery mGallery;
	private PhotoPackImageAdapter mAdapter;
	
	/**
	 * Holds one entry per photo slot in page order. A cover front that takes a photo owns index 0
	 * and cards follow. Pages with only an xml cover have no entry.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	private ImageFile m_SelImageFile = new ImageFile();
	/**
	 * Read at index 0 for the front cover layout and index 1 for the back cover layout.
	 */
	private ArrayList<PhotoPackPhotoInfo> coverFrontBack = new ArrayList<PhotoPackPhotoInfo>();
	/**
	 * Read only at even indexes: card k is looked up at k * 2.
	 */
	private ArrayList<PhotoPackPhotoInfo> photoListInfo = new ArrayList<PhotoPackPhotoInfo>();
	private PhotoPackThemeInfo m_sSelThemeInfo;
	/**
	 * 0 means a new pack. A positive value makes setImageList reload from the cart, and
	 * TaskSaveToCart replaces it with the index the database returns.
	 */
	private long m_lCartidx = 0;
	private ConfigXMLInfo m_selConfig = new ConfigXMLInfo();
	private String m_strSelCoverType;
	private String m_strSelSizeType;
	/**
	 * Scale factors from photoInfo's units to the on-screen frame, set by setLayoutSize and used
	 * by setArrangeImageLayout.
	 */
	private float m_nWRate = 1;
	private float m_nHRate = 1;
	private PhotoPackPhotoInfo photoInfo;
	/**
	 * -1 means the current page has no photo of its own, for example an xml-only cover.
	 */
	private int m_nSelImgIdx = -1;	//arrImageFileList 에서 선택된 이미지 인덱스
	/**
	 * Toggle state for the frame highlight in setImageSelectState: true while the frame at
	 * m_nSelPage is highlighted.
	 */
	private boolean m_bImageSelect = false;
	private boolean m_FromCart = false;
	/**
	 * Current gallery position, moved by the arrow buttons. setImageSelectState also writes it as
	 * a frame index.
	 */
	private int m_nSelPage = 0;
	/**
	 * Total gallery pages, computed in setImageList and returned by the adapter's getCount.
	 */
	private int m_nCount = 0;
	
	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;
	private TextView PackName;
	private TextView txtRightPageTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photopack_photo_settng);
		
		// From_Cart only changes where back navigation goes and whether setup rebuilds the photo
		// list from the global selection. key_param1 is the cart index.
		m_FromCart = getIntent().getBooleanExtra("From_Cart", false);
		m_lCartidx = getIntent().getLongExtra("key_param1", 0);
		m_strSelCoverType = getIntent().getStringExtra("SEL_COVER");
		m_strSelSizeType = getIntent().getStringExtra("SEL_SIZE");
		m_selConfig = (ConfigXMLInfo) getIntent().getSerializableExtra("SEL_CONFIG");
		m_sSelThemeInfo = (PhotoPackThemeInfo) getIntent().getSerializableExtra("SEL_THEME");
		
		initView();
		
		// Setup reads the database, parses xml and downloads files, so it runs in an AsyncTask.
		// The gallery is only filled once it finishes.
		TaskSetInfoAndDown task = new TaskSetInfoAndDown();
		task.execute();
	}

	@Override
	public void onTrimMemory(int nLevel) {
	    // TRIM_MEMORY_UI_HIDDEN arrives when the screen leaves view. The pack is then saved to the
	    // cart unless the auto-save preference is off; the preference defaults to on.
	    if(nLevel==TRIM_MEMORY_UI_HIDDEN) {
	    	//장바구니등록
			boolean isAutoSaveUse = getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("edit_auto_save_check", true);
			if( isAutoSaveUse ) {
				//장바구니등록으로...
				saveToCart();
			}

	    }
	}
	
	private void initView() {
		
		TextView titleTv = (TextView)findViewById(R.id.txtDetailTitle);
		titleTv.setText("포토팩 편집");
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout)findViewById(R.id.reImageFrame);
		PackName = (TextView)findViewById(R.id.tvProductName);
		txtRightPageTitle = (TextView)findViewById(R.id.txtRightPageTitle);
		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
		
		findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
		findViewById(R.id.btnGoNextPage).setOnClickListener(this);
		
		mGallery = (OneFlingGallery) findViewById(R.id.gallery);
		mGallery.setAlwaysDrawnWithCacheEnabled(true);
		// Each selection recomputes the page-to-photo mapping. It hides the left arrow on the
		// first page and the right arrow on the last, so the arrows never step outside 0 to
		// m_nCount - 1.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				mGallery.clearDisappearingChildren();
				mGallery.clearAnimation();
				setChangeGallery(position);
				
				findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
				findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
				
				if(position == 0) findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
				if(position == m_nCount -1) findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
				}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void setGalleryAdapter() {
		// The adapter keeps the list references it gets here. Later calls only redraw, so the
		// lists must already be the final objects when this first runs.
		if( mAdapter == null ) {
			mAdapter = new PhotoPackImageAdapter( this, m_selConfig, coverFrontBack, photoListInfo, m_sSelThemeInfo);
			mGallery.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Maps gallery position nIdx to a page title and a photo slot. Example: with a back cover xml
	 * and a front cover that takes a photo, position 0 is the front cover (slot 0), position 1 is
	 * the back cover (no slot), and position 3 is card 2 (slot 2). With no cover xml at all,
	 * position 2 is card 3 (slot 2).
	 */
	private void setChangeGallery(int nIdx){
		if( mGallery == null )
			return;
		
		m_nSelPage = nIdx;
		
		mGallery.setSelection(nIdx);
		
		if(nIdx == 0){
			if(m_selConfig.cover_front.img){
				txtRightPageTitle.setText("케이스 앞면");
				m_SelImageFile = arrImageFileList.get(0);
				m_nSelImgIdx = 0;
			} else {
				// A front cover with xml but no photo gets no slot, so the edit and change buttons
				// show a toast instead.
				if(!m_selConfig.cover_front.xml.equals("")){
					txtRightPageTitle.setText("케이스 앞면");
					m_SelImageFile = null;
					m_nSelImgIdx = -1;
				} else {
					txtRightPageTitle.setText("카드-1");
					m_SelImageFile = arrImageFileList.get(0);
					m_nSelImgIdx = 0;
				}
			}
		}else if(nIdx == 1){
			// A back cover never takes a photo.
			if(!m_selConfig.cover_back.xml.equals("")){
				txtRightPageTitle.setText("케이스 뒤면");
				m_SelImageFile = null;
				m_nSelImgIdx = -1;
			} else {
				if(m_selConfig.cover_front.img){
					txtRightPageTitle.setText("카드-1");
					m_SelImageFile = arrImageFileList.get(1);
					m_nSelImgIdx = 1;
				}else{
					if(!m_selConfig.cover_front.xml.equals("")){
						txtRightPageTitle.setText("카드-1");
						m_SelImageFile = arrImageFileList.get(0);
						m_nSelImgIdx = 0;
					}else{
						txtRightPageTitle.setText("카드-2");
						m_SelImageFile = arrImageFileList.get(1);
						m_nSelImgIdx = 1;
					}
				}
			}
		}else{
			if(!m_selConfig.cover_back.xml.equals("")){
				if(m_selConfig.cover_front.img){
					txtRightPageTitle.setText("카드-" + (nIdx - 1));
					m_SelImageFile = arrImageFileList.get(nIdx - 1);
					m_nSelImgIdx = nIdx - 1;
				}else{
					txtRightPageTitle.setText("카드-" + (nIdx - 1));
					m_SelImageFile = arrImageFileList.get(nIdx - 2);
					m_nSelImgIdx = nIdx - 2;
				}
			}else{
				if(m_selConfig.cover_front.img){
					txtRightPageTitle.setText("카드-" + (nIdx));
					m_SelImageFile = arrImageFileList.get(nIdx);
					m_nSelImgIdx = nIdx;
				}else{
					if(!m_selConfig.cover_front.xml.equals("")){
						txtRightPageTitle.setText("카드-" + (nIdx));
						m_SelImageFile = arrImageFileList.get(nIdx - 1);
						m_nSelImgIdx = nIdx - 1;
					}else{
						txtRightPageTitle.setText("카드-" + (nIdx + 1));
						m_SelImageFile = arrImageFileList.get(nIdx);
						m_nSelImgIdx = nIdx;
					}
				}
			}
		}
			
		// Redraws the gallery so the newly selected page reflects any changed photo.
		mAdapter.notifyDataSetChanged();
	}
	
	private void setPhotoList(){
	}
	
	private void setProductNameAndPrice(){
	}
	
	/**
	 * Rebuilds arrImageFileList from the global selection in PhotoImageContents. Each entry is
	 * sized to the first frame of its page: if the front cover takes a photo, photo 0 uses
	 * coverFrontBack[0] and photo i uses photoListInfo[(i-1)*2]. Example: photo 3 reads
	 * photoListInfo[4]. Otherwise photo i uses photoListInfo[i*2]. photoListInfo must already be
	 * loaded.
	 */
	private void setRectSelectedImage() {
		arrImageFileList.clear();
		
		// Fills the gallery index only when it is empty, since local selections are resolved
		// through it by thumbnail id.
		if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
			GalleryContents.initGalleryList(this);
		}
		
		for(int i=0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
			ImageFile item = new ImageFile();
			
			// Type 0 is a local gallery photo. Any other type indexes an SNS source, and its
			// ThumbIds value is used as a position within that source's file list.
			if( selThumb.Type == 0 ) {
				GalleryContents.GalleryFile gFile = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
				item.setLocalPath( gFile.m_strFullPath );
				item.m_nThumbId = gFile.m_lThumbnailId;
			} else {
				SNSContents.SNSImageFile sFile = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
				item.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + sFile.m_strName);
				item.m_nThumbId = sFile.m_lThumbnailId;
			}
			
			item.setInitRotationAndImageSize();
			if(m_selConfig.cover_front.img){
				if(i == 0){
					item.setCropRect(coverFrontBack.get(0).getFrameArray().get(0).getWidth(), coverFrontBack.get(0).getFrameArray().get(0).getHeight());
				}else{
					item.setCropRect(photoListInfo.get((i-1) * 2).getFrameArray().get(0).getWidth(), photoListInfo.get((i-1) * 2).getFrameArray().get(0).getHeight());
				}
			}else{
				item.setCropRect(photoListInfo.get(i * 2).getFrameArray().get(0).getWidth(), photoListInfo.get(i * 2).getFrameArray().get(0).getHeight());
			}
			arrImageFileList.add(item);
		}
	}

	/**
	 * Returns false to abort setup. For a cart entry it restores cover, size, theme, images and
	 * config from the databases. The theme code "type^cover^path" selects the config xml. It also
	 * rebuilds the global selection as local photos and stops on the first missing file. For a new
	 * pack it only checks the intent extras. It then sets m_nCount: theme pages + 2 with a back
	 * cover xml, + 1 with only a front cover xml. Example: 10 pages with both covers gives 12.
	 */
	private boolean setImageList() {
		if( m_lCartidx > 0 ) {
			DbAdapter dh = new DbAdapter(this);
			dh.open();
			
			PhotoPackCartInfo data = new PhotoPackCartInfo();
			data = dh.getPhotoPackCartInfo(m_lCartidx);
			m_strSelCoverType = data.coverType;
			m_strSelSizeType = data.sizeType;
			int nThemeIdx = data.theme_idx;
			arrImageFileList.clear();
			// The cart's list object replaces the field. The earlier clear only empties the old
			// list.
			arrImageFileList = data.imageFileList;
			
			dh.close();
			
			PhotoPackThemeDbAdapter themeAdap = new PhotoPackThemeDbAdapter(this);
			themeAdap.open();
			m_sSelThemeInfo = themeAdap.getLocalPackTheme(nThemeIdx);
			themeAdap.close();
			
			String strCode = m_sSelThemeInfo.type+"^"+m_sSelThemeInfo.cover+"^"+m_sSelThemeInfo.path;
			
			PhotoPackThemeServerXML xml = new PhotoPackThemeServerXML(this, m_strSelCoverType);
			
			m_selConfig = xml.getConfigXMLByID(m_sSelThemeInfo.ic_type, strCode, this);
			
			PhotoImageContents.selectedThumbIds.clear();
			
			for( ImageFile item : arrImageFileList ) {
				if( !item.isFileExist() ) {
					return false;
				}
				PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
				thumb.ThumbIds = item.m_nThumbId;
				thumb.Type = 0;	//0 은  Local Path
				PhotoImageContents.selectedThumbIds.add(thumb);
			}
		}else{
			if(m_selConfig != null	&& m_sSelThemeInfo != null)
			{
			}else{
				return false;
			}
		}
		
		if(!m_selConfig.cover_back.xml.equals("")){
			m_nCount = m_sSelThemeInfo.page + 2;
		}else{
			if(!m_selConfig.cover_front.xml.equals("")){
				m_nCount = m_sSelThemeInfo.page + 1;
			}else{
				m_nCount = m_sSelThemeInfo.page;
			}
		}
		return true;
	}

	/**
	 * Fits the product preview into the screen. The usable area is the screen minus 38dp of width,
	 * and minus the status bar, 175dp and 38dp of height. It is then cut to a square on its
	 * shorter side. Product coordinates are given on a 360 by 360 reference and only 3x5 and 5x5
	 * set them. Example: a 720px square gives a factor of 2, so 5x5 becomes dx 68 and dw 588. The
	 * padding is 0.24 * 68 = 16.32, so the frame is 620 wide at left margin 51.
	 */
	private void setLayoutSize() {
		float nScrW = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 38);
		float nScrH = (Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 175)) - Utils.convertDipToPixels(this, 38);
		
		//	기준 가로*세로 360*360 에서 상품 이미지 영역의 좌상단(x, y)과 우하단(right, bottom)
		float x = 0, y = 0;
		float right = 0, bottom = 0;
		switch(m_strSelSizeType){
		case "3x5":
			x = 63;
			y = 34;
			right = 298;
			bottom = 328;
			break;
		case "5x5":
			x = 34;
			y = 34;
			right = 328;
			bottom = 328;
			break;
		}

		//	정사각형 영역으로 맞춤
		if(nScrH/nScrW > 1){
			nScrH = nScrW * 1;
		}else{
			nScrW = nScrH / 1;
		}
		
		float refW = nScrW / 360;
		float refH = nScrH / 360;
		
		float dx = x * refW;
		float dw = right * refW - dx;
		float dy = y * refH;
		float dh = bottom * refH - dy;
		
		//	이미지 영역 바깥 여백
		float padW = 0.24f * dx;
		// The vertical padding keeps the frame's aspect ratio equal to the product area's.
		float padH = dh / dw * padW;
		
		RelativeLayout.LayoutParams param =
				(RelativeLayout.LayoutParams) reImageFrame.getLayoutParams();
		float frameW = dw + padW * 2;
		param.width = (int)frameW;
		float frameH = dh + 2 * padH;
		param.height = (int)frameH;
		param.leftMargin = (int)(dx - padW);
		param.topMargin = (int)(dy - padH);
		reImageFrame.setLayoutParams(param);

		// Rates are taken from the padded frame, not the inner product area.
		m_nWRate = frameW / photoInfo.getWidth();
		m_nHRate = frameH / photoInfo.getHeight();

		RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
		param = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();
		param.width = (int)nScrW;
		param.height = (int)nScrH;
		reFrame.setLayoutParams(param);		
	}
	
	/**
	 * Adds one clickable ImageView per frame of photoInfo, each placed by scaling the frame's
	 * position and size with m_nWRate and m_nHRate. A single-frame layout adds nothing. Each
	 * view's tag is its frame index as a string, which onImageLisntener parses back.
	 */
	private void setArrangeImageLayout(){
		float w, h;
		float x, y;
		
		if(photoInfo.getFrameArray().size() == 1)
			return;

		for(int i = 0; i < photoInfo.getFrameArray().size(); i++){
			w = photoInfo.getFrameArray().get(i).getWidth() * m_nWRate;
			h = photoInfo.getFrameArray().get(i).getHeight() * m_nHRate;
			x = photoInfo.getFrameArray().get(i).getX() * m_nWRate;
			y = photoInfo.getFrameArray().get(i).getY() * m_nHRate;
			
			ImageView ivPhoto = new ImageView(this);
			reImageFrame.addView(ivPhoto);
			
			RelativeLayout.LayoutParams param =
					(RelativeLayout.LayoutParams) ivPhoto.getLayoutParams();
			param.width = (int)w;
			param.height = (int)h;
			param.leftMargin = (int)x;
			param.topMargin = (int)y;
			ivPhoto.setLayoutParams(param);
			ivPhoto.setTag(String.valueOf(i));
			ivPhoto.setOnClickListener(onImageLisntener);
		}
	}
	
	/**
	 * Asks before leaving. Only when the dialog ends with mIsDirty set does it open the theme list
	 * with the current ic type and cover type and close this screen.
	 */
	private void gotoProductSelectActivity(){
		//테마선택화면으로
		
		ConfirmDlg dlg = new ConfirmDlg(this, "편집을 취소하고 이전 페이지로\n이동하시겠습니까?");
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				ConfirmDlg dlg = (ConfirmDlg) dialog;
				if( dlg.mIsDirty ){
		            Intent nvIntent = new Intent(PhotoPackPhotoSettingActivity.this, PhotoPackThemeMainActivity.class);
		            nvIntent.putExtra("PRIVATE_IC", m_sSelThemeInfo.ic_type);
		            nvIntent.putExtra("PACK_COVER_TYPE", m_strSelCoverType);
		            startActivity(nvIntent);
		            finish();
				}
			}
		});
	}
	
	/**
	 * Clears the global selection so the picker starts empty. It asks for exactly one photo,
	 * passing the size type's resolution limits as the minimum width and height. The result
	 * returns as REQ_CODE_CHANGE_IMAGE.
	 */
	private void gotoPhotoChange(){
		PhotoImageContents.selectedThumbIds.clear();
		
		int MAX_WIDTH = Utils.getLimitResolutionWidth(m_strSelSizeType, 100);
		int MAX_HEIGHT = Utils.getLimitResolutionHeight(m_strSelSizeType, 100);
		
		Intent intent = new Intent(this, SelectMainActivity.class);
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("MIN_WIDTH",  MAX_WIDTH);
		intent.putExtra("MIN_HEIGHT",  MAX_HEIGHT);
		intent.putExtra("CHANGE_PHOTO", true);
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
	}

	private void saveToCart() {
		TaskSaveToCart task = new TaskSaveToCart();
		task.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled child activity leaves the current slot unchanged.
		if( resultCode != RESULT_OK )
			return;
		
		if( requestCode == REQ_CODE_EDIT_IMAGE ) {
			// Edited photos replace the slot at m_nSelImgIdx. Both edit and change are only
			// started while the current page has a photo, so the index is not -1 there.
			ImageFile imgSelItem = (ImageFile) data.getSerializableExtra("key_param1");
			if( imgSelItem != null ) {
				arrImageFileList.set(m_nSelImgIdx, imgSelItem);
				m_SelImageFile = imgSelItem;
				mAdapter.notifyDataSetChanged();
			}
		} else if( requestCode == REQ_CODE_CHANGE_IMAGE ) {
			m_SelImageFile = (ImageFile) data.getSerializableExtra("SelFile");
			if( m_SelImageFile != null ) {
				// The crop size follows the same slot-to-page rule as setRectSelectedImage, so a
				// replaced photo fits its page's first frame.
				if(m_selConfig.cover_front.img){
					if(m_nSelImgIdx == 0){
						m_SelImageFile.setCropRect(coverFrontBack.get(0).getFrameArray().get(0).getWidth(), coverFrontBack.get(0).getFrameArray().get(0).getHeight());
					}else{
						m_SelImageFile.setCropRect(photoListInfo.get((m_nSelImgIdx-1) * 2).getFrameArray().get(0).getWidth(), photoListInfo.get((m_nSelImgIdx-1) * 2).getFrameArray().get(0).getHeight());
					}
				}else{
					m_SelImageFile.setCropRect(photoListInfo.get(m_nSelImgIdx * 2).getFrameArray().get(0).getWidth(), photoListInfo.get(m_nSelImgIdx * 2).getFrameArray().get(0).getHeight());
				}	
				
				arrImageFileList.set(m_nSelImgIdx, m_SelImageFile);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void goBack(){
		finish();
	}
	
	/**
	 * Canonical paths resolve ".." segments and links before comparing. The trailing separator
	 * stops a sibling that shares the prefix from passing: with base "/dl/", "/dl2/x" fails while
	 * "/dl/x" passes.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	View.OnClickListener onImageLisntener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the frame index string set in setArrangeImageLayout.
			int nIdx = Integer.parseInt((String) v.getTag());
			setImageSelectState(nIdx);
		}
	};
	  
	@Override
	public void onBackPressed() {
		// Opened from the cart, back returns to the cart without animation. Otherwise it asks
		// before returning to theme selection.
		if( m_FromCart ) {
	        Intent intent = new Intent(this, CartActivity.class);
	        startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else {
			gotoProductSelectActivity();
		}
	}

	/**
	 * Tapping a frame highlights it. Tapping the same frame again removes the highlight and sets
	 * m_nSelPage to -1, and every other frame is reset to the plain border. It writes m_nSelPage,
	 * the same field the page arrows read.
	 */
	private void setImageSelectState(int nIdx){
		if( nIdx != m_nSelPage ){
			m_bImageSelect = false;
			m_nSelPage = nIdx;
		}
		
		for(int i = 0; i < reImageFrame.getChildCount(); i++){
			if(i == m_nSelPage) {
				if(!m_bImageSelect){
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				}else{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelPage = -1;
				}
			}else{
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext:
			saveToCart();
			break;
		case R.id.btnBottomEdit:
			// The edit screen receives the current photo under key_param1 and returns the edited
			// one under the same key.
			if (m_SelImageFile != null) {
				Intent intent = new Intent(this, PhotoEditActivity.class);
				intent.putExtra("key_param1", m_SelImageFile);
				startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
			} else {
				Toast.makeText(this, "케이스에 편집할 사진이 없는 상품입니다", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnBottomPreview:
			// This button opens the photo picker to replace the current page's photo, not a
			// preview.
			if (m_SelImageFile != null) {
				gotoPhotoChange();
			} else {
				Toast.makeText(this, "케이스에 편집할 사진이 없는 상품입니다", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnGoNextPage:	//	Right
			// The bounds checks keep the position within 0 to m_nCount - 1 before the gallery
			// moves.
			if(m_nSelPage < m_nCount-1){
				m_nSelPage++;
				setChangeGallery(m_nSelPage);
			}
			break;
		case R.id.btnGoPrevPage:	//	left
			if(m_nSelPage > 0){
				m_nSelPage--;
				setChangeGallery(m_nSelPage);
			}
			break;
		case R.id.btnBottomNext:
			saveToCart();
			break;
		}
	}
	
	
	/**
	 * Saves the pack to the cart in the background and then offers to open the cart. Any existing
	 * wait dialog is dismissed before a new one is shown.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
			
			m_dlgWait = new LoadingDialog(PhotoPackPhotoSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			PhotoPackThemeDbAdapter themeAdap = new PhotoPackThemeDbAdapter(PhotoPackPhotoSettingActivity.this);
			themeAdap.open();
			
			// An id of 0 from the lookup is treated as not stored locally, so the theme is written
			// first and the cart row can find it by id.
			PhotoPackThemeInfo _info = themeAdap.getLocalPackTheme(m_sSelThemeInfo.id);
			if( _info.id == 0 ) {
				themeAdap.UpdateThemeInfo(m_sSelThemeInfo);
			}
			
			themeAdap.close();
			
			DbAdapter dh = new DbAdapter(PhotoPackPhotoSettingActivity.this);
			dh.open();
			// The returned index is kept, so a later save updates this row rather than adding a
			// new one.
			m_lCartidx = dh.addPhotoPackToCart( m_lCartidx, m_strSelCoverType, m_strSelSizeType, m_sSelThemeInfo, arrImageFileList );
			
			dh.close();
			
			try {
				Bitmap bmp = null;
				// The thumbnail is the front cover when it has a layout, drawn with the first
				// photo only when the cover takes one. Otherwise it is the first card with the
				// first photo. Failures here are only printed and do not undo the cart save.
				if(	!m_selConfig.cover_front.xml.equals("")){
					bmp = GlobalFunction.getPhotoPackBitmap(PhotoPackPhotoSettingActivity.this, coverFrontBack.get(0), m_selConfig.cover_front.img ? arrImageFileList.get(0) : null, m_strSelSizeType);
				}else{
					bmp = GlobalFunction.getPhotoPackBitmap(PhotoPackPhotoSettingActivity.this, photoListInfo.get(0), arrImageFileList.get(0), m_strSelSizeType);
				}
				
				// Bitmaps whose longer side exceeds 800px are scaled to a limit of 800 before
				// being written as PNG.
				if(Math.max(bmp.getWidth(), bmp.getHeight()) > 800) {
					bmp = Utils.zoomBitmapLimitWH(bmp, 800);
				}
				
				File skin = new File(GlobalFunction.getPhotoPackSkinByCartIdx(m_lCartidx));
				
				FileOutputStream out = new FileOutputStream(skin);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if( isCancelled() )
				return;
			
			// The dialog's mIsDirty flag decides whether to go on to the cart. Without it the user
			// stays on this screen.
			CartConfirmDlg dlg = new CartConfirmDlg(PhotoPackPhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg dlg = (CartConfirmDlg) dialog;
					if( dlg.mIsDirty ){
				        Intent intent = new Intent(PhotoPackPhotoSettingActivity.this, CartActivity.class);
				        startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
			});
		}
	}
	
	/**
	 * Supplies gallery pages. getItem returns each page's layout and getView renders its thumbnail
	 * with the matching photo. It reads m_nCount and arrImageFileList from the activity, so setup
	 * must be done before it is attached.
	 */
	public class PhotoPackImageAdapter extends BaseAdapter {
		private Context context;
		private ConfigXMLInfo configXML;
		private ArrayList<PhotoPackPhotoInfo> coverFrontBackList = new ArrayList<PhotoPackPhotoInfo>();
		private ArrayList<PhotoPackPhotoInfo> packPhotoList = new ArrayList<PhotoPackPhotoInfo>();
		private PhotoPackThemeInfo theme;
		private int MARGIN = 0;
		
		public PhotoPackImageAdapter( Context c, ConfigXMLInfo configInfo, ArrayList<PhotoPackPhotoInfo> coverFrontBackList, ArrayList<PhotoPackPhotoInfo> photoList, PhotoPackThemeInfo theme ) {
	        context = c;
			configXML = configInfo;
			this.coverFrontBackList = coverFrontBackList;
			packPhotoList = photoList;
			this.theme = theme;
			
			MARGIN = Utils.convertDipToPixels(c, 35);
		}
		
		@Override
		public int getCount() {
			return m_nCount;
		}
		
		/**
		 * Cover pages come from the cover list and cards from packPhotoList at even indexes.
		 * Example: with both cover xmls, position 4 returns packPhotoList[4]. With neither,
		 * position 1 returns packPhotoList[2].
		 */
		@Override
		public Object getItem(int position) {
			if(position == 0){
				if(!configXML.cover_front.xml.equals("")){
					return coverFrontBackList.get(0);
				}else{
					return packPhotoList.get(0);	
				}
			}else if(position == 1){
				if(!configXML.cover_back.xml.equals("")){
					return coverFrontBack.get(1);
				}else{
					if(!configXML.cover_front.xml.equals("")){
						return packPhotoList.get(0);
						
					}else{
						return packPhotoList.get(2);	
					}
				}
			}else{
				if(!configXML.cover_back.xml.equals("")){
					return packPhotoList.get((position-2)* 2);
				}else{
					if(!configXML.cover_front.xml.equals("")){
						return packPhotoList.get((position-1) * 2);	
					}else{
						return packPhotoList.get((position) * 2);	
					}
				}
			}	
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built for every call and convertView is not reused.
			ImageView iv = new ImageView(context);
			
			ImageFile imageItem = null;
			
			PhotoPackPhotoInfo cardInfo = (PhotoPackPhotoInfo) getItem(position);
			// imageItem stays null for pages with no photo slot, and the thumbnail is then drawn
			// from the layout alone. The slot mapping matches setChangeGallery.
			if(position == 0){
				if(configXML.cover_front.img){
					imageItem = arrImageFileList.get(0);
				}else{
					if(configXML.cover_front.xml.equals("")){
						imageItem = arrImageFileList.get(0);	
					}
				}
			}else if(position == 1){
				if(!configXML.cover_back.xml.equals("")){
				}else{
					if(configXML.cover_front.img){
						imageItem = arrImageFileList.get(1);
					}else{
						if(!configXML.cover_front.xml.equals("")){
							imageItem = arrImageFileList.get(0);	
						}else{
							imageItem = arrImageFileList.get(1);	
						}
					}
				}
			}else{
				if(!configXML.cover_back.xml.equals("")){
					if(configXML.cover_front.img){
						imageItem = arrImageFileList.get(position-1);
					}else{
						imageItem = arrImageFileList.get(position - 2);	
					}
				}else{
					if(configXML.cover_front.img){
						imageItem = arrImageFileList.get(position);
					}else{
						if(!configXML.cover_front.xml.equals("")){
							imageItem = arrImageFileList.get(position-1);	
						}else{
							imageItem = arrImageFileList.get(position);	
						}
					}
				}
			}
			
			// Only a live bitmap is set. A null or recycled result leaves the view empty.
			Bitmap bmp = GlobalFunction.getPhotoPackThumbBitmap( context, cardInfo, imageItem, theme.type);
			if(bmp != null && !bmp.isRecycled())
				iv.setImageBitmap(bmp);
			
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setPadding(MARGIN, 0, MARGIN, 0);
			
			return iv;
		}
	}

	/**
	 * Runs setup in the background. It loads the page lists and downloads the helper files listed
	 * by PhotoPackSubXmlServer into the download directory. On the UI thread it then builds the
	 * gallery and starts TaskLoadData, or shows an error that leads back to the cart.
	 */
	public class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void>{
		private boolean isSuccessful = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(waitDlg != null) {
				waitDlg.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// isSuccessful comes from setImageList and is cleared by a later exception. A later
			// OutOfMemoryError still leaves it true, so the gallery is built anyway.
			isSuccessful = setImageList();
			if(!isSuccessful){
				return null;
			}else{
				try {
					// This must run before setRectSelectedImage and before the adapter is created,
					// since both read photoListInfo.
					photoListInfo = GlobalFunction.getPhotoPackList(m_selConfig, m_sSelThemeInfo, coverFrontBack, PhotoPackPhotoSettingActivity.this);
					
					PhotoPackSubXmlServer serverInfo = new PhotoPackSubXmlServer(PhotoPackPhotoSettingActivity.this);
					DownloadFiles files = serverInfo.mDownloadFilesInfos;
					String strSvrDownDir = Utils.getServer(PhotoPackPhotoSettingActivity.this) + GlobalConst.SEVER_PHOTOPACK_PATH + "download/";
					String strFileName = "";
					String strServerUrl = "";
					
					String strFilePath = GlobalConst.PHOTOPACK_DOWNLOAD_DIR;
					GlobalFunction.MakeDirectory(strFilePath);
					
					for(int i = 0; i < files.files.size(); i++){
						strFileName = files.files.get(i).name;
						strServerUrl = strSvrDownDir + strFileName;
						
						// Spaces in file names are percent-encoded so the URL stays valid.
						if(strServerUrl.contains(" ")) {  
							strServerUrl = strServerUrl.replaceAll(" ", "%20"); 
						}
						
						// Names that would resolve outside the download directory are skipped
						// rather than written.
						if(!isInsideDirectory(new File(strFilePath), new File(strFilePath + strFileName))) {
							continue;
						}
						

						Utils.downloadFile(strServerUrl, strFilePath + strFileName);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSuccessful = false;
					return null;
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(waitDlg != null) {
				waitDlg.dismiss();
			}
			
			if(isSuccessful){
				// A pack from the cart already got its photo list in setImageList. New packs build
				// it here from the global selection.
				if(!m_FromCart){
					setRectSelectedImage();
				}
				setGalleryAdapter();
			}else{
				// Failure covers missing cart photos, missing intent data and setup exceptions.
				// Every case sends the user to the cart.
				AlertDlg dlg = new AlertDlg(PhotoPackPhotoSettingActivity.this, "편집에 사용할 이미지가 삭제되었거나 이동되었습니다.\n장바구니에 있는 포토팩을 삭제하시고 새롭게 편집해 주십시오.");
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent intent = new Intent(PhotoPackPhotoSettingActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				});
				dlg.show();
			}
			
			// Product info is loaded only when setup succeeded.
			if(isSuccessful){
				TaskLoadData taskLoadData = new TaskLoadData();
				taskLoadData.execute();
			}
		}
	}
	
	/**
	 * Fetches product info and shows the size label with the discounted price in red. book_type is
	 * UZ for ic_type 1 and UT otherwise. A failed request leaves result empty, and only the dialog
	 * is closed.
	 */
	private class TaskLoadData extends AsyncTask<Void, Void, Void> {
		LoadingDialog loadingDlg;
		String result = "";
		
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(PhotoPackPhotoSettingActivity.this);
			loadingDlg.show();
		}
		
		@Override
		public void onPostExecute(Void Params) {
			if(result.equals("")) {
				loadingDlg.dismiss();
				return;
			}
			
			String productDicaPrice = "";
			String strProductSize = "";
		    try {
                JSONObject mJson = new JSONObject(result);
                if(mJson.getString("result").equals("success")){
                	// book_size such as "9x13cm" loses "cm" and is split on "x". Equal sides pick
                	// the square label, unequal sides the other label, and a value without "x"
                	// gets no label.
                	strProductSize = mJson.getString("book_size");

                	strProductSize = strProductSize.replaceAll("cm", "");
                	String[] strProductSizeArr = strProductSize.split("x");
                	if(strProductSizeArr.length > 1) {
                		if(strProductSizeArr[0].equals(strProductSizeArr[1])) {
                			strProductSize = "스퀘어 / ";
                		} else {
                			strProductSize = "폴라로이드 / ";
                		}
                	} else {
                		strProductSize = "";
                	}
					productDicaPrice = mJson.getString("product_discount_price");
					strProductSize += "<font color='#ff0000'>" + productDicaPrice +"</font>";
					PackName.setText(Html.fromHtml(strProductSize));
					loadingDlg.dismiss();
					return;
                } else {
                	// A non-success result means the product is not registered, so the screen
                	// closes.
                	Toast.makeText(PhotoPackPhotoSettingActivity.this, "포토팩 상품정보가 등록되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                	loadingDlg.dismiss();
                	finish();
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

			loadingDlg.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Utils.getServer(PhotoPackPhotoSettingActivity.this) + "/api/preview.class.asp?mode=photopack_information&book_type=UT&book_size="+m_sSelThemeInfo.type+"&book_cover="+m_sSelThemeInfo.cover+"&book_content="+m_sSelThemeInfo.code;

			if(m_sSelThemeInfo.ic_type == 1)
				url = Utils.getServer(PhotoPackPhotoSettingActivity.this) + "/api/preview.class.asp?mode=photopack_information&book_type=UZ&book_size="+m_sSelThemeInfo.type+"&book_cover="+m_sSelThemeInfo.cover+"&book_content="+m_sSelThemeInfo.code;
			try {
				result = Utils.getHttp(PhotoPackPhotoSettingActivity.this, url);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
					
			return null;
		}
	}
}
