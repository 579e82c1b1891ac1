/*
 * Lets the user edit the photos of a multi-slot photo frame product and save it to the cart.
 * onCreate reads the frame from the intent and requires the static page template to be set first.
 * It sizes the preview to the page, overlays one tappable view per slot, builds the working image
 * list and renders it on a background task. The bottom buttons open a picker or an editor for the
 * selected slot, and each result replaces that slot and re-renders. Saving computes each image's
 * page placement, stores the frame through DbAdapter and writes a PNG snapshot keyed by the
 * returned cart index.
 */
package fenralix.app.newphotoframe;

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
import fenralix.app.dialog.CartConfirmAdvancedDlg;
import fenralix.app.dialog.ChangeImageCountDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.FrameGuideDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoFrameEditActivity  extends BaseActivity implements View.OnClickListener {

    /**
     * Working list of images, one per template slot in slot order; indexes here match
     * mListImageFrame indexes. It is replaced rather than cleared when rebuilt, and may be the
     * same list object as mCurPhotoFrame.m_vtPhotoFiles.
     */
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<>();
    /**
     * Static, and read in onCreate through initView with no null check, so it must hold the page
     * template before this activity starts.
     */
    public static PhotoFramePageTemplate mPageTemplate;
    private ImageView ivPhoto;
    private RelativeLayout reImageFrame;

    NewPhotoFrameInfo mCurPhotoFrame;				// 현재 편집중인 액자 정보
    public static int REQ_CODE_EDIT_IMAGE = 10;
    public static int REQ_CODE_CHANGE_IMAGE = 11;
    public static int REQ_CODE_ADD_SAME_PRODUCT = 12;
    /**
     * Cart row index; 0 means a fresh edit. It is taken from the frame when opened from the cart
     * and replaced by the value addPhotoFrameToCart returns after each save.
     */
    private long m_lCartidx = 0;

    /**
     * Screen pixels per page unit, set in initView and used to place the slot overlay views.
     */
    private float m_nWRate = 1;	//이미지 편집 Rate
    private float m_nHRate = 1;
    boolean m_bFromCart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_wallet_photo_settng);

        Intent intent = getIntent();
        mCurPhotoFrame = (NewPhotoFrameInfo) intent.getSerializableExtra("PhotoFrame");
        m_bFromCart = intent.getBooleanExtra("fromcart", false);
        // When editing from the cart, the frame's m_nBookNo doubles as the cart index, which makes
        // setImageList reuse the stored photos.
        if(m_bFromCart)
            m_lCartidx = mCurPhotoFrame.m_nBookNo;

        // The guide dialog appears only for designs whose name contains one of two keywords, and
        // only until the user dismisses it with its flag set; the preference is then stored as
        // false.
        if(mCurPhotoFrame.m_Design.name.contains("심플") || mCurPhotoFrame.m_Design.name.contains("점보")) {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            boolean bShowAlert = pref.getBoolean("HELP_FRMAE_GUIDE", true);
            if(bShowAlert) {
                FrameGuideDlg dlg = new FrameGuideDlg(PhotoFrameEditActivity.this);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (((FrameGuideDlg)dialog).mIsDirty){
                            SharedPreferences.Editor ed = getSharedPreferences("fenralix_photo", MODE_PRIVATE).edit();
                            ed.putBoolean("HELP_FRMAE_GUIDE", false);
                            ed.commit();
                        }
                    }
                });
                dlg.show();
            }
        }

        // Order matters: initView needs mPageTemplate for sizing, setImageList needs the template
        // slots for crop rects, and the render task needs the finished image list.
        initView();
        setImageList();

        TaskSetBitmap task = new TaskSetBitmap();
        task.execute();
    }

    // 화면이 숨겨질 때 편집중인 상태저장
    @Override
    public void onTrimMemory(int level) {
        // Fires when the activity's UI goes to the background. The auto-save preference defaults
        // to true, and saveToCart may show the image-count dialog instead of saving when the
        // counts differ.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean bAutoSave = pref.getBoolean("edit_auto_save_check", true);
            if(bAutoSave)
                saveToCart();
        }
    }

    /**
     * Sets the labels and price text, then fits the page into the free screen area and adds one
     * overlay ImageView per slot. The overlays are children of reImageFrame, so child index i is
     * slot i.
     */
    private void initView(){
        TextView txtTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtTitle.setText("액자사진편집");

        ((TextView)findViewById(R.id.txtPaperType)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txtPaperType)).setText("/유광");

        // Only a design whose name contains both keywords gets the paper-type toggle, and it
        // starts as type 0 to match m_paperType starting true.
        if(mCurPhotoFrame.m_Design.name.contains("블랙") && mCurPhotoFrame.m_Design.name.contains("디아섹")) {
            ((ImageView) findViewById(R.id.imgChangePaperType)).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.imgChangePaperType)).setOnClickListener(this);
            mCurPhotoFrame.m_nPaperType = 0;
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);
        findViewById(R.id.btnBottomPreview).setOnClickListener(this);
        findViewById(R.id.btnBottomEdit).setOnClickListener(this);
        findViewById(R.id.btnBottomNext).setOnClickListener(this);
        TextView txtName = (TextView) findViewById(R.id.tvProductName);
        txtName.setText(mCurPhotoFrame.m_BookSize + " " + mCurPhotoFrame.m_Design.name);
        findViewById(R.id.tvPrice).setVisibility(View.GONE);
        findViewById(R.id.layoutPhotoFramePrice).setVisibility(View.VISIBLE);
        TextView txtOriginPrice = (TextView) findViewById(R.id.txtOriginalPrice);
        txtOriginPrice.setText(String.format("%,d", mCurPhotoFrame.m_Design.origin_price) + "원");
        txtOriginPrice.setPaintFlags(txtOriginPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.txtSellingPrice)).setText("→" + String.format("%,d", mCurPhotoFrame.m_Design.sale_price) + "원");

        // The available area is the screen less fixed dp allowances and the status bar.
        float nTmp = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 38);
        float nScreenWidth = nTmp;
        nTmp = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 175) - Utils.convertDipToPixels(this, 38);
        float nScreenHeight = nTmp;

        // 페이지 비율에 맞게 화면 크기 조정
        float nPageW = mPageTemplate.getPageWidth();
        float nPageH = mPageTemplate.getPageHeight();
        // Letterboxes the page aspect into that area. Example: area 1000x2000 (ratio 2) and page
        // 200x300 (ratio 1.5); the area is taller, so height becomes 1000*1.5 = 1500 and width
        // stays 1000.
        if(nScreenHeight / nScreenWidth > nPageH / nPageW){
            nScreenHeight = nScreenWidth * (nPageH / nPageW);
        }else {
            nScreenWidth = nScreenHeight / (nPageH / nPageW);
        }

        // Pixels per page unit; in the example 1000/200 = 5 and 1500/300 = 5.
        float nFrameWidth = nScreenWidth / nPageW;
        float nFrameHeight = nScreenHeight / nPageH;

        float nLeft = nFrameWidth * 0;
        float nWidth = nPageW * nFrameWidth - nLeft;
        float nTop = nFrameHeight * 0;
        float nHeight = nPageH * nFrameHeight - nTop;

        // 여백은 왼쪽 위치의 24% 기준
        float nMarginW = 0.24f * nLeft;
        float nMarginH = nHeight / nWidth * nMarginW;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reImageFrame.getLayoutParams();
        nWidth = nWidth + nMarginW * 2;
        params.width = (int)nWidth;
        nHeight = nHeight + 2 * nMarginH;
        params.height = (int)nHeight;

        params.leftMargin = (int)(nLeft - nMarginW);
        params.topMargin = (int)(nTop - nMarginH);
        reImageFrame.setLayoutParams(params);

        // With the example the frame is 1000 px wide and m_nWRate is 1000/200 = 5, so a slot 50
        // units wide and at x 20 becomes a 250 px view at left margin 100.
        m_nWRate = nWidth / mPageTemplate.getPageWidth();
        m_nHRate = nHeight / mPageTemplate.getPageHeight();

        RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
        params = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();
        params.width = (int)nScreenWidth;
        params.height = (int)nScreenHeight;
        reFrame.setLayoutParams(params);

        // A single-slot page gets no overlay views; the bottom buttons then force slot 0 instead
        // of relying on a tap.
        if(mPageTemplate.mListImageFrame.size() == 1)
            return;

        for(int i = 0; i < mPageTemplate.mListImageFrame.size(); i++){
            nWidth = mPageTemplate.mListImageFrame.get(i).width * m_nWRate;
            nHeight = mPageTemplate.mListImageFrame.get(i).height * m_nHRate;

            nLeft = mPageTemplate.mListImageFrame.get(i).x * m_nWRate;
            nTop = mPageTemplate.mListImageFrame.get(i).y * m_nHRate;

            ImageView imageView = new ImageView(this);
            reImageFrame.addView(imageView);

            params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = (int)nWidth;
            params.height = (int)nHeight;
            params.leftMargin = (int)nLeft;
            params.topMargin = (int)nTop;
            imageView.setLayoutParams(params);
            // The tag holds the slot index as a string; onImageLisntener parses it back.
            imageView.setTag(String.valueOf(i));
            imageView.setOnClickListener(onImageLisntener);
        }
    }

    /**
     * From the cart the stored photo list is adopted as is, keeping saved crops. A new edit
     * instead builds fresh crops from the selected photos.
     */
    private void setImageList(){
        if(m_lCartidx > 0){
            arrImageFileList.clear();
            arrImageFileList = mCurPhotoFrame.m_vtPhotoFiles;
            for(ImageFile file : arrImageFileList){
                // The first missing file stops the check: the alert sends the user to the cart and
                // closes this screen, and the image list stays as adopted.
                if(!file.isFileExist()){
                    AlertDlg dlg = new AlertDlg(this, "액자에 사용할 이미지가 삭제되었거나 이동되어 액자사진를 사용하실수 없습니다.\n장바구니에 있는 액자를 삭제하시고 새롭게 편집해 주십시오.");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Intent intent = new Intent(PhotoFrameEditActivity.this, CartActivity.class);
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

    private void setRectSelectedImage(){
        // A new list, not a cleared one: after a save or from the cart, m_vtPhotoFiles is this
        // same list, and clearing it would empty the photos read below.
        arrImageFileList = new ArrayList<>();
        // Loads the gallery list when it is still empty, presumably for use by the picker screens.
        if(GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)
            GalleryContents.initGalleryList(this);

        for(int i = 0; i < mCurPhotoFrame.m_vtPhotoFiles.size(); i++){
            ImageFile imageFile = mCurPhotoFrame.m_vtPhotoFiles.get(i);
            // Resets rotation and size, then fits a crop rect to slot i's width and height. This
            // assumes m_vtPhotoFiles has no more entries than the template has slots.
            imageFile.setInitRotationAndImageSize();
            imageFile.setCropRect(mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height);

            arrImageFileList.add(imageFile);
        }
    }

    /**
     * Saves only when there is exactly one image per slot. Otherwise the count dialog appears, and
     * if it closes without its flag set, a one-photo picker opens as an image change for the
     * selected slot.
     */
    private void saveToCart(){
        if(arrImageFileList.size() == mPageTemplate.mListImageFrame.size()){
            TaskSaveToCart taskSaveToCart = new TaskSaveToCart();
            taskSaveToCart.execute();
        }
        else{
            ChangeImageCountDlg dlg = new ChangeImageCountDlg(this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Product type 31 also passes ALLOW_LOW to the picker, in this method and in
                    // the two other picker launches below.
                    if (!((ChangeImageCountDlg)dialog).mIsDirty) {
                        PhotoImageContents.selectedThumbIds.clear();
                        Intent intent = new Intent(PhotoFrameEditActivity.this, SelectMainActivity.class);
                        intent.putExtra("IMG_COUNT", 1);
                        intent.putExtra("CHANGE_PHOTO", true);
                        if(mCurPhotoFrame.m_nProductType == 31)
                            intent.putExtra("ALLOW_LOW", true);
                        startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
                    }
                }
            });
            dlg.show();
        }
    }
    
    /**
     * Shows a non-cancelable loading dialog, stores the frame and snapshot off the UI thread, then
     * offers the next step.
     */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            if(m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(PhotoFrameEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DbAdapter m_dbAdapter;
            m_dbAdapter = new DbAdapter(PhotoFrameEditActivity.this);
            m_dbAdapter.open();

            for(int i = 0; i < arrImageFileList.size(); i++){
                ImageFile imageFile = arrImageFileList.get(i);
                // Scale from crop rect to slot, worked out separately per axis. Example: slot
                // width 100, crop from 50 to 250 gives rate 100/200 = 0.5.
                float nRate = mPageTemplate.mListImageFrame.get(i).width / (imageFile.mCropRight - imageFile.mCropLeft);
                float nAutoRate = mPageTemplate.mListImageFrame.get(i).height / (imageFile.mCropBottom - imageFile.mCropTop);

                // Places the whole image in page units so that its crop area lands on the slot.
                // Continuing the example with slot x 10 and image width 400: left = 10 - 50*0.5 =
                // -15, right = -15 + 400*0.5 = 185.
                imageFile.mImageLeft =  mPageTemplate.mListImageFrame.get(i).x - imageFile.mCropLeft * nRate;
                imageFile.mImageRight = imageFile.mImageLeft + imageFile.mWidth * nRate;
                imageFile.mImageTop =  mPageTemplate.mListImageFrame.get(i).y - imageFile.mCropTop * nAutoRate;
                imageFile.mImageBottom = imageFile.mImageTop + imageFile.mHeight * nAutoRate;
            }

            // The returned index replaces m_lCartidx and names the snapshot file below, so later
            // saves in this session pass it back.
            m_lCartidx = m_dbAdapter.addPhotoFrameToCart(m_lCartidx, mCurPhotoFrame, arrImageFileList);

            m_dbAdapter.close();

            //snapshot
            try{
                // A failure while rendering or writing is only printed, so the cart row stays
                // saved without a snapshot.
                Bitmap newBitmap = GlobalFunction.getNewPhotoFrameBitmap(PhotoFrameEditActivity.this, mPageTemplate, arrImageFileList, false);

                Bitmap zoombitmap = newBitmap;
                // Only the longer side above 800 px triggers a downscale through
                // zoomBitmapLimitWH.
                if (Math.max(newBitmap.getWidth(), newBitmap.getHeight()) > 800)
                    zoombitmap = Utils.zoomBitmapLimitWH(newBitmap, 800);

                File PhotoSkinFile = new File(GlobalFunction.getPhotoFrameSkinByCartIdx(m_lCartidx));
                FileOutputStream fos = new FileOutputStream(PhotoSkinFile);
                zoombitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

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

            if(isCancelled())
                return;

            CartConfirmAdvancedDlg dlg = new CartConfirmAdvancedDlg(PhotoFrameEditActivity.this, "장바구니에 저장이 완료되었습니다");

            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dialog result 0 opens the cart, 1 starts another frame of the same product
                    // with fresh photos, and 2 closes this screen.
                    switch(((CartConfirmAdvancedDlg)dialog).mIsDirty){
                        case 0:
                            Intent intent = new Intent(PhotoFrameEditActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                            break;
                        case 1:
                            // Set back to 0, the same value a fresh edit starts with, so the next
                            // save of this screen does not reuse the index just saved.
                            m_lCartidx  = 0;
                            PhotoImageContents.selectedThumbIds.clear();
                            intent = new Intent(PhotoFrameEditActivity.this, SelectMainActivity.class);
                            intent.putExtra("IMG_COUNT", mCurPhotoFrame.m_nPhotoCnt);
                            intent.putExtra("CHANGE_PHOTO", true);
                            if(mCurPhotoFrame.m_nProductType == 31)
                                intent.putExtra("ALLOW_LOW", true);
                            startActivityForResult(intent, REQ_CODE_ADD_SAME_PRODUCT);
                            break;
                        case 2:
                            PhotoImageContents.selectedThumbIds.clear();
                            PhotoFrameEditActivity.this.finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Any non-OK result is ignored. Both single-image results replace the slot at m_nSelImgIdx and
     * re-render, and the same-product result rebuilds every slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_EDIT_IMAGE) {
            // The edited image is stored exactly as returned by the editor, crop included.
            ImageFile imageFile = (ImageFile) data.getSerializableExtra("key_param1");
            if (imageFile != null) {
                arrImageFileList.set(m_nSelImgIdx, imageFile);

                TaskSetBitmap task = new TaskSetBitmap();
                task.execute();
            }
        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
            ImageFile imageFile = (ImageFile) data.getSerializableExtra("SelFile");
            if (imageFile != null) {
                // A newly picked image gets default rotation and a crop sized to the target slot,
                // just as in setRectSelectedImage.
                imageFile.setInitRotationAndImageSize();
                imageFile.setCropRect(mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height);

                arrImageFileList.set(m_nSelImgIdx, imageFile);

                TaskSetBitmap task = new TaskSetBitmap();
                task.execute();
            }
        }
        else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
            // Needs at least one selection per slot; if there are extra selections they are
            // ignored, and with too few nothing changes.
            if(PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= mPageTemplate.mListImageFrame.size()){
                mCurPhotoFrame.m_vtPhotoFiles.clear();

                for(int nPos = 0; nPos < mPageTemplate.mListImageFrame.size(); nPos++) {
                    ImageFile imageFile;

                    imageFile = new ImageFile();

                    // Each slot gets the selection at the same position as an ImageFile.
                    PhotoImageContents.SelThumb selThumb = PhotoImageContents.selectedThumbIds.get(nPos);
                    // Type 0 is a gallery photo found by thumbnail id. Any other type indexes the
                    // SNS sources, and ThumbIds is then a position in that source's file list.
                    if (selThumb.Type == 0) {
                        GalleryContents.GalleryFile file = GalleryContents.getGalleryFileByThumbId(selThumb.ThumbIds);

                        imageFile.m_nThumbId = file.m_lThumbnailId;
                        imageFile.m_strFilePath = file.m_strFullPath;
                        imageFile.m_nRotation = Utils.GetExifOrientation(file.m_strFullPath);
                        imageFile.mWidth = file.m_nWidth;
                        imageFile.mHeight = file.m_nHeight;
                    } else {
                        SNSContents.SNSImageFile file = PhotoImageContents.SNS.elementAt(selThumb.Type).SNSFiles.get(selThumb.ThumbIds.intValue());

                        imageFile.m_nThumbId = file.m_lThumbnailId;
                        imageFile.m_strFilePath = GlobalConst.PHOTO_FROM_SNS_DIR[selThumb.Type] + file.m_strName;
                        imageFile.m_nRotation = Utils.GetExifOrientation(file.m_strOriginalUrl);
                        imageFile.mWidth = file.m_nWidth;
                        imageFile.mHeight = file.m_nHeight;
                    }

                    mCurPhotoFrame.m_vtPhotoFiles.add(imageFile);
                }
                // Rebuilds arrImageFileList from the new m_vtPhotoFiles with fresh crops before
                // rendering.
                setRectSelectedImage();
                TaskSetBitmap task = new TaskSetBitmap();
                task.execute();
            }
        }
    }

    /**
     * Renders the full frame from the current image list and shows it in ivPhoto, using the wait
     * dialog from the base activity when one exists.
     */
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            if(waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                bitmap = GlobalFunction.getNewPhotoFrameBitmap(PhotoFrameEditActivity.this, mPageTemplate, arrImageFileList, false);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            if(waitDlg != null)
                waitDlg.dismiss();

            if (bitmap != null && !bitmap.isRecycled()) {
                ivPhoto.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Asks for confirmation. On yes it goes back to the cart or to design selection, depending on
     * where the edit started; design selection also receives the product type.
     */
    @Override
    public void onBackPressed(){
        String strTitle = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        if(!m_bFromCart)
            strTitle = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";

        Confirm2Dlg dlg = new Confirm2Dlg(this, strTitle, "예", "아니오");

        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(((Confirm2Dlg)dialog).mIsDirty){
                    if(m_bFromCart){
                        Intent intent = new Intent(PhotoFrameEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    else {
                        Intent intent = new Intent(PhotoFrameEditActivity.this, PhotoFrameDesignSelectActivity.class);
                        intent.putExtra("Product", mCurPhotoFrame.m_nProductType);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        // Selections are cleared only on the design-selection path.
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }

    /**
     * Selected slot index, -1 when none. m_bImageSelect tracks whether that slot currently shows
     * the selected border.
     */
    private int m_nSelImgIdx = -1;
    private boolean m_bImageSelect = false;
    
    /**
     * Tapping a new slot selects it and resets every other border. Tapping the selected slot again
     * deselects it and sets the index back to -1, so tap, tap toggles.
     */
    private void setImageSelectState(int nIdx){
        if(nIdx != m_nSelImgIdx){
            m_bImageSelect = false;
            m_nSelImgIdx = nIdx;
        }

        for (int i = 0; i < reImageFrame.getChildCount(); i++) {
            if (i == m_nSelImgIdx) {
                if(!m_bImageSelect) {
                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
                    m_bImageSelect = true;
                }else{
                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
                    m_bImageSelect = false;
                    m_nSelImgIdx = -1;
                }
            } else
                reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select);
        }
    }
    View.OnClickListener onImageLisntener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in initView is the slot index as a string.
            int nIdx = Integer.parseInt((String) view.getTag());
            setImageSelectState(nIdx);
        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
            case R.id.btnBottomNext:
                saveToCart();
                break;
            case R.id.btnBottomPreview:
                if(mPageTemplate.mListImageFrame == null)
                    return;

                // Opens the picker to replace one slot, asking for a minimum size derived from the
                // largest slot. Example: largest slot 100 x 80 gives 210 and 168 before
                // convertToTenUnite.
                if(mPageTemplate.mListImageFrame.size() == 1)
                    m_nSelImgIdx = 0;
                if(m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size()){
                    Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                float nWidth = 0;
                float nHeight = 0;

                // Looks at all slots, not only the selected one, so every slot shares the same
                // minimum.
                for(int i = 0; i < mPageTemplate.mListImageFrame.size(); i++){
                    if(mPageTemplate.mListImageFrame.get(i).width > nWidth)
                        nWidth = mPageTemplate.mListImageFrame.get(i).width;
                    if(mPageTemplate.mListImageFrame.get(i).height > nHeight)
                        nHeight = mPageTemplate.mListImageFrame.get(i).height;
                }

                PhotoImageContents.selectedThumbIds.clear();
                Intent intent = new Intent(this, SelectMainActivity.class);
                intent.putExtra("IMG_COUNT", 1);
                intent.putExtra("CHANGE_PHOTO", true);
                intent.putExtra("MIN_WIDTH", Utils.convertToTenUnite((int) (nWidth * 2.1)));
                intent.putExtra("MIN_HEIGHT", Utils.convertToTenUnite((int) (nHeight * 2.1)));
                if(mCurPhotoFrame.m_nProductType == 31)
                    intent.putExtra("ALLOW_LOW", true);
                startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
                break;
            case R.id.btnBottomEdit:
                if(mPageTemplate.mListImageFrame == null)
                    return;
                if(mPageTemplate.mListImageFrame.size() == 1)
                    m_nSelImgIdx = 0;
                if(m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size()){
                    Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                nWidth = 0;
                nHeight = 0;
                for(int i = 0; i < mPageTemplate.mListImageFrame.size(); i++){
                    if(mPageTemplate.mListImageFrame.get(i).width > nWidth)
                        nWidth = mPageTemplate.mListImageFrame.get(i).width;
                    if(mPageTemplate.mListImageFrame.get(i).height > nHeight)
                        nHeight = mPageTemplate.mListImageFrame.get(i).height;
                }

                Intent newintent = new Intent(this, PhotoEditActivity.class);
                // The editor gets the slot's current ImageFile with its crop; its result returns
                // through REQ_CODE_EDIT_IMAGE.
                newintent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
                newintent.putExtra("MIN_WIDTH", Utils.convertToTenUnite((int)(nWidth * 2.1)));
                newintent.putExtra("MIN_HEIGHT", Utils.convertToTenUnite((int)(nHeight * 2.1)));
                startActivityForResult(newintent, REQ_CODE_EDIT_IMAGE);
                break;

            case R.id.imgChangePaperType:
                // Each tap flips between paper type 0 and 1 and updates the label to match.
                m_paperType = !m_paperType;
                if(m_paperType){
                    ((TextView)findViewById(R.id.txtPaperType)).setText(" / 유광");
                    mCurPhotoFrame.m_nPaperType = 0;
                }
                else{
                    ((TextView)findViewById(R.id.txtPaperType)).setText(" / 무광");
                    mCurPhotoFrame.m_nPaperType = 1;
                }
                break;
        }
    }
    /**
     * True means paper type 0, the state initView sets for designs that show the toggle.
     */
    private boolean m_paperType = true;
}
