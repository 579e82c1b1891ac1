/*
 * Runs the magnet editor: a ViewPager of sticker page fragments built from the static page
 * template list and the static sticker product, with bottom buttons that change the photos, text,
 * icons, layout, background and design of the shown page. Most edits open a dialog or start an
 * activity, and their dismiss listeners or onActivityResult write the change into
 * mPageListTemplate and mCurSticker, then refresh the pager through changeStickerPage or
 * initSticker. mCurPageIndex is set in onCreate from the saved state and afterwards by
 * onPageSelected, and it picks the page that each handler edits. Layout, background and design
 * changes run downloadResource to fetch missing background and icon files before the pager is
 * rebuilt, and addIconProc does the same for a newly added icon. Saving requires every photo slot
 * to be filled, writes two PNG thumbnails of the first page and adds a cart row through DbAdapter.
 */
package fenralix.app.magnet;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoLayoutCheckLandscapeDlg;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfo.ConfigItemInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.sticker.StickerEditActivity;
import fenralix.app.sticker.StickerPageAdapter;
import fenralix.app.sticker.StickerPageFragment;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.sticker.StickerPageTemplate.IconFrame;
import fenralix.app.sticker.StickerPageTemplate.ImageFrame;
import fenralix.app.sticker.StickerPageTemplate.PageElement;
import fenralix.app.sticker.StickerPageTemplate.TextFrame;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.sticker.smattok.SmarttokPreviewInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * The activity is its own click, touch and page-change listener; onTouch always returns false and
 * the two scroll callbacks are empty, so onPageSelected is the only pager callback that does any
 * work.
 */
