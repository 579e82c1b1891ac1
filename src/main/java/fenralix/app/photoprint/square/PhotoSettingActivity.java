/*
 * Lays out a square photo print product, fills its frames with chosen photos, renders a preview
 * and saves the result to the shopping cart. onCreate reads the product and its options from the
 * Intent. TaskSetInfoAndDown then fetches and parses the product layout and its background and
 * icon files. Its onPostExecute sets the price label, sizes the preview, builds the image list,
 * overlays one tap target per frame and starts TaskSetBitmap to draw the preview. Photo selection
 * is shared with other screens through the static PhotoImageContents.selectedThumbIds list, and
 * results from the edit, change and add-again screens come back through onActivityResult;
 * TaskSaveToCart writes the database row and a preview PNG keyed by the cart index.
 */
package fenralix.app.photoprint.square;

import android.content.ComponentCallbacks2;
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

public class PhotoSettingActivity extends BaseActivity implements View.OnClickListener {

    private PrintProductXmlInfo xmlInfo;
    private PrintProductPhotoInfo photoInfo;

    /**
     * Paper finish option: 1 is shown as glossy and any other value as matte in the product label,
     * and the options dialog only writes back 1 or 0.
     */
    private int m_nPaperType = 1;      // 광택무광
    /**
     * Brightness correction option: 1 means corrected and any other value is labelled uncorrected;
     * it is stored and written back the same way as the paper type.
     */
    private int m_nBrightStatus = 1;   //보정여부

    private ImageView ivPhoto;
    RelativeLayout reImageFrame;

    /**
     * One ImageFile per frame, in frame order; saving goes straight to the cart only when its size
     * equals the number of frames in photoInfo.
     */
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<ImageFile>();

    /**
     * Cart row index; a value above 0 means the screen was opened from the cart, which changes how
     * images are loaded and where Back leads, and TaskSaveToCart replaces it with the index the
     * database returns.
     */
    private long m_lCartidx = 0;
    private int m_nSelProductType = 0;

    /**
     * Multiplier from product layout units to preview pixels; setLayoutSize sets it and
     * setArrangeImageLayout applies it to every frame's position and size, so it must be computed
     * first.
     */
    private float m_nRate = 1.0f;  //Layout 사이즈/상품사이즈로 만든 레이아웃비율

    /**
     * Index of the frame picked for change or edit, or -1 when none; results from
     * PhotoEditActivity and the photo picker are written into this slot, so it must still point at
     * the same frame when they return.
     */
    private int m_nSelImgIdx = -1;
    /**
     * Whether the frame at m_nSelImgIdx is currently highlighted; a second tap on the same frame
     * uses it to clear the selection.
     */
    private boolean m_bImageSelect = false;

    /**
     * Discounted price truncated to a whole number, stored with the cart entry.
     */
    private int mPrice = 0;

