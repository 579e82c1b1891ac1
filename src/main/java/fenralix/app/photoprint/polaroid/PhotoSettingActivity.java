/*
 * Lays out one polaroid print product, lets the user pick, edit or replace the photo in each
 * frame, and saves the result to the cart. onCreate reads the cart index, product type, product
 * XML info, paper type and correction flag from the intent, then starts TaskSetInfoAndDown. That
 * task downloads any missing product XML, background and icon files and parses them into
 * photoInfo, and its completion sizes the layout, builds the image list and frame overlays, and
 * starts TaskSetBitmap to render the preview. Frame taps set selectedImageIndex, which the edit
 * and change flows read again when their activity results return. Saving writes a cart row plus a
 * PNG preview through TaskSaveToCart.
 */
package fenralix.app.photoprint.polaroid;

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
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell which launched screen is returning.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	public static int REQ_CODE_ADD_SAME_PRODUCT = 12;

	private ImageView ivPhoto;

	private int paperType = 1; // 1 - 유광, 0 - 무광
	private int brightStatus = 1; // 0 - 보정안함, 1 - 보정함

	/**
	 * Stays null until TaskSetInfoAndDown parses the product XML. It is still null in
	 * onPostExecute if parsing threw, which closes the screen.
	 */
	private PrintProductPhotoInfo photoInfo;
	/**
	 * Holds one entry per photo frame, matched to photoInfo's frame array by index. saveToCart
	 * only proceeds when the two sizes are equal.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>(); // 선택된
																				// path,
																				// rotation
	RelativeLayout reImageFrame;

	/**
	 * A value above 0 means an existing cart entry is being edited: images load from the database
	 * and Back returns to the cart. It is overwritten with the index returned by each save.
	 */
	private long cartIdx = 0; // 전 화면에서 가변 장바구니 인덱스
	private int selectedProductType = 0; // 0: 오리지널, 1: 미디엄, 2: 와이드

	private PrintProductXmlInfo xmlInfo; // 전화면에서 가져옴
	/**
	 * Screen pixels per product-layout unit. setLayoutSize sets it, and setArrangeImageLayout
	 * needs it, so the layout must be sized before the overlays are placed.
	 */
	private float rate = 1;

	/**
	 * -1 means no frame is selected. onActivityResult uses this index to choose which list entry
	 * to replace.
	 */
	private int selectedImageIndex = -1;
	/**
	 * Records whether the frame at selectedImageIndex is currently highlighted, so a second tap on
	 * it clears the selection.
	 */
	private boolean imageSelected = false;
	/**
	 * The discounted unit price from setProductNameAndPrice; it is stored with the cart row.
	 */
	private int price = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_wallet_photo_settng);

		cartIdx = getIntent().getLongExtra("key_param1", 0);
		selectedProductType = getIntent().getIntExtra("key_param2", ProductPolaroidSelectActivity.TYPE_ORIGINAL);
																		// 오리지널
																		// 1 미디엄
																		// 2 와이드
		xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra(
				"key_param3");
		paperType = getIntent().getIntExtra("key_param4", 1);
		brightStatus = getIntent().getIntExtra("key_param5", 1);
		// Without the product XML info there is nothing to download or price, so the screen closes
		// before any view is set up.
		if (xmlInfo == null) {
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		initView();

		// Loading runs as a chain of tasks: this one fetches and parses files, and its
		// onPostExecute starts TaskSetBitmap.
		new TaskSetInfoAndDown().execute();
	}

	@Override
	public void onTrimMemory(int level) {
		// Autosaves to the cart when the UI is hidden and the preference is on (default true). The
		// photoInfo check guards saveToCart, which reads the frame array.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			boolean isAutoSave = getSharedPreferences(
					"fenralix_photo", MODE_PRIVATE).getBoolean(
					"edit_auto_save_check", true);
			if (isAutoSave && photoInfo != null) {
				saveToCart();
			}
		}
	}

	/**
	 * Runs file downloads and XML parsing off the UI thread. Its results are read only in
	 * onPostExecute, on the UI thread.
	 */
	private class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Each file is downloaded only when it is missing from local storage, so cached
				// copies are reused on later visits.
				String xmlPath = PrintPolaroidServerXML.getXmlLocalPath(xmlInfo
						.getXml());

				File xmlFile = new File(xmlPath);

				if (!xmlFile.exists()) {
					Utils.downloadFile(xmlInfo.getXml(), xmlPath);
				}

				photoInfo = new PrintProductPhotoInfo(xmlPath);

				// Fetches each listed background from the server path built from the product
				// folder plus "/background/" and the file name.
				for (int i = 0; i < photoInfo.getBgArray().size(); i++) {

					PrintProductPhotoInfo.BgInfo info = photoInfo.getBgArray()
							.get(i);
					
					if(!Utils.isFileExist(info.getBgPath(2))) {
						Utils.downloadFile(String.format(
								"%s%s%s%s",
								Utils.getServer(PhotoSettingActivity.this)
										+ "/download/polaroid/",
								xmlInfo.getPath(), "/background/",
								info.getFileName()), info.getBgPath(2));
					}
					
				}
				
				// The shared icon catalogue XML is cached the same way as the product XML and is
				// then read by getIconList.
				String iconInfoPath = Utils
						.getServer(PhotoSettingActivity.this)
						+ "/download/polaroid/icon/icon.xml";
				String xmlLocalPath = PrintPolaroidServerXML
						.getXmlLocalPath(iconInfoPath);

				File iconFile = new File(xmlLocalPath);
				
				if (!iconFile.exists()) {
					Utils.downloadFile(iconInfoPath, xmlLocalPath);
				}
				
				ArrayList<IconXmlInfo> iconDataBase = PrintPolaroidServerXML.getIconList(PhotoSettingActivity.this);
				
				for (int i = 0; i < photoInfo.getIconArray().size(); i++) {

					PrintProductPhotoInfo.IconInfo info = photoInfo
							.getIconArray().get(i);

					boolean isRegister = false;
					IconXmlInfo iconinfo = null;
					// Looks up the icon by file name and stops at the first match. An icon not in
					// the catalogue gets an empty update value instead of being skipped.
					for(int index = 0; index < iconDataBase.size(); index++) {
						if(info.getFileName().equals(iconDataBase.get(index).getFileName())) {
							isRegister = true;
							iconinfo = iconDataBase.get(index);
							break;
						}
					}
					
					if(!isRegister) {
						System.out.println("등록되지 않은 아이콘이 있습니다.");
						info.setUpdate("");
					} else {
						info.setUpdate(iconinfo.getUpdate());
					}
					
					// Icons are fetched from the same "/background/" folder of the product path as
					// the backgrounds.
					if(!Utils.isFileExist(info.getIconPath(2))) {
						Utils.downloadFile(String.format(
								"%s%s%s%s",
								Utils.getServer(PhotoSettingActivity.this)
										+ "/download/polaroid/",
								xmlInfo.getPath(), "/background/",
								info.getFileName()), info.getIconPath(2));
					}
					
				}

			} catch (Exception e) {
				// Any failure is only logged. photoInfo may be set while some files are still
				// missing, and the later steps run anyway.
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (photoInfo == null) {
				if (waitDlg != null)
					waitDlg.dismiss();
				goBack();
				return;
			}

			// The order matters: the price is set first, then setLayoutSize computes rate, which
			// setArrangeImageLayout needs, and rendering needs arrImageFileList filled by
			// setImageList.
			setProductNameAndPrice();

			setLayoutSize();
			setImageList();
			setArrangeImageLayout();
			new TaskSetBitmap().execute();
		}
	}

	private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null if rendering throws, and in that case the previous preview is left on screen.
		 */
		Bitmap bitmap;

		public TaskSetBitmap() {
			bitmap = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Composites the frame images into the product bitmap, passing product type 2 as
				// the other calls in this class do.
				bitmap = GlobalFunction.getPrintProductBitmap(
						PhotoSettingActivity.this, 2, photoInfo,
						arrImageFileList);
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

			if (waitDlg != null)
				waitDlg.dismiss();

			if (bitmap != null && !bitmap.isRecycled()) {
				ivPhoto.setImageBitmap(bitmap);
			}
		}
	}

	private void initView() {
		// Any type other than medium or wide keeps the original label.
		String productTypeText = "오리지널";
		if (selectedProductType == ProductPolaroidSelectActivity.TYPE_ORIGINAL)
			productTypeText = "오리지널";
		else if (selectedProductType == ProductPolaroidSelectActivity.TYPE_MEDIUM)
			productTypeText = "미디엄";
		else if (selectedProductType == ProductPolaroidSelectActivity.TYPE_WIDE)
			productTypeText = "와이드";

		TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setText("폴라로이드 " + productTypeText);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
		findViewById(R.id.imgChangeSetting).setOnClickListener(this);
		ImageView changeSetting = (ImageView) findViewById(R.id.imgChangeSetting);
		changeSetting.setVisibility(View.VISIBLE);

	}

	View.OnClickListener onImageLisntener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is the frame index stored as a string by setArrangeImageLayout.
			int index = Integer.parseInt((String) v.getTag());
			setImageSelectState(index);
		}
	};

	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		LoadingDialog waitDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (waitDialog != null)
				waitDialog.dismiss();

			waitDialog = new LoadingDialog(PhotoSettingActivity.this);
			waitDialog.setCancelable(false);
			waitDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			DbAdapter dba = new DbAdapter(PhotoSettingActivity.this);
			dba.open();

			// Writes the product, options, image list and price. The returned index replaces
			// cartIdx, so the preview file name below and any later save use it.
			cartIdx = dba.addPrintProductToCart(cartIdx, 2,
					selectedProductType, paperType, brightStatus, xmlInfo,
					new PrintProductFrameXmlInfo(), arrImageFileList, price);

			dba.close();

			try {
				// Renders the product again for the cart preview, separately from the bitmap shown
				// on screen.
				Bitmap bitmap = GlobalFunction.getPrintProductBitmap(
						PhotoSettingActivity.this, 2, photoInfo,
						arrImageFileList);

				// Caps the longer side at 800. For example, a 1600x1200 render goes through
				// zoomBitmapLimitWH(…, 800), while a 640x480 render is written unchanged.
				int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
				Bitmap scaledBitmap;
				if (max > 800) {
					scaledBitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
				} else {
					scaledBitmap = bitmap;
				}

				File files = new File(
						GlobalFunction.getPrintProductSkinByCartIdx(cartIdx));
				FileOutputStream outPut = new FileOutputStream(files);

				try {
					// PNG is lossless, so the quality argument of 100 has no effect.
					scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
					outPut.flush();
				} finally {
					outPut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			waitDialog.dismiss();
			waitDialog = null;

			if (isCancelled())
				return;

			CartConfirmAdvancedDlg dlg = new CartConfirmAdvancedDlg(
					PhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					CartConfirmAdvancedDlg confirmDlg = (CartConfirmAdvancedDlg) dialog;
					Intent intent;
					// The dialog's choice picks the next screen: 0 opens the cart, 1 starts
					// another copy of the same product, and 2 returns to product selection.
					switch (confirmDlg.mIsDirty) {
					case 0:
						intent = new Intent(PhotoSettingActivity.this,
								CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
						break;
					case 1:
						// Resetting cartIdx keeps the next save from reusing this entry's index.
						// The picker is asked for one photo per frame, and the result comes back
						// through REQ_CODE_ADD_SAME_PRODUCT.
						cartIdx = 0;
						PhotoImageContents.selectedThumbIds.clear();
						intent = new Intent(PhotoSettingActivity.this,
								SelectMainActivity.class);
						intent.putExtra("IMG_COUNT",
								photoInfo.getFrameArray().size());
						intent.putExtra("CHANGE_PHOTO", true);
						intent.putExtra("TYPE_PRODUCT", 2);
						startActivityForResult(intent, REQ_CODE_ADD_SAME_PRODUCT);
						break;
					case 2:
						PhotoImageContents.selectedThumbIds.clear();
						intent = new Intent(PhotoSettingActivity.this,
								ProductPolaroidSelectActivity.class);
						startActivity(intent);
						finish();
						break;
					}
				}
			});
		}
	}

	// 프레임 별 이미지 set
	private void setImageList() {

		// For a cart entry, the saved image list is reloaded from the database. Otherwise the list
		// is built from the photos selected on the previous screen.
		if (cartIdx > 0) {
			DbAdapter dba = new DbAdapter(this);
			dba.open();

			arrImageFileList.clear();
			// The database result replaces the list object, so the clear on the previous line only
			// empties the discarded one.
			arrImageFileList = dba.getPrintProductFileList(cartIdx);
			dba.close();

			// Rebuilds the shared selection from the stored files, marking each as type 0
			// (gallery).
			PhotoImageContents.selectedThumbIds.clear();

			for (ImageFile file : arrImageFileList) {

				// The first stored image that no longer exists shows a warning, and dismissing it
				// opens the cart. The remaining files are not added to the selection.
				if (!file.isFileExist()) {
					AlertDlg dlg = new AlertDlg(
							PhotoSettingActivity.this,
							"폴라로이드사진인화에 사용할 이미지가 삭제되었거나 이동되어 폴라로이드사진을 사용하실수 없습니다.\n장바구니에 있는 폴라로이드사진인화를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(
									PhotoSettingActivity.this,
									CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					dlg.show();
					return;
				} else {
					PhotoImageContents.SelThumb selThumb = new PhotoImageContents.SelThumb();

					selThumb.ThumbIds = file.m_nThumbId;
					selThumb.Type = 0;
					PhotoImageContents.selectedThumbIds.add(selThumb);
				}

			}
		} else {
			setRectSelectedImage();
		}

	}

	private void setRectSelectedImage() {
		// Rebuilds the whole list from PhotoImageContents.selectedThumbIds. Entry i is cropped to
		// frame i, so there must be at least as many frames as selections.
		arrImageFileList.clear();

		// Loads the gallery index only when it is empty, because gallery lookups below depend on
		// it.
		if (GalleryContents.galleryFiles == null
				|| GalleryContents.galleryFiles.size() < 1) {
			GalleryContents.initGalleryList(this);
		}

		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
			ImageFile file = new ImageFile();
			if (selThumb.Type == 0) {
				GalleryContents.GalleryFile galleryFile = GalleryContents
						.getGalleryFileByThumbId(selThumb.ThumbIds);
				file.setLocalPath(galleryFile.m_strFullPath);
				file.m_nThumbId = galleryFile.m_lThumbnailId;
			} else {
				// A nonzero Type indexes both the SNS source and its download folder, and ThumbIds
				// is then the file's position within that source.
				SNSContents.SNSImageFile snsFile = PhotoImageContents.SNS.elementAt(
						selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
				file.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type]
						+ snsFile.m_strName);
				file.m_nThumbId = snsFile.m_lThumbnailId;
			}

			file.setInitRotationAndImageSize();
			// Sizes the crop rectangle to the matching frame's width and height.
			file.setCropRect(photoInfo.getFrameArray().get(i).getWidth(),
					photoInfo.getFrameArray().get(i).getHeight());
			arrImageFileList.add(file);
		}

	}

	private void setProductNameAndPrice() {
		// The label combines paper finish and correction state.
		String productName = paperType == 1 ? "유광" : "무광";
		productName += brightStatus == 1 ? " / 보정" : " / 보정안함";
		TextView tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvProductName.setText(productName);

		DecimalFormat df = new DecimalFormat("#,##0");

		// Looks up the price by the product's category number. Without a price the screen closes.
		PrintPriceInfo priceInfo = PrintPolaroidServerXML
				.getPriceInfoBySize(PhotoSettingActivity.this,
						xmlInfo.getCategoryNo());
		if (priceInfo == null) {
			finish();
			return;
		}

		// "#,##0" groups thousands, so a discounted price of 12000 shows as "12,000" followed by
		// the won sign.
		String strMSG = df.format(priceInfo.getDisCountPrice()) + "원";
		// The cast to int drops any fractional part of the price.
		int nTotalPrice = (int) priceInfo.getDisCountPrice();

		price = nTotalPrice;

		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(strMSG);
	}

	private void setLayoutSize() {

		// The available area is the screen width minus 38dp, and the screen height minus the
		// status bar, 175dp and 38dp.
		float maxWidth = Utils.getScreenWidth(this)
				- Utils.convertDipToPixels(this, 38);
		float maxHeight = Utils.getScreenHeight(this)
				- Utils.getStatusBarHeight(this)
				- Utils.convertDipToPixels(this, 175)
				- Utils.convertDipToPixels(this, 38);

		float borderRatio = photoInfo.getHeight() / photoInfo.getWidth();
		float curRatio = maxHeight / maxWidth;

		// Fits the product's aspect ratio inside that area. For example, with a ratio of 1.5 and
		// 1000x1400 px available (ratio 1.4), the height is kept and the width becomes 1400/1.5 ≈
		// 933, so rate = 933 / product width.
		if (curRatio > borderRatio) {
			maxHeight = maxWidth * borderRatio;
		} else {
			maxWidth = maxHeight / borderRatio;
		}
		rate = maxWidth / photoInfo.getWidth();

		RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) reFrame
				.getLayoutParams();
		layout.width = (int) maxWidth;
		layout.height = (int) maxHeight;
		reFrame.setLayoutParams(layout);
	}

	private void setArrangeImageLayout() {

		reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);

		// A single-frame product gets no overlays. reImageFrame then has no children, and the edit
		// and change flows use index 0 directly.
		if (photoInfo.getFrameArray().size() == 1)
			return;

		for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {

			PrintProductPhotoInfo.FrameInfo info = photoInfo.getFrameArray()
					.get(i);

			ImageView ivPhoto = new ImageView(this);

			// The view is added before reading its LayoutParams so that the parent has already
			// given it RelativeLayout params to cast.
			reImageFrame.addView(ivPhoto);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) ivPhoto
					.getLayoutParams();
			layout.width = (int) (info.getWidth() * rate);
			layout.height = (int) (info.getHeight() * rate);

			// Frame position and size in product units are scaled by rate into margins and pixel
			// size.
			layout.leftMargin = (int) (info.getX() * rate);
			layout.topMargin = (int) (info.getY() * rate);

			ivPhoto.setLayoutParams(layout);

			ivPhoto.setTag(String.valueOf(i));
			ivPhoto.setOnClickListener(onImageLisntener);
		}
	}

	private void gotoProductSelectActivity() {
		Intent intent = new Intent(this,
				ProductPolaroidSelectActivity.class);
		// Returns to product selection with the current type and XML info, and a true flag in
		// key_param1.
		intent.putExtra("key_param1", true);
		intent.putExtra("key_param2", selectedProductType);
		intent.putExtra("key_param3", xmlInfo);

		startActivity(intent);
		this.goBack();
	}

	private void gotoPhotoChange() {
		if (photoInfo == null)
			return;
		// For multi-frame products a frame must be selected first. The picker then asks for
		// exactly one replacement image.
		if (photoInfo.getFrameArray().size() != 1) {
			if (selectedImageIndex < 0
					|| selectedImageIndex > photoInfo.getFrameArray().size()) {
				Toast toast = Toast.makeText(PhotoSettingActivity.this,
						"사진을 선택해주세요.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
		} else {
			selectedImageIndex = 0;
		}

		// The shared selection is cleared so the picker starts empty.
		PhotoImageContents.selectedThumbIds.clear();

		Intent intent = new Intent(PhotoSettingActivity.this,
				SelectMainActivity.class);
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("CHANGE_PHOTO", true);
		intent.putExtra("TYPE_PRODUCT", 2);
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
	}

	private void saveToCart() {
		// Saving requires exactly one image per frame. Otherwise a dialog is shown, and if it is
		// dismissed with mIsDirty false the user goes on to pick a photo.
		if (arrImageFileList.size() == photoInfo.getFrameArray().size()) {
			new TaskSaveToCart().execute();
		} else {
			ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!((ChangeImageCountDlg) dialog).mIsDirty) {
						gotoPhotoChange();
					}
				}
			});
			dlg.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens leave the list and the preview untouched.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQ_CODE_EDIT_IMAGE) {
			ImageFile file = (ImageFile) data.getSerializableExtra("key_param1");

			if (file != null) {
				// Replaces the entry at selectedImageIndex, which still holds the frame chosen
				// when the editor was launched.
				arrImageFileList.set(selectedImageIndex, file);
				new TaskSetBitmap().execute();
			}
		} else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
			ImageFile file = (ImageFile) data
					.getSerializableExtra("SelFile");
			if (file != null) {
				file.setInitRotationAndImageSize();
				// A newly chosen image gets a fresh rotation, size and crop for the frame it
				// replaces. An edited image is kept as returned.
				file.setCropRect(
						photoInfo.getFrameArray().get(selectedImageIndex)
								.getWidth(),
						photoInfo.getFrameArray().get(selectedImageIndex)
								.getHeight());

				arrImageFileList.set(selectedImageIndex, file);
				new TaskSetBitmap().execute();
			}

		} else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
			// The whole list is rebuilt only when at least one photo per frame was picked for the
			// repeated product.
			if (PhotoImageContents.selectedThumbIds != null
					&& PhotoImageContents.selectedThumbIds.size() >= photoInfo
							.getFrameArray().size()) {
				setRectSelectedImage();
				new TaskSetBitmap().execute();
			}
		}

	}

	private void goBack() {
		finish();
	}

	@Override
	public void onBackPressed() {

		// From a cart entry Back returns to the cart; otherwise it returns to product selection.
		if (cartIdx > 0) {
			Intent intent = new Intent(PhotoSettingActivity.this,
					CartActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		} else {
			gotoProductSelectActivity();
		}
	}

	private void setImageSelectState(int index) {
		// Selection toggles. For example, tapping frame 1 highlights it, and tapping it again
		// clears the highlight and resets the index to -1, while tapping frame 2 moves the
		// highlight to it.
		if (index != selectedImageIndex) {
			imageSelected = false;
			selectedImageIndex = index;
		}

		for (int i = 0; i < reImageFrame.getChildCount(); i++) {

			if (i == selectedImageIndex) {
				if (!imageSelected) {
					reImageFrame.getChildAt(i).setBackgroundResource(
							R.drawable.border_red_select_h);
					imageSelected = true;
				} else {
					reImageFrame.getChildAt(i).setBackgroundResource(
							R.drawable.border_red_select);
					imageSelected = false;
					selectedImageIndex = -1;
				}
			} else {
				reImageFrame.getChildAt(i).setBackgroundResource(
						R.drawable.border_red_select);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.imgChangeSetting:
			final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(
					this, brightStatus > 0, paperType > 0);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					if (dlg.mPaperType) {
						paperType = 1;
					} else {
						paperType = 0;
					}

					if (dlg.mBrightStatus) {
						brightStatus = 1;
					} else {
						brightStatus = 0;
					}
					setProductNameAndPrice();
				}
			});
			dlg.show();

			break;
		case R.id.btnBottomEdit:

			if (photoInfo == null)
				return;
			// Uses the same selection rule as gotoPhotoChange, then opens the editor on that
			// frame's image.
			if (photoInfo.getFrameArray().size() != 1) {
				if (selectedImageIndex < 0
						|| selectedImageIndex > photoInfo.getFrameArray()
								.size()) {
					Toast toast = Toast.makeText(PhotoSettingActivity.this,
							"사진을 선택해주세요.", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
			} else {
				selectedImageIndex = 0;
			}

			intent = new Intent(PhotoSettingActivity.this,
					PhotoEditActivity.class);
			intent.putExtra("key_param1", arrImageFileList
					.get(selectedImageIndex));
			startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
			break;
		case R.id.btnNext:
		// Both next buttons run the same save path.
		case R.id.btnBottomNext:
			// 장바구니에 담기
			saveToCart();
			break;
		case R.id.btnBack:
			onBackPressed();
			break;

		case R.id.btnBottomPreview:
			// 이미지 체인지 로가기
			gotoPhotoChange();
			break;
		}
	}

}
