/*
 * Lets the user lay photos into a metal-frame design and save the result to the cart. onCreate
 * reads the intent extras and starts TaskSetInfoAndDown, which fetches the layout XML, background
 * and icon files off the UI thread. Its onPostExecute then sets the price, sizes the preview,
 * places one tappable view per frame slot, and loads the images from the cart DB or from the
 * shared PhotoImageContents selection. Finally TaskSetBitmap renders the composite. Edits and
 * replacements return through onActivityResult, which updates the slot at m_nSelImgIdx and
 * re-renders. photoInfo stays null until the download task finishes, which is why the handlers
 * check it first.
 */
package fenralix.app.metalframe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import fenralix.app.data.MetalFramePhotoInfo;
import fenralix.app.data.MetalFramePriceInfo;
import fenralix.app.data.MetalFrameXmlInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MetalFramePhotoSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onActivityResult branches on these request codes to decide how the returned image updates
	 * arrImageFileList.
	 */
	public static int				   REQ_CODE_EDIT_IMAGE			= 10;
	public static int				   REQ_CODE_CHANGE_IMAGE		= 11;
	public static int				   REQ_CODE_ADD_SAME_PRODUCT	= 12;
	private ImageView				   ivPhoto;
	private RelativeLayout			   reImageFrame;
	/**
	 * Holds one entry per frame slot, with index i matching photoInfo.getFrameArray() entry i;
	 * saveToCart only writes when the two sizes are equal.
	 */
	private ArrayList<ImageFile>	   arrImageFileList				= new ArrayList<ImageFile>();
	/**
	 * A value of 0 means the item is not in the cart yet, and a value above 0 makes setImageList
	 * load it from the DB. TaskSaveToCart replaces it with the index returned by
	 * addMetalFrameToCart, so later saves pass that same index.
	 */
	private long					   m_lCartidx					= 0;
	/**
	 * Pixels per layout unit in each axis, computed in setLayoutSize and used by
	 * setArrangeImageLayout to place the slot views.
	 */
	private float					   m_nWRate						= 1f;
	private float					   m_nHRate						= 1f;
	private int							m_nSelSize		= 0;
	private String mStrSelSize = null;
	/**
	 * -1 means no slot is selected; the value is set by tapping a slot view, or forced to 0 when
	 * the layout has a single frame.
	 */
	private int					   m_nSelImgIdx					= -1;
	/**
	 * True while the slot at m_nSelImgIdx shows the highlighted border; a second tap on the same
	 * slot clears both this flag and the index.
	 */
	private boolean					   m_bImageSelect				= false;
	private boolean						m_FromCart = false;
	private MetalFrameXmlInfo xmlInfo;
	private MetalFramePhotoInfo photoInfo;
	private int mPrice = 0;

	private String URL_FOLDER;
	private String URL_ICON;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_wallet_photo_settng);

		URL_FOLDER = Utils.getServer(this) + "/download/metalframe_s2/";
		URL_ICON = Utils.getServer(this) + "/download/metalframe_s2/icon/icon.xml";

		m_FromCart = getIntent().getBooleanExtra("From_Cart", false);
		m_lCartidx = getIntent().getLongExtra("key_param1", 0);

		mStrSelSize = getIntent().getStringExtra("SEL_SIZE");
		// Size types below 2 are kept as they are and larger ones are shifted down by 2, so type 3
		// becomes 1. The numeric m_nSelSize is only sent back to the design screen, while the
		// string mStrSelSize is used for saving and resolution limits.
		if(GlobalFunction.getMetalFrameSizeType(mStrSelSize) < 2) {
			m_nSelSize = GlobalFunction.getMetalFrameSizeType(mStrSelSize);
		} else {
			m_nSelSize = GlobalFunction.getMetalFrameSizeType(mStrSelSize) - 2;
		}

		xmlInfo = (MetalFrameXmlInfo)getIntent().getSerializableExtra("SEL_DESIGN");
		// Without a design there is no layout XML to fetch, so the screen shows a toast and closes
		// before any view or task is set up.
		if(xmlInfo == null) {
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		initView();
		// Layout and image setup wait for this task because photoInfo is parsed from the
		// downloaded XML.
		new TaskSetInfoAndDown().execute();
	}

	@Override
	public void onTrimMemory(int level) {
		// Runs when the UI goes to the background. If the auto-save preference is on (it defaults
		// to true) and the layout has loaded, saveToCart is called, which may show the image-count
		// dialog instead of saving.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Boolean autoSave = getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("edit_auto_save_check", true);
			if (autoSave && photoInfo != null) {
				saveToCart();
			}
		}
	}

	private void initView() {
		TextView titleTv = (TextView) this.findViewById(R.id.txtDetailTitle);
		titleTv.setText("" + " 메탈액자");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		ivPhoto = (ImageView) this.findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout) this.findViewById(R.id.reImageFrame);

		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
	}

	// DB에서 이미지 리스트를 가져온다.
	private void setImageList() {
		// When editing a cart item, images come from the DB and selectedThumbIds is rebuilt from
		// them, so the shared selection matches the loaded item.
		if (m_lCartidx > 0) {
			DbAdapter adapter = new DbAdapter(this);
			adapter.open();
			arrImageFileList.clear();
			arrImageFileList = adapter.getMetalFrameFileList(m_lCartidx);
			adapter.close();
			PhotoImageContents.selectedThumbIds.clear();
			for (ImageFile imageFile : arrImageFileList) {
				// The first missing file shows an alert whose dismissal opens the cart; the return
				// stops the loop, so the selection holds only the entries added before it.
				if (!imageFile.isFileExist()) {
					AlertDlg alertDlg = new AlertDlg(MetalFramePhotoSettingActivity.this, "메탈액자에 사용할 이미지가 삭제되었거나 이동되어 메탈액자를 사용하실수 없습니다.\n장바구니에 있는 메탈액자를 삭제하시고 새롭게 편집해 주십시오.");
					alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(MetalFramePhotoSettingActivity.this, 
									CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					alertDlg.show();
					return;
				}

				PhotoImageContents.SelThumb model = new PhotoImageContents.SelThumb();
				model.ThumbIds = imageFile.m_nThumbId;
				model.Type = 0; // Gallery이면 0이다.
				PhotoImageContents.selectedThumbIds.add(model);
			}
		} else {
			setRectSelectedImage();
		}
	}

	// 이미지 리스트를 가져온다.
	private void setRectSelectedImage() {
		// Builds one ImageFile per selected thumbnail in selection order, and entry i is paired
		// with frame i for its crop size.
		arrImageFileList.clear();
		// Loads the gallery list lazily, so that getGalleryFileByThumbId can resolve thumbnail
		// ids.
		if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
			GalleryContents.initGalleryList(this);
		}
		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(i);
			ImageFile imageFile = new ImageFile();
			// Type 0 is the gallery. Any other type indexes PhotoImageContents.SNS and
			// PHOTO_FROM_SNS_DIR, and there ThumbIds is used as a position in that source's file
			// list.
			if (thumb.Type == 0) {
				GalleryContents.GalleryFile galleryFile = GalleryContents
						.getGalleryFileByThumbId(thumb.ThumbIds);
				imageFile.setLocalPath(galleryFile.m_strFullPath);
				imageFile.m_nThumbId = galleryFile.m_lThumbnailId;
			} else {
				SNSContents.SNSImageFile snsImageFile = PhotoImageContents.SNS
						.elementAt(thumb.Type).SNSFiles
						.elementAt(thumb.ThumbIds.intValue());
				imageFile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type]
						+ snsImageFile.m_strName);
				imageFile.m_nThumbId = snsImageFile.m_lThumbnailId;
			}
			imageFile.setInitRotationAndImageSize();
			// The crop rect takes the target slot's width and height, so the image is cut to that
			// slot's aspect.
			imageFile.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());
			arrImageFileList.add(imageFile);
		}
	}

	// 상품명, 가격
	private void setProductNameAndPrice() {
		((TextView) findViewById(R.id.tvProductName)).setText(xmlInfo.name);
		((TextView) findViewById(R.id.tvProductName))
				.setTextColor(getResources().getColor(R.color.black));

		// Formats with thousands grouping, so a price of 35000 is shown as "35,000".
		DecimalFormat df = new DecimalFormat("#,##0");
		MetalFramePriceInfo priceInfo = MetalFrameServerXML.getPriceInfoBySize(this, xmlInfo.type);
		// If there is no price for this design type the screen closes and mPrice stays 0.
		if(priceInfo == null) {
			finish();
			return;
		}
		// The discounted price is truncated to int; this is the value stored with the cart item.
		mPrice = (int) priceInfo.getDisCountPrice();

		((TextView) findViewById(R.id.tvPrice)).setText(df
				.format(priceInfo.getDisCountPrice()) + "원");
	}

	/**
	 * Fits the design's aspect ratio into the free area: the width is the screen minus 38dp, and
	 * the height is the screen minus the status bar, 171dp and 38dp.
	 */
	private void setLayoutSize() {
		float screenWidth = (float) Utils.getScreenWidth(this);
		float paddingForBookLayout = Utils.convertDipToPixels(this, 38);

		float photoWidthPixel = screenWidth - paddingForBookLayout;
		float photoHeightPixel = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 171);
		photoHeightPixel = photoHeightPixel - paddingForBookLayout;

		float fW = photoInfo.getWidth();
		float fH = photoInfo.getHeight();

		float fRatio = fH / fW;

		float fRatioSrc = photoHeightPixel / photoWidthPixel;
		// Example: with an area of 1000x1500 px (ratio 1.5) and a design of 300x200 (ratio 0.667),
		// 1.5 > 0.667, so the height becomes 1000*0.667 = 667 while the width stays 1000.
		if(fRatioSrc > fRatio) {
			// 높이블로 변환
			photoHeightPixel = photoWidthPixel * fRatio;
		} else {
			// 넓이블로 변환
			photoWidthPixel = photoHeightPixel / fRatio;
		}

		RelativeLayout bookLayout = (RelativeLayout) this
				.findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bookLayout
				.getLayoutParams();
		params.width = (int) photoWidthPixel ;
		params.height = (int) photoHeightPixel;
		bookLayout.setLayoutParams(params);

		// Because the aspect ratio is kept, both rates come out nearly equal; in the example above
		// they are 1000/300 and 667/200, each about 3.33.
		m_nWRate = photoWidthPixel / fW;
		m_nHRate = photoHeightPixel / fH;

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) reImageFrame.getLayoutParams();
		params1.width = (int) photoWidthPixel ;
		params1.height = (int) photoHeightPixel;
		reImageFrame.setLayoutParams(params1);
	}

	/**
	 * A single-frame design gets no tappable overlay; the edit and change actions use index 0
	 * instead.
	 */
	private void setArrangeImageLayout() {
		if (photoInfo.getFrameArray().size() == 1) {
			return;
		}

		// Adds one view per frame, tagged with its frame index as a string so onImageLisntener can
		// recover which slot was tapped.
		for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
			MetalFramePhotoInfo.FrameInfo frameInfo = photoInfo.getFrameArray().get(i);
			float w = frameInfo.getWidth() * m_nWRate;
			float h = frameInfo.getHeight() * m_nHRate;
			float x = frameInfo.getX() * m_nWRate;
			float y = frameInfo.getY() * m_nHRate;

			ImageView iv = new ImageView(this);
			reImageFrame.addView(iv);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv
					.getLayoutParams();
			// Each view extends 5 px past the slot on every side so the selection border sits
			// around the photo. A slot at x=100 with w=200 gets leftMargin 95 and width 210.
			params.width = (int) (w + 10);
			params.height = (int) (h + 10);
			params.leftMargin = (int) (x - 5);
			params.topMargin = (int) (y - 5);
			iv.setLayoutParams(params);
			iv.setTag(String.valueOf(i));
			iv.setOnClickListener(onImageLisntener);
		}
	}

	/**
	 * Returns to the design selection screen with the current size and design, then closes this
	 * screen.
	 */
	private void gotoProductSelectActivity() {
		Intent intent = new Intent(MetalFramePhotoSettingActivity.this,
				MetalFrameDesignSelectActivity.class);
		intent.putExtra("From_Setting", true);
		intent.putExtra("SEL_SIZE", m_nSelSize);
		intent.putExtra("key_param3", xmlInfo);
		startActivity(intent);
		goBack();
	}

	private void gotoPhotoChange() {
		if(photoInfo == null) return;

		// A single-frame design needs no selection; otherwise the user must have tapped a slot
		// first.
		if (photoInfo.getFrameArray().size() == 1) {
			m_nSelImgIdx = 0;
		} else if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
			Toast.makeText(MetalFramePhotoSettingActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Clears the shared selection so the picker starts empty. It requests one image with a
		// minimum resolution derived from the size string.
		PhotoImageContents.selectedThumbIds.clear();
		Intent intent = new Intent(MetalFramePhotoSettingActivity.this, SelectMainActivity.class);
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("CHANGE_PHOTO", true);
		intent.putExtra("MIN_WIDTH", Utils.getLimitResolutionWidth(mStrSelSize, 150));
		intent.putExtra("MIN_HEIGHT", Utils.getLimitResolutionHeight(mStrSelSize, 150));
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
	}

	private void saveToCart() {
		// Saves only when every frame slot has an image. Otherwise ChangeImageCountDlg is shown,
		// and if it is dismissed with mIsDirty false the user is sent to pick a photo for the
		// selected slot.
		if (arrImageFileList.size() == photoInfo.getFrameArray().size()) {
			new TaskSaveToCart().execute();
		} else {
			ChangeImageCountDlg changeImageCountDlg = new ChangeImageCountDlg(MetalFramePhotoSettingActivity.this);
			changeImageCountDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChangeImageCountDlg changeImageCountDlg = (ChangeImageCountDlg) dialog;
					if (!changeImageCountDlg.mIsDirty) {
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
		// Cancelled or failed results leave the current images unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQ_CODE_EDIT_IMAGE) {
			// The edited ImageFile replaces the selected slot as returned by the editor, keeping
			// the crop it carries.
			ImageFile imageFile = (ImageFile) data.getSerializableExtra("key_param1");
			if (imageFile != null) {
				arrImageFileList.set(m_nSelImgIdx, imageFile);
				new TaskSetBitmap().execute();
			}
		} else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
			// A newly picked image gets a fresh rotation and size, plus a crop rect for the
			// selected slot, before it replaces that slot.
			ImageFile imageFile = (ImageFile) data.getSerializableExtra("SelFile");
			if (imageFile != null) {
				imageFile.setInitRotationAndImageSize();
				imageFile.setCropRect(photoInfo.getFrameArray().get(m_nSelImgIdx).getWidth(), photoInfo.getFrameArray().get(m_nSelImgIdx).getHeight());
				arrImageFileList.set(m_nSelImgIdx, imageFile);
				new TaskSetBitmap().execute();
			}
		} else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
			// The whole list is rebuilt from the shared selection only when that selection holds
			// at least as many entries as the design has frames.
			if (PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= photoInfo.getFrameArray().size()) {
				setRectSelectedImage();
				new TaskSetBitmap().execute();
			}
		}
	}

	private void goBack() {
		finish();
	}

	/**
	 * Parses back the frame index that setArrangeImageLayout stored in the view tag.
	 */
	View.OnClickListener	onImageLisntener	= new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String strTag = (String) v.getTag();
											int nIdx = Integer.parseInt(strTag);
											setImageSelectState(nIdx);
										}
									};

	@Override
	public void onBackPressed() {
		// Coming from the cart returns to the cart screen; otherwise the user goes back to design
		// selection.
		if(m_FromCart) {
			Intent intent = new Intent(MetalFramePhotoSettingActivity.this, CartActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else {
			gotoProductSelectActivity();
		}
	}

	/**
	 * Tapping a different slot selects and highlights it. Tapping the selected slot again removes
	 * the highlight and resets the index to -1, and every other child gets the plain border. For
	 * example, tapping 1 gives index 1 with a highlight, and tapping 1 again gives index -1.
	 */
	private void setImageSelectState(int nIdx) {
		if (nIdx != m_nSelImgIdx) {
			m_bImageSelect = false;
			m_nSelImgIdx = nIdx;
		}
		for (int i = 0; i < reImageFrame.getChildCount(); i++) {
			if (i == m_nSelImgIdx) {
				if (!m_bImageSelect) {
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				} else {
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}
			} else {
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnNext:
			saveToCart();
			break;
		case R.id.btnBottomPreview:
			gotoPhotoChange();
			break;
		case R.id.btnBottomEdit:
			// Uses the same selection rule as gotoPhotoChange, then hands the slot's current
			// ImageFile to the editor.
			if(photoInfo == null) return;
				
			if (photoInfo.getFrameArray().size() == 1) {
				m_nSelImgIdx = 0;
			} else if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
				Toast.makeText(MetalFramePhotoSettingActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(MetalFramePhotoSettingActivity.this, PhotoEditActivity.class);
            intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
            startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
			break;
		case R.id.btnBottomNext:
			saveToCart();
			break;
		}
	}

	/**
	 * Downloads each file only if it is missing locally, so later openings reuse the copies on
	 * disk.
	 */
	private class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg != null) {
				waitDlg.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// XML 파일 다운로드
				String LocalPath = MetalFrameServerXML.getXmlLocalPath(xmlInfo.xml);
				File f = new File(LocalPath);
				if (!f.exists()) {
					Utils.downloadFile(xmlInfo.xml, LocalPath);
				}

				// photoInfo is assigned on the background thread and read in onPostExecute once
				// this finishes.
				photoInfo = new MetalFramePhotoInfo(LocalPath);

				// 배경 이미지 다운로드
				for(int i = 0; i < photoInfo.getBgArray().size(); i++) {
					MetalFramePhotoInfo.BgInfo bgInfo = photoInfo.getBgArray().get(i);
					if(!Utils.isFileExist(bgInfo.getBgPath())) {
						Utils.downloadFile(String.format("%s%s%s", URL_FOLDER, "background/", bgInfo.getFileName()), bgInfo.getBgPath());
					}
				}

				// 아이콘 정보 다운로드
				String localPath = MetalFrameServerXML.getXmlLocalPath(URL_ICON);
				File fileIcon = new File(localPath);
				if (!fileIcon.exists()) {
					Utils.downloadFile(URL_ICON, localPath);
				}
				// The icon list supplies each icon's update value; icons that are not found get an
				// empty string.
				ArrayList<IconXmlInfo> arrIcon = MetalFrameServerXML.getIconList(MetalFramePhotoSettingActivity.this);

				// 아이콘 다운로드
				for(int i = 0; i < photoInfo.getIconArray().size(); i++) {
					MetalFramePhotoInfo.IconInfo iconInfo = photoInfo.getIconArray().get(i);
					IconXmlInfo curIcon = null;
					for (int j = 0; j < arrIcon.size(); j++) {
						if(iconInfo.getFileName().equals(arrIcon.get(j).getFileName())) {
							curIcon = arrIcon.get(j);
							break;
						}
					}
					if(curIcon == null) {
						System.out.println("등록되지 않은 아이콘이 있습니다.");
						iconInfo.setUpdate("");
					} else {
						iconInfo.setUpdate(curIcon.getUpdate());
					}
					if(!Utils.isFileExist(iconInfo.getIconPath())) {
						Utils.downloadFile(String.format("%s%s%s", URL_FOLDER, "icon/", iconInfo.getFileName()), iconInfo.getIconPath());
					}
				}
			} catch (Exception e) {
				// Errors, including out of memory, are only logged, so onPostExecute sees a null
				// or frame-less photoInfo and closes the screen.
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (photoInfo == null || photoInfo.getFrameArray().isEmpty()) {
				if (waitDlg != null) {
					waitDlg.dismiss();
				}
				Toast.makeText(MetalFramePhotoSettingActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
				goBack();
				return;
			}
			// The order matters: setLayoutSize sets the rates that setArrangeImageLayout uses, and
			// setImageList needs the frames for crop rects before TaskSetBitmap renders.
			setProductNameAndPrice();
			setLayoutSize();
			setArrangeImageLayout();
			setImageList();
			new TaskSetBitmap().execute();
		}
	}

	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		/**
		 * Each save creates its own non-cancelable loading dialog, which blocks interaction until
		 * the write finishes.
		 */
		LoadingDialog	m_dlgWait	= null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(MetalFramePhotoSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DbAdapter db = new DbAdapter(
					MetalFramePhotoSettingActivity.this);
			db.open();
			// Returns the cart index, either existing or new, and that index also names the skin
			// file written below.
			m_lCartidx = db.addMetalFrameToCart(m_lCartidx, mStrSelSize,
					xmlInfo, arrImageFileList, mPrice);
			db.close();

			// DB에 저장하면서 템플릿 스킨을 만들어 저장한다.
			try {
				Bitmap bitmap = GlobalFunction.getMetalFrameBitmap(MetalFramePhotoSettingActivity.this, photoInfo, arrImageFileList, mStrSelSize);
				// A 1600x1200 render has a longest side of 1600, which is over 800, so it is
				// passed to zoomBitmapLimitWH with a limit of 800.
				if(Math.max(bitmap.getWidth(), bitmap.getHeight()) > 800) {
					bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
				}
				File fs = new File(GlobalFunction.getMetalFrameSkinByCartIdx(m_lCartidx));
				FileOutputStream fos;
				fos = new FileOutputStream(fs);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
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
			// If the task was cancelled the confirmation dialog is skipped.
			if (isCancelled()) {
				return;
			}

			CartConfirmDlg cartConfirmDlg = new CartConfirmDlg(
					MetalFramePhotoSettingActivity.this,
					"장바구니에 저장이 완료되었습니다");
			cartConfirmDlg.show();
			cartConfirmDlg
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							CartConfirmDlg cartConfirmDlg = (CartConfirmDlg) dialog;
							// Only a dismissal with mIsDirty set moves to the cart; otherwise the
							// user stays here to keep editing.
							if (cartConfirmDlg.mIsDirty) {
								Intent intent = new Intent(
										MetalFramePhotoSettingActivity.this,
										CartActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(0, 0);
							}
						}
					});
		}
	}

	/**
	 * Renders the design with all slot images; the bitmap field carries the result from the
	 * background thread to onPostExecute.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
		Bitmap	bitmap	= null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg != null) {
				waitDlg.show();
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				bitmap = GlobalFunction.getMetalFrameBitmap(MetalFramePhotoSettingActivity.this, photoInfo, arrImageFileList, mStrSelSize);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (waitDlg != null) {
				waitDlg.dismiss();
			}

			// If rendering failed the bitmap stays null and the preview keeps its previous image.
			if (bitmap != null && !bitmap.isRecycled()) {
				ivPhoto.setImageBitmap(bitmap);
			}
		}
	}
}
