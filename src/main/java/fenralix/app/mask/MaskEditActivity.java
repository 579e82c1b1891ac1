/*
 * Runs the mask editor: it takes a MaskInfo from the intent, downloads the background skin and,
 * when reopened from the cart, rebuilds the page template, then lays one tappable ImageView per
 * template frame over a rendered preview. Tapping a frame selects it and, if the frame is empty,
 * opens the photo picker. The bottom menus open the picker, the photo editor or the layout
 * chooser, and their results flow back through onActivityResult or TaskReset into
 * maskInfo.m_vtPhotoFiles. Every change ends with TaskSetBitmap, which renders the preview from
 * the static mPageTemplate, the photo list, positionInfoStr and backFileName. Saving needs one
 * non-null photo per frame, turns crop rectangles into page coordinates, writes the cart row
 * through DbAdapter and stores a PNG thumbnail named by the cart index.
 */
package fenralix.app.mask;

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
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.photoprint.GalleryContents;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.photoprint.id.PhotoEditActivity;
import fenralix.app.photoprint.id.SelectMainActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class MaskEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell a photo-editor result from a photo-picker
     * result.
     */
    private static int REQ_CODE_EDIT_IMAGE = 10, REQ_CODE_CHANGE_IMAGE = 11;
    /**
     * Cart row index: 0 for a new mask, or maskInfo.m_nBookNo when opened from the cart;
     * TaskSaveToCart replaces it with the index DbAdapter returns, so later saves in the same
     * session pass that index back.
     */
    private long m_lCartidx = 0;
    private MaskInfo maskInfo;
    private ImageView ivPhoto;
    private RelativeLayout reImageFrame;
    /**
     * Page template held in a static field; when the editor is not opened from the cart it is used
     * as already assigned, otherwise TaskDownload rebuilds it. The same index i addresses
     * mListImageFrame, maskInfo.m_vtPhotoFiles and the ImageView tags.
     */
    public static MaskPageTemplate mPageTemplate;
    /**
     * positionInfoStr is the caret-separated position string read in reset; backFileName is the
     * background image name found by TaskDownload. Both are passed to getMaskEditBitmap and
     * getMaskBitmap.
     */
    private String positionInfoStr, backFileName;
    private boolean fromCart;
    /**
     * Screen pixels per skin unit horizontally and vertically, computed in reset; after the aspect
     * fit both come out equal.
     */
    private float m_nWRate = 1, m_nHRate = 1;
    /**
     * Index of the selected frame, or -1 when none is selected; m_bImageSelect records whether
     * that frame is currently highlighted.
     */
    private int m_nSelImgIdx = -1;
    private boolean m_bImageSelect = false;
    /**
     * Extra margin in skin units, added on one side of the skin in reset and also passed to
     * getMaskEditBitmap.
     */
    private float offsetValue = 30;

    /**
     * Reads the mask and the cart flag from the intent, shows the guide dialog unless it was
     * turned off, then starts TaskDownload; the views are wired only after that task finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_edit);

        maskInfo = (MaskInfo) getIntent().getSerializableExtra("maskinfo");
        fromCart = getIntent().getBooleanExtra("fromcart", false);
        // From the cart, the mask's m_nBookNo serves as the cart index, so saving passes it to
        // DbAdapter.
        if (fromCart) m_lCartidx = maskInfo.m_nBookNo;

        SharedPreferences pref = getSharedPreferences("fenralix_photo",
                MODE_PRIVATE);
        // The guide flag defaults to true, so the guide shows until a dismissal with mIsDirty set
        // stores false.
        if (pref.getBoolean("HELP_MASK_GUIDE", true)) {
            MaskGuideDlg dlg = new MaskGuideDlg(this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MaskGuideDlg dlg = (MaskGuideDlg) dialog;
                    if (dlg.mIsDirty) {
                        // 다시 보지 않기 저장
                        SharedPreferences pref = getSharedPreferences("fenralix_photo",
                                MODE_PRIVATE);
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putBoolean("HELP_MASK_GUIDE", false);
                        ed.commit();
                    }
                }
            });
            dlg.show();
        }

        new TaskDownload().execute();
    }

    /**
     * When the UI goes to the background, saves to the cart if the auto-save preference is on
     * (default true); while a frame is still empty, saveToCart only shows a toast and saves
     * nothing.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            //백그라운들로 가는 경우

            SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean isAuto = pref.getBoolean("edit_auto_save_check", true);
            if (isAuto) {
                saveToCart();
            }
        }
    }

    /**
     * Makes this activity the click handler for the toolbar and menu views, caches the preview and
     * overlay views, then builds the frame overlay through reset.
     */
    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.imageSave).setOnClickListener(this);
        findViewById(R.id.layoutPhotoChangeMenu).setOnClickListener(this);
        findViewById(R.id.layoutChangeMenu).setOnClickListener(this);
        findViewById(R.id.layoutSaveMenu).setOnClickListener(this);
        findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
        findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);

        reset();
    }
    /**
     * Fits the skin into the free screen area and lays one ImageView per template frame over it,
     * scaled to match. It also clears the selection and refreshes positionInfoStr, so it must run
     * again whenever the layout or template changes.
     */
    private void reset() {
        m_nSelImgIdx = -1; // 선택된 이미지 초기화
        setOption();
        RelativeLayout.LayoutParams params;
        float fMaxWidth = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 48);
        float fMaxHeight = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 180) - Utils.convertDipToPixels(this, 48);

        positionInfoStr = MaskServerXML.getmMaskPositionStr(this, maskInfo.book_size, maskInfo.direction);
        // Field 4 is used as the skin width and field 1 as its height for the fit; fields 0, 2 and
        // 3 set the margins, and field 5 gives the height of the frame area.
        String posInfos[] = positionInfoStr.split("\\^");
        float skinWidth = Float.parseFloat(posInfos[4]);
        float skinHeight = Float.parseFloat(posInfos[1]);
        float leftMargin = 0, rightMargin = 0, topMargin = 0;
        float w, h, skinToParentR = 0, skinToParentT = 0;

        // 좌우면지 여유공간
        if (maskInfo.direction.equals("L")) {
            // For direction L the fixed offset goes on the left and field 2 on the right;
            // otherwise the left margin is field 0 less fields 2 and 4, and the offset goes on the
            // right.
            leftMargin = offsetValue;
            rightMargin = Float.parseFloat(posInfos[2]);
        } else {
            leftMargin = Float.parseFloat(posInfos[0]) - Float.parseFloat(posInfos[2]) - Float.parseFloat(posInfos[4]);
            rightMargin = offsetValue;
        }

        w = skinWidth + leftMargin + rightMargin;
        h = skinHeight;

        // Whichever ratio is larger limits the fit. Example: a 1000x1500 area and a 500x1000 skin
        // give rx 0.5 and ry about 0.67, so the height is kept, the width becomes 1500*0.5 = 750,
        // and both rates are 1.5.
        float rx = w / fMaxWidth;
        float ry = h / fMaxHeight;

        if (ry > rx) {// 높이에 맞추어야 함.
            fMaxWidth = fMaxHeight * (w / h);
        } else { // 너비에 맞추어야 함.
            fMaxHeight = fMaxWidth * (h / w);
        }
        m_nWRate = fMaxWidth / w;
        m_nHRate = fMaxHeight / h;

        topMargin = Float.parseFloat(posInfos[3]);
        h = skinHeight;

        // The frame area starts at the scaled right margin horizontally and the scaled top margin
        // vertically; its size is fields 4 and 5 scaled by the rates.
        float x = skinToParentR + (rightMargin * m_nWRate);
        float y = skinToParentT + (topMargin * m_nHRate);
        float width = Float.parseFloat(posInfos[4]) * m_nWRate;
        float height = Float.parseFloat(posInfos[5]) * m_nHRate;


        RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
        params = (RelativeLayout.LayoutParams) reFrame.getLayoutParams();
        params.width = (int) fMaxWidth;
        params.height = (int) fMaxHeight;
        reFrame.setLayoutParams(params);

        // Old frame views are removed so that a layout change leaves no stale tap targets.
        reImageFrame.removeAllViews();

        for (int i = 0; i < mPageTemplate.mListImageFrame.size(); i++) {
            MaskPageTemplate.ImageFrame frame = mPageTemplate.mListImageFrame.get(i);
            // Each template frame is mapped from page units into the frame area in proportion.
            // Example: page width 200, frame x 100 and width 50, area width 300 give a view 75
            // wide at x plus 150.
            float targetWidth = (frame.width / mPageTemplate.getPageWidth()) * width;
            float targetHeight = (frame.height / mPageTemplate.getPageHeight()) * height;
            float targetX = x + ((frame.x / mPageTemplate.getPageWidth()) * width);
            float targetY = y + ((frame.y / mPageTemplate.getPageHeight()) * height);

            ImageView iv = new ImageView(this);

            // The view is added before its layout params are read, because a new ImageView has
            // none until a parent RelativeLayout supplies them.
            reImageFrame.addView(iv);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            lp.width = (int) targetWidth;
            lp.height = (int) targetHeight;
            lp.leftMargin = (int) targetX;
            lp.topMargin = (int) targetY;
            iv.setLayoutParams(lp);

            // The tag carries the frame index that onImageLisntener and setImageSelectState use.
            iv.setTag(i);
            iv.setOnClickListener(onImageLisntener);
        }
    }

    /**
     * Shows the option summary and the price with digit grouping, for example 12500 as 12,500원.
     */
    private void setOption() {
        String option = maskInfo.display_info + " / " + maskInfo.color_name + " " + maskInfo.direction_name + " "
                + maskInfo.book_size_name;
        ((TextView) findViewById(R.id.txtOption)).setText(option);
        String price = String.format("%,d", maskInfo.price) + "원";
        ((TextView) findViewById(R.id.txtPrice)).setText(price);
    }

    /**
     * Dispatches the toolbar and menu buttons; both save buttons go through the completeness check
     * in saveToCart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnNext:
            case R.id.imageSave:
                saveToCart();
                break;
            // Toggles the photo popup and swaps its icon between the open and close images.
            case R.id.layoutPhotoChangeMenu:{
                View menu = findViewById(R.id.layoutPhotoPopup);
                if (menu.getVisibility() == View.VISIBLE) {
                    menu.setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
                } else {
                    menu.setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_close2);
                }
                break;
            }
            case R.id.layoutPhotoChange:{
                // With a single frame, that frame is chosen automatically; otherwise a frame must
                // be selected first.
                if(mPageTemplate.mListImageFrame == null)
                    return;

                int ListSize = mPageTemplate.mListImageFrame.size();
                if(mPageTemplate.mListImageFrame.size() !=1) {
                    if(m_nSelImgIdx < 0 || m_nSelImgIdx > ListSize) {
                        Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else
                    m_nSelImgIdx = 0;

                // The minimum pixel size for the new photo comes from the skin size divided by
                // 25.4, the millimetres in an inch, and from the selected frame's size relative to
                // the page.
                String op[] = MaskServerXML.getmMaskPositionStr(this, maskInfo.book_size, maskInfo.direction).split("\\^");
                float skinWidth = Float.parseFloat(op[4]);
                float skinHeight = Float.parseFloat(op[5]);
                // 위치 정보 형식 확인
                Float.parseFloat(op[2]);
                Float.parseFloat(op[3]);

                String sizeStr = skinWidth / 25.4 + "x" + skinHeight / 25.4;
                int reqW, reqH;
                reqW = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(),
                        sizeStr, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);
                reqH = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(),
                        sizeStr, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);
                // Clears earlier thumbnail selections so the picker starts empty; it asks for one
                // photo and passes the minimum size with ALLOW_LOW false.
                PhotoImageContents.selectedThumbIds.clear();
                Intent it = new Intent(this, SelectMainActivity.class);
                it.putExtra("IMG_COUNT", 1);
                it.putExtra("CHANGE_PHOTO", true);
                it.putExtra("MIN_WIDTH", reqW);
                it.putExtra("MIN_HEIGHT", reqH);
                it.putExtra("ALLOW_LOW", false);
                // The picked file returns to onActivityResult under REQ_CODE_CHANGE_IMAGE.
                startActivityForResult(it, REQ_CODE_CHANGE_IMAGE);

                closeMenu();
                break;
            }
            // Opens the photo editor on the selected frame's current photo; a frame with no photo
            // yet, or a slot past the end of the list, shows a toast instead.
            case R.id.layoutPhotoEdit:
                // 사진편집
                if(mPageTemplate.mListImageFrame == null)
                    return;
                if(mPageTemplate.mListImageFrame.size() !=1) {
                    if(m_nSelImgIdx < 0 || m_nSelImgIdx > mPageTemplate.mListImageFrame.size()) {
                        Toast.makeText(this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else
                    m_nSelImgIdx = 0;
                if(maskInfo.m_vtPhotoFiles.size() > m_nSelImgIdx) {
                    if (maskInfo.m_vtPhotoFiles.get(m_nSelImgIdx) != null) {
                        String op[] = MaskServerXML.getmMaskPositionStr(this, maskInfo.book_size, maskInfo.direction).split("\\^");
                        float skinWidth = Float.parseFloat(op[4]);
                        float skinHeight = Float.parseFloat(op[5]);
                        // 위치 정보 형식 확인
                        Float.parseFloat(op[2]);
                        Float.parseFloat(op[3]);

                        String sizeStr = skinWidth / 25.4 + "x" + skinHeight / 25.4;
                        int reqW, reqH;
                        reqW = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(),
                                sizeStr, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);
                        reqH = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(),
                                sizeStr, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

                        // The editor gets the ImageFile itself, and onActivityResult reads the
                        // edited file back under the same key.
                        Intent it = new Intent(this, PhotoEditActivity.class);
                        it.putExtra("key_param1", maskInfo.m_vtPhotoFiles.get(m_nSelImgIdx));
                        it.putExtra("MIN_WIDTH", reqW);
                        it.putExtra("MIN_HEIGHT", reqH);
                        startActivityForResult(it, REQ_CODE_EDIT_IMAGE);

                    } else {
                        Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else{
                    Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
                    return;
                }
                closeMenu();
                break;
            // Opens the layout chooser; a confirmed choice continues in TaskReset.
            case R.id.layoutChangeMenu: {
                new TaskChange("layout").execute();
                closeMenu();
                break;
            }
        }
    }

    /**
     * Selection runs first, so tapping a highlighted frame deselects it and leaves m_nSelImgIdx at
     * -1, which stops the picker below. Only an empty frame that ends up selected opens the
     * picker; a frame that already has a photo just toggles its highlight.
     */
    View.OnClickListener onImageLisntener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int nIndex = (int) view.getTag();
            setImageSelectState(nIndex);

            if (maskInfo.m_vtPhotoFiles.size() <= nIndex || maskInfo.m_vtPhotoFiles.get(nIndex) == null) {
                if (mPageTemplate.mListImageFrame == null)
                    return;
                if (m_nSelImgIdx == -1)
                    return;
                String op[] = MaskServerXML.getmMaskPositionStr(MaskEditActivity.this, maskInfo.book_size,
                        maskInfo.direction).split("\\^");
                float skinWidth = Float.parseFloat(op[4]);
                float skinHeight = Float.parseFloat(op[5]);
                // 위치 정보 형식 확인
                Float.parseFloat(op[2]);
                Float.parseFloat(op[3]);

                String sizeStr = skinWidth / 25.4 + "x" + skinHeight / 25.4;
                int reqW, reqH;
                reqW = GlobalFunction.getLimitWidthPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(),
                        sizeStr, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);
                reqH = GlobalFunction.getLimitHeightPX(150, mPageTemplate.getPageWidth(), mPageTemplate.getPageHeight(),
                        sizeStr, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height, sizeStr);

                PhotoImageContents.selectedThumbIds.clear();

                Intent it = new Intent(MaskEditActivity.this, SelectMainActivity.class);
                it.putExtra("IMG_COUNT", 1);
                it.putExtra("CHANGE_PHOTO", true);
                it.putExtra("MIN_WIDTH", reqW);
                it.putExtra("MIN_HEIGHT", reqH);
                it.putExtra("ALLOW_LOW", false);

                startActivityForResult(it, REQ_CODE_CHANGE_IMAGE);
                closeMenu();
            }
        }
    };

    /**
     * Updates highlights for a tap on frame nIndex. A new frame gets highlighted, and tapping the
     * highlighted one again clears it and resets m_nSelImgIdx to -1. Example: with nothing
     * selected, tapping 2 highlights child 2, and tapping 2 again unhighlights it. Passing -1
     * clears every highlight, since no child index matches.
     */
    private void setImageSelectState(int nIndex) {
        if (nIndex != m_nSelImgIdx || m_nSelImgIdx == -1) { // 다른 이미지 선택상태 만들기
            m_bImageSelect = false;
            m_nSelImgIdx = nIndex;
        }
        for (int i = 0; i < reImageFrame.getChildCount(); i++) {
            if (i == m_nSelImgIdx) {

                if (m_bImageSelect == false) {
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

    /**
     * Hides the photo popup and resets both menu icons to their closed images.
     */
    private void closeMenu() {
        View menu = findViewById(R.id.layoutPhotoPopup);
        menu.setVisibility(View.INVISIBLE);
        ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
        ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.btn_layout_change);
    }

    /**
     * Prepares what the views need before they are built: the template when coming from the cart,
     * and the background skin file.
     */
    private class TaskDownload extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For a cart item, the design and product data are reloaded from its size, direction
            // and colour; the saved layout xml is put back after getData, so initFrame rebuilds
            // the cart's layout.
            if (fromCart) {
                ArrayList<MaskDesignInfo> designList = MaskServerXML.getProductList(MaskEditActivity.this, true);
                maskInfo.m_Design = designList.get(0);
                String xmlUrl = maskInfo.xml;
                String productCode = String.format("makemask_%s^%s^%s", maskInfo.book_size,
                        maskInfo.direction, maskInfo.color);
                maskInfo.getData(productCode);
                maskInfo.xml = xmlUrl;
                mPageTemplate = maskInfo.initFrame(MaskEditActivity.this);
            }
            // Looks up the background image for this size, direction and colour; its name and path
            // are read from static fields of MaskServerXML right after the call.
            MaskServerXML.getMaskImageInfo(MaskEditActivity.this, maskInfo.book_size, maskInfo.direction, maskInfo.color);
            backFileName = MaskServerXML.mBackImageName;
            String backPath = MaskServerXML.mBackImagePath;

            String path = GlobalConst.MASK_DOWNLOAD_DIR + backFileName;
            File backFile = new File(path);
            // Downloads the background only when it is not already in the mask download directory.
            if (!backFile.exists()) {
                String remotePath = Utils.getServer(MaskEditActivity.this) + backPath + backFileName;
                String targetFile = GlobalConst.MASK_DOWNLOAD_DIR + backFileName;

                Utils.downloadFile(remotePath, targetFile);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null)
                waitDlg.dismiss();

            if (isCancelled())
                return;
            // Order matters: initView builds the frame views and positionInfoStr, which
            // setImageList and TaskSetBitmap rely on.
            initView();
            setImageList();
            new TaskSetBitmap().execute();
        }
    }

    /**
     * For a cart item, checks that every saved photo still exists; at the first missing one it
     * shows an alert whose dismissal returns to the cart, and it stops there. For a new mask it
     * prepares crop rectangles instead.
     */
    private void setImageList() {
        if (m_lCartidx > 0) {
            // 장바구니 편집: 사진 파일이 남아 있는지 확인
            for (ImageFile imgFile : maskInfo.m_vtPhotoFiles) {
                if (!imgFile.isFileExist()) {
                    AlertDlg dlg = new AlertDlg(MaskEditActivity.this,
                            "사용할 이미지가 삭제되었거나 이동되어 사용하실수 없습니다.\n장바구니에 있는 마스크를 삭제하시고 새롭게 편집해 주십시오.");
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent it = new Intent(MaskEditActivity.this, CartActivity.class);
                            startActivity(it);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    dlg.show();
                    return;
                }
            }
        } else {
            setRectSelectedImage();
        }
    }
    /**
     * Loads the gallery list if it is empty, then resets rotation and size for each photo and sets
     * its crop rectangle to the matching frame's width and height. Null slots are skipped, and the
     * photo list must not be longer than the frame list.
     */
    private void setRectSelectedImage() {
        if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1) {                    // 갤러리 이미지 없으면 이미지 불러오기
            GalleryContents.initGalleryList(this);
        }

        for (int i = 0; i < maskInfo.m_vtPhotoFiles.size(); i++) {
            ImageFile imagefile = maskInfo.m_vtPhotoFiles.get(i);
            if( imagefile != null) {
                imagefile.setInitRotationAndImageSize();
                imagefile.setCropRect(mPageTemplate.mListImageFrame.get(i).width, mPageTemplate.mListImageFrame.get(i).height);
            }
        }
    }
    /**
     * Results other than RESULT_OK, including a cancelled picker, change nothing. Both branches
     * write to slot m_nSelImgIdx, so the selection made before launching must still be set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQ_CODE_EDIT_IMAGE) {    // 사진 편집에서 온 callback
            ImageFile imageFile = (ImageFile) data.getSerializableExtra("key_param1");
            if(imageFile != null) {        // 확인 버튼 눌러서 넘어옴.
                maskInfo.m_vtPhotoFiles.set(m_nSelImgIdx, imageFile);
                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) { // 사진   변경에서 온callBack
            ImageFile imageFile = (ImageFile) data.getSerializableExtra("SelFile");
            if(imageFile != null) {        // 선택한 사진이 넘어옴.
                imageFile.setInitRotationAndImageSize();
                imageFile.setCropRect(mPageTemplate.mListImageFrame.get(m_nSelImgIdx).width, mPageTemplate.mListImageFrame.get(m_nSelImgIdx).height);
                // Pads the list with nulls so that set can place the photo beyond the current end;
                // for example, size 1 and index 2 add two nulls.
                while (maskInfo.m_vtPhotoFiles.size() <= m_nSelImgIdx)
                    maskInfo.m_vtPhotoFiles.add(null);
                maskInfo.m_vtPhotoFiles.set(m_nSelImgIdx,imageFile);
                new TaskSetBitmap().execute();
            }
        }
    }
    /**
     * Asks for confirmation; on yes it returns to the cart, or to MaskSelectImageActivity with the
     * product code rebuilt as makemask_size^direction^color and the selected thumbnails cleared.
     */
    @Override
    public void onBackPressed() {
        String msg;
        if (fromCart)
            msg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        else
            msg = "편집을 취소하시겠습니까?";
        Confirm2Dlg dlg = new Confirm2Dlg(this, msg, "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg dlg = (Confirm2Dlg) dialog;
                if (dlg.mIsDirty) {
                    if (fromCart) {
                        Intent it = new Intent(MaskEditActivity.this, CartActivity.class);
                        startActivity(it);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent(MaskEditActivity.this, MaskSelectImageActivity.class);
                        intent.putExtra("ProductCode", // size^direction^color
                                String.format("makemask_%s^%s^%s", maskInfo.book_size,
                                        maskInfo.direction, maskInfo.color));
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }

    /**
     * Saves only when there is one photo per frame and none is null; otherwise it shows a toast
     * and does nothing.
     */
    private void saveToCart() {
        if (maskInfo.m_vtPhotoFiles.size() == mPageTemplate.mListImageFrame.size()) {
            for (int i = 0; i < maskInfo.m_vtPhotoFiles.size(); i++) {
                if (maskInfo.m_vtPhotoFiles.get(i) == null) {
                    Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            new TaskSaveToCart().execute();
        } else {
            Toast.makeText(this, "빈 사진틀이  있습니다.\n사진을 모두 채워주세요.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Writes the mask to the cart database, then renders and stores a PNG thumbnail; the
     * confirmation dialog leads to the cart.
     */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            DbAdapter mDbAdapter = new DbAdapter(MaskEditActivity.this);
            mDbAdapter.open();
            // 장바구니 담기 전에 scale 조절
            for (int i = 0; i < maskInfo.m_vtPhotoFiles.size(); i++) {
                ImageFile pf = maskInfo.m_vtPhotoFiles.get(i);
                float rw = mPageTemplate.mListImageFrame.get(i).width / (pf.mCropRight - pf.mCropLeft);
                float rh = mPageTemplate.mListImageFrame.get(i).height / (pf.mCropBottom - pf.mCropTop);
                pf.mImageLeft = mPageTemplate.mListImageFrame.get(i).x - pf.mCropLeft * rw;
                pf.mImageRight = pf.mImageLeft + pf.mWidth * rw;
                pf.mImageTop = mPageTemplate.mListImageFrame.get(i).y - pf.mCropTop * rh;
                pf.mImageBottom = pf.mImageTop + pf.mHeight * rh;
            }
            // The current index is passed in and the returned one kept; it also names the skin
            // file written below, so the database write must come first.
            m_lCartidx = mDbAdapter.addMaskToCart(m_lCartidx, maskInfo, maskInfo.m_vtPhotoFiles);        // 장바구니에 담기

            mDbAdapter.close();
            Bitmap mskImg;
            try {
                mskImg = GlobalFunction.getMaskBitmap(1, MaskEditActivity.this, mPageTemplate, maskInfo.m_vtPhotoFiles,
                        positionInfoStr, backFileName);
                // Thumbnails longer than 800 pixels on their longest side are scaled down to that
                // limit.
                if (Math.max(mskImg.getWidth(), mskImg.getHeight()) > 800)
                    mskImg = Utils.zoomBitmapLimitWH(mskImg, 800);
                File sf = new File(GlobalFunction.getMaskSkinByCartIdx(m_lCartidx));
                FileOutputStream os = new FileOutputStream(sf);
                try {
                    mskImg.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                } finally {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null)
                waitDlg.dismiss();

            if (isCancelled())
                return;

            CartConfirmDlg dlg = new CartConfirmDlg(MaskEditActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CartConfirmDlg dlg = (CartConfirmDlg) dialog;
                    if (dlg.mIsDirty) {
                        Intent it = new Intent(MaskEditActivity.this, CartActivity.class);
                        startActivity(it);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    /**
     * Renders the edit preview in the background. On out-of-memory or any other error the bitmap
     * stays null and the previous image stays on screen. Afterwards every frame highlight and the
     * selection are cleared.
     */
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
        Bitmap figppochiImg = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                figppochiImg = GlobalFunction.getMaskEditBitmap(1, MaskEditActivity.this, mPageTemplate, maskInfo.m_vtPhotoFiles,
                        positionInfoStr, backFileName, maskInfo.direction, offsetValue);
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

            // The image is replaced only when rendering produced a bitmap that has not been
            // recycled.
            if (figppochiImg != null && !figppochiImg.isRecycled()) {
                ivPhoto.setImageBitmap(figppochiImg);
            }

            setImageSelectState(-1);
        }
    }

    /**
     * Fetches the layout list in the background, then shows MaskDesignDlg with the page's
     * height-to-width ratio; a confirmed choice sets maskInfo.xml and starts TaskReset.
     */
    private class TaskChange extends AsyncTask<Void, Void, Void> {
        String type = "";
        ArrayList<DesignInfo> designList;
        ArrayList<MaskDesignInfo.MaskItemInfo> layoutMap;

        public TaskChange(String type) {
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            layoutMap = MaskServerXML.getLayoutList(MaskEditActivity.this, false);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (isCancelled())
                return;

            if (waitDlg != null)
                waitDlg.dismiss();

            float ratio = mPageTemplate.getPageHeight() / mPageTemplate.getPageWidth();
            MaskDesignDlg dlg = new MaskDesignDlg(MaskEditActivity.this, ratio);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MaskDesignDlg dlg = (MaskDesignDlg) dialog;
                    if (dlg.mIsDirty) {
                        type = "layout";
                        maskInfo.xml = dlg.layoutXml;
                        new TaskReset(type).execute();
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Swaps in a new layout: downloads its xml and icon files if missing, rebuilds the template,
     * resizes the photo list to the new frame count, and then rebuilds the overlay and the
     * preview.
     */
    private class TaskReset extends AsyncTask<Void, Void, Void> {
        String type = "";

        public TaskReset(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if (type.equals("layout")) {
                String aXmlPath = GlobalConst.MASK_XML_DIR;
                GlobalFunction.MakeDirectory(aXmlPath);

                String filename = maskInfo.xml;
                String path = aXmlPath + filename;

                File dirFile = new File(path);
                // The layout xml is kept by file name in the xml directory and fetched only when
                // absent.
                if (!dirFile.exists()) {
                    String url = Utils.getServer(MaskEditActivity.this) + "download/mask_s1/layout/";
                    Utils.downloadFile(url + filename, path);
                }

                mPageTemplate.resetLayout(MaskEditActivity.this, maskInfo.xml);
                maskInfo.photoCount = mPageTemplate.mListImageFrame.size();
                // Resizing happens only when photos exist: missing slots are filled with null, and
                // surplus photos are dropped from the end. Example: 3 photos and a 2-frame layout
                // drop index 2, while 1 photo and 3 frames add two nulls.
                if (maskInfo.m_vtPhotoFiles .isEmpty() == false) { // 편집한후 작업한 사진리스트가 따로 존재 할수 있어서 추가.
                    if (maskInfo.photoCount > maskInfo.m_vtPhotoFiles .size()) {
                        for (int i = maskInfo.m_vtPhotoFiles.size(); i < maskInfo.photoCount; i++) {
                            maskInfo.m_vtPhotoFiles.add(null);
                        }
                    } else if (maskInfo.photoCount < maskInfo.m_vtPhotoFiles.size()) {
                        for (int i = maskInfo.m_vtPhotoFiles.size() - 1; i >= maskInfo.photoCount; i--) {
                            maskInfo.m_vtPhotoFiles.remove(i);
                        }
                    }
                }
                // Copies of the remaining non-null photos are added to the template's photo list.
                for (ImageFile pf : maskInfo.m_vtPhotoFiles) {
                    if (pf != null) {
                        mPageTemplate.mPhotoList.add(pf.clonePhotoframe());
                    }
                }

                // Each icon frame's image is downloaded into the mask download directory unless it
                // is already there.
                for (int i = 0; i < mPageTemplate.mListIconFrame.size(); i++) {
                    MaskPageTemplate.IconFrame item = mPageTemplate.mListIconFrame.get(i);
                    String fileName = item.filename;

                    String localPath = GlobalConst.MASK_DOWNLOAD_DIR + fileName;
                    String downloadPath = Utils.getServer(MaskEditActivity.this) + "download/mask_s1/download/" + fileName;

                    File file = new File(localPath);
                    if (!file.exists()) {
                        Utils.downloadFile(downloadPath, localPath);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (waitDlg != null)
                waitDlg.dismiss();

            // reset rebuilds the frame views for the new template, setRectSelectedImage refits the
            // crops to the new frame sizes, and then the preview is rendered again.
            reset();
            setRectSelectedImage();
            new TaskSetBitmap().execute();
        }
    }
}
