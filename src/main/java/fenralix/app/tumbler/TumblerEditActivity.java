/*
 * Shows a tumbler design with its photo frames scaled to fit the screen, lets the user pick a
 * frame to replace or edit its photo, and saves the finished design to the cart. initActivity
 * reads the design from the intent, computes the design-to-screen scale, places one clickable view
 * per frame, loads the photo list, and then renders a composite preview on a background task. The
 * selected frame index and the photo list are shared by the button handlers, onActivityResult and
 * both tasks. Photo i always belongs to frame i. Saving needs one photo per frame, and it writes
 * the cart row before the skin and preview files that are named by its cart index.
 */
package fenralix.app.tumbler;

import android.content.Context;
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

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.TumblerInfo;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.WaitingDlg;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class TumblerEditActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Shown while TaskSetBitmap renders the composite and dismissed when it finishes.
	 */
	protected WaitingDlg waitDlg;
	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;
	
	/**
	 * Request codes that onActivityResult uses to tell a finished photo edit apart from a
	 * replacement photo picked in the selector.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	
	/**
	 * Kept in frame order. When an existing cart item is reopened, setImageList makes this the
	 * same list object as photoInfo.m_vtPhotoFiles.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	/**
	 * Zero means the design is not in the cart yet. setImageList treats a positive value as an
	 * existing cart row. TaskSaveToCart replaces it with the index returned by the database and
	 * uses that index to name the saved files.
	 */
	private long m_lCartidx = 0;

	/**
	 * Converts design units to on-screen pixels. These are set in setLayoutSize and read by
	 * setArrangeImageLayout, so that order must hold.
	 */
	private float m_nWRate = 1.0f;
	private float m_nHRate = 1.0f;
	
	/**
	 * Index of the selected frame, or -1 when no frame is selected.
	 */
	private int m_nSelImgIdx = -1;
	/**
	 * True while the selected frame is drawn highlighted. A second tap on the same frame uses this
	 * to clear the selection.
	 */
	private boolean m_bImageSelect = false;
	private TumblerInfo photoInfo;
	private String[] m_lstOption;
	private int m_nSelOption;

	private ViewPager mViewPager;
	/**
	 * Decides whether back returns to the cart or to design selection.
	 */
	private boolean m_FromCart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tumbler_edit);
		initActivity();
	}

	@Override
	public void onTrimMemory (int level){
		// This level arrives when the UI goes to the background. Auto-save defaults to on when the
		// preference has never been stored.
		if (level == TRIM_MEMORY_UI_HIDDEN){
			SharedPreferences prefs = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
			Boolean autoSave = prefs.getBoolean("edit_auto_save_check", true);
			if (autoSave){
				saveToCart();
			}
		}
	}
	
	private void initActivity(){
		// The cart screen sets these extras when it reopens a saved item. A new design arrives
		// with only "tumbler".
		m_FromCart = getIntent().getBooleanExtra("From_Cart", false);
		m_lCartidx = getIntent().getLongExtra("key_param1", 0);
		photoInfo = (TumblerInfo) getIntent().getSerializableExtra("tumbler");
		// Without a design nothing can be laid out. The return keeps the steps below from
		// dereferencing null after the back navigation starts.
		if(photoInfo == null){
			Toast.makeText(TumblerEditActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}
		if(waitDlg == null)
			waitDlg = new WaitingDlg(this);
		
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		findViewById(R.id.btnBottomNext).setOnClickListener(this);

		// setLayoutSize must run before setArrangeImageLayout, because the frame views are
		// positioned with the rates it computes.
		setProductNameAndPrice();
		setLayoutSize();
		setArrangeImageLayout();
		setImageList();
		TaskSetBitmap task = new TaskSetBitmap();
		task.execute();

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBackPressed();
			break;

		case R.id.btnNext:
		case R.id.btnBottomNext:
			saveToCart();
			break;
			
		case R.id.btnBottomEdit:
			if(photoInfo == null)
				return;

			// 이미지를 1장만 사용하는 경우
			if(photoInfo.getFrameArray().size() == 1){
				m_nSelImgIdx = 0;
			}
			// No frame chosen, or a frame with no photo yet: nothing to edit.
			if(m_nSelImgIdx < 0 || m_nSelImgIdx >= arrImageFileList.size()){
				Toast.makeText(TumblerEditActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			{
				Intent intent = new Intent(TumblerEditActivity.this, PhotoEditActivity.class);
				intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
				startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
			}
			break;
			
		case R.id.btnBottomPreview:
			gotoPhotoChange();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// An item opened from the cart returns to the cart with no transition animation. Otherwise
		// the user goes back to design selection.
		if(m_FromCart){
			Intent retIntent = new Intent(TumblerEditActivity.this, CartActivity.class);
			startActivity(retIntent);
			finish();
			overridePendingTransition(0, 0);
		} else {
			Intent intent = new Intent(this, TumblerDesignSelectActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void setProductNameAndPrice() {
		// 텀블러 이름 넣기, 텀블러 금액 넣기.
		String strTumblerName = "";
		// TUMBLER_SIZE_STR and TUMBLER_NAME_STR are matched by index. If no size matches, the name
		// stays empty and the label starts with " / ".
		for (int i=0; i< GlobalConst.TUMBLER_SIZE_STR.length; i++){
			if (GlobalConst.TUMBLER_SIZE_STR[i].equals(photoInfo.m_Design.book_size)){
				strTumblerName = GlobalConst.TUMBLER_NAME_STR[i];
				break;
			}
		}

		((TextView) findViewById(R.id.tvProductName)).setText(strTumblerName + " / " + photoInfo.m_Design.name);
		((TextView) findViewById(R.id.tvProductName)).setTextColor(getResources().getColor(R.color.black));

		// Groups thousands, so a price of 12000 shows as "12,000원".
		DecimalFormat df = new DecimalFormat("#,##0");
		((TextView) findViewById(R.id.tvPrice)).setText(df.format(photoInfo.m_Design.sale_price)+"원");
	}
	
	private void setLayoutSize(){
		int nScreenWidth = Utils.getScreenWidth(this);
		int nScreenHeight = Utils.getScreenHeight(this);
		
		// The usable area is the screen minus a 30dp width margin, the status bar, 171dp of fixed
		// chrome and another 30dp of height.
		float nImgMaxWidth = (float) nScreenWidth - Utils.convertDipToPixels(this, 30);
		float nImgMaxHeight = (float) (nScreenHeight - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 171));
		nImgMaxHeight -= Utils.convertDipToPixels(this, 30);
		
		float photoWidth = photoInfo.getWidth();
		float photoHeight = photoInfo.getHeight();
		float nOrgRate = photoHeight / photoWidth;
		float nRate = nImgMaxHeight / nImgMaxWidth;
		
		float nMainImgWidth;
		float nMainImgHeight;

		// Compares aspect ratios to decide which side limits the fit. Example: an area of
		// 1000x1500 (ratio 1.5) and a design of 2000x1000 (ratio 0.5) is width-bound, giving
		// 1000x500 and both rates 0.5.
		if(nRate > nOrgRate){
			nMainImgWidth = nImgMaxWidth;
			nMainImgHeight = nImgMaxWidth * nOrgRate;
		} else{
			nMainImgHeight = nImgMaxHeight;
			nMainImgWidth = nMainImgHeight / nOrgRate;
		}
		
		m_nWRate = nMainImgWidth / photoWidth;
		m_nHRate = nMainImgHeight / photoHeight;

		RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();
		param.width = (int) nMainImgWidth;
		param.height = (int) nMainImgHeight;
		reFrame.setLayoutParams(param);
	}
	
	private void setArrangeImageLayout(){
		int lnLeftMargin;
		int lnTopMargin;
		
		// Single-frame designs get no per-frame views, so the selection index is forced to 0
		// elsewhere instead of coming from a tap.
		if (photoInfo.getFrameArray().size() == 1) return;
		
		for(int i=0; i<photoInfo.getFrameArray().size(); i++){
			TumblerInfo.FrameInfo frameInfo = photoInfo.getFrameArray().get(i);
			
			float thumb_width = frameInfo.getWidth();
			float thumb_height = frameInfo.getHeight();
			float thumb_x = frameInfo.getX();
			float thumb_y = frameInfo.getY();
			
			// Frame geometry is scaled with the same rates as the whole design. With a rate of
			// 0.5, a frame at x=400 gets a left margin of 200.
			float nImgWidth = thumb_width * m_nWRate;
			float nImgHeight = thumb_height * m_nHRate;
			lnLeftMargin = (int) (thumb_x * m_nWRate);
			lnTopMargin = (int) (thumb_y * m_nHRate);
			
			ImageView imageView = new ImageView(this);
			// The view is added first because a new view has no layout params until a parent gives
			// it some. This also makes them RelativeLayout params.
			reImageFrame.addView(imageView);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			param.width = (int) nImgWidth;
			param.height = (int) nImgHeight;
			param.leftMargin = lnLeftMargin;
			param.topMargin = lnTopMargin;
			imageView.setLayoutParams(param);
			// The tag carries the frame index for the tap listener. Child order equals frame
			// order, which setImageSelectState relies on.
			imageView.setTag(String.valueOf(i));
			imageView.setOnClickListener(onImageLisntener);
			
			if (frameInfo.getAngle() != 0.f){
				imageView.setRotation(frameInfo.getAngle());
			}
		}
	}


	/**
	 * 사진 선택 페이지로 이동
	 */
	private void gotoPhotoChange(){

		if(photoInfo == null)
			return;

		// 이미지를 1장만 사용하는 경우
		if(photoInfo.getFrameArray().size() == 1){
			m_nSelImgIdx = 0;
		}
		else if(m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()){
			Toast.makeText(TumblerEditActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		// The largest frame width and the largest frame height are found separately, across all
		// frames, to set the minimum photo size the picker accepts.
		float nMaxW = 0;
		float nMaxH = 0;

		for (int i=0; i< photoInfo.getFrameArray().size(); i++){
			if (photoInfo.getFrameArray().get(i).getWidth() > nMaxW)
				nMaxW = photoInfo.getFrameArray().get(i).getWidth();
			if (photoInfo.getFrameArray().get(i).getHeight() > nMaxH)
				nMaxH = photoInfo.getFrameArray().get(i).getHeight();
		}

		// Clears the shared picked-photo set so that the selector starts with nothing chosen.
		PhotoImageContents.selectedThumbIds.clear();

		Intent intent = new Intent(this, SelectMainActivity.class);
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("CHANGE_PHOTO", true);
		intent.putExtra("MIN_WIDTH", Utils.convertToTenUnite((int)(nMaxW * 2.1))); // 최소 폭과 높이는 프레임 최대 크기의 2.1배
		intent.putExtra("MIN_HEIGHT", Utils.convertToTenUnite((int)(nMaxH * 2.1)));
		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
	}
	
	private void saveToCart(){
		
		// Only a design with a photo in every frame is saved. Otherwise a dialog is shown, and
		// closing it with mIsDirty false opens the photo picker.
		if(arrImageFileList.size() == photoInfo.getFrameArray().size()){

			new TaskSaveToCart().execute();

		}else{
			ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChangeImageCountDlg countDlg = (ChangeImageCountDlg)dialog;
					if(!countDlg.mIsDirty){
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
		// Cancelled or failed results leave the photo list untouched.
		if(resultCode != RESULT_OK)
			return;
		
		if(requestCode == REQ_CODE_EDIT_IMAGE){
			ImageFile imgFile = (ImageFile) data.getSerializableExtra("key_param1");
			
			if(imgFile != null){
				arrImageFileList.set(m_nSelImgIdx, imgFile);
				TaskSetBitmap task = new TaskSetBitmap();
				task.execute();
			}
		}
		else if(requestCode == REQ_CODE_CHANGE_IMAGE){
			ImageFile imgFile = (ImageFile) data.getSerializableExtra("SelFile");;
			
			if(imgFile != null){
				// A new photo has its rotation and size reset and its crop rect sized to the
				// target frame before it goes into the list.
				imgFile.setInitRotationAndImageSize();
				// Photos fill the frames in order, so one picked for a frame past the list goes to the
				// first empty frame.
				int nIdx = Math.min(m_nSelImgIdx, arrImageFileList.size());
				imgFile.setCropRect(photoInfo.getFrameArray().get(nIdx).getWidth(), photoInfo.getFrameArray().get(nIdx).getHeight());
				if(nIdx < arrImageFileList.size())
					arrImageFileList.set(nIdx, imgFile);
				else
					arrImageFileList.add(imgFile);
				TaskSetBitmap task = new TaskSetBitmap();
				task.execute();
			}
		}
	}
	
	/**
	 * Parses the tag set in setArrangeImageLayout back into a frame index.
	 */
	View.OnClickListener onImageLisntener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String sTag = (String)v.getTag();
			int nIdx = Integer.parseInt(sTag);			
			setImageSelectState(nIdx);
		}
	};
	
	private void setImageSelectState(int nIdx){
		
		// Example: tapping frame 2 selects and highlights it. Tapping frame 2 again clears the
		// highlight and resets the index to -1. Tapping another frame moves the highlight there.
		if(nIdx != m_nSelImgIdx){
			m_bImageSelect = false;
			m_nSelImgIdx = nIdx;
		}
		
		for(int i=0; i<reImageFrame.getChildCount(); i++){
			if(i == m_nSelImgIdx)
			{
				if (!m_bImageSelect){
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				}
				else{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}
			}
			else
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
		}
	}
	
	private void setImageList(){
		
		// A positive cart index means the photos come from the saved item, and each file must
		// still exist on disk.
		if(m_lCartidx > 0){
			
			arrImageFileList = photoInfo.m_vtPhotoFiles;
			
			for(ImageFile imgfile : arrImageFileList){
				if(!imgfile.isFileExist()){
					AlertDlg dlg = new AlertDlg(TumblerEditActivity.this, "편집에 사용할 이미지가 삭제되었거나 이동되었습니다.\n장바구니에 있는 텀블러를 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							Intent retIntent = new Intent(TumblerEditActivity.this, CartActivity.class);
							startActivity(retIntent);
							finish();
							overridePendingTransition(0, 0);
						}
					});
					dlg.show();
					// The first missing file stops the check. Closing the alert sends the user
					// back to the cart.
					return;
				}
			}
		}
		else
		{
			setRectSelectedImage();
		}
	}

	private void setRectSelectedImage() {
		// 사용할 이미지 로딩...
		arrImageFileList.clear();

		// The gallery list is loaded only when it is null or empty.
		if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1){
			GalleryContents.initGalleryList(TumblerEditActivity.this);
		}

		// Photo i is cropped to frame i's size, so the design needs at least as many frames as it
		// has photos.
		for (int i=0; i< photoInfo.m_vtPhotoFiles.size(); i++){
			ImageFile imageFile = photoInfo.m_vtPhotoFiles.get(i);
			imageFile.setInitRotationAndImageSize();
			imageFile.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());
			arrImageFileList.add(imageFile);
		}
	}


	/**
	 * Saves to the cart off the main thread behind a non-cancelable loading dialog, then offers to
	 * open the cart.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void>{
		LoadingDialog m_dlgWait = null;
		boolean m_bSaveFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new LoadingDialog(TumblerEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// 텀블러를 장바구니에 저장
			DbAdapter mDbAdapter = new DbAdapter(TumblerEditActivity.this);
			mDbAdapter.open();

			// Passes the current cart index, so an existing row can be targeted. The returned
			// index is stored for later saves and file names.
			m_lCartidx = mDbAdapter.addTumblerToCart(m_lCartidx, photoInfo, arrImageFileList);

			mDbAdapter.close();

			try {
				// 장바구니에 담길 디자인 카트폴더에 저장하기
				Bitmap design_bitmap = GlobalFunction.getTumblerBitmap(TumblerEditActivity.this, photoInfo, arrImageFileList);

				Bitmap resultTumbler = GlobalFunction.getTumblerThumbBitmap(TumblerEditActivity.this, design_bitmap, photoInfo.m_Design.book_size);

				Bitmap skinBitmap = resultTumbler;
				// 두 폭중 큰쪽 체크해서 800으로 축소한다.
				if (Math.max(resultTumbler.getWidth(), resultTumbler.getHeight()) > 800){
					skinBitmap = Utils.zoomBitmapLimitWH(resultTumbler, 800);
				}

				// The skin path is derived from the cart index, so the database row must be
				// written first.
				File file = new File(GlobalFunction.getTumblerSkinByCartIdx(m_lCartidx));
				FileOutputStream fos = new FileOutputStream(file);

				skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();

				Bitmap preview_bitmap = GlobalFunction.getTumblerBitmap(TumblerEditActivity.this, photoInfo, arrImageFileList);
				// The full preview goes into a per-item upload folder named by the cart index.
				String sUploadDirName = GlobalConst.UPLOAD_TEMP_DIR + String.valueOf(m_lCartidx);
				GlobalFunction.MakeDirectory(sUploadDirName);

				File outfile = new File(sUploadDirName + "/01_preview.jpg");
				FileOutputStream outfos = new FileOutputStream(outfile);
				preview_bitmap.compress(Bitmap.CompressFormat.PNG, 100, outfos);
				outfos.flush();
				outfos.close();

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while rendering or writing files sets the flag. The cart row written
				// above is kept.
				m_bSaveFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed before the cancel check, so it never stays on screen.
			m_dlgWait.dismiss();
			m_dlgWait = null;

			if(isCancelled()) return;

			// On failure the confirmation dialog is skipped and the user stays in the editor.
			if(m_bSaveFailed){
				Toast.makeText(TumblerEditActivity.this, "장바구니 저장 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			CartConfirmDlg dlg = new CartConfirmDlg(TumblerEditActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();

			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CartConfirmDlg cartDlg = (CartConfirmDlg)dialog;
					// Only a dismissal with mIsDirty set leaves the editor for the cart.
					if(cartDlg.mIsDirty){
						Intent intent = new Intent(TumblerEditActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
			});

		}
	}
	
	/**
	 * Renders the composite of every frame's photo in the background and shows it in ivPhoto. It
	 * runs on create and after each edit or photo change.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void>{
		Bitmap bitmap = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(waitDlg != null)
				waitDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions and out-of-memory errors are caught and leave bitmap null, so the
			// previous preview stays on screen.
			try{
				bitmap = GlobalFunction.getTumblerBitmap(TumblerEditActivity.this, photoInfo, arrImageFileList);
			} catch(Exception e){
				e.printStackTrace();
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(waitDlg != null)
				waitDlg.dismiss();
			
			// A null or recycled result is not shown.
			if(bitmap != null && !bitmap.isRecycled())
				ivPhoto.setImageBitmap(bitmap);
		}
		
	}
}
