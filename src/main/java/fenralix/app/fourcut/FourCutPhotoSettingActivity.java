/*
 * Lets the user fill a multi-frame print layout with photos, preview the combined image, edit or
 * replace single photos, and save the result to the cart. onCreate reads a FourCutInfo from the
 * intent and fits the frame view to the screen, which also sets the m_nWRate/m_nHRate scale. It
 * then lays one clickable overlay per frame on top using that scale, and fills arrImageFileList
 * either from the cart record or from the shared PhotoImageContents selection. TaskSetBitmap
 * renders the combined image off the main thread after every change. Index i ties frame i, overlay
 * child i and arrImageFileList entry i together, and m_nSelImgIdx picks among them. Saving needs
 * one photo per frame.
 */
package fenralix.app.fourcut;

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
import fenralix.app.data.PhotoImageContents;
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

/**
 * Screen for editing one multi-frame print; clicks on the toolbar buttons are routed through
 * onClick, while taps on frame overlays go to onImageLisntener.
 */
public class FourCutPhotoSettingActivity  extends BaseActivity implements View.OnClickListener{

	private ImageView ivPhoto;
	private RelativeLayout reImageFrame;

	private boolean m_FromCart;
	
	/**
	 * Copied from mCurFourCut in onCreate; a value of 1 picks the first label in
	 * setProductNameAndPrice, any other value the second, and the option dialog keeps it in step
	 * with mCurFourCut.
	 */
	private int m_nPaperType = 1;
	private int m_nBrightStatus = 1;
	private FourCutInfo mCurFourCut;
	
	/**
	 * One ImageFile per frame, in frame order; when editing a cart item this is the same list
	 * object as mCurFourCut.m_vtPhotoFiles, so element changes show up there as well.
	 */
	private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
	
	/**
	 * Cart row index: 0 for a new item, above 0 when editing a cart entry. Each save passes it to
	 * addFourCutToCart and stores the returned value, so later saves and the thumbnail path use
	 * that index.
	 */
	private long m_lCartidx = 0;
	
	/**
	 * Request codes matched in onActivityResult to decide how the returned photo is applied.
	 */
	public static int REQ_CODE_EDIT_IMAGE = 10;
	public static int REQ_CODE_CHANGE_IMAGE = 11;
	public static int REQ_CODE_ADD_SAME_PRODUCT = 12;
	
	/**
	 * Pixels per layout unit of the product, set by setLayoutSize and read by
	 * setArrangeImageLayout to place the frame overlays.
	 */
	private float m_nWRate = 1;
	private float m_nHRate = 1;