public class MagnetEditActivity extends BaseFragmentActivity implements View.OnClickListener,
        View.OnTouchListener, ViewPager.OnPageChangeListener {
    /**
     * onActivityResult compares requestCode against these three values to choose a branch; they
     * are static but not final, so whatever they hold when a result arrives is what gets matched.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_INPUT_TEXT = 21;

    /**
     * Static, so it outlives this activity and is shared with whichever screen filled it; onCreate
     * reads the "Sticker" extra only while it is null, and confirming the back dialog sets it to
     * null again.
     */
    public static StickerProductInfo mCurSticker;
    /**
     * Must already hold the pages when the activity starts, because onCreate sends the user home
     * when it is null or empty. Because it is static, assigning it from TaskChange and handing it
     * to StickerEditActivity on save both share the same list object.
     */
    public static Vector<StickerPageTemplate> mPageListTemplate;
    /**
     * Set from the sticker's book number when TaskChange runs in the background.
     */
    long mBookNo = 0;
    public ViewPager viewPager;

    StickerPageAdapter mPagerAdapter;
    /**
     * Index of the page being edited; every handler fetches its template as
     * mPageListTemplate.get(mCurPageIndex), so the value has to stay inside the list's bounds.
     */
    int mCurPageIndex = 0;

    /**
     * Guard for the next and previous page buttons: a press clears it, and the goEnable handler
     * sets it back 100 ms later, so taps that arrive inside that window are ignored.
     */
    public boolean btnGoEnable = true;
    /**
     * Chooses where the back confirmation leads: the cart when true, design selection otherwise.
     */
    boolean m_bFromCart = false;

    public SmarttokPreviewInfo mPreviewInfo;
    public ArrayList<SmarttokPreviewInfo> mPreviewInfos = new ArrayList<SmarttokPreviewInfo>();
    ArrayList<DesignInfo> mAllDesignList = new ArrayList<DesignInfo>();
    ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<DesignCategoryInfo>();
    /**
     * Category whose code equals the first design's category_code, or null when none matches; the
     * design, layout, background and setting paths all read its code or product_type.
     */
    DesignCategoryInfo mSelCatInfo;
    /**
     * Index in mListPageFrame of the text frame added by InputNewTextFont while the text input
     * screen is open, and -1 at other times; a cancelled input removes the frame at this index,
     * and every text result resets it to -1.
     */
    int mNewTextFrameIdx = -1;

    /**
     * Step order matters here: initSticker needs viewPager from findViewById, and onPageSelected
     * posts a message whose handler reads mPagerAdapter, which initSticker creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are made with this screen and the static sticker, so the fragments saved
        // before a re-creation are not restored: the pager makes its pages anew, on the page it
        // was on.
        super.onCreate(null);
        // The restored index is applied before getImageCount and initSticker, so the photo-button
        // check counts frames on that page and the pager opens on it.
        if (savedInstanceState != null)
            mCurPageIndex = savedInstanceState.getInt("curPageIndex");

        // A sticker that is already in the static field takes priority over the intent extra.
        if (mCurSticker == null) {
            mCurSticker = (StickerProductInfo) getIntent().getSerializableExtra("Sticker");
        }

        setContentView(R.layout.magnet_edit);

        // getImageCount indexes the static page list, so it counts only when that list has pages;
        // without them the check below sends the user home.
        int imagecnt = (mPageListTemplate == null || mPageListTemplate.size() < 1) ? 0 : getImageCount();
        // When the page has no image frame, the photo change and edit buttons are greyed out and
        // made non-clickable; the design and layout dialogs later update them again for the new
        // layout.
        if (imagecnt == 0) {//템플릿에 사진교체 할 사진 셀이 없을경우
            Button btnchange = (Button) findViewById(R.id.btnPhotoChange);
            btnchange.setClickable(false);
            btnchange.setTextColor(Color.parseColor("#dddddd"));
            Button btnedit = (Button) findViewById(R.id.btnPhotoEdit);
            btnedit.setClickable(false);
            btnedit.setTextColor(Color.parseColor("#dddddd"));
        }

        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
        // Unchecked casts of serializable extras; an extra that is missing gives null, and the
        // check below treats a null category list as nothing to edit.
        mAllDesignList = (ArrayList<DesignInfo>) getIntent().getSerializableExtra("alldesignInfo");
        mCategoryList = (ArrayList<DesignCategoryInfo>) getIntent().getSerializableExtra("categorylist");

        // Without templates, a product or a category list there is nothing to edit, so the user is sent home.
        if (mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurSticker == null || mCategoryList == null) {
            GoMainHome();
            return;
        }

        // Picks the category of the sticker's first design; setData runs the same lookup again at
        // the end of onCreate.
        mSelCatInfo = null;
        for (DesignCategoryInfo category : mCategoryList) {
            if (mCurSticker.m_DesignList.get(0).category_code.equals(category.code)) {
                mSelCatInfo = category;
                break;
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        findViewById(R.id.btnSetting).setVisibility(View.VISIBLE);

        findViewById(R.id.btnMenuNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMenuSave).setVisibility(View.GONE);

        TextView txtTitle = (TextView) findViewById(R.id.txtDetailTitle);
        txtTitle.setText("마그넷 편집");

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnMenuSave).setOnClickListener(MagnetEditActivity.this);
        findViewById(R.id.btnMenuNext).setOnClickListener(MagnetEditActivity.this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnPhotoChange).setOnClickListener(this);
        findViewById(R.id.btnPhotoEdit).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        findViewById(R.id.btnDesign).setOnClickListener(this);
        findViewById(R.id.btnLayout).setOnClickListener(this);
        findViewById(R.id.btnBackgroundChange).setOnClickListener(this);
        findViewById(R.id.btnTextWrite).setOnClickListener(this);
        findViewById(R.id.btnIconEdit).setOnClickListener(this);
        findViewById(R.id.btnTextEdit).setOnClickListener(this);
        findViewById(R.id.btnIconFlipx).setOnClickListener(this);
        findViewById(R.id.btnTextBack).setOnClickListener(this);
        findViewById(R.id.btnTextFront).setOnClickListener(this);
        findViewById(R.id.btnIconRotate180).setOnClickListener(this);

        // setPadding takes pixels, giving the arrow buttons 20 px of padding above and below and 5
        // px on their outer side.
        findViewById(R.id.btnGoNextPage).setPadding(0, 20, 5, 20);
        findViewById(R.id.btnGoPrevPage).setPadding(5, 20, 0, 20);

        // The adapter is given a page count of mPageListTemplate.size(), which the check above
        // guarantees is at least one.
        initSticker();
        // Posts the title and arrow refresh for the shown page.
        onPageSelected(mCurPageIndex);
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the page index so that a re-created activity reopens on the same page.
        super.onSaveInstanceState(outState);
        outState.putInt("curPageIndex", mCurPageIndex);
    }


    /**
     * Swaps the landscape bar for the shared edit bar, showing the icon flip and rotate buttons
     * and hiding text edit; showTextEditBottomView shows the reverse set, and
     * hideTextEditBottomView brings the landscape bar back. The front, back, flip, rotate and edit
     * buttons in that bar all act on the fragment's mSelectTextidx.
     */
    public void showIconEditBottomView() {
        findViewById(R.id.layoutEditTextBottom).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutLandscape).setVisibility(View.GONE);
        findViewById(R.id.btnIconRotate180).setVisibility(View.VISIBLE);
        findViewById(R.id.btnIconFlipx).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTextEdit).setVisibility(View.GONE);
    }

    public void showTextEditBottomView() {
        findViewById(R.id.layoutEditTextBottom).setVisibility(View.VISIBLE);
        findViewById(R.id.btnIconRotate180).setVisibility(View.GONE);
        findViewById(R.id.btnIconFlipx).setVisibility(View.GONE);
        findViewById(R.id.layoutLandscape).setVisibility(View.GONE);
        findViewById(R.id.btnTextEdit).setVisibility(View.VISIBLE);
    }

    public void hideTextEditBottomView() {
        findViewById(R.id.layoutEditTextBottom).setVisibility(View.GONE);
        findViewById(R.id.layoutLandscape).setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter each time it is called, so every page fragment is created again; text
     * input, downloadResource and addIconProc call it, while changeStickerPage keeps the existing
     * adapter and only notifies it.
     */
    private void initSticker() {

        mPagerAdapter = new StickerPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), MagnetEditActivity.this, mCurSticker, viewPager);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(MagnetEditActivity.this);
        // Opens on mCurPageIndex; callers that afterwards call onPageSelected(0) change only the
        // index, not the page the pager shows.
        viewPager.setCurrentItem(mCurPageIndex);
    }

    /**
     * Any message re-enables the page buttons; the handler belongs to the thread that creates the
     * activity, so it runs on the UI thread.
     */
    public Handler goEnable = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnGoEnable = true;
        }

    };

    /**
     * Pushes the current sticker and page count into the existing adapter and redraws; this
     * matters after TaskChange, which replaces mCurSticker and the page list. It does nothing when
     * the adapter has not been created yet.
     */
    private void changeStickerPage() {
        if (mPagerAdapter != null) {
            mPagerAdapter.resetCurSticker(mCurSticker);
            mPagerAdapter.mPageCount = mPageListTemplate.size();
            mPagerAdapter.notifyDataSetChanged();
            onPageSelected(mCurPageIndex);
        }
    }

    /**
     * The dialog only asks for confirmation; the navigation happens in the dismiss listener, and
     * only when the dialog reports mIsDirty.
     */
    @Override
    public void onBackPressed() {

        String msg = "";
        if (m_bFromCart) {
            msg = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        } else {
            msg = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
        }

        Confirm2Dlg dlg = new Confirm2Dlg(this, msg, "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                Confirm2Dlg dlg = (Confirm2Dlg) arg0;
                if (dlg.mIsDirty) {
                    if (m_bFromCart) {
                        Intent intent = new Intent(MagnetEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        MagnetEditActivity.this.finish();
                        overridePendingTransition(0, 0);
                        mCurSticker = null;
                    } else {
                        Intent intent = new Intent(MagnetEditActivity.this, MagnetDesignSelectActivity.class);
                        // The extras read mCurSticker before it is set to null below, so this
                        // order must be kept.
                        intent.putExtra("Product", mCurSticker.m_nProductType);
                        intent.putExtra("selcategorycode", mCurSticker.m_DesignList.get(0).category_code);
                        startActivity(intent);
                        MagnetEditActivity.this.finish();
                        overridePendingTransition(0, 0);
                    }
                    mCurSticker = null;
                    // Clears the static list itself rather than replacing it, so every holder of
                    // this same list object sees it empty; a later onCreate that finds it empty
                    // goes home.
                    mPageListTemplate.clear();
                    PhotoImageContents.selectedThumbIds.clear();
                }
            }
        });
    }

    /**
     * Looks up mSelCatInfo again from the first design's category_code; it is called after each
     * pager rebuild.
     */
    private void setData() {
        mSelCatInfo = null;
        for (DesignCategoryInfo category : mCategoryList) {
            if (mCurSticker.m_DesignList.get(0).category_code.equals(category.code)) {
                mSelCatInfo = category;
                break;
            }
        }
    }

    /**
     * Counts the current page's elements whose pageType is 1, the type that getImageFrame casts to
     * ImageFrame; for element types [1, 2, 1] the result is 2.
     */
    public int getImageCount() {
        int nImageCnt = 0;
        for (PageElement element : mPageListTemplate.get(mCurPageIndex).mListPageFrame) {
            if (element.pageType == 1)
                nImageCnt++;
        }
        return nImageCnt;
    }

    /**
     * Returns the nIndex-th type 1 element, counting from zero; with types [2, 1, 3, 1] and nIndex
     * 1 it returns the fourth element. Because n is incremented before each comparison, a negative
     * or too large nIndex never matches and null is returned.
     */
    public ImageFrame getImageFrame(int nIndex) {
        int n = -1;
        for (PageElement element : mPageListTemplate.get(mCurPageIndex).mListPageFrame) {
            if (element.pageType == 1) {
                n++;
                if (n == nIndex)
                    return (ImageFrame) element;
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // Read once when the button is pressed; the layout and background listeners fetch the page
        // again when their dialog is dismissed, while the design listener keeps using this one.
        StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnIconEdit:
                // On dismiss with dirty set, the chosen file name is stored in mNewIconName, which
                // addIconProc then reads on its background thread.
                DlgMagnetIconAdd dlgAddIcon = new DlgMagnetIconAdd(MagnetEditActivity.this, mCurSticker.m_DesignList.get(0), template, 6);
                Window window = dlgAddIcon.getWindow();
                window.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
                LayoutParams wlp = window.getAttributes();
                // With bottom gravity, y is an offset up from the bottom edge; dip2px turns 40 dp
                // into pixels for the screen density.
                wlp.y = GlobalFunction.dip2px(MagnetEditActivity.this, 40);
                window.setAttributes(wlp);
                dlgAddIcon.show();
                dlgAddIcon.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DlgMagnetIconAdd dlgAddIcon = (DlgMagnetIconAdd) dialog;
                        if (dlgAddIcon.dirty) {
                            mNewIconName = dlgAddIcon.mIconFileName;
                            new addIconProc().execute();
                        }
                    }
                });
                break;
            case R.id.btnIconFlipx:
                // instantiateItem on the current position gives the fragment for the shown page;
                // mSelectTextidx of -1 means nothing is selected, and the button then does
                // nothing.
                StickerPageFragment fragment = (StickerPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment.mSelectTextidx != -1)
                    fragment.flipXIcon(fragment.mSelectTextidx);
                break;
            case R.id.btnIconRotate180:
                StickerPageFragment fragment2 = (StickerPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment2.mSelectTextidx != -1)
                    fragment2.rotate180Icon(fragment2.mSelectTextidx);
                break;
            case R.id.btnTextEdit:

                StickerPageFragment temp = (StickerPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (temp.mSelectTextidx != -1)
                    temp.editText(temp.mSelectTextidx);

                break;
            case R.id.btnTextFront:
                StickerPageFragment temp2 = (StickerPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (temp2.mSelectTextidx != -1)
                    temp2.toFrontIcon(temp2.mSelectTextidx);
                break;
            case R.id.btnTextBack:
                StickerPageFragment temp3 = (StickerPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (temp3.mSelectTextidx != -1)
                    temp3.toBackIcon(temp3.mSelectTextidx);
                break;
            // Checks in order: no image frame shows a toast; several frames with none selected
            // asks for a selection; exactly one frame selects cell 0 by itself. The chosen cell
            // must also already hold a photo.
            case R.id.btnPhotoEdit:
                if (getImageCount() == 0) {
                    Toast.makeText(MagnetEditActivity.this, "편집할 사진이 없습니다.", Toast.LENGTH_LONG).show();
                    break;
                } else if ((getImageCount() != 1) && (template.mSelImageCell == -1)) {
                    Toast.makeText(MagnetEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                    break;
                } else if (getImageCount() == 1) {
                    template.mSelImageCell = 0;
                }
                if (template.mPhotoList.get(template.mSelImageCell) == null) {
                    Toast.makeText(MagnetEditActivity.this, "사진을 넣어주세요", Toast.LENGTH_LONG).show();
                    break;
                }

                String minCode = mCurSticker.m_DesignList.get(0).category_code;

                ImageFrame img = getImageFrame(template.mSelImageCell);

                // Asks GlobalFunction for the smallest photo size in pixels allowed in the
                // selected frame, from the page size, the frame size and the category code; the
                // editor gets these as MIN_WIDTH and MIN_HEIGHT.
                int pixel = GlobalFunction.getLimitWidthPX(150, template.getPageWidth(), template.getPageHeight(),
                        minCode, getImageFrame(template.mSelImageCell).width,
                        getImageFrame(template.mSelImageCell).height, minCode);
                int nMin_width = pixel;

                pixel = GlobalFunction.getLimitHeightPX(150, template.getPageWidth(), template.getPageHeight(),
                        minCode, getImageFrame(template.mSelImageCell).width,
                        getImageFrame(template.mSelImageCell).height, minCode);

                int nMin_height = pixel;

                // The photo, its frame position and size, and the minimums go to
                // MagnetPhotoEditActivity; the edited file comes back under STICKER_FILE with
                // REQ_CODE_EDIT_PHOTO.
                Intent intent = new Intent(MagnetEditActivity.this,
                        MagnetPhotoEditActivity.class);
                intent.putExtra("STICKER_FILE", template.mPhotoList.get(template.mSelImageCell));
                intent.putExtra("FRAME_LEFT", img.x);
                intent.putExtra("FRAME_TOP", img.y);
                intent.putExtra("FRAME_WIDTH", img.width);
                intent.putExtra("FRAME_HEIGHT", img.height);
                intent.putExtra("MIN_WIDTH", nMin_width);
                intent.putExtra("MIN_HEIGHT", nMin_height);
                intent.putExtra("IMAGE_MODE", 1);
                startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
                break;
            // Unlike photo edit, this does not require the cell to hold a photo, so it can also
            // fill an empty frame; the selection check here counts mListImageFrame rather than
            // getImageCount.
            case R.id.btnPhotoChange:
                if (getImageCount() == 0) {
                    Toast.makeText(MagnetEditActivity.this, "변경할 사진이 없습니다.", Toast.LENGTH_LONG).show();
                    break;
                } else if ((template.mListImageFrame.size() != 1)
                        && (template.mSelImageCell == -1)) {
                    Toast.makeText(MagnetEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                    break;
                } else if (getImageCount() == 1) {
                    template.mSelImageCell = 0;
                }

                String code = mCurSticker.m_DesignList.get(0).category_code;

                // pixel, nMin_width and nMin_height are declared in the btnPhotoEdit case; all
                // cases of a Java switch share one scope, so this case assigns them without
                // declaring them.
                pixel = GlobalFunction.getLimitWidthPX(150, template.getPageWidth(), template.getPageHeight(),
                        code, getImageFrame(template.mSelImageCell).width,
                        getImageFrame(template.mSelImageCell).height, code);
                nMin_width = pixel;

                pixel = GlobalFunction.getLimitHeightPX(150, template.getPageWidth(), template.getPageHeight(),
                        code, getImageFrame(template.mSelImageCell).width,
                        getImageFrame(template.mSelImageCell).height, code);

                nMin_height = pixel;

                // Clears the shared selected-thumbnail set before the picker opens; the chosen
                // file returns as SelFile with REQ_CODE_SEL_PHOTO.
                PhotoImageContents.selectedThumbIds.clear();

                Intent i = new Intent(MagnetEditActivity.this, LandOnePhotoSelectActivity.class);
                i.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
                i.putExtra("MIN_WIDTH", nMin_width);
                i.putExtra("MIN_HEIGHT", nMin_height);
                startActivityForResult(i, REQ_CODE_SEL_PHOTO);

                break;
            case R.id.btnGoNextPage:
                // An ignored press returns at once; the message already pending re-enables the
                // button.
                if (btnGoEnable == false)
                    return;
                btnGoEnable = false;

                // With 3 pages, index 2 shows an alert and stays put, while index 1 moves the
                // pager to page 2, whose onPageSelected callback updates mCurPageIndex. Both paths
                // schedule goEnable 100 ms later.
                if (this.mCurPageIndex == mPageListTemplate.size() - 1) {
                    ShowAlertDialog("마지막 페이지 입니다");

                    goEnable.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                if (this.mCurPageIndex < (mPageListTemplate.size() - 1))
                    this.viewPager.setCurrentItem(this.mCurPageIndex + 1);

                goEnable.sendEmptyMessageDelayed(0, 100);
                break;
            case R.id.btnGoPrevPage:
                if (btnGoEnable == false)
                    return;
                btnGoEnable = false;

                // Mirror of the next button: index 0 shows an alert, and any other index moves
                // back one page.
                if (this.mCurPageIndex == 0) {
                    ShowAlertDialog("첫 페이지 입니다");

                    goEnable.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                if (this.mCurPageIndex > 0)
                    this.viewPager.setCurrentItem(this.mCurPageIndex - 1);

                goEnable.sendEmptyMessageDelayed(0, 100);
                break;
            case R.id.btnDesign:
                // nMinHeightCM is set from product_type (2 for rectangle, 1 for wide, 4 otherwise)
                // and passed to the dialog; the layout and background cases reuse this variable
                // because they share the switch scope.
                int nMinHeightCM = 0;

                if (mSelCatInfo.product_type.equals("rectangle")) {
                    nMinHeightCM = 2;
                } else if (mSelCatInfo.product_type.equals("wide")) {
                    nMinHeightCM = 1;
                } else {
                    nMinHeightCM = 4;
                }

                DlgMagnetDesignChange dlg = new DlgMagnetDesignChange(MagnetEditActivity.this,
                        mCurSticker.m_DesignList.get(0), template, nMinHeightCM);
                Window window2 = dlg.getWindow();
                window2.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
                LayoutParams wlp2 = window2.getAttributes();
                wlp2.y = GlobalFunction.dip2px(MagnetEditActivity.this, 40);
                window2.setAttributes(wlp2);
                // book_size holds category codes separated by '^', so a design with "A1^B2" is
                // listed for category A1 or B2. The listed objects are the same ones held in
                // mAllDesignList, so their category_code is overwritten there too.
                ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
                for (DesignInfo info : mAllDesignList) {
                    // The caret is escaped because split takes a regular expression, in which an
                    // unescaped '^' is an anchor.
                    String[] categorylis = info.book_size.split("\\^");
                    Boolean findCategory = false;
                    for (String category : categorylis) {
                        if (category.equals(mSelCatInfo.code)) {
                            findCategory = true;
                        }
                    }
                    if (findCategory) {
                        info.category_code = mSelCatInfo.code;
                        designList.add(info);
                    }

                }
                dlg.mDesignList = designList;
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        DlgMagnetDesignChange dlgSticker = (DlgMagnetDesignChange) arg0;
                        final ConfigItemInfo selectItem = dlgSticker.selectItem;
                        // No selected item means the dialog closed without a choice, and nothing
                        // changes.
                        if (selectItem == null)
                            return;

                        // Saves the design, a copy of the page vector and the background name so
                        // they can be put back if the user declines the low-resolution warning;
                        // the vector copy holds the same page objects, not copies of them.
                        final DesignInfo oldDesign = mCurSticker.m_DesignList.get(0);
                        final Vector oldPages = new Vector(mCurSticker.m_vtPageList);
                        final String oldBackground = mCurSticker.mBackgroundFileName;
                        if (dlgSticker.selectDesign != null)
                            mCurSticker.m_DesignList.set(0, dlgSticker.selectDesign);

                        // With the new design in place, the page list is cleared and the first
                        // page that initMagnet returns serves as a preview, re-laid out with the
                        // chosen item's XML, to compare photo sizes against.
                        mCurSticker.m_vtPageList.clear();
                        StickerPageTemplate tempPage = mCurSticker.initMagnet(MagnetEditActivity.this).get(0);

                        tempPage.resetLayout(MagnetEditActivity.this, selectItem.layout_xml);
                        tempPage.resetBackground(MagnetEditActivity.this, selectItem.layout_xml);
                        mCurSticker.mBackgroundFileName = tempPage.getBackgroundImageName();

                        PhotoLayoutCheckLandscapeDlg dialog = new PhotoLayoutCheckLandscapeDlg(MagnetEditActivity.this);

                        // The photo buttons follow the frame count of the new layout: grey and
                        // non-clickable when there are no frames, black and clickable otherwise.
                        if (tempPage.mListImageFrame.size() == 0) {
                            Button btnchange = (Button) findViewById(R.id.btnPhotoChange);
                            btnchange.setClickable(false);
                            btnchange.setTextColor(Color.parseColor("#dddddd"));
                            Button btnedit = (Button) findViewById(R.id.btnPhotoEdit);
                            btnedit.setClickable(false);
                            btnedit.setTextColor(Color.parseColor("#dddddd"));
                        } else {
                            Button btnchange = (Button) findViewById(R.id.btnPhotoChange);
                            btnchange.setClickable(true);
                            btnchange.setTextColor(Color.parseColor("#000000"));
                            Button btnedit = (Button) findViewById(R.id.btnPhotoEdit);
                            btnedit.setClickable(true);
                            btnedit.setTextColor(Color.parseColor("#000000"));
                        }

                        dialog.ALLOW_LOW = true;
                        // Walks only the slots present in both the current photos and the new
                        // frames; empty slots are skipped. A photo that meets both minimums is
                        // skipped; any other is listed with its size and the recommended size. For
                        // example, with a minimum of 800x600, a 1000x500 photo is listed because
                        // its height is short.
                        for (int j = 0; j < template.mPhotoList.size() && j < tempPage.mListImageFrame.size(); j++) {
                            if (template.mPhotoList.get(j) == null) {
                                continue;
                            }

                            int min_whith_cm = GlobalFunction.getLimitWidthPX(150, tempPage.getPageWidth(), tempPage.getPageHeight(),
                                    mSelCatInfo.code, tempPage.mListImageFrame.get(j).width
                                    , tempPage.mListImageFrame.get(j).height, mSelCatInfo.code);
                            int min_height_cm = GlobalFunction.getLimitHeightPX(150, tempPage.getPageWidth(), tempPage.getPageHeight(),
                                    mSelCatInfo.code, tempPage.mListImageFrame.get(j).width
                                    , tempPage.mListImageFrame.get(j).height, mSelCatInfo.code);

                            int photo_width = template.mPhotoList.get(j).m_Width;
                            int photo_height = template.mPhotoList.get(j).m_Height;

                            if ((photo_width >= min_whith_cm) && (photo_height >= min_height_cm)) {
                                continue;
                            }


                            dialog.mSelThumsArray.add(template.mPhotoList.get(j).m_strFilePath);
                            dialog.photo_width.add(photo_width);
                            dialog.photo_height.add(photo_height);
                            dialog.recommand_width.add(min_whith_cm);
                            dialog.recommand_height.add(min_height_cm);
                        }

                        // When any photo falls short, the warning decides: mIsDirty applies
                        // changeDesign, and anything else restores the saved design, pages and
                        // background. When none falls short, the design is applied at once.
                        if (dialog.mSelThumsArray.size() > 0) {
                            dialog.show();
                            dialog.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoLayoutCheckLandscapeDlg temp = (PhotoLayoutCheckLandscapeDlg) dialog;
                                    temp.ALLOW_LOW = true;
                                    if (temp.mIsDirty) {
                                        changeDesign(selectItem, mCurPageIndex);
                                    } else {
                                        mCurSticker.m_DesignList.set(0, oldDesign);
                                        mCurSticker.m_vtPageList.clear();
                                        mCurSticker.m_vtPageList.addAll(oldPages);
                                        mCurSticker.mBackgroundFileName = oldBackground;
                                    }
                                }
                            });
                        } else {
                            changeDesign(selectItem, mCurPageIndex);
                        }
                    }
                });
                break;
            case R.id.btnLayout:
                nMinHeightCM = 0;

                if (mSelCatInfo.product_type.equals("rectangle")) {
                    nMinHeightCM = 2;
                } else if (mSelCatInfo.product_type.equals("wide")) {
                    nMinHeightCM = 1;
                } else {
                    nMinHeightCM = 4;
                }
                DlgMagnetLayoutChange dlgLayout = new DlgMagnetLayoutChange(
                        MagnetEditActivity.this,
                        mCurSticker.m_DesignList.get(0),
                        template, nMinHeightCM);
                Window window3 = dlgLayout.getWindow();
                window3.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
                LayoutParams wlp3 = window3.getAttributes();
                wlp3.y = GlobalFunction.dip2px(MagnetEditActivity.this, 40);
                window3.setAttributes(wlp3);
                dlgLayout.show();
                dlgLayout.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Dismissal sets the Layout button's text back to black, whether or not a
                        // layout was chosen.
                        Button btnChange = (Button) findViewById(R.id.btnLayout);
                        btnChange.setTextColor(Color.parseColor("#000000"));

                        DlgMagnetLayoutChange dlgSticker = (DlgMagnetLayoutChange) arg0;
                        final String resetLayoutXml = dlgSticker.mSelectedXml;
                        // An empty mSelectedXml means no layout was picked.
                        if (resetLayoutXml.equals(""))
                            return;

                        // Fetches the page again at dismiss time, hiding the template captured
                        // when the button was pressed.
                        final StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                        // Unlike the design path, this calls initMagnet without clearing
                        // m_vtPageList and changes no design; the preview page is only used for
                        // the frame-count and photo-size checks.
                        StickerPageTemplate tempPage = mCurSticker.initMagnet(MagnetEditActivity.this).get(0);

                        tempPage.resetLayout(MagnetEditActivity.this, resetLayoutXml);

                        if (tempPage.mListImageFrame.size() == 0) {
                            Button btnchange = (Button) findViewById(R.id.btnPhotoChange);
                            btnchange.setClickable(false);
                            btnchange.setTextColor(Color.parseColor("#dddddd"));
                            Button btnedit = (Button) findViewById(R.id.btnPhotoEdit);
                            btnedit.setClickable(false);
                            btnedit.setTextColor(Color.parseColor("#dddddd"));
                        } else {
                            Button btnchange = (Button) findViewById(R.id.btnPhotoChange);
                            btnchange.setClickable(true);
                            btnchange.setTextColor(Color.parseColor("#000000"));
                            Button btnedit = (Button) findViewById(R.id.btnPhotoEdit);
                            btnedit.setClickable(true);
                            btnedit.setTextColor(Color.parseColor("#000000"));
                        }

                        PhotoLayoutCheckLandscapeDlg dialog = new PhotoLayoutCheckLandscapeDlg(MagnetEditActivity.this);
                        dialog.ALLOW_LOW = true;

                        for (int j = 0; j < template.mPhotoList.size() && j < tempPage.mListImageFrame.size(); j++) {
                            if (template.mPhotoList.get(j) == null) {
                                continue;
                            }

                            int min_whith_cm = GlobalFunction.getLimitWidthPX(150, tempPage.getPageWidth(), tempPage.getPageHeight(),
                                    mSelCatInfo.code, tempPage.mListImageFrame.get(j).width
                                    , tempPage.mListImageFrame.get(j).height, mSelCatInfo.code);
                            int min_height_cm = GlobalFunction.getLimitHeightPX(150, tempPage.getPageWidth(), tempPage.getPageHeight(),
                                    mSelCatInfo.code, tempPage.mListImageFrame.get(j).width
                                    , tempPage.mListImageFrame.get(j).height, mSelCatInfo.code);

                            int photo_width = template.mPhotoList.get(j).m_Width;
                            int photo_height = template.mPhotoList.get(j).m_Height;

                            // The same minimum check as the design path, written as a shortfall in
                            // either dimension.
                            if ((photo_width < min_whith_cm) || (photo_height < min_height_cm)) {
                                dialog.mSelThumsArray.add(template.mPhotoList.get(j).m_strFilePath);
                                dialog.photo_width.add(photo_width);
                                dialog.photo_height.add(photo_height);
                                dialog.recommand_width.add(min_whith_cm);
                                dialog.recommand_height.add(min_height_cm);
                                continue;
                            }
                        }
                        if (dialog.mSelThumsArray.size() > 0) {
                            dialog.show();
                            dialog.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoLayoutCheckLandscapeDlg temp = (PhotoLayoutCheckLandscapeDlg) dialog;
                                    temp.ALLOW_LOW = true;
                                    if (temp.mIsDirty) {
                                        // Applies the layout to the real page, resizes its photo
                                        // lists to the new frame count, then downloads resources
                                        // and rebuilds the pager; declining the warning applies
                                        // nothing.
                                        mPageListTemplate.get(mCurPageIndex).resetLayoutMagnet(MagnetEditActivity.this, resetLayoutXml);
                                        OnLayoutChange(mCurPageIndex);
                                        new downloadResource().execute();
                                    }
                                }
                            });
                        } else {
                            mPageListTemplate.get(mCurPageIndex).resetLayoutMagnet(MagnetEditActivity.this, resetLayoutXml);
                            OnLayoutChange(mCurPageIndex);
                            new downloadResource().execute();
                        }
                    }
                });
                break;
            case R.id.btnBackgroundChange:
                nMinHeightCM = 0;
                if (mSelCatInfo.product_type.equals("rectangle")) {
                    nMinHeightCM = 2;
                } else if (mSelCatInfo.product_type.equals("wide")) {
                    nMinHeightCM = 1;
                } else {
                    nMinHeightCM = 4;
                }
                DlgMagnetBackGroundChange dlgBackGround = new DlgMagnetBackGroundChange(MagnetEditActivity.this,
                        mCurSticker.m_DesignList.get(0), template, nMinHeightCM);
                Window window5 = dlgBackGround.getWindow();
                window5.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
                LayoutParams wlp5 = window5.getAttributes();
                wlp5.y = GlobalFunction.dip2px(MagnetEditActivity.this, 40);
                window5.setAttributes(wlp5);
                // Lists only designs of the current category whose first item has a non-empty
                // layout_xml, since the chosen XML is what resetBackground reads.
                ArrayList<DesignInfo> backgrounList = new ArrayList<DesignInfo>();
                for (DesignInfo info : mAllDesignList) {
                    String[] categorylis = info.book_size.split("\\^");
                    Boolean findCategory = false;
                    for (String category : categorylis) {
                        if (category.equals(mSelCatInfo.code)) {
                            findCategory = true;
                        }
                    }
                    if (findCategory) {
                        if (info.items.get(0).layout_xml != null && !info.items.get(0).layout_xml.equals("")) {
                            info.category_code = mSelCatInfo.code;
                            backgrounList.add(info);
                        }
                    }

                }
                dlgBackGround.mListDesign = backgrounList;
                dlgBackGround.show();
                dlgBackGround.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        DlgMagnetBackGroundChange dlgSticker = (DlgMagnetBackGroundChange) arg0;
                        final String resetLayoutXml = dlgSticker.mSelectedXml;
                        if (resetLayoutXml.equals(""))
                            return;

                        final StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

                        // Only the background of the current page changes; its image name is
                        // copied to the sticker, and downloadResource fetches the file if it is
                        // missing.
                        template.resetBackground(MagnetEditActivity.this, resetLayoutXml);
                        mCurSticker.mBackgroundFileName = template.getBackgroundImageName();
                        new downloadResource().execute();

                    }
                });
                break;
            case R.id.btnTextWrite:
                // The fake drag stays active until onActivityResult calls endFakeDrag; every
                // REQ_CODE_INPUT_TEXT result, whether OK or not, reaches exactly one of those
                // calls.
                viewPager.beginFakeDrag();
                InputNewTextFont();
                break;
            case R.id.btnSetting:
                // TaskChange opens the option dialog, which can replace the sticker and its whole
                // page list.
                new TaskChange().execute();
                break;
            case R.id.btnMenuSave:
            case R.id.btnMenuNext:
            case R.id.btnSave:
                // All three save buttons run the same task, which checks, renders and adds to the
                // cart.
                new TaskSaveSticker().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Appends a text frame at the end of mListPageFrame. Its index, which is the list size before
     * the add, travels as "idx", and the result handler writes the text back into that slot. A
     * cancelled input removes the frame again.
     */
    public void InputNewTextFont() {

        final StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

        // The index is the list size before the add, so it points at the frame appended next.
        int textIndex = template.mListPageFrame.size();
        mNewTextFrameIdx = textIndex;

        template.mListPageFrame.add(template.NewTextSample.copy());
        TextFrame newtextframe = (TextFrame) template.mListPageFrame.get(textIndex);
        // With a page of 1000 by 600, x is 50, y is 54 and width is (500 - 102) * 0.5 = 199;
        // height starts at 0 and mTextWidth at 1.
        newtextframe.x = template.getPageWidth() / 2 * 0.1F;
        newtextframe.y = template.getPageHeight() * 0.09f;
        newtextframe.width = template.getPageWidth() / 2 - 34 * 3;
        newtextframe.width = newtextframe.width * 0.5f;
        newtextframe.height = 0;
        newtextframe.mTextWidth = 1;

        Intent intent = new Intent(MagnetEditActivity.this, InputTextLandActivity.class);
        intent.putExtra("isWidth", true);
        intent.putExtra("width", newtextframe.mTextWidth);
        intent.putExtra("enter", true);
        intent.putExtra("idx", textIndex);
        intent.putExtra("strText", newtextframe.text);
        intent.putExtra("strFont", newtextframe.mFontName);
        intent.putExtra("fontSize", newtextframe.mFontSize);
        // Alignment goes out as 0 for CENTER, 1 for LEFT and 2 for anything else; onActivityResult
        // maps 0, 1 and other values back to CENTER, LEFT and RIGHT.
        if (newtextframe.mTextAlign == Align.CENTER)
            intent.putExtra("textAlign", 0);
        else if (newtextframe.mTextAlign == Align.LEFT)
            intent.putExtra("textAlign", 1);
        else
            intent.putExtra("textAlign", 2);
        // Color.rgb packs the three components into one int; the result is split again with
        // Color.red, Color.green and Color.blue.
        intent.putExtra("fontColor", Color.rgb(newtextframe.colorR, newtextframe.colorG, newtextframe.colorB));
        startActivityForResult(intent, REQ_CODE_INPUT_TEXT);

    }

    /**
     * Runs after the posting call returns, so it reads whatever mCurPageIndex is by then; it
     * returns early if the title views are not in the layout.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView txtLeftPageTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
            TextView txtRightPageTitle = (TextView) findViewById(R.id.txtRightPageTitle);
            if (txtLeftPageTitle == null || txtRightPageTitle == null) {
                return;
            }
            txtLeftPageTitle.setVisibility(View.GONE);
            txtRightPageTitle.setVisibility(View.VISIBLE);
            // The page number is shown one-based, so index 2 reads as 3.
            txtRightPageTitle.setText((mCurPageIndex + 1) + "장");

            // A single page hides both titles and both arrows; otherwise both arrows are shown,
            // and the first or last page then hides the arrow that would leave the list.
            if (mPageListTemplate.size() == 1) {
                txtLeftPageTitle.setVisibility(View.GONE);
                txtRightPageTitle.setVisibility(View.GONE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
                findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
            }

            // With 3 pages, index 0 hides the previous arrow and index 2 hides the next one; index
            // 1 shows both.
            if (mCurPageIndex == 0) {
                findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
            } else if (mCurPageIndex == mPageListTemplate.size() - 1)
                findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);

            // The adapter's isInavidate flag is false only while this notifyDataSetChanged runs.
            mPagerAdapter.isInavidate = false;
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.isInavidate = true;
        }
    };

    /**
     * Returns the product_type of the category matching the design's category_code, or "" when
     * none matches.
     */
    String getProductType(DesignInfo selectDesign) {
        String producttype = "";
        for (DesignCategoryInfo info : mCategoryList) {
            if (selectDesign.category_code.equals(info.code)) {
                return info.product_type;
            }
        }
        return producttype;
    }

    void changeDesign(ConfigItemInfo selectItem, int pageindex) {
        ArrayList<TextFrame> templist = new ArrayList<StickerPageTemplate.TextFrame>();
        templist.clear();
        for (TextFrame j : mPageListTemplate.get(pageindex).mListTextFrame) {
            if (j.id.equals("book_textbox_seneca")) {
                if (j.text == null)
                    continue;
                String temp = j.text;

            } else {
                templist.add(j);
            }
        }

        // The chosen item's XML replaces both the layout and the background of the page; the
        // sticker's background name is then taken from the first page.
        mPageListTemplate.get(pageindex).resetLayout(MagnetEditActivity.this, selectItem.layout_xml);
        mPageListTemplate.get(pageindex).resetBackground(MagnetEditActivity.this, selectItem.layout_xml);
        mCurSticker.mBackgroundFileName = mPageListTemplate.get(0).getBackgroundImageName();

        // Resizes the photo lists to the new frames, then downloads resources and rebuilds the
        // pager.
        OnLayoutChange(pageindex);
        new downloadResource().execute();
    }

    /**
     * Makes the page's mPhotoList the same length as its image frames and keeps the sticker's
     * m_lstPhotoFiles entry for that page the same length. With 2 photos and 4 frames, two nulls
     * are added to each; with 4 photos and 1 frame, indexes 3, 2 and 1 are removed.
     */
    void OnLayoutChange(int pageindex) {
        if (mPageListTemplate.get(pageindex).mPhotoList.size() < mPageListTemplate.get(pageindex).mListImageFrame.size()) {
            int nnCount = mPageListTemplate.get(pageindex).mListImageFrame.size() - mPageListTemplate.get(pageindex).mPhotoList.size();
            for (int i = 0; i < nnCount; i++) {
                mPageListTemplate.get(pageindex).mPhotoList.add(null);
                // Adds per-page lists up to pageindex when missing, so get(pageindex) below has a
                // list to append to.
                if (mCurSticker.m_lstPhotoFiles == null)
                    mCurSticker.m_lstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();
                while (mCurSticker.m_lstPhotoFiles.size() <= pageindex) {
                    ArrayList<DicaBookFile> list1 = new ArrayList<DicaBookFile>();
                    mCurSticker.m_lstPhotoFiles.add(list1);
                }
                mCurSticker.m_lstPhotoFiles.get(pageindex).add(null);
            }
        } else if (mPageListTemplate.get(pageindex).mPhotoList.size() > mPageListTemplate.get(pageindex).mListImageFrame.size()) {
            // Removal runs from the end so that the indexes still to be removed stay valid.
            for (int i = mPageListTemplate.get(pageindex).mPhotoList.size() - 1; i >= mPageListTemplate.get(pageindex).mListImageFrame.size(); i--) {
                mPageListTemplate.get(pageindex).mPhotoList.remove(i);
                // An entry in m_lstPhotoFiles is removed whenever it exists, null or not.
                if (mCurSticker.m_lstPhotoFiles.get(pageindex).size() > i)
                    mCurSticker.m_lstPhotoFiles.get(pageindex).remove(i);

            }
        }

        // Clears the edit info of every remaining photo in both lists, so each starts unedited in
        // its changed frame.
        for (int i = 0; i < mPageListTemplate.get(pageindex).mPhotoList.size(); i++) {
            if (mPageListTemplate.get(pageindex).mPhotoList.get(i) == null)
                continue;
            mPageListTemplate.get(pageindex).mPhotoList.get(i).resetEditInfo();
            if (mCurSticker.m_lstPhotoFiles.get(pageindex).size() > i)
                if (mCurSticker.m_lstPhotoFiles.get(pageindex).get(i) != null)
                    mCurSticker.m_lstPhotoFiles.get(pageindex).get(i).resetEditInfo();
        }
    }

    @Override
    public void onPageSelected(int index) {
        // Also called directly to refresh titles and arrows; the update is posted through
        // mHandler.
        mCurPageIndex = index;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A text input that is not OK removes the frame that InputNewTextFont appended, using its
        // saved index, and redraws the pager.
        if (requestCode == REQ_CODE_INPUT_TEXT && resultCode != RESULT_OK) {
            if (mNewTextFrameIdx != -1) {
                mPageListTemplate.get(mCurPageIndex).mListPageFrame.remove(mNewTextFrameIdx);
                changeStickerPage();
            }
            viewPager.endFakeDrag();
        }
        if (requestCode == REQ_CODE_INPUT_TEXT)
            mNewTextFrameIdx = -1;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SEL_PHOTO) {
                // The picked file is turned into a DicaBookFile with its EXIF rotation and size;
                // it is stored only when a cell is selected.
                ImageFile sel = (ImageFile) data
                        .getSerializableExtra("SelFile");
                if (sel != null) {
                    StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                    DicaBookFile f = new DicaBookFile();
                    f.m_nThumbId = sel.m_nThumbId;
                    f.m_strFilePath = sel.m_strFilePath;
                    f.m_nRotation = Utils
                            .GetExifOrientation(sel.m_strFilePath);
                    f.m_Width = sel.mWidth;
                    f.m_Height = sel.mHeight;
                    if (template.mSelImageCell != -1) {
                        // The same file is written at the same index in the page's mPhotoList and
                        // the sticker's m_lstPhotoFiles, so the two lists stay parallel; the
                        // selection is then cleared.
                        template.mPhotoList.set(template.mSelImageCell, f);
                        mCurSticker.m_lstPhotoFiles.get(mCurPageIndex).set(
                                template.mSelImageCell, f);
                        template.mSelImageCell = -1;
                        changeStickerPage();
                    }
                }
            } else if (requestCode == REQ_CODE_EDIT_PHOTO) {
                DicaBookFile df = (DicaBookFile) data
                        .getSerializableExtra("STICKER_FILE");
                if (df != null) {
                    StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                    // The edited file replaces the photo in the selected cell in both lists.
                    template.mPhotoList.set(template.mSelImageCell, df);
                    mCurSticker.m_lstPhotoFiles.get(mCurPageIndex).set(
                            template.mSelImageCell, df);
                    template.mSelImageCell = -1;

                    changeStickerPage();
                }
            } else if (requestCode == REQ_CODE_INPUT_TEXT) {
                if (resultCode == RESULT_OK) {
                    StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);
                    // idx defaults to 0, size to 11, align to 0 (CENTER) and color to black when
                    // the result leaves them out.
                    int nIdx = data.getIntExtra("idx", 0);
                    String strNewText = data.getStringExtra("title");
                    ((TextFrame) template.mListPageFrame.get(nIdx)).text = strNewText;
                    ((TextFrame) template.mListPageFrame.get(nIdx)).mFontName = data.getStringExtra("font");
                    ((TextFrame) template.mListPageFrame.get(nIdx)).mFontSize = data.getIntExtra("size", 11);
                    if (data.getIntExtra("align", 0) == 0)
                        ((TextFrame) template.mListPageFrame.get(nIdx)).mTextAlign = Align.CENTER;
                    else if (data.getIntExtra("align", 0) == 1)
                        ((TextFrame) template.mListPageFrame.get(nIdx)).mTextAlign = Align.LEFT;
                    else
                        ((TextFrame) template.mListPageFrame.get(nIdx)).mTextAlign = Align.RIGHT;

                    ((TextFrame) template.mListPageFrame.get(nIdx)).colorR = Color.red(data.getIntExtra("color", Color.BLACK));
                    ((TextFrame) template.mListPageFrame.get(nIdx)).colorG = Color.green(data.getIntExtra("color", Color.BLACK));
                    ((TextFrame) template.mListPageFrame.get(nIdx)).colorB = Color.blue(data.getIntExtra("color", Color.BLACK));
                    ((TextFrame) template.mListPageFrame.get(nIdx)).mTextWidth = data.getIntExtra("width", 0);
                    // Width codes 1, 2 and 3 give 90, 70 and 50 percent of the page width; on a
                    // 1000-wide page, code 2 gives 700. Any other code keeps the current width.
                    if (((TextFrame) template.mListPageFrame.get(nIdx)).mTextWidth == 1)
                        ((TextFrame) template.mListPageFrame.get(nIdx)).width = template.getPageWidth() * 0.9F;
                    else if (((TextFrame) template.mListPageFrame.get(nIdx)).mTextWidth == 2)
                        ((TextFrame) template.mListPageFrame.get(nIdx)).width = template.getPageWidth() * 0.7F;
                    else if (((TextFrame) template.mListPageFrame.get(nIdx)).mTextWidth == 3)
                        ((TextFrame) template.mListPageFrame.get(nIdx)).width = template.getPageWidth() * 0.5F;

                    // Rebuilds the pager so that the new text is drawn, and resets the index to 0.
                    initSticker();
                    onPageSelected(0);
                    setData();
                }
                viewPager.endFakeDrag();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The background step only copies references; the dialog and any sticker change run in
     * onPostExecute on the UI thread.
     */
    private class TaskChange extends AsyncTask<Void, Void, Void> {

        public ArrayList<DicaBookFile> mPhotoFiles = new ArrayList<DicaBookFile>();
        public ArrayList<ArrayList<DicaBookFile>> mlstPhotoFiles = new ArrayList<ArrayList<DicaBookFile>>();


        @Override
        public void onPreExecute() {

            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            mBookNo = mCurSticker.m_nBookNo;
            mlstPhotoFiles = mCurSticker.m_lstPhotoFiles;
            mPhotoFiles = mPageListTemplate.get(0).mPhotoList;

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // A cancelled task returns before dismissing the inherited wait dialog.
            if (isCancelled()) {
                return;
            }

            if (waitDlg != null)
                waitDlg.dismiss();

            MagnetOptionDlg dlg = new MagnetOptionDlg(MagnetEditActivity.this);
            // The dialog starts with the same sticker object as mCurSticker.
            dlg.mCurSticker = mCurSticker;
            ArrayList<DesignInfo> designList = new ArrayList<DesignInfo>();
            for (DesignInfo info : mAllDesignList) {
                String[] categorylis = info.book_size.split("\\^");
                Boolean findCategory = false;
                for (String category : categorylis) {
                    if (category.equals(mSelCatInfo.code)) {
                        findCategory = true;
                    }
                }
                if (findCategory) {
                    info.category_code = mSelCatInfo.code;
                    designList.add(info);
                }

            }
            dlg.mAllDesignList = designList;
            // Offers only categories with the same product_type as the current one, so a rectangle
            // magnet is offered only rectangle categories.
            ArrayList<DesignCategoryInfo> categoryList = new ArrayList<DesignCategoryInfo>();
            for (DesignCategoryInfo category : mCategoryList) {
                if (category.product_type.equals(mSelCatInfo.product_type)) {
                    categoryList.add(category);
                }
            }
            dlg.mCategoryList = categoryList;
            dlg.mIsDirty = false;
            dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    MagnetOptionDlg dlg = (MagnetOptionDlg) arg0;

                    if (dlg.mIsDirty) {
                        PhotoLayoutCheckLandscapeDlg photoDlg = new PhotoLayoutCheckLandscapeDlg(MagnetEditActivity.this);
                        photoDlg.ALLOW_LOW = true;
                        final StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

                        // Minimums are computed from the dialog sticker's category code, which can
                        // differ from mSelCatInfo.
                        String code = dlg.mCurSticker.m_DesignList.get(0).category_code;
                        // Photos on the current page are checked against the first page of the
                        // dialog's sticker, built afresh for its size (as a design change does);
                        // the rebuild below places the photos in its frames.
                        dlg.mCurSticker.m_vtPageList.clear();
                        StickerPageTemplate tempPage = dlg.mCurSticker.initMagnet(MagnetEditActivity.this).get(0);
                        for (int j = 0; j < template.mPhotoList.size() && j < tempPage.mListImageFrame.size(); j++) {
                            if (template.mPhotoList.get(j) == null) {
                                continue;
                            }

                            int min_whith_cm = GlobalFunction.getLimitWidthPX(150, tempPage.getPageWidth(), tempPage.getPageHeight(),
                                    code, tempPage.mListImageFrame.get(j).width
                                    , tempPage.mListImageFrame.get(j).height, code);
                            int min_height_cm = GlobalFunction.getLimitHeightPX(150, tempPage.getPageWidth(), tempPage.getPageHeight(),
                                    code, tempPage.mListImageFrame.get(j).width
                                    , tempPage.mListImageFrame.get(j).height, code);

                            int photo_width = template.mPhotoList.get(j).m_Width;
                            int photo_height = template.mPhotoList.get(j).m_Height;

                            if ((photo_width < min_whith_cm) || (photo_height < min_height_cm)) {
                                photoDlg.mSelThumsArray.add(template.mPhotoList.get(j).m_strFilePath);
                                photoDlg.photo_width.add(photo_width);
                                photoDlg.photo_height.add(photo_height);
                                photoDlg.recommand_width.add(min_whith_cm);
                                photoDlg.recommand_height.add(min_height_cm);
                                continue;
                            }
                        }
                        if (photoDlg.mSelThumsArray.size() > 0) {
                            photoDlg.show();
                            photoDlg.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoLayoutCheckLandscapeDlg temp = (PhotoLayoutCheckLandscapeDlg) dialog;
                                    temp.ALLOW_LOW = true;
                                    // Declining the warning returns without replacing the sticker
                                    // or the page list.
                                    if (!temp.mIsDirty)
                                        return;

                                    // Accepting makes the dialog's sticker current, takes its
                                    // initMagnet pages as the new static page list, finds the
                                    // category again and pushes both into the adapter.
                                    mCurSticker = dlg.mCurSticker;
                                    mPageListTemplate = mCurSticker.initMagnet(MagnetEditActivity.this);
                                    mSelCatInfo = null;
                                    for (DesignCategoryInfo category : mCategoryList) {
                                        if (mCurSticker.m_DesignList.get(0).category_code.equals(category.code)) {
                                            mSelCatInfo = category;
                                            break;
                                        }
                                    }
                                    changeStickerPage();
                                }
                            });
                        } else {
                            mCurSticker = dlg.mCurSticker;
                            mPageListTemplate = mCurSticker.initMagnet(MagnetEditActivity.this);
                            mSelCatInfo = null;
                            for (DesignCategoryInfo category : mCategoryList) {
                                if (mCurSticker.m_DesignList.get(0).category_code.equals(category.code)) {
                                    mSelCatInfo = category;
                                    break;
                                }
                            }
                            changeStickerPage();
                        }
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Fetches any background or icon file for the current page that is not already stored locally,
     * then rebuilds the pager; the loading dialog cannot be cancelled, so the user cannot edit
     * while files download.
     */
    private class downloadResource extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(MagnetEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String localBackgroundPath = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR;
            String localIconPath = GlobalConst.LOCAL_MAGNET_ICON_DIR;
            GlobalFunction.MakeDirectory(localIconPath);
            // Server URLs are the configured server plus fixed background and icon paths; the file
            // name is appended to both the URL and the local directory.
            String serverBackgroundPath = Utils.getServer(MagnetEditActivity.this) + "/download/magnet_s1/background/";
            String serverIconPath = Utils.getServer(MagnetEditActivity.this) + "/download/magnet_s1/icon/";

            StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

            String backgroundFileName = template.getBackgroundImageName();


            File localBackground = new File(localBackgroundPath + backgroundFileName);
            // A file that already exists locally is never downloaded again, even if the server
            // copy has changed.
            if (!localBackground.exists()) {
                Utils.downloadFile(serverBackgroundPath + backgroundFileName, localBackgroundPath + backgroundFileName);
            }
            for (int i = 0; i < template.mListIconFrame.size(); i++) {
                String iconFileName = template.mListIconFrame.get(i).filename;
                File localIcon = new File(localIconPath + iconFileName);
                if (!localIcon.exists()) {
                    Utils.downloadFile(serverIconPath + iconFileName, localIconPath + iconFileName);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, and that case is ignored.
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                    // nothing to do.
                }
            }

            // Rebuilds the pager and resets the index to 0 through onPageSelected.
            initSticker();
            onPageSelected(0);
            setData();
        }
    }

    /**
     * Adds the icon named in mNewIconName to the current page. It downloads the file if needed,
     * sizes the frame from the file's aspect ratio, and then rebuilds the pager on that page.
     */
    private class addIconProc extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(MagnetEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String localIconPath = GlobalConst.LOCAL_MAGNET_ICON_DIR;
            GlobalFunction.MakeDirectory(localIconPath);
            // Icons added here come from this fixed base, not from the server path that
            // downloadResource uses.
            String serverIconPath = "https://resources.example/resource/placard/icon_s2/";
            StickerPageTemplate template = mPageListTemplate.get(mCurPageIndex);

            // The new frame is a clone of the page's sample icon frame, given the id "deco_high"
            // and the chosen file name.
            IconFrame imageFrame = template.NewIconSample.clone();
            imageFrame.id = "deco_high";
            imageFrame.filename = mNewIconName;

            File localIcon = new File(localIconPath + mNewIconName);
            if (!localIcon.exists())
                Utils.downloadFile(serverIconPath + mNewIconName, localIconPath + mNewIconName);

            Options options = new Options();
            // Decoding with inJustDecodeBounds reads only outWidth and outHeight without loading
            // pixels; on a decode error both are -1, which gives a ratio of 1.0 and a square
            // frame.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localIconPath + mNewIconName, options);


            // The longer side is always half the page height. On a 1000 by 600 page, a 400x200
            // icon (ratio 2) gets 300 by 150 at x 425, and a 200x400 icon gets 150 by 300 at x
            // 350; y is always 150, a quarter of the page height.
            float ratio = (float) options.outWidth / (float) options.outHeight;
            if (ratio <= 1.0f) {
                imageFrame.height = template.getPageHeight() / 2;
                imageFrame.width = imageFrame.height * ratio;
            } else {
                imageFrame.width = template.getPageHeight() / 2;
                imageFrame.height = imageFrame.width / ratio;
            }
            imageFrame.x = (template.getPageWidth() / 2) - (imageFrame.width / 2);
            imageFrame.y = template.getPageHeight() / 4;
            // The frame goes into both lists: the icon list that the download loops walk, and the
            // page frame list.
            template.mListIconFrame.add(imageFrame);
            template.mListPageFrame.add(imageFrame);

            // Checks every icon on the page; the new one normally already exists by now and is
            // skipped.
            for (int i = 0; i < template.mListIconFrame.size(); i++) {
                String iconFileName = template.mListIconFrame.get(i).filename;
                File icon = new File(localIconPath + iconFileName);
                if (!icon.exists()) {
                    Utils.downloadFile(serverIconPath + iconFileName, localIconPath + iconFileName);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                    // nothing to do.
                }
            }

            // Unlike downloadResource, this stays on the current page when it rebuilds.
            initSticker();
            onPageSelected(mCurPageIndex);
            setData();
        }
    }

    /**
     * Set by the icon dialog's dismiss listener before addIconProc starts, and read on that task's
     * background thread.
     */
    public String mNewIconName = "";

    private class TaskSaveSticker extends AsyncTask<Void, Void, Void> {
        /**
         * ret becomes false when a photo slot is empty and failed when writing a thumbnail throws;
         * onPostExecute checks them in that order.
         */
        boolean ret = true;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Every slot on every page must hold a photo; the first null ends the task, and
                // nothing is written or added to the cart.
                for (int i = 0; i < mPageListTemplate.size(); i++) {
                    for (int j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++) {
                        if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
                            ret = false;
                            return null;
                        }
                    }
                }

                // Renders the first page at scale 5.0 with the sticker's background and category.
                Bitmap bmpMerge = GlobalFunction.getMagnetPageThumb(MagnetEditActivity.this, mPageListTemplate.get(0), 5.0f,
                        mCurSticker.mBackgroundFileName,
                        mCurSticker.m_DesignList.get(0).category_code);

                // The PNG is named after the book number, so book 42 is written as the prefix
                // followed by "42.png"; each save overwrites the previous file.
                File folder = new File(
                        String.format("%s%s.png", GlobalConst.STICKER_NEW_DELEGATE_PATH_PREFIX,
                                String.valueOf(mCurSticker.m_nBookNo)));
                FileOutputStream fout = new FileOutputStream(folder);

                // PNG is lossless, so the quality argument has no effect; the bitmap is recycled
                // right after compressing to free its pixels before the second render.
                bmpMerge.compress(Bitmap.CompressFormat.PNG, 100, fout);
                bmpMerge.recycle();
                bmpMerge = null;
                fout.flush();
                fout.close();


                // Renders the same page again and writes it under the second prefix.
                bmpMerge = GlobalFunction.getMagnetPageThumb(MagnetEditActivity.this, mPageListTemplate.get(0), 5.0f,
                        mCurSticker.mBackgroundFileName,
                        mCurSticker.m_DesignList.get(0).category_code);

                folder = new File(
                        String.format("%s%s.png", GlobalConst.STICKER_DELEGATE_PATH_PREFIX,
                                String.valueOf(mCurSticker.m_nBookNo)));
                fout = new FileOutputStream(folder);

                bmpMerge.compress(Bitmap.CompressFormat.PNG, 100, fout);
                bmpMerge.recycle();
                bmpMerge = null;
                fout.flush();
                fout.close();


            } catch (Exception e) {

                // A failure while writing the thumbnails adds no cart entry; it is told instead.
                e.printStackTrace();
                failed = true;
                return null;
            }

            // The edited page list is shared with StickerEditActivity by reference.
            StickerEditActivity.mPageListTemplate = mPageListTemplate;

            DbAdapter dbAdapter = new DbAdapter(MagnetEditActivity.this);
            dbAdapter.open();
            // Product type 13 is added with addMagnetCart; every other type goes to
            // addStickerCart.
            if (mCurSticker.m_nProductType == 13) {
                dbAdapter.addMagnetCart(mCurSticker);
            } else {
                dbAdapter.addStickerCart(mCurSticker);
            }
            dbAdapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The wait dialog is dismissed before the cancel check, so it closes even when the
            // task was cancelled.
            if (waitDlg != null)
                waitDlg.dismiss();
            if (isCancelled()) {
                return;
            }
            if (!ret) {
                AlertDlg dlg = new AlertDlg(MagnetEditActivity.this, "빈사진틀이 있습니다.\n사진을 모두 채워주세요.");
                dlg.show();
                return;
            }
            if (failed) {
                new AlertDlg(MagnetEditActivity.this, "저장에 실패했습니다.").show();
                return;
            }

            final CartConfirmDlg dlg = new CartConfirmDlg(MagnetEditActivity.this,
                    "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    CartConfirmDlg dlg = (CartConfirmDlg) arg0;
                    // When mIsDirty is not set, the user stays here; the first page with an empty
                    // slot, if any, is offered as a jump target. With pages [full, missing,
                    // missing], empty_page becomes 1.
                    if (!dlg.mIsDirty) {
                        int empty_page = -1;

                        for (int i = 0; i < mPageListTemplate.size(); i++) {
                            boolean isempty = false;
                            for (int j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++) {
                                if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
                                    isempty = true;
                                    break;
                                }
                            }
                            if (isempty) {
                                empty_page = i;
                                break;
                            }
                        }
                        if (empty_page != -1) {
                            Confirm2Dlg dlg2 = new Confirm2Dlg(MagnetEditActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예",
                                    "아니오");

                            // Copied into an effectively final local so the anonymous listener can
                            // capture it.
                            int finalEmpty_page = empty_page;
                            dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    Confirm2Dlg dlg = (Confirm2Dlg) arg0;
                                    if (dlg.mIsDirty) {
                                        viewPager.setCurrentItem(finalEmpty_page);
                                    }
                                }
                            });
                            dlg2.show();
                        }

                        return;
                    }
                    // When mIsDirty is set, the editor finishes and the cart opens without a
                    // transition animation.
                    Intent intent = new Intent(MagnetEditActivity.this, CartActivity.class);
                    startActivity(intent);
                    MagnetEditActivity.this.finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }
}