    /**
     * Request codes that onActivityResult uses to tell the edit, change and add-again results
     * apart.
     */
    public static int REQ_CODE_EDIT_IMAGE = 10;
    public static int REQ_CODE_CHANGE_IMAGE = 11;
    public static int REQ_CODE_ADD_SAME_PRODUCT = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_wallet_photo_settng);

        // key_param1 is the cart index (0 when new), key_param2 the size type, key_param3 the
        // product description, and key_param4 and key_param5 the paper and brightness options,
        // each defaulting to 1.
        m_lCartidx = getIntent().getLongExtra("key_param1", 0);
        m_nSelProductType = getIntent().getIntExtra("key_param2", ProductSquareSelectActivity.TYPE_4);
        xmlInfo = (PrintProductXmlInfo) getIntent().getSerializableExtra("key_param3");
        m_nPaperType = getIntent().getIntExtra("key_param4", 1);
        m_nBrightStatus = getIntent().getIntExtra("key_param5", 1);

        // Without a product description nothing can be downloaded or priced, so the screen closes
        // before any view is set up.
        if (xmlInfo == null) {
            Toast.makeText(PhotoSettingActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }

        initView();

        // Layout data arrives asynchronously, so the setup steps that need photoInfo run from this
        // task's onPostExecute.
        new TaskSetInfoAndDown().execute();
    }

    @Override
    public void onTrimMemory(int level) {
        // When the UI is hidden, the current work is saved to the cart unless the
        // edit_auto_save_check preference is off (it defaults to on). photoInfo is null until the
        // layout has been parsed, and nothing is saved before then.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {

            SharedPreferences mytest = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean isChecked = mytest.getBoolean("edit_auto_save_check", true);
            if (isChecked && photoInfo != null) {
                saveToCart();
            }
        }
    }

    private void initView() {

        // Falls back to the 4x4 title for any type not listed below.
        String strInit = "4x4";
        if (m_nSelProductType == ProductSquareSelectActivity.TYPE_4) {
            strInit = "4x4";
        } else if (m_nSelProductType == ProductSquareSelectActivity.TYPE_5) {
            strInit = "5x5";
        } else if (m_nSelProductType == ProductSquareSelectActivity.TYPE_6) {
            strInit = "6x6";
        } else if (m_nSelProductType == ProductSquareSelectActivity.TYPE_11) {
            strInit = "11x11";
        } else if (m_nSelProductType == ProductSquareSelectActivity.TYPE_12) {
            strInit = "12x12";
        }

        TextView tvTitle = (TextView) findViewById(R.id.txtDetailTitle);
        tvTitle.setText("정사각형사진 " + strInit);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

        // Button
        findViewById(R.id.btnBottomPreview).setOnClickListener(this);
        findViewById(R.id.btnBottomEdit).setOnClickListener(this);
        findViewById(R.id.btnBottomNext).setOnClickListener(this);
        findViewById(R.id.imgChangeSetting).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgChangeSetting)).setVisibility(View.VISIBLE);
    }

    private void setImageList()
    {
        // Opened from the cart: the images come from the stored cart row, and the shared selection
        // is rebuilt from their thumbnail ids as gallery entries.
        if( m_lCartidx > 0 )  //장바구니에서 불렀을경우
        {
            DbAdapter db = new DbAdapter(PhotoSettingActivity.this);
            db.open();
            arrImageFileList.clear();
            arrImageFileList = db.getPrintProductFileList(m_lCartidx);
            db.close();

            PhotoImageContents.selectedThumbIds.clear();
            for (ImageFile imgInfo : arrImageFileList) {
                // A stored image whose file is gone makes the cart entry unusable; the loop stops
                // at the first missing file, and closing the alert sends the user to the cart.
                if (imgInfo.isFileExist() == false) {
                    AlertDlg dlg = new AlertDlg(
                            PhotoSettingActivity.this,
                            "정사각형사진인화에 사용할 이미지가 삭제되었거나 이동되어 정사각형사진을 사용하실수 없습니다.\n장바구니에 있는 정사각형사진인화를 삭제하시고 새롭게 편집해 주십시오.");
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
                } else {
                    PhotoImageContents.SelThumb thumb = new PhotoImageContents.SelThumb();
                    thumb.ThumbIds = imgInfo.m_nThumbId;
                    thumb.Type = 0;
                    PhotoImageContents.selectedThumbIds.add(thumb);
                }
            }
        }
        else {
            //신규생성이라고 판단함
            setRectSelectedImage();
        }
    }

    //선택된 이미지정보를 갖고 이미지파일들을 리스트로 뽑는다
    private void setRectSelectedImage() {
        arrImageFileList.clear();

        // The gallery index is loaded only when it is empty, because getGalleryFileByThumbId looks
        // thumbnails up in it.
        if( GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1  )
        {
            //사용자단말에 있는
            GalleryContents.initGalleryList(PhotoSettingActivity.this);    //모든 갤러리사진들에 대한 목록을 서정해줌.
        }

        // The i-th selected thumbnail fills the i-th frame, so the selection must not have more
        // entries than photoInfo has frames.
        for (int i = 0; i < PhotoImageContents.selectedThumbIds.size(); i++) {
            PhotoImageContents.SelThumb th = PhotoImageContents.selectedThumbIds.get(i);
            ImageFile imgInfo = new ImageFile();

            // Type 0 is a gallery photo found by thumbnail id. Any other Type picks an SNS source:
            // its ThumbIds value is used as a position in that source's file list, and its files
            // live under the matching PHOTO_FROM_SNS_DIR folder.
            if (th.Type == 0) {
                GalleryContents.GalleryFile gf = GalleryContents.getGalleryFileByThumbId(th.ThumbIds);
                imgInfo.setLocalPath(gf.m_strFullPath);
                imgInfo.m_nThumbId = gf.m_lThumbnailId;
            } else {
                SNSContents.SNSImageFile snsf = PhotoImageContents.SNS.elementAt(th.Type).SNSFiles.elementAt(th.ThumbIds.intValue());
                imgInfo.setLocalPath(GlobalConst.PHOTO_FROM_SNS_DIR[th.Type] + snsf.m_strName);
                imgInfo.m_nThumbId = snsf.m_lThumbnailId;
            }

            // Rotation and size are read first so the crop rectangle can be fitted to the frame's
            // width and height.
            imgInfo.setInitRotationAndImageSize();
            imgInfo.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());

            arrImageFileList.add(imgInfo);
        }
    }

    //가격과 소재설정을 갖는다
    private void setProductNameAndPrice() {
        // Builds a label of finish and correction; for example, paper 1 and brightness 0 give "유광
        // / 보정안함".
        String strCartProductInfo = "";
        if (m_nPaperType == 1) //광택
            strCartProductInfo = "유광";
        else
            strCartProductInfo = "무광";

        if (m_nBrightStatus == 1) //보정함
            strCartProductInfo = strCartProductInfo + " / " + "보정";
        else
            strCartProductInfo = strCartProductInfo + " / " + "보정안함";

        TextView tvName = (TextView) findViewById(R.id.tvProductName);
        tvName.setText(strCartProductInfo);

        DecimalFormat df = new DecimalFormat("#,##0");
        // The price depends only on the product's category number, so changing the paper or
        // correction options refreshes the label but not the amount.
        PrintPriceInfo info = PrintSquareServerXML.getPriceInfoBySize(this, xmlInfo.getCategoryNo());
        // If there is no price for this category, the screen closes.
        if( info == null )
        {
            finish();
            return;
        }
        mPrice = (int)info.getDisCountPrice();
        TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
        // "#,##0" groups thousands, so 12500 shows as "12,500원".
        tvPrice.setText(df.format(info.getDisCountPrice()) + "원");
    }

    private void setLayoutSize() {
        // Space left for the preview: the screen width minus 38dp, and the screen height minus the
        // status bar, 175dp and 38dp.
        float nWidth = Utils.getScreenWidth(this) - Utils.convertDipToPixels(PhotoSettingActivity.this, 38);
        float nHeight = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(PhotoSettingActivity.this) - Utils.convertDipToPixels(PhotoSettingActivity.this, 175) - Utils.convertDipToPixels(PhotoSettingActivity.this, 38);

        float nProductRate = photoInfo.getHeight() / photoInfo.getWidth();
        // Fits the product's aspect ratio inside that space. For a 1000x1500 px area and a square
        // product, the ratio 1.5 exceeds 1.0, so the height shrinks to 1000 and the preview is
        // 1000x1000; a product wider than the area keeps the height and narrows the width instead.
        if ((nHeight / nWidth) > nProductRate) {
            nHeight = nWidth * nProductRate;
        } else {
            nWidth = nHeight / nProductRate;
        }

        // With a 1000 px wide preview and a product 2000 units wide, m_nRate is 0.5.
        m_nRate = nWidth / photoInfo.getWidth();

        RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();

        params.width = (int) nWidth;
        params.height = (int) nHeight;

        reFrame.setLayoutParams(params);
    }

    private void setArrangeImageLayout() {
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);
        ImageView imgView;
        RelativeLayout.LayoutParams params;

        // A single-frame product gets no tap targets; change and edit then use frame 0 directly.
        if (photoInfo.getFrameArray().size() == 1) {
            return;
        }

        for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
            PrintProductPhotoInfo.FrameInfo fInfo = photoInfo.getFrameArray().get(i);

            imgView = new ImageView(PhotoSettingActivity.this);
            // The view is added before its params are read because addView without params gives it
            // RelativeLayout's default LayoutParams, which the cast below relies on.
            reImageFrame.addView(imgView);

            params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
            // Frames are scaled by m_nRate: with a rate of 0.5, a frame at (200, 100) sized
            // 800x600 becomes a 400x300 view with margins of 100 and 50.
            params.width = (int) (fInfo.getWidth() * m_nRate);
            params.height = (int) (fInfo.getHeight() * m_nRate);
            params.leftMargin = (int) (fInfo.getX() * m_nRate);
            params.topMargin = (int) (fInfo.getY() * m_nRate);

            imgView.setLayoutParams(params);
            // The frame index is stored as a String tag and parsed back by onImageLisntener.
            imgView.setTag(String.valueOf(i));
            imgView.setOnClickListener(onImageLisntener);
        }
    }

    View.OnClickListener onImageLisntener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.parseInt((String) v.getTag());
            setImageSelectState(position);
        }
    };

    private void gotoProductSelectActivity() {
        Intent intent = new Intent(PhotoSettingActivity.this, ProductSquareSelectActivity.class);
        // key_param1 set to true, with the current type and product, reopens the selection screen
        // on this product; this screen then finishes.
        intent.putExtra("key_param1", true);
        intent.putExtra("key_param2", m_nSelProductType);
        intent.putExtra("key_param3", xmlInfo);
        startActivity(intent);

        goBack();
    }

    private void gotoPhotoChange() {
        if (photoInfo == null) return;

        // The frame index is fixed to 0 when there is one frame; otherwise a frame must have been
        // tapped first.
        if (photoInfo.getFrameArray().size() == 1) {
            m_nSelImgIdx = 0;
        } else {
            if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
                Toast.makeText(PhotoSettingActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The shared selection is cleared so the picker returns one new photo, requested with
        // IMG_COUNT 1, instead of adding to the earlier choice.
        PhotoImageContents.selectedThumbIds.clear();
        Intent intent;
        intent = new Intent(PhotoSettingActivity.this, SelectMainActivity.class);
        intent.putExtra("IMG_COUNT", 1);
        intent.putExtra("CHANGE_PHOTO", true);
        intent.putExtra("TYPE_PRODUCT", 3);
        startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);


    }

    private void saveToCart() {
        // Saving needs exactly one image per frame. Otherwise ChangeImageCountDlg is shown, and if
        // it closes with mIsDirty false, the photo picker opens for the selected frame.
        if (arrImageFileList.size() == photoInfo.getFrameArray().size()) {
            new TaskSaveToCart().execute();
        } else {
            ChangeImageCountDlg dlg = new ChangeImageCountDlg(PhotoSettingActivity.this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (((ChangeImageCountDlg) dialog).mIsDirty == false) {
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
        // Cancelled or failed results leave the images unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQ_CODE_EDIT_IMAGE) {
            ImageFile file = (ImageFile) data.getSerializableExtra("key_param1");
            if (file != null) {
                // The edited file replaces the frame chosen before PhotoEditActivity was started.
                arrImageFileList.set(m_nSelImgIdx, file);
                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
            ImageFile imgFile = (ImageFile) data.getSerializableExtra("SelFile");
            if ( imgFile != null ) {
                // A newly picked photo has its rotation and size read and its crop fitted to the
                // selected frame before it replaces that slot.
                imgFile.setInitRotationAndImageSize();
                imgFile.setCropRect(photoInfo.getFrameArray().get(m_nSelImgIdx).getWidth(),
                        photoInfo.getFrameArray().get(m_nSelImgIdx).getHeight());
                arrImageFileList.set(m_nSelImgIdx, imgFile);

                // Set Image
                new TaskSetBitmap().execute();
            }
        }
        else if( requestCode == REQ_CODE_ADD_SAME_PRODUCT )
        {
            // After adding another print with the same photos, the list is rebuilt only when the
            // picker left at least one thumbnail per frame; otherwise the current images stay.
            if( PhotoImageContents.selectedThumbIds != null && PhotoImageContents.selectedThumbIds.size() >= photoInfo.getFrameArray().size() ) {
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
        // From the cart, Back returns to the cart without animation; for a new product, it goes
        // back to product selection.
        if( m_lCartidx > 0 )
        {
            Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }
        else {
            gotoProductSelectActivity();
        }
    }

    /**
     * 어느 이미지를 선택했는가에 대한 함수
     */
    private void setImageSelectState(int position)
    {
        // Tapping another frame selects it, and tapping the selected frame again clears the
        // selection. Trace: from -1, tapping 2 sets the index to 2 and highlights child 2; tapping
        // 2 again finds m_bImageSelect true, resets its border and sets the index back to -1.
        if( position != m_nSelImgIdx )
        {
            m_bImageSelect = false;
            m_nSelImgIdx = position;
        }

        // The children of reImageFrame are the tap targets in frame order, so child i matches
        // frame i.
        for( int i=0; i<reImageFrame.getChildCount(); i++ )
        {
            if( i == m_nSelImgIdx )
            {
                if( m_bImageSelect == false ) {
                    reImageFrame.getChildAt(i).setBackgroundResource(R.drawable.border_red_select_h);
                    m_bImageSelect = true;
                }else{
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
     * 장바구니에 저장
     */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
        /**
         * Wait dialog shown during the save and dismissed in onPostExecute; it is not cancelable,
         * so Back cannot close it mid-save.
         */
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if( m_dlgWait != null )
                m_dlgWait.dismiss();

            m_dlgWait = new LoadingDialog(PhotoSettingActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DbAdapter db = new DbAdapter(PhotoSettingActivity.this);
            db.open();

            // The row is written first because the returned cart index names the preview file
            // below; product type 3 and an empty PrintProductFrameXmlInfo are passed along with
            // the images and price.
            m_lCartidx = db.addPrintProductToCart(m_lCartidx, 3, m_nSelProductType,
                    m_nPaperType, m_nBrightStatus, xmlInfo, new PrintProductFrameXmlInfo(),
                    arrImageFileList, mPrice);

            db.close();

            try {
                // A failure while rendering or writing the preview is only printed, and the cart
                // row written above stays.
                Bitmap bitmap = GlobalFunction.getPrintProductBitmap(PhotoSettingActivity.this, 3, photoInfo, arrImageFileList);

                // The longest side is capped at 800 px, so a 2400x1600 render is scaled down to
                // fit 800 before being saved as PNG.
                if( Math.max(bitmap.getWidth(), bitmap.getHeight()) > 800)
                    bitmap = Utils.zoomBitmapLimitWH(bitmap, 800);

                File file = new File(GlobalFunction.getPrintProductSkinByCartIdx(m_lCartidx));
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            m_dlgWait.dismiss();
            m_dlgWait = null;

            // The cancelled check comes after the dismiss so the wait dialog never stays open.
            if (isCancelled()) return;

            CartConfirmAdvancedDlg dlg = new  CartConfirmAdvancedDlg(PhotoSettingActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CartConfirmAdvancedDlg c_dlg =  (CartConfirmAdvancedDlg)dialog;
                    // mIsDirty holds the button chosen in the confirm dialog: 0 opens the cart, 1
                    // makes another print with the same photos, and 2 starts over with other
                    // photos.
                    switch (c_dlg.mIsDirty ) {
                        case 0: //장바구니보기
                            Intent intent = new Intent(PhotoSettingActivity.this, CartActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0,0);
                            break;
                        case 1: //동일한사진으로 추가제작
                            // Resetting the cart index makes the next save pass 0 like a new
                            // product instead of the index of the row just saved; the picker is
                            // asked for one photo per frame.
                            m_lCartidx = 0;
                            PhotoImageContents.selectedThumbIds.clear();
                            intent = new Intent(PhotoSettingActivity.this, SelectMainActivity.class);
                            intent.putExtra("IMG_COUNT", photoInfo.getFrameArray().size());
                            intent.putExtra("CHANGE_PHOTO", true);
                            intent.putExtra("TYPE_PRODUCT", 3);
                            startActivityForResult(intent, REQ_CODE_ADD_SAME_PRODUCT);
                            break;
                        case 2: //다른사진으로 추가제작
                            // Starting over clears the shared selection and returns to product
                            // selection.
                            PhotoImageContents.selectedThumbIds.clear();
                            intent = new Intent(PhotoSettingActivity.this, ProductSquareSelectActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }
                }
            });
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
                if (photoInfo == null) return;

                if (photoInfo.getFrameArray().size() == 1) {
                    m_nSelImgIdx = 0;
                } else {
                    if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
                        Toast.makeText(PhotoSettingActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent(PhotoSettingActivity.this, PhotoEditActivity.class);
                intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
                startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
                break;
            case R.id.btnBottomNext:
                saveToCart();
                break;
            case R.id.imgChangeSetting: {
                // The dialog takes booleans, so any positive stored value counts as on. On
                // dismiss, its choices are mapped back to 1 or 0 and the label is redrawn.
                boolean bIsPaperType = (m_nPaperType > 0);
                boolean bIsBrghtStatus = (m_nBrightStatus > 0);

                final PhotoEditPrintOptionDlg dlg = new PhotoEditPrintOptionDlg(PhotoSettingActivity.this, bIsBrghtStatus, bIsPaperType);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgs) {
                        if (dlg.mPaperType) {  //유광
                            m_nPaperType = 1;
                        } else {
                            m_nPaperType = 0;
                        }

                        if (dlg.mBrightStatus) { //보정
                            m_nBrightStatus = 1;
                        } else {
                            m_nBrightStatus = 0;
                        }
                        setProductNameAndPrice();
                    }
                });
                dlg.show();
            }
            break;
        }
    }

    /**
     * Set Bitmap       //미리보기영역의 설정
     */
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // waitDlg is inherited, and it is shown and dismissed only when present.
            if (waitDlg != null) waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The whole product, with every frame's image, is rendered into one bitmap;
                // out-of-memory is caught, so a failed render leaves the previous preview in
                // place.
                bitmap = GlobalFunction.getPrintProductBitmap(PhotoSettingActivity.this, 3, photoInfo, arrImageFileList);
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

            if (waitDlg != null) waitDlg.dismiss();

            // A null or recycled result is not shown.
            if (bitmap != null && !bitmap.isRecycled())
                ivPhoto.setImageBitmap(bitmap);
        }
    }

    // Set xmlInfo
    private class TaskSetInfoAndDown extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null) waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The layout XML is cached locally and downloaded only when the cached file is
                // missing.
                String LocalPath = PrintSquareServerXML.getXmlLocalPath(xmlInfo.getXml());
                if (!new File(LocalPath).exists()) {
                    Utils.downloadFile(xmlInfo.getXml(), LocalPath);
                }

                photoInfo = new PrintProductPhotoInfo(LocalPath);

                // Each background image missing locally is fetched from the server plus
                // /download/square/, the product path, /background/ and its file name.
                for (int i = 0; i < photoInfo.getBgArray().size(); i++) {
                    PrintProductPhotoInfo.BgInfo info = photoInfo.getBgArray().get(i);
                    if (!Utils.isFileExist(info.getBgPath(3))) {
                        String strUrl = String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this) + "/download/square/", xmlInfo.getPath(), "/background/", info.getFileName());
                        Utils.downloadFile(strUrl, info.getBgPath(3));
                    }
                }

                // The shared icon list is also cached and downloaded only when missing.
                LocalPath = PrintSquareServerXML.getXmlLocalPath(Utils.getServer(PhotoSettingActivity.this)+ "/download/square/icon/icon.xml");
                if( !new File(LocalPath).exists() )
                {
                    Utils.downloadFile(Utils.getServer(PhotoSettingActivity.this) + "/download/square/icon/icon.xml", LocalPath);
                }

                ArrayList<IconXmlInfo> nXmlArray = PrintSquareServerXML.getIconList(PhotoSettingActivity.this);

                for( int i=0; i<photoInfo.getIconArray().size(); i++ )
                {
                    PrintProductPhotoInfo.IconInfo info = photoInfo.getIconArray().get(i);
                    IconXmlInfo xInfo = null;
                    for( int j=0; j<nXmlArray.size(); j++ ) {
                        // Each layout icon is matched by file name against the icon list to copy
                        // its update value; an icon not in the list gets an empty update value.
                        if( info.getFileName().equals(nXmlArray.get(j).getFileName())) //파일이름이 동일할 경우
                        {
                            xInfo = nXmlArray.get(j);
                            break;
                        }
                    }

                    if( xInfo == null )
                    {
                        //리스트에 없는 아이콘이 있을 경우에
                        System.out.println("등록되지 않은 아이콘이 있습니다.");
                        info.setUpdate("");
                    }
                    else {
                        info.setUpdate(xInfo.getUpdate());
                    }

                    // Missing icon files are fetched from the same product background folder used
                    // for backgrounds.
                    if( !Utils.isFileExist(info.getIconPath(3)) )
                    {
                        String strUrl = String.format("%s%s%s%s", Utils.getServer(PhotoSettingActivity.this) + "/download/square/", xmlInfo.getPath(), "/background/", info.getFileName());
                        Utils.downloadFile(strUrl, info.getIconPath(3));
                    }
                }
            } catch (Exception e) {
                // Failures are only printed. photoInfo stays null if the failure came before
                // parsing finished, and onPostExecute treats that as an invalid product.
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
                if (waitDlg != null) waitDlg.dismiss();
                Toast.makeText(PhotoSettingActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
                goBack();
                return;
            }

            // Order matters: setLayoutSize sets m_nRate before the tap targets are placed, and the
            // image list needs the frames of photoInfo for its crop rectangles.
            setProductNameAndPrice();
            setLayoutSize();
            setImageList();
            setArrangeImageLayout();


            // Set Image
            new TaskSetBitmap().execute();
        }
    }

}