	/**
	 * Index of the selected frame, or -1 when none is selected; it indexes both the overlay
	 * children and arrImageFileList.
	 */
	private int m_nSelImgIdx = -1;	
	/**
	 * True while the frame at m_nSelImgIdx is shown with the highlighted border, so a second tap
	 * on it clears the selection.
	 */
	private boolean m_bImageSelect = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.print_wallet_photo_settng);
		
		m_FromCart = getIntent().getBooleanExtra("From_Cart", false);
		mCurFourCut = (FourCutInfo) getIntent().getSerializableExtra("FourCut");
		m_lCartidx = getIntent().getLongExtra("key_param1", 0);
	
		
		// Without a FourCut nothing can be laid out, so the screen closes before any view or size
		// setup touches mCurFourCut.
		if(mCurFourCut == null){
			Toast.makeText(this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		m_nPaperType = mCurFourCut.m_nPaperType;
		m_nBrightStatus = mCurFourCut.m_nBrightStatus;
		
		
		// Order matters: setLayoutSize must set the scale rates before setArrangeImageLayout uses
		// them, and setImageList needs the frame array for the crop sizes.
		initView();
		setProductNameAndPrice();
		setLayoutSize();
		setArrangeImageLayout();
		setImageList();	
		
		new TaskSetBitmap().execute();
	}

	
	private void initView(){
		TextView tv = (TextView)findViewById(R.id.txtDetailTitle);
		tv.setText("인생컷 편집");
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
		reImageFrame = (RelativeLayout)findViewById(R.id.reImageFrame);

		this.findViewById(R.id.btnBottomPreview).setOnClickListener(this);
		this.findViewById(R.id.btnBottomEdit).setOnClickListener(this);
		this.findViewById(R.id.btnBottomNext).setOnClickListener(this);
		this.findViewById(R.id.imgChangeSetting).setOnClickListener(this);	
		((ImageView)findViewById(R.id.imgChangeSetting)).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onTrimMemory(int level) {
		if(level == TRIM_MEMORY_UI_HIDDEN){
			// Auto-save when the UI is hidden is on unless the preference was set to false.
			Boolean bEditAutoCheck = getSharedPreferences("fenralix_photo", MODE_PRIVATE).getBoolean("edit_auto_save_check", true);
			if(bEditAutoCheck){
				// Saves only when there is exactly one photo per frame; otherwise a toast explains
				// that nothing was saved.
				if(arrImageFileList.size()==mCurFourCut.getFrameArray().size()){
					new TaskSaveToCart().execute();
				}else{
					Toast.makeText(this, "사진 개수가 변경되어 저장할수 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void setImageList(){
		// A cart index above 0 means an existing cart item is being edited, so its stored photos
		// are reused instead of the current selection.
		if(m_lCartidx>0){
			arrImageFileList = mCurFourCut.m_vtPhotoFiles;
			
			for(ImageFile img : arrImageFileList){
				// The first missing file stops the check and shows a dialog; closing it sends the
				// user to the cart and finishes this screen.
				if(!img.isFileExist()){
					AlertDlg dlg = new AlertDlg(this, "편집에 사용할 이미지가 삭제되었거나 이동되었습니다.\n장바구니에 있는 인생컷을 삭제하시고 새롭게 편집해 주십시오.");
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface arg0) {
							Intent intent = new Intent(FourCutPhotoSettingActivity.this, CartActivity.class);
							FourCutPhotoSettingActivity.this.startActivity(intent);
							FourCutPhotoSettingActivity.this.finish();
							FourCutPhotoSettingActivity.this.overridePendingTransition(0,0);
						}
					});
					dlg.show();
					return;
				}
			}
		}else{
			setRectSelectedImage();
		}
	}
	
	private void setRectSelectedImage(){
		// Rebuilds the list from scratch; the gallery index is loaded only when it is empty.
		arrImageFileList.clear();
		if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {
			GalleryContents.initGalleryList(this);
		}
		// Selection i is paired with frame i, so the frame array must hold at least as many frames
		// as there are selected photos.
		for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
			PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(i);
			ImageFile Imgfile = new ImageFile();
			
			// Type 0 is a gallery photo found by thumbnail id; any other type indexes the SNS
			// source list and its download directory, with ThumbIds used as the file position.
			if (selThumb.Type == 0) {
				GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);
				Imgfile.setLocalPath(gf.m_strFullPath);
				Imgfile.m_nThumbId = gf.m_lThumbnailId;
			} else {
				SNSContents.SNSImageFile sif = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.elementAt(selThumb.ThumbIds.intValue());
				Imgfile.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + sif.m_strName);
				Imgfile.m_nThumbId = sif.m_lThumbnailId;
			}
			
			Imgfile.setInitRotationAndImageSize();
			
			// The crop rect takes the frame's width and height, so each photo is cropped for the
			// slot it will fill.
			Imgfile.setCropRect(mCurFourCut.getFrameArray().get(i).getWidth(), mCurFourCut.getFrameArray().get(i).getHeight());
			
			arrImageFileList.add(Imgfile);
			
			
		}
		
	}
	private void setProductNameAndPrice(){
		String strPhotoDesc = (m_nPaperType == 1) ? "유광" : "무광";
		strPhotoDesc += " / ";
		strPhotoDesc += (m_nBrightStatus == 1) ? "보정" : "보정안함";

		TextView tv = (TextView)findViewById(R.id.tvProductName);
		tv.setText(strPhotoDesc);
		
		// Groups thousands with commas and drops decimals, e.g. 12000 becomes "12,000".
		DecimalFormat df = new DecimalFormat("#,##0");
		tv = (TextView)findViewById(R.id.tvPrice);
		tv.setText(df.format(mCurFourCut.m_Design.sale_price) + "원");
		tv.setTextColor(getResources().getColor(R.color.detail_top_color));
	}

	private void setLayoutSize(){
		// Space left for the frame: screen width minus 15dp on each side, and height minus the
		// status bar, 171dp of other screen parts and the same 15dp margins.
		float nSurW = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 15 * 2);
		float nSurH = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) 
				- Utils.convertDipToPixels(this, 171) - Utils.convertDipToPixels(this, 15 * 2);
		
		float mfWidth = mCurFourCut.getWidth();
		float mfHeight = mCurFourCut.getHeight();
		
		// Shrinks one side so the area matches the product's aspect ratio. For example, an area of
		// 1000x1500 (ratio 1.5) with a 500x600 product (ratio 1.2) becomes 1000x1200, giving wRate
		// = hRate = 2.
		if((nSurH/nSurW) > (mfHeight/mfWidth)){
			nSurH = nSurW * (mfHeight/mfWidth);
		}else{
			nSurW = nSurH / (mfHeight/mfWidth);
		}
		
		float wRate = nSurW / mfWidth;
		float hRate = nSurH / mfHeight;
		
		// Both bleed factors are 0, so the target size equals the fitted area and the margins
		// below come out as 0.
		float bleedW = wRate * 0;
		float nDestW = mfWidth * wRate - bleedW;
		float bleedH = hRate * 0;
		float nDestH = mfHeight * hRate - bleedH;
		
		// outer margin around the image frame, scaled from the bleed
		float marginW = 0.24f * bleedW;
		float marginH = nDestH / nDestW * marginW;
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)reImageFrame.getLayoutParams();
		layoutParams.width = (int)(nDestW + 2 * marginW);
		layoutParams.height = (int)(nDestH + 2 * marginH);
	
		layoutParams.leftMargin = (int)(bleedW - marginW);
		layoutParams.topMargin = (int)(bleedH - marginH);
		
		// Scale from product units to on-screen pixels, including the margins; in the example
		// above both rates are 2.0.
		m_nWRate = (nDestW+2*marginW) / mCurFourCut.getWidth();
		m_nHRate = (nDestH+2*marginH) / mCurFourCut.getHeight();
		
		// The outer container is sized to the fitted area, so the image frame sits inside it.
		RelativeLayout reFrame = (RelativeLayout)findViewById(R.id.reFrame);
		RelativeLayout.LayoutParams layoutParamsFrame = (RelativeLayout.LayoutParams)reFrame.getLayoutParams();
		layoutParamsFrame.width = (int)nSurW;
		layoutParamsFrame.height = (int)nSurH;
		reFrame.setLayoutParams(layoutParamsFrame);
	}
	
	//이미지 배치 레이아웃 설정
	private void setArrangeImageLayout()
	{
		// A single-frame product gets no overlays; edit and replace then use index 0 directly.
		if(mCurFourCut.getFrameArray().size()==1) return;
		
		for(int i =0; i<mCurFourCut.getFrameArray().size(); i++ ){
	
			FourCutInfo.FrameInfo frameInfo = mCurFourCut.getFrameArray().get(i);
			
			float mWidth = frameInfo.getWidth() * m_nWRate;
			float mHeight = frameInfo.getHeight() * m_nHRate;
			float mX = frameInfo.getX() * m_nWRate;
			float mY = frameInfo.getY() * m_nHRate;

			ImageView imageView = new ImageView(this);
	
			// The view is added before reading its layout params because the parent creates
			// RelativeLayout params on addView; before that getLayoutParams would be null.
			reImageFrame.addView(imageView);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
			layoutParams.width = (int)mWidth;
			layoutParams.height = (int)mHeight;
			layoutParams.leftMargin = (int)mX;
			layoutParams.topMargin = (int)mY;
			imageView.setLayoutParams(layoutParams);
			
			// The frame index is stored as a String tag and parsed back in onImageLisntener.
			imageView.setTag(String.valueOf(i));
			imageView.setOnClickListener(onImageLisntener);		
			
		}
	}
	
	View.OnClickListener onImageLisntener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {	
			int selPhotoIndex = Integer.parseInt((String)v.getTag());
			setImageSelectState(selPhotoIndex);
		}
	};
	
	
	
	/**
	 * Opens the product selection screen and closes this one.
	 */
	private void gotoProductSelectActivity(){				
		Intent intent = new Intent(this, FourCutSelectActivity.class);
		startActivity(intent);
		goBack();
	}	
	
	private void gotoPhotoChange(){
		// The shared selection is cleared so the selector returns only the one replacement photo.
		PhotoImageContents.selectedThumbIds.clear();

		Intent intent = new Intent(this, SelectMainActivity.class);
		intent.putExtra("IMG_COUNT", 1);
		intent.putExtra("CHANGE_PHOTO", true);
		this.startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);		
	}
	
	private void saveToCart(){
	
		// When the photo count differs from the frame count, a dialog is shown; if it closes with
		// mIsDirty false, the photo selector opens for a replacement.
		if(arrImageFileList.size()==mCurFourCut.getFrameArray().size()){
			new TaskSaveToCart().execute();
		}else{
			ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {						
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(!((ChangeImageCountDlg)dialog).mIsDirty)
							gotoPhotoChange();		
					}
				});
			dlg.show();
		}
	}
	
	/**
	 * Writes the cart row, then saves a PNG thumbnail under a path built from the returned cart
	 * index, with a blocking loading dialog shown meanwhile.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog m_dlgWait = null;		
			
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new LoadingDialog(FourCutPhotoSettingActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}   
		
		@Override
		protected Void doInBackground(Void... arg0) {
			DbAdapter mDbAdapter = new DbAdapter(FourCutPhotoSettingActivity.this);
			mDbAdapter.open();
						
			// The returned index is stored before the thumbnail path is built, so a new item's
			// thumbnail is named after its new row.
			m_lCartidx = mDbAdapter.addFourCutToCart(m_lCartidx, mCurFourCut, arrImageFileList);
			
			mDbAdapter.close();
			
			// The thumbnail is rendered at scale 1 and shrunk to at most 800px on its longer side.
			// Any failure here is only logged, and the cart row written above remains.
			try {
				Bitmap mbitmap = GlobalFunction.getFourCutBitmap(FourCutPhotoSettingActivity.this, mCurFourCut, arrImageFileList, 1);
				
				if(Math.max(mbitmap.getWidth(), mbitmap.getHeight()) > 800){
					mbitmap = Utils.zoomBitmapLimitWH(mbitmap, 800);						
				}
				
				File mThumb = new File(GlobalFunction.getFourCutSkinByCartIdx(m_lCartidx));
				
				FileOutputStream mOStream = new FileOutputStream(mThumb);
				try {
					// PNG is lossless, so the quality value 100 has no effect on the output.
					mbitmap.compress(Bitmap.CompressFormat.PNG, 100, mOStream);
					mOStream.flush();
				} finally {
					mOStream.close();
				}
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
			
			if (isCancelled()) return;

			// The confirmation dialog's mIsDirty picks what happens next when it closes.
			CartConfirmAdvancedDlg dlg = new CartConfirmAdvancedDlg(FourCutPhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
			dlg.show();
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {										
				@Override
				public void onDismiss(DialogInterface dialog) {
				     switch(((CartConfirmAdvancedDlg)dialog).mIsDirty)
				     {
				     case 0: //Cart View
				    	 Intent intent = new Intent(FourCutPhotoSettingActivity.this, CartActivity.class);
				    	 FourCutPhotoSettingActivity.this.startActivity(intent);
				    	 FourCutPhotoSettingActivity.this.finish();
				    	 FourCutPhotoSettingActivity.this.overridePendingTransition(0,0);
				    	 break;
				     // Adding the same product again: the cart index resets to 0 so the next save
				     // makes a new row, and the selector asks for one photo per frame.
				     case 1: //계속담기
				    	 m_lCartidx = 0;
				    	 PhotoImageContents.selectedThumbIds.clear();

				    	 Intent intentSelectActivity = new Intent(FourCutPhotoSettingActivity.this, SelectMainActivity.class);
				    	 intentSelectActivity.putExtra("IMG_COUNT", mCurFourCut.getFrameArray().size());
				    	 intentSelectActivity.putExtra("CHANGE_PHOTO", true);
				    	 FourCutPhotoSettingActivity.this.startActivityForResult(intentSelectActivity, REQ_CODE_ADD_SAME_PRODUCT);		
				    	 break;
				     // Continue ordering: clears the selection and returns to product selection,
				     // finishing this screen.
				     case 2: //계속주문
				    	 PhotoImageContents.selectedThumbIds.clear();
				    	 
				 		 Intent intent1 = new Intent(FourCutPhotoSettingActivity.this, FourCutSelectActivity.class);
				 		 FourCutPhotoSettingActivity.this.startActivity(intent1);
				 		 FourCutPhotoSettingActivity.this.finish();
				    	 break;
				     }
				}
			});
		}
	}
	
	

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		super.onActivityResult(requestCode, resultCode, data);		
		
		// Cancelled or failed results leave the current photos unchanged.
		if(resultCode != RESULT_OK)return;
		
		if(requestCode == REQ_CODE_EDIT_IMAGE){
			ImageFile imageFile = (ImageFile) data.getSerializableExtra("key_param1");
			if(imageFile != null){
				// The edited photo replaces the slot chosen when the editor was opened, which
				// depends on m_nSelImgIdx being unchanged since then.
				arrImageFileList.set(m_nSelImgIdx, imageFile);
			}else{
				return;
			}
			new TaskSetBitmap().execute();
		}
		else if(requestCode == REQ_CODE_CHANGE_IMAGE){
			ImageFile imageFile = (ImageFile) data.getSerializableExtra("SelFile");
			
			if(imageFile != null){
				// A replacement photo gets fresh rotation and size data and a crop sized for the
				// selected frame before it takes the slot.
				imageFile.setInitRotationAndImageSize();

				imageFile.setCropRect(mCurFourCut.getFrameArray().get(m_nSelImgIdx).getWidth(), mCurFourCut.getFrameArray().get(m_nSelImgIdx).getHeight());
				
				arrImageFileList.set(m_nSelImgIdx, imageFile);
			}else{
				return;
			}
			new TaskSetBitmap().execute();
		}else if(requestCode == REQ_CODE_ADD_SAME_PRODUCT){
			// If fewer photos than frames were selected nothing changes; otherwise the whole list
			// is rebuilt from the new selection.
			if(PhotoImageContents.selectedThumbIds == null || PhotoImageContents.selectedThumbIds.size()<mCurFourCut.getFrameArray().size()){				
			}else{				
				setRectSelectedImage();				
				new TaskSetBitmap().execute();				
			}			
		}
	}
		
	
	/**
	 * Renders the combined preview at scale 2.0. Exceptions and OutOfMemoryError are caught, so a
	 * failed render leaves bitmap null and the preview unchanged.
	 */
	private class TaskSetBitmap extends AsyncTask<Void, Void, Void>{
		
		Bitmap bitmap = null;
		
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog is shown and dismissed only when one exists.
			if(waitDlg != null){
				waitDlg.show();
			}
		}   
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				bitmap = GlobalFunction.getFourCutBitmap(FourCutPhotoSettingActivity.this, mCurFourCut, arrImageFileList, 2.0f);
				
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError err){
				err.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(waitDlg != null){
				waitDlg.dismiss();
			}
			
			// A recycled bitmap is never set on the view.
			if(bitmap != null && !bitmap.isRecycled()){
				ivPhoto.setImageBitmap(bitmap);				
			}
		}
	}
		

	private void goBack(){
		this.finish();
	}
		
	@Override
	public void onBackPressed() {
		// When editing a cart entry, back returns to the cart; a new item goes back to product
		// selection.
		if(m_lCartidx>0){		
			Intent intent = new Intent(FourCutPhotoSettingActivity.this, CartActivity.class);
			startActivity(intent);
			FourCutPhotoSettingActivity.this.finish();
			FourCutPhotoSettingActivity.this.overridePendingTransition(0,0);
		}else{
			gotoProductSelectActivity();
		}
	}
	
	
	/**
	 * Toggles the highlight. For example, with nothing selected, tapping frame 2 sets index 2 and
	 * highlights it; tapping 2 again clears the highlight and sets -1. Tapping 3 while 2 is
	 * selected resets the flag and highlights only 3.
	 */
	private void setImageSelectState(int selPhotoIndex){
		if(selPhotoIndex != m_nSelImgIdx){
			m_bImageSelect = false;
			m_nSelImgIdx = selPhotoIndex;
		}
		
		for(int i = 0; i<reImageFrame.getChildCount(); i++){
			if(i==m_nSelImgIdx){
				if(!m_bImageSelect){
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
					m_bImageSelect = true;
				}else{
					reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
					m_bImageSelect = false;
					m_nSelImgIdx = -1;
				}
			}else{
				reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
			}
		}	
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		case R.id.btnNext:
			saveToCart();
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.imgChangeSetting:
			// The dialog starts from the current options, with any value above 0 read as true.
			final PhotoEditPrintOptionDlg dlg1 = new PhotoEditPrintOptionDlg(this, (m_nBrightStatus > 0), (m_nPaperType > 0));
			dlg1.setOnDismissListener(new DialogInterface.OnDismissListener() {							
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					// The choice is written to both the field and mCurFourCut, so saving stores
					// it; only the option label changes, since the price comes from the design.
					if(dlg1.mPaperType){
						m_nPaperType = 1;
						mCurFourCut.m_nPaperType = 1;
					}
					else{
						m_nPaperType = 0;
						mCurFourCut.m_nPaperType = 0;
					}
					
					if(dlg1.mBrightStatus){
						m_nBrightStatus = 1;
						mCurFourCut.m_nBrightStatus = 1;
					}
					else{
						m_nBrightStatus = 0;
						mCurFourCut.m_nBrightStatus = 0;
					}									
				
					setProductNameAndPrice();
				}
			});
			dlg1.show();
			break;
		case R.id.btnBottomEdit:
			if(mCurFourCut == null){
				return;
			}
			// Multi-frame products need a selected frame first; a single-frame product always uses
			// frame 0.
			if(mCurFourCut.getFrameArray().size()!=1)
			{
				if(m_nSelImgIdx < 0 || m_nSelImgIdx > mCurFourCut.getFrameArray().size()){
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
				m_nSelImgIdx = 0;
			
			Intent intent = new Intent(FourCutPhotoSettingActivity.this, PhotoEditActivity.class);
			// The selected ImageFile goes out under key_param1 and is read back under the same key
			// in onActivityResult.
			intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
			startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);			
			break;
		// This button opens the photo selector to replace the selected frame's photo, passing a
		// minimum pixel size for the new photo.
		case R.id.btnBottomPreview:
			if(mCurFourCut == null){
				return;
			}
			if(mCurFourCut.getFrameArray().size()!=1)
			{
				if(m_nSelImgIdx < 0 || m_nSelImgIdx > mCurFourCut.getFrameArray().size()){
					Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
				m_nSelImgIdx = 0;
			
			int minWidth = 0;
			int minHeight = 0;			
			
			// The minimum pixel size for a replacement photo is computed from the selected
			// frame's size.
			minWidth = GlobalFunction.getLimitWidthPX(150, mCurFourCut.getWidth(), mCurFourCut.getHeight(), "5x7", mCurFourCut.getFrameArray().get(m_nSelImgIdx).getWidth(), mCurFourCut.getFrameArray().get(m_nSelImgIdx).getHeight(), "5x7");
			minHeight = GlobalFunction.getLimitHeightPX(150, mCurFourCut.getWidth(), mCurFourCut.getHeight(), "5x7", mCurFourCut.getFrameArray().get(m_nSelImgIdx).getWidth(), mCurFourCut.getFrameArray().get(m_nSelImgIdx).getHeight(), "5x7");
			
			// Clears the shared selection so the selector result holds only the replacement.
			PhotoImageContents.selectedThumbIds.clear();

			Intent intent2 = new Intent(this, SelectMainActivity.class);
			intent2.putExtra("IMG_COUNT", 1);
			intent2.putExtra("CHANGE_PHOTO", true);
			intent2.putExtra("MIN_WIDTH", minWidth);
			intent2.putExtra("MIN_HEIGHT", minHeight);
			this.startActivityForResult(intent2, REQ_CODE_CHANGE_IMAGE);					
			break;
		// Same action as btnNext.
		case R.id.btnBottomNext:
			saveToCart();
			break;
		default:
			break;
		}
	}
	 
}
