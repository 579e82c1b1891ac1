/*
 * Runs the edit screen for a mini banner order, built from an XbannerPhotoInfo passed in the
 * launching intent. onCreate sizes the preview frame to the screen, lays clickable overlays over
 * each photo frame, builds the image list and renders the composite in the background with
 * TaskSetBitmap. Taps select a frame, and the picker and editor activities send results back
 * through onActivityResult, which re-renders. The output option changes the price. Saving writes
 * the cart entry and a PNG skin in TaskSaveToCart, and it also runs when the UI is hidden if
 * auto-save is on.
 */
package fenralix.app.xbanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Iterator;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class XbannerEditActivity extends BaseActivity implements View.OnClickListener{

	private XbannerPhotoInfo photoInfo;
	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;
	
	/**
	 * Index-aligned with photoInfo.getFrameArray(): slot i holds the photo for frame i. It may
	 * hold fewer entries than there are frames, and saveToCart only saves when both counts match.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	
	/**
	 * Request codes that onActivityResult uses to tell which launched screen returned.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	public static int REQ_CODE_ADD_SAME_PRODUCT = 12;
	
	/**
	 * Zero until the banner is in the cart. Above zero, setImageList takes the stored files, and
	 * TaskSaveToCart replaces it with the index the database returns.
	 */
	private long m_lCartidx = 0;
	
	/**
	 * Preview-frame pixels per photo unit, set by setLayoutSize and read by setArrangeImageLayout,
	 * so sizing must run before the overlays are built.
	 */
	private float m_nWRate = 1.0f;
	private float m_nHRate = 1.0f;
	
	/**
	 * Frame index currently selected, or -1 for none; m_bImageSelect lets a second tap on the same
	 * frame clear the selection.
	 */
	private int m_nSelImgIdx = -1;
	private boolean m_bImageSelect = false;
	
	private boolean m_FromCart = false;
	
	/**
	 * Output option labels; the chosen index also keys the price lookup in the setting dialog.
	 */
	private String[] m_lstOption;
	private int m_nSelOption;
	
	View.OnClickListener onImageLisntener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the frame index as a string, set when the overlay is created.
			int nViewTag = Integer.parseInt((String) v.getTag());
			setImageSelectState(nViewTag);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xbanner_edit);
		
		m_FromCart = getIntent().getBooleanExtra("From_Cart", false);
		m_lCartidx = getIntent().getLongExtra("key_param1", 0);
		
		photoInfo = (XbannerPhotoInfo)getIntent().getSerializableExtra("Xbanner");
		// Without banner data nothing can be laid out, so the screen closes before any view setup.
		if (photoInfo == null) {
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}
		
		// Order matters: views are bound first, then the frame is sized, the overlays are placed
		// using the rates from sizing, and the list is filled before the render task reads it.
		initView();
		setProductNameAndPrice();
		
		setLayoutSize();
		setArrangeImageLayout();
		setImageList();
		
		new TaskSetBitmap().execute();
		
		m_lstOption = new String[2];
		m_lstOption[0] = "출력 + 거치대";
		m_lstOption[1] = "출력만";
		
		// Only an exact match with the first label selects option 0; any other output value falls
		// to option 1.
		if (photoInfo.m_sOutput.equals(m_lstOption[0]))
			m_nSelOption = 0;
		else
			m_nSelOption = 1;
	}
	
	@Override
	public void onTrimMemory(int level) {
		// When the app's UI leaves the screen, the banner is saved to the cart unless the
		// auto-save preference is off (it defaults to on).
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			Boolean isPhotoAutoSave = pref.getBoolean("edit_auto_save_check", true);
			if (isPhotoAutoSave) {
				saveToCart();
			}
		}
	}
	
	private void initView() {
		((TextView)findViewById(R.id.txtDetailTitle)).setText("미니배너");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.ivSetting).setOnClickListener(this);
		ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout)findViewById(R.id.reImageFrame);
		
		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);
	}
	
	private void setImageList() {
		if (m_lCartidx > 0) {
			// This takes the same list object the banner data holds, not a copy. Only the first
			// missing file raises the alert, whose dismissal sends the user to the cart.
			arrImageFileList = photoInfo.m_vtPhotoFiles;
			
			//파일이 있는가 검사한다.
			Iterator<ImageFile> iter = arrImageFileList.iterator();
			while (iter.hasNext()) {
				ImageFile imageFile = iter.next();
				if (!imageFile.isFileExist()) {
					AlertDlg dlg = new AlertDlg(XbannerEditActivity.this, "편집에 사용할 이미지가 삭제되었거나 이동되었습니다.\n장바구니에 있는 미니배너를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(XbannerEditActivity.this, CartActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					dlg.show();
					return;
				}
			}
		}
		else {
			setRectSelectedImage();
		}
	}
	
	/**
	 * Rebuilds the list from the banner's photos, giving photo i a fresh rotation and size and a
	 * crop rect matching frame i, so the frame array needs at least as many entries as there are
	 * photos.
	 */
	private void setRectSelectedImage() {
		arrImageFileList.clear();
		
		// The gallery list is loaded only when it is absent or empty.
		if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)
			GalleryContents.initGalleryList(XbannerEditActivity.this);
		
		for (int i = 0; i<photoInfo.m_vtPhotoFiles.size(); i++) {
			ImageFile cropFile = photoInfo.m_vtPhotoFiles.get(i);
			cropFile.setInitRotationAndImageSize();
			cropFile.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());
			arrImageFileList.add(cropFile);
		}
	}
	
	/**
	 * Size "6x13" or "6x12" gets the first size label and any other size the second, followed by
	 * paper type and output. DecimalFormat groups thousands, so 12500 shows as "12,500".
	 */
	private void setProductNameAndPrice() {
		String strProductName = "";
		if(photoInfo.m_Design.book_size.equals("6x13") || photoInfo.m_Design.book_size.equals("6x12"))
			strProductName += "소형" + "/";
		else
			strProductName += "중형" + "/";
		strProductName += photoInfo.m_nPaperType + "/" + photoInfo.m_sOutput;
		((TextView)findViewById(R.id.tvProductName)).setText(strProductName);
		((TextView)findViewById(R.id.tvProductName)).setTextColor(getResources().getColor(R.color.black));
		DecimalFormat decimalFormat = new DecimalFormat("#,##0");
		String sPrice = decimalFormat.format(photoInfo.m_Design.sale_price);
		((TextView)findViewById(R.id.tvPrice)).setText(sPrice+"원");
	}
	
	/**
	 * Fits the crop area into the available screen, which is the width less 38dp and the height
	 * less the status bar, 175dp and 38dp. It then sizes reImageFrame around the crop with a
	 * border, and reFrame to the photo's aspect.
	 */
	private void setLayoutSize() {
		float nScreenWidth = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 38);
		float nScreenHeight = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 175) - Utils.convertDipToPixels(this, 38);
		
		float nPhotoWidth = photoInfo.getWidth();
		float nPhotoHeight = photoInfo.getHeight();
		
		String sSize[] = photoInfo.m_Design.book_size.split("x");
		float nCropWidth = Float.parseFloat(sSize[0]);
		float nCropHeight = Float.parseFloat(sSize[1]);
		
		// The crop keeps a 30-unit margin on its long side and is centred on the other. For a
		// 1000x2000 photo at size "6x12": height 1940, width 970, left 15, right 985.
		float nPhotoBound = 30.0F;
		float nLeft = nPhotoBound;
		float nRight = nPhotoWidth - nPhotoBound;
		float nTop = nPhotoBound;
		float nBottom = nPhotoHeight - nPhotoBound;
		
		if (nCropWidth <= nCropHeight) {
			float nCrop_H = nBottom - nTop;
			float nCrop_W = nCrop_H * nCropWidth / nCropHeight;
			nLeft = (nPhotoWidth - nCrop_W) / 2.0F;
			nRight = nPhotoWidth - nLeft;
			nTop = nPhotoBound;
			nBottom = nPhotoHeight - nTop;
		}
		else {
			float nCrop_W = nRight - nLeft;
			float nCrop_H = nCrop_W * nCropHeight / nCropWidth;
			nTop = (nPhotoHeight - nCrop_H) / 2.0F;
			nBottom = nPhotoHeight - nTop;
			nLeft = nPhotoBound;
			nRight = nPhotoWidth - nLeft;
		}
		
		// The screen box shrinks on one side to match the photo's aspect. For a 900x2400 box and
		// rate 2.0, 2.667 > 2.0 gives height 1800.
		float nPhotoRate = nPhotoHeight / nPhotoWidth;
		if ((nScreenHeight / nScreenWidth) > nPhotoRate) {
			nScreenHeight = nScreenWidth * nPhotoRate;
		}
		else {
			nScreenWidth = nScreenHeight / nPhotoRate;
		}
		
		float nRate_W = nScreenWidth / nPhotoWidth;
		float nRate_H = nScreenHeight / nPhotoHeight;
		// The padding is 24% of the scaled left margin. From here, nRight and nBottom hold the
		// crop width and height in pixels. Example: rate 0.9, so padding 3.24, left 13.5, width
		// 873, top 27, height 1746.
		float nFramePadding = nLeft * nRate_W * 0.24F;
		nLeft = nLeft * nRate_W;
		nRight = nRight * nRate_W - nLeft;
		nTop = nTop * nRate_H;
		nBottom = nBottom * nRate_H - nTop;
		float nRateRL = nBottom / nRight;
		
		float nBorderWidth = nFramePadding;
		// The vertical border keeps the crop's aspect: 3.24 * 2 = 6.48. That gives a frame of
		// 879.48x1758.96 at margins 10.26 and 20.52.
		float nBorderHeight = nBorderWidth * nRateRL;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)reImageFrame.getLayoutParams();
		float nFrameWidth = nRight + nBorderWidth * 2.0F;
		float nFrameHeight = nBottom + nBorderHeight * 2.0F;
		params.width = (int)nFrameWidth;
		params.height = (int)nFrameHeight;
		params.leftMargin = (int)(nLeft - nBorderWidth);
		params.topMargin = (int)(nTop - nBorderHeight);
		
		// For the example, 879.48 / 1000 ≈ 0.879 pixels per photo unit.
		m_nWRate = nFrameWidth / photoInfo.getWidth();
		m_nHRate = nFrameHeight / photoInfo.getHeight();
		
		RelativeLayout reFrame = (RelativeLayout)findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)reFrame.getLayoutParams();
		lp.width = (int)nScreenWidth;
		lp.height = (int)nScreenHeight;
		reFrame.setLayoutParams(lp);
	}
	
	private void setArrangeImageLayout() {
		// With one frame no overlays are built; the change and edit actions then use index 0.
		if (photoInfo.getFrameArray().size() == 1)
			return;
		
		for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
			XbannerPhotoInfo.FrameInfo frame = photoInfo.getFrameArray().get(i);
			float width = frame.getWidth() * m_nWRate, height = frame.getHeight() *m_nHRate;
			float x = frame.getX() * m_nWRate, y = frame.getY() * m_nHRate;
			
			ImageView ivFrame = new ImageView(this);
			// The view is added before its layout params are read, so it receives RelativeLayout
			// params to adjust. Child position i matches frame index i, which setImageSelectState
			// relies on.
			reImageFrame.addView(ivFrame);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivFrame.getLayoutParams();
			lp.width = (int)width;
			lp.height = (int)height;
			lp.leftMargin = (int)x;
			lp.topMargin = (int)y;
			
			ivFrame.setLayoutParams(lp);
			ivFrame.setTag(String.valueOf(i));
			ivFrame.setOnClickListener(onImageLisntener);
		}
	}
	
	/**
	 * Opens the picker for a single replacement photo, for the selected frame or frame 0 when
	 * there is only one.
	 */
	private void gotoPhotoChange() {
		if (photoInfo == null)
			return;
		
		if (photoInfo.getFrameArray().size() != 1) {
			if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
				Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
		} else
			m_nSelImgIdx = 0;
		
		float nFrameMaxWidth = 0, nFrameMaxHeight = 0;
		// The largest frame width and height over all frames, scaled by 2.1 and passed through
		// convertToTenUnite, become the picker's minimum image size.
		for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
			if (photoInfo.getFrameArray().get(i).getWidth() > nFrameMaxWidth)
				nFrameMaxWidth = photoInfo.getFrameArray().get(i).getWidth();
			
			if (photoInfo.getFrameArray().get(i).getHeight() > nFrameMaxHeight)
				nFrameMaxHeight = photoInfo.getFrameArray().get(i).getHeight();
		}
		
		// Earlier thumbnail choices are cleared before the picker opens.
		PhotoImageContents.selectedThumbIds.clear();
		Intent intent = new Intent(this, SelectMainActivity.class);
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("CHANGE_PHOTO", true);
		
		intent.putExtra("MIN_WIDTH", Utils.convertToTenUnite((int)(nFrameMaxWidth * 2.1)));
		intent.putExtra("MIN_HEIGHT", Utils.convertToTenUnite((int)(nFrameMaxHeight * 2.1)));
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
	}
	
	private void saveToCart() {
		// The cart only takes a complete banner. Otherwise the count dialog appears, and when its
		// dirty flag is unset on dismiss, the photo picker opens.
		if (arrImageFileList.size() == photoInfo.getFrameArray().size()) {
			new TaskSaveToCart().execute();
			
		} else {
			ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChangeImageCountDlg dlg = (ChangeImageCountDlg)dialog;
					if (!dlg.mIsDirty)
						gotoPhotoChange();
				}
			});
			dlg.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed screens leave the list untouched.
		if (resultCode != RESULT_OK)
			return;
		
		if (requestCode == REQ_CODE_EDIT_IMAGE) {
			ImageFile imageFileParam = (ImageFile)data.getSerializableExtra("key_param1");
			if (imageFileParam != null) {
				// The index was checked against the list before the editor opened, so set()
				// replaces an existing slot.
				arrImageFileList.set(m_nSelImgIdx, imageFileParam);
				new TaskSetBitmap().execute();
			}
			
		}else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
			ImageFile imageFil = (ImageFile)data.getSerializableExtra("SelFile");
			if (imageFil != null) {
				// A frame past the photos takes the photo into the first frame without one.
				if (m_nSelImgIdx > arrImageFileList.size())
					m_nSelImgIdx = arrImageFileList.size();
				// The crop rect is fitted to the target frame before storing, so the render crops
				// the new photo for that frame.
				imageFil.setInitRotationAndImageSize();
				imageFil.setCropRect(photoInfo.getFrameArray().get(m_nSelImgIdx).getWidth(), photoInfo.getFrameArray().get(m_nSelImgIdx).getHeight());
				
				// An index inside the list replaces that photo; an index equal to its size
				// appends.
				if (m_nSelImgIdx < arrImageFileList.size())
					arrImageFileList.set(m_nSelImgIdx, imageFil);
				else
					arrImageFileList.add(imageFil);
				new TaskSetBitmap().execute();
			}
		}else if(requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
			// Rebuilding needs at least as many selected thumbnails as frames; fewer leaves the
			// current photos.
			if(PhotoImageContents.selectedThumbIds==null || PhotoImageContents.selectedThumbIds.size()<photoInfo.getFrameArray().size())
				return;
			
			setRectSelectedImage();
			new TaskSetBitmap().execute();
		}
	}
	
	private void goBack() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// From the cart, the user returns to the cart with no transition; otherwise to design
		// selection. Either way this screen finishes.
		if (m_FromCart) {
			startActivity(new Intent(this, CartActivity.class));
			finish();
			overridePendingTransition(0, 0);
			
		}else {
			startActivity(new Intent(this, XbannerDesignSelectActivity.class));
			finish();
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
		
		case R.id.ivSetting:
			// On dismissal with a change, the option label and the price looked up for this size
			// and option are written into the banner, and the header is redrawn.
			SelStartMonthDlg dlg = new SelStartMonthDlg(this, m_lstOption, m_nSelOption);
			dlg.title = "옵션 선택";
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SelStartMonthDlg dlg = (SelStartMonthDlg)dialog;
					if (dlg.mIsDirty) {
						m_nSelOption = dlg.mSelMonth;
						photoInfo.m_sOutput = m_lstOption[m_nSelOption];
						photoInfo.m_Design.sale_price = XbannerServerXML.getPriceInfoBySize(XbannerEditActivity.this, photoInfo.m_Design.book_size, m_nSelOption);
						setProductNameAndPrice();
					}
				}
			});
			break;
			
		case R.id.btnBottomPreview:
			// Opens the photo picker to change the selected frame's photo.
			gotoPhotoChange();
			break;
			
		case R.id.btnBottomEdit:
			if (photoInfo == null)
				return;
			
			if (photoInfo.getFrameArray().size() != 1) {
				if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			} else
				m_nSelImgIdx = 0;
			
			// Editing works on an existing photo, so a frame with no photo yet is refused.
			if (m_nSelImgIdx >= arrImageFileList.size()) {
				Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(this, PhotoEditActivity.class);
			intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
			startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
			break;
			
		case R.id.btnBottomNext:
			saveToCart();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Tapping a new frame selects it with the highlighted border. Tapping the selected frame again
	 * clears it to -1, and every other frame gets the plain border. Trace: with -1, tapping 2
	 * highlights 2; tapping 2 again sets -1; tapping 2 once more highlights it again.
	 */
	private void setImageSelectState(int nImgIdx) {
		if (nImgIdx != m_nSelImgIdx) {
			m_bImageSelect = false;
			m_nSelImgIdx = nImgIdx;
		}
		
		for (int i = 0; i < reImageFrame.getChildCount(); i++) {
			if (i == m_nSelImgIdx) {
				if (!m_bImageSelect) {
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
	
	/**
	 * Saves the banner to the cart behind a non-cancelable loading dialog, then writes a preview
	 * skin file.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		LoadingDialog m_dlgWait = null;
		boolean m_bSaveFailed = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(XbannerEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			DbAdapter dbAdapter = new DbAdapter(XbannerEditActivity.this);
			dbAdapter.open();
			// The database step comes first because the skin file name comes from the returned
			// cart index. That index is also passed back on the next save.
			m_lCartidx = dbAdapter.addXbannerToCart(m_lCartidx, photoInfo, arrImageFileList);
			dbAdapter.close();
			
			//미니배너 스킨을 장바구니에 저장
			try {
				Bitmap bitmap = GlobalFunction.getXbannerBitmap(XbannerEditActivity.this, photoInfo, arrImageFileList);
				
				// The longest side is limited to 800 before writing. For PNG, the quality argument
				// of 100 is ignored because the format is lossless.
				if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 800) {
					bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);
				}
				String sFileName = GlobalFunction.getXbannerSkinByCartIdx(m_lCartidx);
				File file = new File(sFileName);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only a failure in rendering or writing the skin reaches this flag and the error
				// toast.
				m_bSaveFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (isCancelled())
				return;
			
			if (m_bSaveFailed) {
				Toast.makeText(XbannerEditActivity.this, "장바구니 저장 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			CartConfirmDlg dlg = new CartConfirmDlg(XbannerEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg dlg = (CartConfirmDlg)dialog;
					// Only a dismissal with the dialog's dirty flag set moves to the cart.
					if (dlg.mIsDirty) {
						Intent intent = new Intent(XbannerEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
			});
		}
	}
	
	/**
	 * Renders the banner composite off the UI thread and shows it in ivPhoto, using the activity's
	 * waitDlg when one is set.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (waitDlg != null)
				waitDlg.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				bitmap = GlobalFunction.getXbannerBitmap(XbannerEditActivity.this, photoInfo, arrImageFileList);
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
			
			if (waitDlg != null)
				waitDlg.dismiss();
			
			if (bitmap != null && !bitmap.isRecycled())
				ivPhoto.setImageBitmap(bitmap);
		}
	}
}
