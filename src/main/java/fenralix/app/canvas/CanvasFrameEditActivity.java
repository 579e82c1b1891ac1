/*
 * Lets the user arrange photos in a canvas frame, sending each saved result to the cart. initView
 * sizes a preview to fit the screen from the static mPageTemplate. setImageList then fills
 * arrImageFileList, either from a cart entry or from the chosen photos. TaskSetBitmap renders the
 * composite off the UI thread. Tapping a slot sets m_nSelImgIdx, which the edit and change buttons
 * and onActivityResult all use to know which list entry to replace. saveToCart runs TaskSaveToCart
 * only when every template slot has a photo; the task writes the cart row and a downscaled PNG
 * skin.
 */
package fenralix.app.canvas;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.SNSContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CanvasFrameEditActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivPhoto;
    private RelativeLayout reImageFrame;
    /**
     * Read throughout but never assigned in this class, so the caller must set it before starting
     * the activity; initView dereferences it immediately.
     */
    public static CanvasFramePageTemplate mPageTemplate;
    /**
     * Taken from the "CanvasFrame" intent extra; its m_vtPhotoFiles supplies the starting photos,
     * and its m_Design supplies the size, name, prices and template asset name.
     */
    CanvasFrameInfo mCurCanvasFrame; //현재 선택된 프레임

    /**
     * Request codes matched in onActivityResult; each result branch relies on m_nSelImgIdx still
     * holding the slot chosen before the launch.
     */
    public static int REQ_CODE_EDIT_IMAGE = 10;
    public static int REQ_CODE_CHANGE_IMAGE = 11;
    public static int REQ_CODE_ADD_SAME_PRODUCT = 12;

    /**
     * Entry i belongs to template slot i (mPageTemplate.mListImageFrame.get(i)); the render and
     * save tasks both rely on this pairing.
     */
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();
    /**
     * Zero for a frame not yet in the cart; after each save it holds the index returned by
     * addCanvasFrameToCart, so later saves, including auto-save, pass the same index back.
     */
    private long m_lCartidx = 0; // 장바구니 idx
    /**
     * Pixels per template unit, computed in initView and used to place the per-slot tap views.
     */
    private float m_nWRate = 1, m_nHRate = 1;
    /**
     * -1 means no slot is selected; m_bImageSelect records whether the selected slot currently
     * shows the highlighted border.
     */
    private int m_nSelImgIdx = -1;
    private boolean m_bImageSelect = false;

    /**
     * true pairs with the " / 유광" label and m_nPaperType 0, false with " / 무광" and 1.
     */
    private boolean m_paperType = true;
    boolean m_bFromCart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canvas_edit_setting);
		
		mCurCanvasFrame = (CanvasFrameInfo) getIntent().getSerializableExtra("CanvasFrame");
		//from 장바구니 
		m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
        // In cart mode the frame's book number doubles as the cart index, which sends setImageList
        // down the cart branch and makes saves reuse that index.
        if(m_bFromCart) {
            m_lCartidx = mCurCanvasFrame.m_nBookNo;
        }
		
		// Order matters: initView needs the template for sizing, and the render task needs
		// arrImageFileList filled by setImageList before it draws.
		initView();
		setImageList();
		new TaskSetBitmap().execute();
	}
	

	//자동저장
    @Override 
	public void onTrimMemory(int level){
    	// TRIM_MEMORY_UI_HIDDEN arrives when the UI leaves the screen; auto-save is on unless the
    	// preference was set false, and saveToCart may show the image-count dialog instead of
    	// saving.
    	if(level == TRIM_MEMORY_UI_HIDDEN){
    		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
    		if(pref.getBoolean("edit_auto_save_check",true)){
    			saveToCart();
    		}
    	}
    }
    
	
	private void initView(){
		
		SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
		boolean helpView = pref.getBoolean("canvas_edit_help",true);
		// The help overlay keeps appearing until txtNoSee stores false under "canvas_edit_help".
		if(helpView){
			findViewById(R.id.layoutCanvasHelp).setVisibility(View.VISIBLE);
	    }else{
	    	findViewById(R.id.layoutCanvasHelp).setVisibility(View.GONE);
	    }
		
		TextView txtDetailTitle = (TextView) findViewById(R.id.txtDetailTitle);
		txtDetailTitle.setText("캔버스 편집");
		
		TextView txtPaperType = (TextView) findViewById(R.id.txtPaperType);
		txtPaperType.setVisibility(View.GONE);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.txtNoSee).setOnClickListener(this);
        
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);
        
        findViewById(R.id.btnBottomPreview).setOnClickListener(this);
        findViewById(R.id.btnBottomEdit).setOnClickListener(this);
        findViewById(R.id.btnBottomNext).setOnClickListener(this);

        TextView tvProductName = (TextView)findViewById(R.id.tvProductName); //제품명
		tvProductName.setText(mCurCanvasFrame.m_BookSize + " / " + mCurCanvasFrame.m_Design.name);
        findViewById(R.id.tvPrice).setVisibility(View.GONE);
        findViewById(R.id.layoutPhotoFramePrice).setVisibility(View.VISIBLE);
        TextView txtOriginalPrice = (TextView)findViewById(R.id.txtOriginalPrice);
        // "%,d" groups digits, so 35000 becomes "35,000원" with the locale's separator.
        txtOriginalPrice.setText(String.format("%,d", mCurCanvasFrame.m_Design.origin_price) + "원");
        // OR-ing keeps the existing paint flags and adds the strike-through.
        txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        TextView txtSellingPrice = (TextView)findViewById(R.id.txtSellingPrice);
        txtSellingPrice.setText("→" + String.format("%,d", mCurCanvasFrame.m_Design.sale_price) + "원");

        int widthOfScreen = Utils.getScreenWidth(this);
		// 19dp of padding on each side, taken off both available dimensions.
		float valueOfPadding = Utils.convertDipToPixels(this, 19.0f * 2);

		float width = (widthOfScreen - valueOfPadding);
		// Available height is the screen minus the status bar, a fixed 175dp band and the padding.
		float height = Utils.getScreenHeight(CanvasFrameEditActivity.this) - Utils.getStatusBarHeight(CanvasFrameEditActivity.this) - Utils.convertDipToPixels(this,175) - valueOfPadding;
		
		float templateWidth = mPageTemplate.getPageWidth();
		float templateHeight = mPageTemplate.getPageHeight();
		float templateRatio = templateHeight/templateWidth;
		float frameRatio = height/width;
		
		// Fit the template inside the area keeping its aspect. Example: area 1000x1500 (ratio 1.5)
		// and template 300x400 (ratio 1.333) give frameRatio > templateRatio, so width stays 1000
		// and height becomes 1333.
		if(frameRatio > templateRatio){
			height = width * templateRatio;
		}else{
			width = height / templateRatio;
		}
		// Because the aspect was kept, both ratios agree up to float rounding; in the example both
		// are about 3.333.
		float wRatio = width/templateWidth;
		float hRatio = height/templateHeight;
		// cx and cy are zero, so ww and hh equal the whole scaled page, offsetX and offsetY are
		// zero, and reImageFrame gets exactly the page size with no margin.
		float cx = 0 * wRatio;
		float ww = templateWidth * wRatio - cx;
		float cy = 0 * hRatio;
		float hh = templateHeight * hRatio - cy;

        float offsetX = cx * 0.24f;
        // offsetY is derived from offsetX so any padding keeps the page's aspect ratio.
        float offsetY = offsetX * hh / ww;
		RelativeLayout.LayoutParams iparam=(RelativeLayout.LayoutParams) reImageFrame.getLayoutParams();
        //프레임 프린터유효사이즈 크기(포맷 대칭)
		iparam.width = (int) (ww + offsetX * 2);
		iparam.height = (int) (hh + offsetY * 2);
        //프레임 프린터유효사이즈 여백(포맷 대칭)
        iparam.leftMargin = (int) (cx - offsetX);
        iparam.topMargin = (int) (cy - offsetY);
        reImageFrame.setLayoutParams(iparam);

        // Pixels per template unit for the frame view; in the example 1000 / 300 ≈ 3.333, so a
        // slot at x=30 lands 100 px from the left.
        m_nWRate = (ww + offsetX * 2) / mPageTemplate.getPageWidth();
        m_nHRate = (hh + offsetY * 2) / mPageTemplate.getPageHeight();

		RelativeLayout rePhotoArea = (RelativeLayout)findViewById(R.id.reFrame);
        RelativeLayout.LayoutParams pa=(RelativeLayout.LayoutParams) rePhotoArea.getLayoutParams();
        pa.width = (int)width;
        pa.height = (int)height;
        rePhotoArea.setLayoutParams(pa);

		// A one-slot template gets no tap views; the edit and change buttons force index 0 for
		// that case instead.
		if(mPageTemplate.mListImageFrame.size()==1) {
			return;
		}
		
		// Each slot becomes a child ImageView placed at its scaled rectangle, with the slot index
		// stored as a string tag for onImageLisntener to parse back.
		for( int i=0; i<mPageTemplate.mListImageFrame.size(); i++){
            width = mPageTemplate.mListImageFrame.get(i).width * m_nWRate;
            height = mPageTemplate.mListImageFrame.get(i).height * m_nHRate;

			float left = mPageTemplate.mListImageFrame.get(i).x * m_nWRate;
			float top = mPageTemplate.mListImageFrame.get(i).y * m_nHRate;

			ImageView IvImage;
    		IvImage = new ImageView(this);
    		// Adding the view first makes the RelativeLayout give it default
    		// RelativeLayout.LayoutParams; before that getLayoutParams returns null and the cast
    		// and field writes would fail.
    		reImageFrame.addView(IvImage);
    		RelativeLayout.LayoutParams ip=(RelativeLayout.LayoutParams) IvImage.getLayoutParams();
            ip.width = (int)width;
            ip.height = (int)height;
            ip.leftMargin = (int)left;
            ip.topMargin = (int)top;
    		IvImage.setLayoutParams(ip);
    		IvImage.setTag(String.valueOf(i));
            IvImage.setOnClickListener(onImageLisntener);
		}
	}
	
	private void setImageList(){

        if(m_lCartidx > 0) { // from cart
            // This clears the old list object; the next line makes the field refer to the frame's
            // own list, so later edits to arrImageFileList also change
            // mCurCanvasFrame.m_vtPhotoFiles.
            arrImageFileList.clear();
			arrImageFileList = mCurCanvasFrame.m_vtPhotoFiles;
            //  앨범안에 사진이 존재하지 않는 경우에는 에러 처리
            for (ImageFile file : arrImageFileList) {
                // The first missing file stops the check, and the alert returns the user to the
                // cart when dismissed.
                if (!file.isFileExist()) {
                    AlertDlg alertDlg = new AlertDlg(CanvasFrameEditActivity.this, "액자에 사용할 이미지가 삭제되었거나 이동되어 액자사진를 사용하실수 없습니다.\n장바구니에 있는 액자를 삭제하시고 새롭게 편집해 주십시오.");
                    alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(CanvasFrameEditActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    alertDlg.show();
                    return;
                }
            }
        }else{
            setRectSelectedImage();
        }
	}

    /**
     * Rebuilds the working list from the frame's photos: each gets its rotation and size reset and
     * a crop rectangle fitted to its slot's width and height. The frame may hold no more photos
     * than the template has slots, or get(i) on the slot list throws.
     */
    private void setRectSelectedImage(){
        arrImageFileList.clear();

        // The shared gallery cache is built on demand when empty.
        if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size()<1) {
            GalleryContents.initGalleryList(this);
        }

        for(int i=0; i<mCurCanvasFrame.m_vtPhotoFiles.size(); i++){
			ImageFile file = mCurCanvasFrame.m_vtPhotoFiles.get(i);

            file.setInitRotationAndImageSize();
            float mWidth = mPageTemplate.mListImageFrame.get(i).width;
            float mHeight = mPageTemplate.mListImageFrame.get(i).height;
            file.setCropRect(mWidth, mHeight);

            arrImageFileList.add(file);
        }
    }

	//장바구니에 저장
	private void saveToCart(){
		// Saving requires exactly one photo per slot. Otherwise the dialog is shown, and unless it
		// reports mIsDirty, a picker for one photo opens under REQ_CODE_CHANGE_IMAGE to fill a
		// slot.
		if(arrImageFileList.size() == mPageTemplate.mListImageFrame.size()){
			new TaskSaveToCart().execute();
		}else{
   			ChangeImageCountDlg alertDlg = new ChangeImageCountDlg(CanvasFrameEditActivity.this);
    		alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					ChangeImageCountDlg cdg = (ChangeImageCountDlg) dialog;
	               	if (!cdg.mIsDirty) {
	               		PhotoImageContents.selectedThumbIds.clear();
         				Intent intent = new Intent(CanvasFrameEditActivity.this, SelectMainActivity.class);
                		intent.putExtra("IMG_COUNT", 1);
                		intent.putExtra("CHANGE_PHOTO", true);
                		startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
	               	}
				}
			});
    		alertDlg.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every branch needs RESULT_OK; a cancelled child activity leaves the list unchanged.
		if (resultCode != RESULT_OK) return;

        if(requestCode == REQ_CODE_EDIT_IMAGE){
    		ImageFile f = (ImageFile)data.getSerializableExtra("key_param1");
        	if(f != null){
        		// The edit button only launches after checking that m_nSelImgIdx is a valid list
        		// index.
        		arrImageFileList.set(m_nSelImgIdx, f);
        		new TaskSetBitmap().execute();	
        	}
        }else if(requestCode == REQ_CODE_CHANGE_IMAGE){
        	ImageFile f = (ImageFile)data.getSerializableExtra("SelFile");
        	if(f != null){
                f.setInitRotationAndImageSize();
                // A valid selection replaces that slot; otherwise the photo goes to the next empty
                // slot at the list's end. Example: two slots, one photo, nothing selected gives
                // idx 1, so slot 1's size sets the crop and the photo is appended. idx must stay
                // below the slot count for the get calls.
                int idx = (m_nSelImgIdx >= 0 && m_nSelImgIdx < arrImageFileList.size()) ? m_nSelImgIdx : arrImageFileList.size();
                float mWidth = mPageTemplate.mListImageFrame.get(idx).width;
                float mHeight = mPageTemplate.mListImageFrame.get(idx).height;
                f.setCropRect(mWidth, mHeight);
                if (idx < arrImageFileList.size())
                    arrImageFileList.set(idx, f);
                else
                    arrImageFileList.add(f);
        		new TaskSetBitmap().execute();
        	}
        }
        else if(requestCode == REQ_CODE_ADD_SAME_PRODUCT){
            // Acts only when at least as many thumbs are selected as there are slots. It builds an
            // ImageFile from the first selection only, then setRectSelectedImage rebuilds the list
            // from the frame.
            if(PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= mPageTemplate.mListImageFrame.size()) {
                mCurCanvasFrame.m_vtPhotoFiles.clear();
                if(PhotoImageContents.selectedThumbIds.size()>0) {
                    ImageFile file = new ImageFile();
                    final PhotoImageContents.SelThumb thumb = PhotoImageContents.selectedThumbIds.get(0);
                    // Type 0 is a gallery photo found by thumb id; any other type indexes the SNS
                    // source vector and the matching PHOTO_FROM_SNS_DIR entry, with ThumbIds used
                    // as a list position.
                    if (thumb.Type == 0) { // gallery
                        GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(thumb.ThumbIds);
                        file.m_nThumbId = gf.m_lThumbnailId;
                        file.m_strFilePath = gf.m_strFullPath;
                        file.m_nRotation = Utils.GetExifOrientation(gf.m_strFullPath);
                        file.mWidth = gf.m_nWidth;
                        file.mHeight = gf.m_nHeight;
                    } else { // SNS
                        SNSContents.SNSImageFile f = PhotoImageContents.SNS.elementAt(thumb.Type).SNSFiles.get(thumb.ThumbIds.intValue());
                        file.m_nThumbId = f.m_lThumbnailId;
                        file.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[thumb.Type] + f.m_strName;
                        file.m_nRotation = Utils.GetExifOrientation(f.m_strOriginalUrl);
                        file.mWidth = f.m_nWidth;
                        file.mHeight = f.m_nHeight;
                    }
                    mCurCanvasFrame.m_vtPhotoFiles.add(file);
                }
                setRectSelectedImage();
                new TaskSetBitmap().execute();
            }
        }
			
	}
	
	@Override
	public void onBackPressed() {
		
		String msg;
		if(m_bFromCart)
			msg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
		else
			msg = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";

		Confirm2Dlg dlg = new Confirm2Dlg(this, msg, "예", "아니오");
		// The listener is attached after show; it still runs, because dismissal only happens later
		// on user input.
		dlg.show();

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Confirm2Dlg cdg = (Confirm2Dlg) dialog;
				// Only a dialog reporting mIsDirty leaves the editor; the destination depends on
				// whether editing began from the cart.
				if (cdg.mIsDirty) {
					if(m_bFromCart){
						Intent intent = new Intent(CanvasFrameEditActivity.this, CartActivity.class);
				        startActivity(intent);
				        finish();
				        overridePendingTransition(0, 0);
					}else{
        				Intent intent = new Intent(CanvasFrameEditActivity.this, CanvasFrameDesignSelectActivity.class);
                		intent.putExtra("Product", mCurCanvasFrame.m_nProductType);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);

                        // The shared thumb selection is cleared when returning to design
                        // selection.
                        PhotoImageContents.selectedThumbIds.clear();
					}
				}

			}
		});
		
	}

	//이미지에 테두리 표시
    private void setImageSelectState(int idx){
        // Tapping a different slot resets the toggle and selects it; tapping the same slot again
        // clears the selection. Example: tap 1 highlights slot 1; tap 1 again restores its border
        // and sets the index to -1; tap 0 highlights 0 and resets 1.
        if(idx != m_nSelImgIdx){
            m_bImageSelect = false;
            m_nSelImgIdx = idx;
        }

        // Walks every child so that only the selected slot carries the highlighted border.
        for(int i=0;  i<reImageFrame.getChildCount(); i++) {
            if(i == m_nSelImgIdx){
                if(!m_bImageSelect) {
                    reImageFrame.getChildAt(m_nSelImgIdx).setBackgroundResource(R.drawable.border_red_select_h);
                    m_bImageSelect = true;
                }
                else {
                    reImageFrame.getChildAt(m_nSelImgIdx).setBackgroundResource(R.drawable.border_red_select);
                    m_bImageSelect = false;
                    m_nSelImgIdx = -1;
                }
            }
            else
                reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
        }
    }


	View.OnClickListener onImageLisntener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// The tag was set to the slot index string in initView.
			int idx = Integer.parseInt((String) v.getTag());
            setImageSelectState(idx);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				onBackPressed();
				break;
				
			case R.id.btnNext:
				saveToCart();
				break;
				
			case R.id.btnBottomEdit: {
				if (mPageTemplate.mListImageFrame == null)
					return;//frame 에 entity가 하나라도 있어야 다음으로 넘어갈수 있다.

                // With a single slot there are no tap views to select from, so slot 0 is implied.
                if(mPageTemplate.mListImageFrame.size()==1) {
                    m_nSelImgIdx = 0;
                }
                // The index must be valid for both the template slots and the photo list before
                // that photo is handed to the editor.
                if (m_nSelImgIdx < 0 || m_nSelImgIdx >= mPageTemplate.mListImageFrame.size() || m_nSelImgIdx >= arrImageFileList.size()) {
                    Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

				int nDpi = 150;
				int min_width, min_height;
				String book_size_width_mm_;
				String book_size = mCurCanvasFrame.m_Design.book_size;

				// The named codes A1 to A4 are turned into fixed size strings for GlobalFunction;
				// any other book_size is passed through unchanged.
				if( book_size.equals("A1") )
					book_size_width_mm_ = "26x36";
				else if( book_size.equals("A2") )
					book_size_width_mm_ = "19x26";
				else if( book_size.equals("A3") )
					book_size_width_mm_ = "14x19";
				else if( book_size.equals("A4") )
					book_size_width_mm_ = "11x14";
				else
					book_size_width_mm_ = book_size;

                float pageWidth = mPageTemplate.getPageWidth();
                float pageHeight = mPageTemplate.getPageHeight();
                float imgWidth = mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
                float imgHeight = mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
                // Minimum pixel dimensions for the selected slot at 150 dpi, computed by
                // GlobalFunction from the page and slot sizes; PhotoEditActivity receives them as
                // MIN_WIDTH and MIN_HEIGHT.
                min_width = GlobalFunction.getLimitWidthPX(nDpi, pageWidth, pageHeight, book_size_width_mm_, imgWidth, imgHeight, book_size_width_mm_);
				min_height = GlobalFunction.getLimitHeightPX(nDpi, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), book_size_width_mm_,
						mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, book_size_width_mm_);
			    Intent intent = new Intent(this, PhotoEditActivity.class);
			    intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
			    intent.putExtra("MIN_WIDTH", min_width); 
				intent.putExtra("MIN_HEIGHT", min_height);
	            startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
			}
			break;

			case R.id.btnBottomNext:
				saveToCart();
				break;

			case R.id.btnBottomPreview:{
                if (mPageTemplate.mListImageFrame == null)
                    return;//frame 에 entity가 하나라도 있어야 다음으로 넘어갈수 있다.

                // Despite the button name, this opens the photo picker to replace the selected
                // slot's photo; the result comes back through REQ_CODE_CHANGE_IMAGE.
                if(mPageTemplate.mListImageFrame.size()==1) {
                    m_nSelImgIdx = 0;
                }
                else if (m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size()) {
                    Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

				int nDpi = 150;
				int min_width, min_height;
				String book_size_width_mm_;
				String book_size = mCurCanvasFrame.m_Design.book_size;

				if( book_size.equals("A1") )
					book_size_width_mm_ = "26x36";
				else if( book_size.equals("A2") )
					book_size_width_mm_ = "19x26";
				else if( book_size.equals("A3") )
					book_size_width_mm_ = "14x19";
				else if( book_size.equals("A4") )
					book_size_width_mm_ = "11x14";
				else
					book_size_width_mm_ = book_size;

                float pageWidth = mPageTemplate.getPageWidth();
                float pageHeight = mPageTemplate.getPageHeight();
                float imgWidth = mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width;
                float imgHeight = mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height;
                min_width = GlobalFunction.getLimitWidthPX(nDpi, pageWidth, pageHeight, book_size_width_mm_, imgWidth, imgHeight, book_size_width_mm_);
				min_height = GlobalFunction.getLimitHeightPX(nDpi, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(), book_size_width_mm_,
						mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, book_size_width_mm_);
				
				// The shared selection is emptied so the one-photo picker starts with nothing
				// chosen.
				PhotoImageContents.selectedThumbIds.clear();
				Intent intent = new Intent(this, SelectMainActivity.class);
	    		intent.putExtra("IMG_COUNT", 1);
	    		intent.putExtra("CHANGE_PHOTO", true);

                intent.putExtra("MIN_WIDTH", min_width);
                intent.putExtra("MIN_HEIGHT", min_height);
                // The same minimum sizes are sent, with ALLOW_LOW set to true.
                intent.putExtra("ALLOW_LOW", true);

                startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
			}
			break;
			
				
			case R.id.btnClose:
				findViewById(R.id.layoutCanvasHelp).setVisibility(View.GONE);
				break;
			case R.id.imgChangePaperType:{
				// Flips between the two paper types, keeping the label and m_nPaperType in step.
				m_paperType = !m_paperType;
				if(m_paperType) {
					TextView txtPaperType = (TextView) findViewById(R.id.txtPaperType);
					txtPaperType.setText(" / 유광");
					mCurCanvasFrame.m_nPaperType = 0;
				}
				else {
					TextView txtPaperType = (TextView) findViewById(R.id.txtPaperType);
					txtPaperType.setText(" / 무광");
					mCurCanvasFrame.m_nPaperType = 1;
				}
			}
				break;
			case R.id.txtNoSee:{
				SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
			    SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("canvas_edit_help", false);
				// commit writes synchronously, so the next initView already sees the overlay
				// dismissed.
				editor.commit();
				findViewById(R.id.layoutCanvasHelp).setVisibility(View.GONE);
			}	
				break;
		}
	}
	
    /**
     * Renders the frame composite in the background. Any Exception or OutOfMemoryError is only
     * logged, which leaves the previous preview image in place.
     */
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
    	
    	Bitmap bitmap = null;
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		// waitDlg is used only when not null, both here and on completion.
    		if(waitDlg != null)
    			waitDlg.show();    			
		}
    	
        @Override
        protected Void doInBackground(Void... arg0) {
        	
			try {
				// The asset name is built as "<book_size>_edit_<book_form>.png"; for example "A3"
				// with form "1" gives "A3_edit_1.png".
				String strTemplatePath = mCurCanvasFrame.m_Design.book_size + "_edit_" + mCurCanvasFrame.m_Design.book_form + ".png";

                bitmap = GlobalFunction.getCanvasFrameBitmap(CanvasFrameEditActivity.this, mPageTemplate, arrImageFileList, strTemplatePath, false);
			}catch(Exception e){
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

			return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if(waitDlg != null)
            	waitDlg.dismiss();

            // A null bitmap from a failed render, or a recycled one, is never set on the view.
            if(bitmap != null && !bitmap.isRecycled())
            	ivPhoto.setImageBitmap(bitmap);
        }
    }
    
	/**
	 * Stores the frame in the cart database and writes a preview skin PNG named after the
	 * resulting cart index, under a non-cancellable loading dialog.
	 */
	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {

		LoadingDialog m_dlgWait = null;
	    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new LoadingDialog(CanvasFrameEditActivity.this);
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();    			
		}
    	
		@Override
		protected Void doInBackground(Void... arg0) {
			
			DbAdapter mDbAdapter = new DbAdapter(CanvasFrameEditActivity.this);
	        mDbAdapter.open();

            // Turns each crop rectangle into where the whole image sits in template units.
            // Example: slot x=100, width 200, crop 50 to 450 gives scaleX 0.5, so mImageLeft = 100
            // - 25 = 75, and a 1000-wide image ends at 575. Each crop must have a nonzero width
            // and height.
            for (int i=0; i<arrImageFileList.size(); i++) {
                ImageFile pi = arrImageFileList.get(i);

                float scaleX = mPageTemplate.mListImageFrame.get(i).width / (pi.mCropRight - pi.mCropLeft);
                float scaleY = mPageTemplate.mListImageFrame.get(i).height / (pi.mCropBottom - pi.mCropTop);

                pi.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - scaleX * pi.mCropLeft;
                pi.mImageRight = pi.mImageLeft + scaleX * pi.mWidth;
                pi.mImageTop = mPageTemplate.mListImageFrame.get(i).y - scaleY * pi.mCropTop;
                pi.mImageBottom = pi.mImageTop + scaleY * pi.mHeight;
            }

			// The returned index replaces m_lCartidx, so a later save, such as auto-save, passes
			// this row's index again.
			m_lCartidx = mDbAdapter.addCanvasFrameToCart(m_lCartidx, mCurCanvasFrame, arrImageFileList);
			mDbAdapter.close();
			
			//장바구니 편집스킨생성
		    try {
                String templateName = mCurCanvasFrame.m_Design.book_size + "_edit_" + mCurCanvasFrame.m_Design.book_form + ".png";
                Bitmap bitmap = GlobalFunction.getCanvasFrameBitmap(CanvasFrameEditActivity.this, mPageTemplate, arrImageFileList, templateName, false);
                // A skin whose longest side exceeds 800 px is limited with Utils.zoomBitmapLimitWH
                // before writing.
                if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 800)
                    bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);

                // The skin path comes from the cart index just returned, which is why the database
                // write must come first.
                String file = GlobalFunction.getCanvasFrameSkinByCartIdx(m_lCartidx);
                File skinFile = new File(file);
                FileOutputStream out = new FileOutputStream(skinFile);
                // finally closes the stream even if compress throws; any failure is only logged,
                // and the cart row is already saved.
                try {
                    // PNG is lossless, so the quality value 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }

            }catch(Exception e){
                e.printStackTrace();
            }

			return null;
		}
		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
			m_dlgWait.dismiss();
			m_dlgWait = null;
	           	        	
	        // No confirmation dialog is shown if the task was cancelled.
	        if(isCancelled()) return;

            String msg = "장바구니에 저장이 완료되었습니다";
	    	CartConfirmDlg alertDlg = new CartConfirmDlg(CanvasFrameEditActivity.this, msg);
            alertDlg.show();
            alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    CartConfirmDlg cdg = (CartConfirmDlg) dialog;
                    // Only a dialog reporting mIsDirty moves to the cart; otherwise the user stays
                    // in the editor.
                    if (cdg.mIsDirty) {
                        Intent intent = new Intent(CanvasFrameEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }

                }
            });
	    }
	}


}
