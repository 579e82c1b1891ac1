/*
 * Lets the user fill and edit a photo button product. The product description arrives as a
 * PhotoBtnPhotoInfo intent extra, and the preview frame is sized from it to fit the screen. When
 * the product has several frames, a tappable ImageView is placed over each one to select it.
 * arrImageFileList holds one photo per frame in frame order; every change to it starts
 * TaskSetBitmap, which renders the composite preview off the main thread. Picking or editing a
 * photo goes through child activities whose results come back in onActivityResult. Saving runs
 * TaskSaveToCart, which writes the cart row and a PNG skin image, and the option dialog changes
 * the option and price shown in the header.
 */
package fenralix.app.photobtn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoImageContents;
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

public class PhotoBtnEditActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Request codes that onActivityResult compares against to tell which child activity returned.
     */
    public static int REQ_CODE_EDIT_IMAGE = 10;
    public static int REQ_CODE_CHANGE_IMAGE = 11;
    public static int REQ_CODE_ADD_SAME_PRODUCT = 12;

    /**
     * Busy dialog that TaskSetBitmap shows while the preview renders; onCreate creates it once.
     */
    protected WaitingDlg waitDlg;
    /**
     * Product being edited. Its frame array sets how many photos are needed and where they go, and
     * the option dialog rewrites its m_nOption and m_Design.sale_price.
     */
    private PhotoBtnPhotoInfo photoInfo;
    private ViewPager mViewPager;
    /**
     * One photo per frame, kept in frame order, so entry i belongs to frame i. It can be shorter
     * than the frame array until every frame has a photo, and saveToCart only saves when the two
     * sizes match.
     */
    private ArrayList<ImageFile> arrImageFileList = new ArrayList<>();

    /**
     * Cart row id. 0 means a new item, and a value above 0 makes setImageList load the saved
     * photos. TaskSaveToCart overwrites it with the id the database returns, so a later save
     * passes the same row back.
     */
    private long m_lCartidx = 0;
    /**
     * Pixels of reImageFrame per unit of photoInfo width and height. setLayoutSize sets them, and
     * setArrangeImageLayout reads them, so it must run after setLayoutSize.
     */
    private float m_nWRate = 1, m_nHRate = 1;
    private ImageView ivPhoto;
    private RelativeLayout reImageFrame;
    /**
     * Index of the selected frame, or -1 for none. m_bImageSelect records whether that frame is
     * currently drawn highlighted.
     */
    private int m_nSelImgIdx = -1;
    private boolean m_bImageSelect = false;

    /**
     * Chooses where onBackPressed returns: the cart when true, the design list otherwise.
     */
    private boolean m_FromCart = false;
    /**
     * Option names offered in the dialog (two or three), and the index the user confirmed, which
     * is copied into photoInfo when the dialog closes.
     */
    private String[] m_lstOption;
    private int m_nSelOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because it and every later step look views up by
        // id.
        setContentView(R.layout.activity_photo_btn_edit);

        m_FromCart = getIntent().getBooleanExtra("From_Cart", false);
        m_lCartidx = getIntent().getLongExtra("key_param1", 0);
        photoInfo = (PhotoBtnPhotoInfo) getIntent().getSerializableExtra("photoBtn");
        // Without a product there is nothing to edit, so the activity leaves and returns before
        // any step below reads photoInfo.
        if (photoInfo == null) {
            Toast.makeText(PhotoBtnEditActivity.this, "잘못된 사진입니다.", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        if (waitDlg == null)
            waitDlg = new WaitingDlg(PhotoBtnEditActivity.this);

        initView();

        // Order matters here: setLayoutSize computes the rates that setArrangeImageLayout uses,
        // and setImageList fills the list that TaskSetBitmap renders.
        setProductNameAndPrice();

        setLayoutSize();

        setArrangeImageLayout();

        setImageList();

        new TaskSetBitmap().execute();

        // Category codes whose first two characters equal this prefix get a third option; all
        // others get two. substring(0, 2) needs a code at least two characters long.
        if (photoInfo.m_Design.category_code.substring(0, 2).equals("대형"))     m_lstOption = new String[3];
        else m_lstOption = new String[2];

        m_lstOption[0] = GlobalConst.PHOTOBTN_OPTION_NAMES[0];
        m_lstOption[1] = GlobalConst.PHOTOBTN_OPTION_NAMES[1];
        if (photoInfo.m_Design.category_code.substring(0, 2).equals("대형"))  m_lstOption[2] = GlobalConst.PHOTOBTN_OPTION_NAMES[2];

        // The dialog starts from the option already stored on the product.
        m_nSelOption = photoInfo.m_nOption;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guide pager shows on every resume until "PhotoBtnGuide" holds a non-empty value.
        // Only the permanent-close link in initView writes one.
        SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
        String strGuide = pref.getString("PhotoBtnGuide", "");
        if (strGuide.isEmpty())
            findViewById(R.id.layoutGuide).setVisibility(View.VISIBLE);
        else findViewById(R.id.layoutGuide).setVisibility(View.GONE);
    }

    @Override
    public void onTrimMemory(int level){
        // Level 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, sent once the UI is no longer
        // visible. The work is then auto-saved unless the "edit_auto_save_check" preference
        // (default true) is off.
        if( level == 20){
            SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
            Boolean bAuto = pref.getBoolean("edit_auto_save_check", true);
            if(bAuto)
                saveToCart();
        }
    }

    /**
     * Pager adapter backed by a list of fragments. titleList stays in step with fragmentList only
     * for fragments added through the two-argument addFragment.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Fragment> fragmentList = new ArrayList<>();
        private final ArrayList<String> titleList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int index) {
            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Permanent close stores "closed" with a synchronous commit, so onResume keeps the guide
        // hidden from then on.
        findViewById(R.id.txtPermantlyClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = getSharedPreferences("fenralix_photo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("PhotoBtnGuide", "closed");
                edit.commit();

                findViewById(R.id.layoutGuide).setVisibility(View.GONE);
            }
        });

        // Plain close only hides the guide for now. The preference is unchanged, so the next
        // onResume shows it again.
        findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layoutGuide).setVisibility(View.GONE);
            }
        });

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        PhotoBtnGuideFragment fragment1 = new PhotoBtnGuideFragment();
        PhotoBtnGuideFragment fragment2 = new PhotoBtnGuideFragment();

        // Each guide fragment gets its own Bundle carrying its page number, 1 or 2, which tells
        // the two PhotoBtnGuideFragment instances apart.
        Bundle bundle = new Bundle();
        bundle.putInt("page", 1);
        fragment1.setArguments(bundle);
        bundle = new Bundle();
        bundle.putInt("page", 2);
        fragment2.setArguments(bundle);

        adapter.addFragment(fragment1);
        adapter.addFragment(fragment2);

        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps both guide pages alive while the user swipes between them.
        mViewPager.setOffscreenPageLimit(2);

        ViewPager viewPager = mViewPager;
        // Indicator dot i stands for page i. On each page change the matching dot gets the
        // selected icon and the other gets the unselected one.
        final int[] ivList = {R.id.ivPage1, R.id.ivPage2};
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            public void onPageSelected(int position) {
                for (int i = 0; i < ivList.length; i++) {
                    ImageView iv = PhotoBtnEditActivity.this.findViewById(ivList[i]);
                    if (i == position) iv.setImageResource(R.drawable.icon_page_selected);
                    else iv.setImageResource(R.drawable.icon_page_unselected);
                }
            }
        });

        ((TextView) findViewById(R.id.txtDetailTitle)).setText("포토버튼");

        // These views share onClick below, which dispatches on the view id.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.ivSetting).setOnClickListener(this);

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        reImageFrame = (RelativeLayout) findViewById(R.id.reImageFrame);

        findViewById(R.id.btnBottomPreview).setOnClickListener(this);
        findViewById(R.id.btnBottomEdit).setOnClickListener(this);
        findViewById(R.id.btnBottomNext).setOnClickListener(this);
    }

    /**
     * The header shows the category code and the option name indexed by m_nOption, and the price
     * with digit grouping plus the currency suffix; for example, 12000 becomes "12,000". The
     * option dialog's dismiss handler calls this again.
     */
    private void setProductNameAndPrice() {
        ((TextView) findViewById(R.id.tvProductName)).setText(
                photoInfo.m_Design.category_code + " / " + GlobalConst.PHOTOBTN_OPTION_NAMES[photoInfo.m_nOption]);
        ((TextView) findViewById(R.id.tvProductName)).setTextColor(getResources().getColor(R.color.black));
        DecimalFormat df = new DecimalFormat("#,##0");
        ((TextView) findViewById(R.id.tvPrice)).setText(df.format(photoInfo.m_Design.sale_price) + "원");
    }

    private void setLayoutSize() {
        // Available preview area: the screen minus 38dp of width, and minus the status bar, 175dp
        // and 38dp of height.
        float nViewW = (float)Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 38);
        float nViewH = (float)(Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this) - Utils.convertDipToPixels(this, 175)) - Utils.convertDipToPixels(this, 38);

        float fW = photoInfo.getWidth();
        float fH = photoInfo.getHeight();

        // 이미지프레임 원래크기계산
        float fL = 10, fT = 10, fR = fW - 10, fB = fH - 10;
        // book_size must read "WxH" with two numbers, or the parse throws.
        String[] szSize = photoInfo.m_Design.book_size.split("x");
        float sfW = Float.parseFloat(szSize[0]);
        float sfH = Float.parseFloat(szSize[1]);
        // The inner rectangle, inset 10 units on each side, is narrowed to the book_size aspect
        // along one axis and centred. For example, with fW = fH = 200 and book size 4x3 (wider
        // than tall), the width stays 180 (fL 10, fR 190), and the height becomes 180 * 3 / 4 =
        // 135, so fT = 32.5 and fB = 167.5.
        if (sfW <= sfH) {
            float sfDH = fB - fT;
            float sfDW = sfDH * sfW / sfH;
            fL = (fW - sfDW) / 2;
            fR = fW - fL;
        } else {
            float sfDW = fR - fL;
            float sfDH = sfDW * sfH / sfW;
            fT = (fH - sfDH) / 2;
            fB = fH - fT;
        }

        // 썸네일이미지프레임 크기 계산
        float r = fH / fW;
        // Shrinks one side of the view area so it has the product's fH:fW shape. With r = 1 and an
        // area of 1000x1400, the height drops to 1000.
        if (nViewH / nViewW > r)    nViewH = nViewW * r;
        else                        nViewW = nViewH / r;

        float rw = nViewW / fW;
        float rh = nViewH / fH;
        // Converts the inner rectangle to pixels; in the example rw = rh = 5, giving fL 50, fR
        // 950, fT 162.5, fB 837.5.
        fL *= rw;    fR *= rw;    fT *= rh;    fB *= rh;

        // Grows the rectangle by 24% of its left offset on each side, with the vertical growth
        // scaled to keep its aspect. In the example nExW = 12 and nExH = 675 / 900 * 12 = 9,
        // giving 924x693 at left 38, top 153.5.
        float nExW = fL * 0.24f;
        float nExH = (fB - fT) / (fR - fL) * nExW;
        float nW = (fR - fL) + nExW * 2;
        float nH = (fB - fT) + nExH * 2;
        float nL = fL - nExW;
        float nT = fT - nExH;
        LayoutParams params = (LayoutParams) reImageFrame.getLayoutParams();
        params.width = (int) nW;
        params.height = (int) nH;
        params.leftMargin = (int) nL;
        params.topMargin = (int) nT;

        // These rates use the grown frame size over the whole product size, for example 924 / 200
        // = 4.62. Frame coordinates scaled by them are positions inside reImageFrame.
        m_nWRate = nW / photoInfo.getWidth();
        m_nHRate = nH / photoInfo.getHeight();

        // The outer container takes the fitted view area, 1000x1000 in the example.
        RelativeLayout reFrame = (RelativeLayout) findViewById(R.id.reFrame);
        LayoutParams lParams = (LayoutParams) reFrame.getLayoutParams();
        lParams.width = (int) nViewW;
        lParams.height = (int) nViewH;
        reFrame.setLayoutParams(lParams);
    }

    private void setArrangeImageLayout() {
        // A single frame gets no overlay; the edit and change actions pick index 0 by themselves.
        if (photoInfo.getFrameArray().size() == 1) {
            return;
        }

        for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
            PhotoBtnPhotoInfo.FrameInfo fInfo = photoInfo.getFrameArray().get(i);
            float nW = fInfo.getWidth() * m_nWRate;
            float nH = fInfo.getHeight() * m_nHRate;
            float nL = fInfo.getX() * m_nWRate;
            float nT = fInfo.getY() * m_nHRate;

            ImageView iv = new ImageView(this);
            // The view is added before its params are read: addView gives it default
            // RelativeLayout params, so the cast below has an object to modify.
            reImageFrame.addView(iv);

            LayoutParams params = (LayoutParams) iv.getLayoutParams();
            params.width = (int) nW;
            params.height = (int) nH;
            params.leftMargin = (int) nL;
            params.topMargin = (int) nT;
            iv.setLayoutParams(params);

            // The tag carries the frame index as a string, which onImageLisntener parses back.
            // setImageSelectState treats child i of reImageFrame as frame i.
            iv.setTag(String.valueOf(i));
            iv.setOnClickListener(onImageLisntener);
        }
    }

    View.OnClickListener onImageLisntener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int idx = Integer.parseInt((String) v.getTag());
            setImageSelectState(idx);
        }
    };

    /**
     * Opens the picker for one replacement photo for the selected frame. The result arrives as
     * REQ_CODE_CHANGE_IMAGE.
     */
    private void gotoPhotoChange() {
        if (photoInfo == null) return;
        if (photoInfo.getFrameArray().size() == 1) {
            m_nSelImgIdx = 0;
        } else {
            if (m_nSelImgIdx < 0 || m_nSelImgIdx > photoInfo.getFrameArray().size()) {
                Toast.makeText(PhotoBtnEditActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The minimum size asked of the picker comes from the largest frame width and height taken
        // separately, times 2.1. For example, frames of 150x100 and 120x130 give 315 and 273
        // before convertToTenUnite.
        float nMaxWidth = 0, nMaxHeight = 0;
        for (int i = 0; i < photoInfo.getFrameArray().size(); i++) {
            if (photoInfo.getFrameArray().get(i).getWidth() > nMaxWidth)
                nMaxWidth = photoInfo.getFrameArray().get(i).getWidth();
            if (photoInfo.getFrameArray().get(i).getHeight() > nMaxHeight)
                nMaxHeight = photoInfo.getFrameArray().get(i).getHeight();
        }

        // Clears the shared static thumbnail selection before opening the picker.
        PhotoImageContents.selectedThumbIds.clear();
        Intent intent = new Intent(PhotoBtnEditActivity.this, SelectMainActivity.class);
        intent.putExtra("IMG_COUNT", 1);
        intent.putExtra("CHANGE_PHOTO", true);
        intent.putExtra("MIN_WIDTH", Utils.convertToTenUnite((int)(nMaxWidth*2.1)));
        intent.putExtra("MIN_HEIGHT", Utils.convertToTenUnite((int)(nMaxHeight*2.1)));
        startActivityForResult(intent, REQ_CODE_CHANGE_IMAGE);
    }

    private void saveToCart() {
        // Saving needs one photo per frame. Otherwise ChangeImageCountDlg is shown, and dismissing
        // it with mIsDirty false sends the user on to pick a photo.
        if (arrImageFileList.size() == photoInfo.getFrameArray().size()) {
            new TaskSaveToCart().execute();
        } else {
            ChangeImageCountDlg dlg = new ChangeImageCountDlg(PhotoBtnEditActivity.this);
            dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ChangeImageCountDlg dlg = (ChangeImageCountDlg) dialog;
                    if (!dlg.mIsDirty) {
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

        // Only successful results are handled; data is then assumed non-null.
        if (resultCode != RESULT_OK)
            return;
        // The edited photo replaces the one at m_nSelImgIdx, which the edit button checked against
        // the list size before launching.
        if (requestCode == REQ_CODE_EDIT_IMAGE) {
            ImageFile imgFile = (ImageFile) data.getSerializableExtra("key_param1");
            if (imgFile != null) {
                arrImageFileList.set(m_nSelImgIdx, imgFile);
                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_CHANGE_IMAGE) {
            ImageFile imgFile = (ImageFile) data.getSerializableExtra("SelFile");
            if (imgFile != null) {
                // A new photo starts from its initial rotation and size, and is cropped to the
                // size of the frame it fills.
                imgFile.setInitRotationAndImageSize();
                // Photos fill the frames in order, so one picked for a frame past the list goes to the
                // first empty frame.
                int nIdx = Math.min(m_nSelImgIdx, arrImageFileList.size());
                imgFile.setCropRect(photoInfo.getFrameArray().get(nIdx).getWidth(), photoInfo.getFrameArray()
                        .get(nIdx).getHeight());
                if (nIdx < arrImageFileList.size())
                    arrImageFileList.set(nIdx, imgFile);
                else
                    arrImageFileList.add(imgFile);
                new TaskSetBitmap().execute();
            }
        } else if (requestCode == REQ_CODE_ADD_SAME_PRODUCT) {
            // When the shared selection holds at least one entry per frame, the list is rebuilt
            // from the product's photo list and redrawn.
            if (PhotoImageContents.selectedThumbIds != null
                    && PhotoImageContents.selectedThumbIds.size() >= photoInfo.getFrameArray().size()) {
                setRectSelectedImage();
                new TaskSetBitmap().execute();
            }
        }
    }

    /**
     * Tapping a new frame selects and highlights it. Tapping the highlighted frame again clears it
     * back to -1. For example: tap 1 (selected), tap 1 (none), tap 2 (selected). Every other child
     * always gets the plain border.
     */
    private void setImageSelectState(int idx) {
        if (idx != m_nSelImgIdx) {
            m_bImageSelect = false;
            m_nSelImgIdx = idx;
        }

        for (int i = 0; i < reImageFrame.getChildCount(); i++) {
            if (i == m_nSelImgIdx) {
                if (!m_bImageSelect) {
                    reImageFrame.getChildAt(i).setBackgroundResource((R.drawable.border_red_select_h));
                    m_bImageSelect = true;
                } else {
                    reImageFrame.getChildAt(i).setBackgroundResource((R.drawable.border_red_select));
                    m_bImageSelect = false;
                    m_nSelImgIdx = -1;
                }
            } else
                reImageFrame.getChildAt(i).setBackgroundResource((R.drawable.border_red_select));
        }
    }

    private void setImageList() {
        // A saved cart item reuses the product's photo list; after this assignment
        // arrImageFileList and photoInfo.m_vtPhotoFiles are the same object.
        if (m_lCartidx > 0) {
            arrImageFileList = photoInfo.m_vtPhotoFiles;
            for (ImageFile imgFile : arrImageFileList) {
                // The first missing file stops the check. The alert's dismiss handler then opens
                // the cart and finishes this activity.
                if (!imgFile.isFileExist()) {
                    AlertDlg dlg = new AlertDlg(PhotoBtnEditActivity.this,
                            "편집에 사용할 이미지가 삭제되었거나 이동되었습니다.\n장바구니에 있는 포터버튼을 삭제하시고 새롭게 편집해 주십시오.");
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(PhotoBtnEditActivity.this, CartActivity.class);
                            startActivity(intent);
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
     * Rebuilds the list from the product's photos, pairing photo i with frame i. The frame array
     * must have at least as many entries as m_vtPhotoFiles.
     */
    private void setRectSelectedImage() {
        arrImageFileList.clear();

        // Loads the gallery list only when it is null or empty.
        if (GalleryContents.galleryFiles == null || GalleryContents.galleryFiles.size() < 1)
            GalleryContents.initGalleryList(PhotoBtnEditActivity.this);

        for (int i = 0; i < photoInfo.m_vtPhotoFiles.size(); i++) {
            ImageFile imgFile = photoInfo.m_vtPhotoFiles.get(i);
            imgFile.setInitRotationAndImageSize();
            imgFile.setCropRect(photoInfo.getFrameArray().get(i).getWidth(), photoInfo.getFrameArray().get(i).getHeight());

            arrImageFileList.add(imgFile);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.ivSetting:
                // The dismiss handler runs for both close and confirm. It copies m_nSelOption into
                // the product, looks the price up by book size and option, and redraws the header.
                // Closing without confirm rewrites the current values.
                OptionDialog dlg = new OptionDialog(PhotoBtnEditActivity.this);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        photoInfo.m_nOption = m_nSelOption;
                        photoInfo.m_Design.sale_price = PhotoBtnServerXML.getPriceInfoBySize(PhotoBtnEditActivity.this,
                                photoInfo.m_Design.book_size, m_nSelOption);
                        setProductNameAndPrice();
                    }
                });
                dlg.show();
                break;

            case R.id.btnBottomPreview:
                gotoPhotoChange();
                break;
            case R.id.btnBottomEdit:
                if (photoInfo == null) return;
                // With a single frame there is nothing to choose, so frame 0 is used.
                if (photoInfo.getFrameArray().size() == 1) {
                    m_nSelImgIdx = 0;
                }
                // No frame chosen, or a frame with no photo yet: nothing to edit.
                if (m_nSelImgIdx < 0 || m_nSelImgIdx >= arrImageFileList.size()) {
                    Toast.makeText(PhotoBtnEditActivity.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The photo goes to the editor, and the edited copy returns as
                // REQ_CODE_EDIT_IMAGE.
                intent = new Intent(PhotoBtnEditActivity.this, PhotoEditActivity.class);
                intent.putExtra("key_param1", arrImageFileList.get(m_nSelImgIdx));
                startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);
                break;
            // Both next buttons take the same save path.
            case R.id.btnBottomNext:
            case R.id.btnNext:
                saveToCart();
                break;
        }
    }

    /**
     * Only finishes, without opening another screen as onBackPressed does.
     */
    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens an explicit destination and finishes this activity: the cart when
        // opened from there, otherwise design selection. onCreate also calls this when no product
        // was passed.
        if (m_FromCart) {
            Intent intent = new Intent(PhotoBtnEditActivity.this, CartActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(PhotoBtnEditActivity.this, PhotoBtnDesignSelectActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves the item in the background behind a loading dialog that cannot be cancelled.
     */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dismisses any dialog this task already holds before making a new one.
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(PhotoBtnEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The skin is rendered before the cart row is written, so a failed render adds no row.
            Bitmap bmp;
            try {
                bmp = GlobalFunction.getPhotoBtnBitmap(PhotoBtnEditActivity.this, photoInfo, arrImageFileList);
                // Only bitmaps whose longer side exceeds 800 are passed to zoomBitmapLimitWH with
                // limit 800. For example, 1600x1200 is passed while 800x600 is kept as is.
                if (Math.max(bmp.getWidth(), bmp.getHeight()) > 800)
                    bmp = Utils.zoomBitmapLimitWH(bmp, 800);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }

            DbAdapter db = new DbAdapter(PhotoBtnEditActivity.this);
            db.open();
            // The current id (0 for a new item) goes in, and the returned id is kept. The skin
            // path below and any later save then use it.
            m_lCartidx = db.addPhotoBtnToCart(m_lCartidx, photoInfo, arrImageFileList);
            db.close();

            // The skin PNG goes to a path derived from the cart id. A write error is only logged,
            // so the cart row stays without a fresh skin. The finally block closes the stream even
            // when compress or flush throws.
            try {
                File fSkin = new File(GlobalFunction.getPhotoBtnSkinByCartIdx(m_lCartidx));
                FileOutputStream fo = new FileOutputStream(fSkin);
                try {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
                    fo.flush();
                } finally {
                    fo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed first, so it closes on every path, including
            // cancellation and failure.
            m_dlgWait.dismiss();
            m_dlgWait = null;
            if (isCancelled())
                return;

            if (failed) {
                new AlertDlg(PhotoBtnEditActivity.this, "저장에 실패했습니다.").show();
                return;
            }

            // The dismiss listener is attached after show(), and still runs when the dialog
            // closes. mIsDirty decides whether to move on to the cart.
            CartConfirmDlg dlg = new CartConfirmDlg(PhotoBtnEditActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CartConfirmDlg dlg = (CartConfirmDlg) dialog;
                    if (dlg.mIsDirty) { // 장바구니보기를 선택한 경우
                        Intent intent = new Intent(PhotoBtnEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    /**
     * Renders the composite preview from the product and current photo list. Each change to the
     * list starts a new task.
     */
    private class TaskSetBitmap extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (waitDlg != null) waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An OutOfMemoryError is caught as well as exceptions. Either leaves bitmap null, so
            // the previous preview stays on screen.
            try {
                bitmap = GlobalFunction.getPhotoBtnBitmap(PhotoBtnEditActivity.this, photoInfo, arrImageFileList);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null) waitDlg.dismiss();

            // Only a live, non-recycled bitmap replaces the preview.
            if (bitmap != null && !bitmap.isRecycled())
                ivPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Option picker. The choice stays in selectedOption until confirm copies it into m_nSelOption;
     * closing with the X keeps the old value.
     */
    public class OptionDialog extends Dialog {
        Context mContext;
        int selectedOption = 0;

        public OptionDialog(Context context) {
            super(context);
            this.mContext = context;

            // Opens with the currently confirmed option marked.
            selectedOption = m_nSelOption;
        }

        public OptionDialog() {
            super(null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dlg_photobtn_option);

            // With only two options the third row is hidden, so selectedOption can only become 0
            // or 1.
            if (m_lstOption.length == 2) {
                findViewById(R.id.layoutMir).setVisibility(View.GONE);
            }

            refresh();

            findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            findViewById(R.id.layoutPin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOption = 0;
                    refresh();
                }
            });

            findViewById(R.id.layoutMag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOption = 1;
                    refresh();
                }
            });

            findViewById(R.id.layoutMir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedOption = 2;
                    refresh();
                }
            });

            findViewById(R.id.txtConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelOption = selectedOption;

                    dismiss();
                }
            });
        }

        /**
         * Shows exactly one selection marker for values 0 to 2; any other value leaves the markers
         * as they are.
         */
        public void refresh() {
           if (selectedOption == 0) {
                findViewById(R.id.layoutPinSelect).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutMagSelect).setVisibility(View.GONE);
                findViewById(R.id.layoutMirSelect).setVisibility(View.GONE);
            } else if (selectedOption == 1) {
                findViewById(R.id.layoutPinSelect).setVisibility(View.GONE);
                findViewById(R.id.layoutMagSelect).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutMirSelect).setVisibility(View.GONE);
            } else if (selectedOption == 2) {
               findViewById(R.id.layoutPinSelect).setVisibility(View.GONE);
               findViewById(R.id.layoutMagSelect).setVisibility(View.GONE);
               findViewById(R.id.layoutMirSelect).setVisibility(View.VISIBLE);
           }
        }
    }
}
