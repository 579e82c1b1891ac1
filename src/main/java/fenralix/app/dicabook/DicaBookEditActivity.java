/*
 * Runs the photo book editor, one two-page spread per ViewPager page. Each spread is a
 * DicaBookPageTemplate in the static mPageListTemplate, which the caller must fill before the
 * activity starts; onCreate sends the user home when it is missing or empty. mCurDicaBook holds
 * the book-wide settings and, in m_lstPhotoFiles, one photo list per spread that mirrors each
 * template's mPhotoList, so every photo change writes both lists at the same index. Toolbar clicks
 * open a dialog or activity chosen by product family (simple, pro or default); the dismiss
 * listeners and onActivityResult write the choice back into the templates and the book, then
 * changeDicaBookPage redraws the pager. Auto edit walks the photos of one spread, or of every
 * spread through delayed handlers, and fits a crop window around the detected faces. Saving
 * renders the cover, works out the cover deflection and writes the book to the cart database on a
 * background thread.
 */
package fenralix.app.dicabook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.AutoEditInfo;
import fenralix.app.data.FaceArea;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoAutoEditCompletionDlg;
import fenralix.app.dialog.PhotoLayoutCheckLandscapeDlg;
import fenralix.app.dicabook.DesignInfo.ConfigItemInfo;
import fenralix.app.dicabook.DicaBookPageTemplate.TextFrame;
import fenralix.app.dicabook.probook.DlgProBookBackGroundChange;
import fenralix.app.dicabook.probook.DlgProBookCoverChange;
import fenralix.app.dicabook.probook.DlgProBookDesignChange;
import fenralix.app.dicabook.probook.DlgProBookLayoutChange;
import fenralix.app.dicabook.simplebook.DlgSimpleBookBackGroundChange;
import fenralix.app.dicabook.simplebook.DlgSimpleBookCoverChange;
import fenralix.app.dicabook.simplebook.DlgSimpleBookDesignChange;
import fenralix.app.dicabook.simplebook.DlgSimpleBookLayoutChange;
import fenralix.app.dicabook.simplebook.SimpleBookSettingDlg;
import fenralix.app.general.InputTextLandActivity;
import fenralix.app.general.LandOnePhotoSelectActivity;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newphotobook.DlgInputTextBoxGuide;
import fenralix.app.newphotobook.DlgInputTextGuide;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookEditActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Values of the nState argument of checkAutoEdit: ALL_PAGE_APPLY starts the page-by-page run
     * and CURRENT_PAGE_APPLY handles only the spread on screen. Both are public, static and not
     * final, so a write from anywhere changes which branch a caller's value selects.
     */
    public static int ALL_PAGE_APPLY = 1;
    public static int CURRENT_PAGE_APPLY = 0;

    private static final String SCREEN_LABEL = "인화포토북 편집";

    /**
     * Read from the "fromcart" extra. It decides whether the "Layout" extra is read and whether
     * cancelling goes back to the cart or back to design selection.
     */
    boolean m_bFromCart;
    /**
     * Cursor into the current spread's mPhotoList during auto edit. checkOnePageAutoEdit moves it
     * forward and stops on a photo that needs the alert; startAutoEditAllApply and the page step
     * in applyAutoEdit reset it to 0; confirmAutoEdit and applyAutoEdit read it.
     */
    public int mCurrentAutoEditPhotoIndex;
    /**
     * Book-wide state passed in as a Serializable extra. Dialogs and the settings activity can
     * replace the object outright, so callbacks always read this field again rather than holding
     * on to an older reference.
     */
    DicaBookInfo mCurDicaBook;
    /**
     * Index into mPageListTemplate of the spread on screen. onPageSelected sets it, and auto edit
     * and the page reorder result also set it directly; onClick, mHandler and every dismiss
     * listener look up the template through it.
     */
    int mCurPageIndex;
    DicaBookPageAdapter mPagerAdapter;
    /**
     * Shared with the pager adapter and other screens as a static. It is replaced by a new Vector
     * after a page reorder and cleared when editing is cancelled, so code keeping a reference to
     * the old Vector would see stale or empty pages.
     */
    public static Vector<DicaBookPageTemplate> mPageListTemplate;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>(); // 디자인 카테고리 정보
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>(); // 카테고리별 디자인 항목
    /**
     * Cover width table per product code, read only by TaskSaveDicaBook to work out the spine
     * deflection for the current page count.
     */
    ArrayList<CoverRange> mAllCoverRangeInfos;

    /**
     * Filled on a background thread by TaskDesignListLoad. The save path reads its tooling,
     * copperplate and leather cover lists for pro books, which is why the save button gets its
     * listener only after that load ends.
     */
    fenralix.app.dicabook.probook.DicaBookDesignServerXML DesignXML;

    public ViewPager viewPager;
    Button btnBackgroundChange;
    Button btnDesign;
    Button btnLayout;
    Button btnPageManage;
    Button btnPhotoChange;
    Button btnPhotoEdit;
    Button btnSetting;
    Button btnTextWrite;

    /**
     * Debounce flag for the next and previous buttons. A tap clears it and goEnable sets it back
     * 100 ms later, so a second tap inside that window does nothing.
     */
    public boolean btnGoEnable = true;
    /**
     * True until the first tap on the text button. Only that first tap checks the HELP_WRITETEXT1
     * preference and may show the text guide before input starts.
     */
    boolean isFirstInputTextStart = true;
    /**
     * True until the text box guide has been shown after a confirmed text input. While true, a
     * pro-book prologue frame gets centred in the right half on each confirmed input.
     */
    boolean isFirstInputTextEnd = true;
    /**
     * Index of the frame that InputNewTextFont appended, or -1. onActivityResult removes that
     * frame when the text input does not return RESULT_OK and resets the field to -1 in both
     * cases.
     */
    int mNewTextFrameIdx = -1;

    LayoutInfo mLayoutInfo;

    ImageView imgFaceAuto;
    public RelativeLayout mLayoutAutoEditTop;
    public TextView mTxtAutoEditPage;
    public TextView mTxtAutoEditPageCount;
    /**
     * When true, checkOnePageAutoEdit skips the check that every face fits inside the crop window,
     * so no alert dialog interrupts the run.
     */
    public boolean mAutoEditConfirmed = false;
    public boolean mAutoEditAllApply = false; // 전체 페이지 적용 처리
    public boolean mAutoEditWorking = false; // 자동보정 조절 중
    /**
     * Makes onResume show the auto edit guide at most once for this activity instance, even though
     * onResume runs again after every dialog activity returns.
     */
    public boolean mInitLoad = true;

    /**
     * Created in onCreate and released in onDestroy. The field is set to null on release, so any
     * call after onDestroy would find no detector.
     */
    private FaceDetector mFaceDetector;
    
    /**
     * Request codes matched in onActivityResult. Only the photo select, photo edit, text input,
     * page order and setting codes are handled there; each value must stay distinct from the
     * others.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;	
    public static int REQ_CODE_EDIT_PHOTO = 17;	
    public static int REQ_CODE_INPUT_LEFT_TEXT = 19;	
    public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;	
    public static int REQ_CODE_INPUT_TEXT = 21;	
    public static int REQ_CODE_CHANGE_PHOTO = 22;
    public static int REQ_CODE_SETTING = 11;
    public static int REQ_CODE_PAGE_ORDER = 10;

    /**
     * Any message sent here re-enables page navigation. It is created on the main thread, so the
     * 100 ms delayed messages from onClick run there too.
     */
    public Handler goEnable = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            btnGoEnable = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: read the extras, check the shared template list, build the
        // pager, wire the buttons, show spread 0's state, then build the face detector and start
        // the design download.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dicabook_edit);
        mCurPageIndex = 0;
        // Keeps the display on for as long as this window is visible, so long editing sessions do
        // not lock the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        mCurDicaBook = (DicaBookInfo)intent.getSerializableExtra("DicaBook");
        m_bFromCart = getIntent().getBooleanExtra("fromcart", false);
        mAllCoverRangeInfos = (ArrayList<CoverRange>)getIntent().getSerializableExtra("CoverRange");
        mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>)getIntent().getSerializableExtra("Category");
        mDesignByCategory = (ArrayList<ArrayList<DesignInfo>>)getIntent().getSerializableExtra("DesignByCategory");
        // Layout info is only sent when the editor is opened from design selection; from the cart
        // the field stays null.
        if (!m_bFromCart) {
            mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");
        }
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // With no templates or no book there is nothing to show. Returning here leaves every
        // button without a listener and skips the face detector and design load.
        if (mPageListTemplate==null || mPageListTemplate.size() < 1 || mCurDicaBook == null){
            GoMainHome();
            return ;
        }

        // Must run before onPageSelected, because the handler that message reaches calls
        // notifyDataSetChanged on mPagerAdapter.
        initDicaBook();

        btnPhotoChange = (Button)findViewById(R.id.btnPhotoChange);
        btnPhotoEdit = (Button)findViewById(R.id.btnPhotoEdit);
        btnLayout = (Button)findViewById(R.id.btnLayout);
        btnBackgroundChange = (Button)findViewById(R.id.btnBackgroundChange);
        btnPageManage = (Button)findViewById(R.id.btnPageManage);
        // Simple books have no page management, so the button is removed from the layout instead
        // of being disabled.
        if (GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)){
            btnPageManage.setVisibility(View.GONE);
        }
        else{
            btnPageManage.setVisibility(View.VISIBLE);
        }				
        btnDesign = (Button)findViewById(R.id.btnDesign);
        btnDesign.setVisibility(View.VISIBLE);
        btnSetting = (Button)findViewById(R.id.btnSetting);
        // Pro books have no settings screen; onClick also returns early for them in case the
        // button is reached some other way.
        if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType))
            btnSetting.setVisibility(View.GONE);
        else
            btnSetting.setVisibility(View.VISIBLE);
        btnTextWrite = (Button)findViewById(R.id.btnTextWrite);
        btnTextWrite.setVisibility(View.VISIBLE);

        imgFaceAuto = (ImageView)findViewById(R.id.imgFaceAuto);
        imgFaceAuto.setVisibility(View.VISIBLE);
        mLayoutAutoEditTop = (RelativeLayout)findViewById(R.id.autoEditTopLayout);
        mTxtAutoEditPage = (TextView)findViewById(R.id.txtAutoEditPage);
        mTxtAutoEditPageCount = (TextView)findViewById(R.id.txtPageCount);

        // btnSave is not wired here. TaskDesignListLoad attaches its listener once DesignXML
        // exists, because saving a pro book reads from it.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        btnPhotoChange.setOnClickListener(this);
        btnPhotoEdit.setOnClickListener(this);
        btnLayout.setOnClickListener(this);
        btnBackgroundChange.setOnClickListener(this);
        btnPageManage.setOnClickListener(this);				
        btnDesign.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnTextWrite.setOnClickListener(this);
        findViewById(R.id.imgFaceAuto).setOnClickListener(this);
        findViewById(R.id.btnAutoEditStop).setOnClickListener(this);
        // Applies the titles and button states of spread 0 through mHandler. The pager does not
        // call onPageSelected for the first page on its own.
        onPageSelected(0);

        if (GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType))
            ((TextView)findViewById(R.id.txtDetailTitle)).setText("심플북 편집");
        else if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType))
            ((TextView)findViewById(R.id.txtDetailTitle)).setText("프로포토북 편집");
        else
            ((TextView)findViewById(R.id.txtDetailTitle)).setText("인화포토북 편집");

        // Tracking is off because each photo is a separate still image. Landmark and
        // classification detection are both turned on.
        mFaceDetector = new FaceDetector.Builder(this).setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();
        // Shows a non-cancelable loading dialog while the design XML is built in the background.
        new TaskDesignListLoad().execute();

    }

    @Override
    public void onDestroy() {
        // Frees the detector's native resources; the null check covers an onCreate that returned
        // early before building it.
        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }
        super.onDestroy();
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when the whole UI goes to the background. The auto-save
     * preference defaults to true, so the book is saved to the cart unless the user turned it off.
     */
    @Override
    public void onTrimMemory(int level) {
        // 화면이 숨겨지면 자동 저장
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            if (sp.getBoolean("edit_auto_save_check", true)) {
                new TaskSaveDicaBook().execute();
            }
        }
    }

    /**
     * Builds a fresh adapter sized to the current template count and shows mCurPageIndex again.
     * Old pager views are removed first when an adapter already existed, so fragments from the
     * previous adapter do not remain.
     */
    private void initDicaBook(){
        if (mPagerAdapter!=null)
            viewPager.removeAllViews();
        mPagerAdapter = new DicaBookPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurDicaBook, viewPager);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(mCurPageIndex);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// A stored value of 0 for the guide preference shows the guide; mInitLoad is cleared first
		// so later resumes skip it.
		if (mInitLoad && Utils.readIntPref(this, "dicabook_autoedit_guide") == 0) {
			mInitLoad = false;
			// 최초 보정이면
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Mode 0 is the guide shown on entry; a tap on imgFaceAuto opens the same
                    // dialog with mode 1.
                    DicaPhotoAutoEditDlg dlg = new DicaPhotoAutoEditDlg(DicaBookEditActivity.this, DicaBookEditActivity.this, 0);
                    dlg.show();
                }
            }.sendEmptyMessageDelayed(0, 1000); // 1초 후에 표시
		}
	}
	
    /**
     * Called after any edit. It gives the adapter the current book object, which may have been
     * replaced, and the current page count, which changes after a reorder. It then redraws and
     * re-runs onPageSelected so titles and buttons match. It does nothing before initDicaBook has
     * run.
     */
    private void changeDicaBookPage(){
        if (mPagerAdapter!=null) {
            mPagerAdapter.resetCurDicaBook(mCurDicaBook);
            mPagerAdapter.mPageCount = mPageListTemplate.size();
            mPagerAdapter.notifyDataSetChanged();
            onPageSelected(mCurPageIndex);
        }
    }

    @Override
    public void onBackPressed() {
        String strMessage;
        // The prompt names the screen the user will land on, the cart or design selection,
        // matching the branch the dismiss listener takes.
        if (m_bFromCart) {
            strMessage = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        } else {
            strMessage = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
        }

        final Confirm2Dlg dlg = new Confirm2Dlg(this, strMessage, "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlgInterface) {
                Confirm2Dlg dlg = (Confirm2Dlg)dlgInterface;
                // Confirm2Dlg sets mIsDirty when the first button is chosen; any other dismissal
                // keeps the user in the editor.
                if (dlg.mIsDirty) {
                    if (m_bFromCart) {
                        Intent intent = new Intent(DicaBookEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent;
                        // Each product family has its own design selection activity; simple and
                        // pro books also need the product type to open it.
                        if( GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)){
                            intent = new Intent(DicaBookEditActivity.this, fenralix.app.dicabook.simplebook.DicaBookDesignSelectActivity.class);
                            intent.putExtra("Product", mCurDicaBook.m_nProductType);
                        }
                        else if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                            intent = new Intent(DicaBookEditActivity.this, fenralix.app.dicabook.probook.DicaBookDesignSelectActivity.class);
                            intent.putExtra("Product", mCurDicaBook.m_nProductType);
                        }
                        else{
                            intent = new Intent(DicaBookEditActivity.this, DicaBookDesignSelectActivity.class);
                        }
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
						// Clears the shared photo selection and template list so the next editor
						// session starts empty. Afterwards, a new onCreate of this activity
						// without fresh templates would redirect home.
						PhotoImageContents.selectedThumbIds.clear();
                        mCurDicaBook = null;
                        mPageListTemplate.clear();
                    }
                }
            }});
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // While auto edit runs, every button except stop is ignored, so nothing changes the photo
        // lists the run is walking through.
        if (mAutoEditWorking && view.getId() != R.id.btnAutoEditStop){
            return ; // 자동 보정 중
        }

        // Looked up once per click and captured by the dismiss listeners. The cover and design
        // branches therefore act on the spread shown at click time, while the layout branches look
        // the page up again at dismiss time.
        final DicaBookPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

        Intent intent;
        int width, height;
        String strPageSize;

        switch (view.getId()) {
        case R.id.btnBack:
            onBackPressed();
            break;
        case R.id.btnGoNextPage:
            // The flag is cleared before the bounds check, so both the edge alert and a real page
            // move block further taps for 100 ms.
            if (btnGoEnable){
                btnGoEnable = false;
                // On the last spread only an alert is shown; goEnable is still scheduled so the
                // button does not stay locked.
                if (mCurPageIndex == mPageListTemplate.size() - 1){
                    ShowAlertDialog("마지막 페이지 입니다");
                    goEnable.sendEmptyMessageDelayed(0, 100);
                    return ;
                }
                if (mCurPageIndex < mPageListTemplate.size() - 1)
                    viewPager.setCurrentItem(mCurPageIndex + 1);
                goEnable.sendEmptyMessageDelayed(0, 100);
            }
            break;
        case R.id.btnGoPrevPage:
            if (btnGoEnable){
                btnGoEnable = false;
                if (mCurPageIndex == 0){
                    ShowAlertDialog("첫 페이지 입니다");
                    goEnable.sendEmptyMessageDelayed(0, 100);
                    return ;
                }
                if (mCurPageIndex > 0)
                    viewPager.setCurrentItem(mCurPageIndex - 1);
                goEnable.sendEmptyMessageDelayed(0, 100);
            }
            break;
        case R.id.btnSetting:
            // Pro books have no settings at all, so the click is dropped.
            if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType)) {
                return;
            }

            if (GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)) {
                // Simple books edit their settings in a dialog instead of an activity; other
                // non-pro books go to DicaBookSettingActivity and return through onActivityResult.
                SimpleBookSettingDlg dlg = new SimpleBookSettingDlg(this, mCurDicaBook);
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        SimpleBookSettingDlg dlg = (SimpleBookSettingDlg)dlgInterface;
                        // On a size change every template takes the new product type, then the
                        // cover design is applied again to spread 0 with the item chosen in the
                        // dialog, which rebuilds its background and layout.
                        if (dlg.mIsDirty) {
                            mCurDicaBook = dlg.mCurDicaBook;
                            if (dlg.SizeChange) {
                                for (int i=0; i<mPageListTemplate.size(); i++) {
                                    mPageListTemplate.get(i).mProductType = mCurDicaBook.m_nProductType;
                                }
                                changeDesign(mCurDicaBook.m_CoverDesign, dlg.selectItem, 0);
                            }
                        }
                    }
                });
            } else {
                Intent intentSet = new Intent(this, DicaBookSettingActivity.class);
                intentSet.putExtra("DicaBook", mCurDicaBook);
                startActivityForResult(intentSet, REQ_CODE_SETTING);
            }
            break;
        case R.id.btnSave:
            new TaskSaveDicaBook().execute();
            break;
        // The button turns blue while its dialog is open; every dismiss listener below turns it
        // black again.
        case R.id.btnLayout:
            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));
            // Spread type 1 is the one mHandler titles as the cover, so here the layout button
            // opens a cover material picker instead of a layout picker.
            if (curPageTemplate.mPageType == 1) {
                if (GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)) {
                    DlgSimpleBookCoverChange dlg = new DlgSimpleBookCoverChange(this, curPageTemplate);
                    // The dialog is docked at the bottom and raised by 40 dp, presumably to leave
                    // the toolbar visible; each toolbar dialog below is placed the same way.
                    Window window = dlg.getWindow();
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    WindowManager.LayoutParams lp= window.getAttributes();
                    lp.y= GlobalFunction.dip2px(this, 40);
                    window.setAttributes(lp);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlgInterface) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgSimpleBookCoverChange dlg = (DlgSimpleBookCoverChange)dlgInterface;
                            // A cover is applied only when both a code and a name were chosen;
                            // closing the dialog without a choice leaves the book as it was.
                            if (!dlg.mSelectedCode.equals("") && !dlg.mSelectedName.equals("")) {
                                mCurDicaBook.m_nLeatherType = dlg.mSelectedType;
                                mCurDicaBook.m_sLeatherCode = dlg.mSelectedCode;
                                mCurDicaBook.m_sLeatherCompose = dlg.mSelectedCompose;
                                mCurDicaBook.m_sLeatherName = dlg.mSelectedName;
                                // Every spread takes the new leather code and composition, but
                                // only the cover spread gets the new background XML and background
                                // file.
                                for (DicaBookPageTemplate page : mPageListTemplate) {
                                    page.mLeatherCode = dlg.mSelectedCode;
                                    page.mLeatherCompose = dlg.mSelectedCompose;
                                }
                                curPageTemplate.backgroundXml = dlg.mSelectedXml;
                                // The file name is "leather_cover_", then the colour for the
                                // leather code, then the size; square books always use the 10x10
                                // suffix instead of the size from the product type.
                                if( GlobalFunction.isDicaBookSquare(mCurDicaBook.m_nProductType)){
                                    curPageTemplate.mBackgroundFile = "leather_cover_"+GlobalFunction.getDicaBookLeatherColor(curPageTemplate.mLeatherCode)+"_10x10.jpg";
                                }
                                else{
                                    curPageTemplate.mBackgroundFile = "leather_cover_"+GlobalFunction.getDicaBookLeatherColor(curPageTemplate.mLeatherCode)+"_"+GlobalFunction.getDicaBookSize(curPageTemplate.mProductType)+".jpg";
                                }

                                changeDicaBookPage();
                            }
                        }});
                } else if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType)) {
                    // Pro covers also carry copper plate and tooling options. The dialog is preset
                    // from the book before it is shown, so it opens on the current choices.
                    DlgProBookCoverChange dlg = new DlgProBookCoverChange(this, curPageTemplate);
                    try {
                        // Presets the dialog's colour to the position of the book's leather code
                        // in the cover list; the first match wins.
                        for (int i=0; i<mCurDicaBook.m_LeatherCover.cover_infos.size(); i++) {
                            LeatherCover.Cover_Info cover_info = mCurDicaBook.m_LeatherCover.cover_infos.get(i);
                            if (mCurDicaBook.m_sLeatherCode.equals(cover_info.code)) {
                                dlg.m_nSelBackColor = i;
                                break;
                            }
                        }
                        // Stored options are 1-based digit strings. For example, "3" gives index 2
                        // and the two-digit code "03". A parse failure skips the remaining presets
                        // through the catch and leaves the dialog's own defaults for them.
                        dlg.m_nSelCopperType = Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Opt) - 1;
                        dlg.mSelCopperOption = String.format("%02d", Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Opt));
                        dlg.m_nSelCopperPos = Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Pos) - 1;
                        dlg.mSelCopperPos = mCurDicaBook.m_sLeatherCopper_Pos;
                        dlg.m_nSelCopperTooling = Integer.parseInt(mCurDicaBook.m_sLeatherTooling_Opt) - 1;
                        dlg.mSelCopperTooling = mCurDicaBook.m_sLeatherTooling_Opt;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Window window = dlg.getWindow();
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    WindowManager.LayoutParams lp= window.getAttributes();
                    lp.y= GlobalFunction.dip2px(this, 40);
                    window.setAttributes(lp);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlgInterface) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgProBookCoverChange dlg = (DlgProBookCoverChange)dlgInterface;
                            // Only the book is updated here, not the templates; changeDicaBookPage
                            // then redraws from the book's leather and copper settings.
                            if (dlg.dirty) {
                                mCurDicaBook.m_sLeatherCopper_Opt = dlg.mSelCopperOption;
                                mCurDicaBook.m_sLeatherCopper_Pos = dlg.mSelCopperPos;
                                mCurDicaBook.m_sLeatherTooling_Opt = dlg.mSelCopperTooling;
                                mCurDicaBook.m_sLeatherCopper_Color = dlg.mSelCopperColor;
                                mCurDicaBook.m_nLeatherType = dlg.mSelectedType;
                                mCurDicaBook.m_sLeatherCode = dlg.mSelectedCode;
                                mCurDicaBook.m_sLeatherCompose = dlg.mSelectedCompose;
                                mCurDicaBook.m_sLeatherName = dlg.mSelectedName;
                                mCurDicaBook.m_sLeatherCopper_Width = dlg.mSelCopperWidth;
                                mCurDicaBook.m_sLeatherCopper_Height = dlg.mSelCopperHeight;

                                changeDicaBookPage();
                            }
                        }});
                } else {
                    // Default books use the same flow as simple books, only with their own cover
                    // dialog class.
                    DlgDicaBookCoverChange dlg = new DlgDicaBookCoverChange(this, curPageTemplate);
                    Window window = dlg.getWindow();
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    WindowManager.LayoutParams lp= window.getAttributes();
                    lp.y= GlobalFunction.dip2px(this, 40);
                    window.setAttributes(lp);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlgInterface) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgDicaBookCoverChange dlg = (DlgDicaBookCoverChange)dlgInterface;
                            if (!dlg.mSelectedCode.equals("") && !dlg.mSelectedName.equals("")) {
                                mCurDicaBook.m_nLeatherType = dlg.mSelectedType;
                                mCurDicaBook.m_sLeatherCode = dlg.mSelectedCode;
                                mCurDicaBook.m_sLeatherCompose = dlg.mSelectedCompose;
                                mCurDicaBook.m_sLeatherName = dlg.mSelectedName;
                                for (DicaBookPageTemplate page : mPageListTemplate) {
                                    page.mLeatherCode = dlg.mSelectedCode;
                                    page.mLeatherCompose = dlg.mSelectedCompose;
                                }
                                curPageTemplate.backgroundXml = dlg.mSelectedXml;
                                if( GlobalFunction.isDicaBookSquare(mCurDicaBook.m_nProductType)){
                                    curPageTemplate.mBackgroundFile = "leather_cover_"+GlobalFunction.getDicaBookLeatherColor(curPageTemplate.mLeatherCode)+"_10x10.jpg";
                                }
                                else{
                                    curPageTemplate.mBackgroundFile = "leather_cover_"+GlobalFunction.getDicaBookLeatherColor(curPageTemplate.mLeatherCode)+"_"+GlobalFunction.getDicaBookSize(curPageTemplate.mProductType)+".jpg";
                                }
                                changeDicaBookPage();
                            }
                        }});
                }
            } else if (curPageTemplate.mPageType == 7) {
                if (GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)) {
                    DlgSimpleBookLayoutChange dlg = new DlgSimpleBookLayoutChange(this, curPageTemplate);
                    Window window = dlg.getWindow();
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    WindowManager.LayoutParams lp= window.getAttributes();
                    lp.y= GlobalFunction.dip2px(this, 40);
                    window.setAttributes(lp);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlgInterface) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgSimpleBookLayoutChange dlg = (DlgSimpleBookLayoutChange)dlgInterface;
                            // An empty XML means the dialog closed without a choice.
                            String layoutXml = dlg.mSelectedXml;
                            if (layoutXml.equals(""))
                                return ;

                            // Read again at dismiss time, after the dialog, instead of the
                            // template captured at click time.
                            DicaBookPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);

                            // A throwaway template built only to learn the frame sizes of the
                            // chosen layout. It is never stored; the real template is changed in
                            // place once the layout is accepted.
                            DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curTemplate.mPageType, mCurDicaBook.m_Design, curTemplate.mProductType, curTemplate.m_nPageOrder, true, mCurDicaBook.m_nVersion);
                            newTemplate.resetLayout(DicaBookEditActivity.this, layoutXml, "");

                            // Collects the photos that would fall below the recommended size in
                            // the new frames, for a warning before the change.
                            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                            // Photos are paired with new frames by index and checking stops at the
                            // smaller count; photos past the new frame count are later dropped by
                            // OnLayoutChange.
                            for (int i=0; i<curTemplate.mPhotoList.size(); i++) {
                                if (i >= newTemplate.mListImageFrame.size()) break;

                                DicaBookFile photo = curTemplate.mPhotoList.get(i);
                                if (photo != null) {
                                    // Inner spreads are measured as 10x10 pages and the cover as
                                    // the product's own size; the recommended size comes from the
                                    // preview's single-page width and the target frame.
                                    String pageSize = "10x10";
                                    if (curTemplate.mPageType == 1)
                                        pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                    int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                    int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                    int photo_width = curTemplate.mPhotoList.get(i).m_Width;
                                    int photo_height = curTemplate.mPhotoList.get(i).m_Height;
                                    boolean flag = false;

                                    // One short side is enough to flag a photo. For example, an
                                    // 800x1200 photo against a 900x600 minimum is flagged for its
                                    // width.
                                    if (photo_width < recommend_img_width) {
                                        flag = true;
                                    }

                                    if (photo_height < recommend_img_height) {
                                        flag = true;
                                    }

                                    if (flag) {
                                        dlg2.mSelThumsArray.add(curTemplate.mPhotoList.get(i).m_strFilePath);
                                        dlg2.photo_width.add(photo_width);
                                        dlg2.photo_height.add(photo_height);
                                        dlg2.recommand_width.add(recommend_img_width);
                                        dlg2.recommand_height.add(recommend_img_height);
                                    }
                                }
                            }

                            // With nothing flagged, the layout is applied at once. Text frames
                            // other than the title frame are kept, and the title text is stored
                            // separately, with "" when it is null. resetLayout then replaces the
                            // layout, OnLayoutChange carries the texts over and resizes the photo
                            // lists, and the pager is redrawn.
                            if (dlg2.mSelThumsArray.size() <= 0) {
                                ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                listTextFrame.clear();
                                String isTitlePage = "";
                                for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                    if (!frame.id.equals("book_textbox_seneca")) {
                                        listTextFrame.add(frame);
                                    } else {
                                        if (frame.text == null) {
                                            isTitlePage = "";
                                            continue;
                                        }
                                        isTitlePage = frame.text;
                                    }
                                }

                                mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);
                                changeDicaBookPage();
                                return ;
                            }

                            // Otherwise the warning dialog lists the small photos with their
                            // recommended sizes. The layout is applied only if the dialog comes
                            // back with mIsDirty set.
                            dlg2.show();
                            dlg2.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface2) {
                                    PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                    if (dlg2.mIsDirty) {
                                        ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                        listTextFrame.clear();
                                        String isTitlePage = "";
                                        for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                            if (!frame.id.equals("book_textbox_seneca")) {
                                                listTextFrame.add(frame);
                                            } else {
                                                if (frame.text == null) {
                                                    isTitlePage = "";
                                                    continue;
                                                }
                                                isTitlePage = frame.text;
                                            }
                                        }

                                        mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                        OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);

                                        changeDicaBookPage();
                                    }
                                }});
                        }});
                } else if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                    DlgProBookLayoutChange dlg = new DlgProBookLayoutChange(this, curPageTemplate);
                    Window window = dlg.getWindow();
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    WindowManager.LayoutParams lp= window.getAttributes();
                    lp.y= GlobalFunction.dip2px(this, 40);
                    window.setAttributes(lp);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlgInterface) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgProBookLayoutChange dlg = (DlgProBookLayoutChange)dlgInterface;
                            String layoutXml = dlg.mSelectedXml;
                            if (layoutXml.equals(""))
                                return ;

                            DicaBookPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);

                            DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curTemplate.mPageType, mCurDicaBook.m_Design, curTemplate.mProductType, curTemplate.m_nPageOrder, true, mCurDicaBook.m_nVersion);
                            newTemplate.resetLayout(DicaBookEditActivity.this, layoutXml, "");

                            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                            for (int i=0; i<curTemplate.mPhotoList.size(); i++) {
                                if (i >= newTemplate.mListImageFrame.size()) break;

                                DicaBookFile photo = curTemplate.mPhotoList.get(i);
                                if (photo != null) {
                                    String pageSize = "10x10";
                                    if (curTemplate.mPageType == 1)
                                        pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                    int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                    int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                    int photo_width = curTemplate.mPhotoList.get(i).m_Width;
                                    int photo_height = curTemplate.mPhotoList.get(i).m_Height;
                                    boolean flag = false;

                                    if (photo_width < recommend_img_width) {
                                        flag = true;
                                    }

                                    if (photo_height < recommend_img_height) {
                                        flag = true;
                                    }

                                    if (flag) {
                                        dlg2.mSelThumsArray.add(curTemplate.mPhotoList.get(i).m_strFilePath);
                                        dlg2.photo_width.add(photo_width);
                                        dlg2.photo_height.add(photo_height);
                                        dlg2.recommand_width.add(recommend_img_width);
                                        dlg2.recommand_height.add(recommend_img_height);
                                    }
                                }
                            }

                            if (dlg2.mSelThumsArray.size() <= 0) {
                                ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                listTextFrame.clear();
                                String isTitlePage = "";
                                for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                    if (!frame.id.equals("book_textbox_seneca")) {
                                        listTextFrame.add(frame);
                                    } else {
                                        if (frame.text == null) {
                                            isTitlePage = "";
                                            continue;
                                        }
                                        isTitlePage = frame.text;
                                    }
                                }

                                mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);
                                changeDicaBookPage();
                                return ;
                            }

                            dlg2.show();
                            dlg2.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface2) {
                                    PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                    if (dlg2.mIsDirty) {
                                        ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                        listTextFrame.clear();
                                        String isTitlePage = "";
                                        for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                            if (!frame.id.equals("book_textbox_seneca")) {
                                                listTextFrame.add(frame);
                                            } else {
                                                if (frame.text == null) {
                                                    isTitlePage = "";
                                                    continue;
                                                }
                                                isTitlePage = frame.text;
                                            }
                                        }

                                        mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                        OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);

                                        changeDicaBookPage();
                                    }
                                }});
                        }});
                } else {
                    final DlgDicaBookLayoutChange dlg = new DlgDicaBookLayoutChange(this, curPageTemplate);
                    Window window = dlg.getWindow();
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    WindowManager.LayoutParams lp= window.getAttributes();
                    lp.y= GlobalFunction.dip2px(this, 40);
                    window.setAttributes(lp);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlgInterface) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgDicaBookLayoutChange dlg = (DlgDicaBookLayoutChange)dlgInterface;
                            String layoutXml = dlg.mSelectedXml;
                            if (layoutXml.equals(""))
                                return ;

                            DicaBookPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);

                            DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curTemplate.mPageType, mCurDicaBook.m_Design, curTemplate.mProductType, curTemplate.m_nPageOrder, true, mCurDicaBook.m_nVersion);
                            newTemplate.resetLayout(DicaBookEditActivity.this, layoutXml, "");

                            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                            for (int i=0; i<curTemplate.mPhotoList.size(); i++) {
                                if (i >= newTemplate.mListImageFrame.size()) break;

                                DicaBookFile photo = curTemplate.mPhotoList.get(i);
                                if (photo != null) {
                                    String pageSize = "10x10";
                                    if (curTemplate.mPageType == 1)
                                        pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                    int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                    int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                    int photo_width = curTemplate.mPhotoList.get(i).m_Width;
                                    int photo_height = curTemplate.mPhotoList.get(i).m_Height;
                                    boolean flag = false;

                                    if (photo_width < recommend_img_width) {
                                        flag = true;
                                    }

                                    if (photo_height < recommend_img_height) {
                                        flag = true;
                                    }

                                    if (flag) {
                                        dlg2.mSelThumsArray.add(curTemplate.mPhotoList.get(i).m_strFilePath);
                                        dlg2.photo_width.add(photo_width);
                                        dlg2.photo_height.add(photo_height);
                                        dlg2.recommand_width.add(recommend_img_width);
                                        dlg2.recommand_height.add(recommend_img_height);
                                    }
                                }
                            }

                            if (dlg2.mSelThumsArray.size() <= 0) {
                                ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                listTextFrame.clear();
                                String isTitlePage = "";
                                for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                    if (!frame.id.equals("book_textbox_seneca")) {
                                        listTextFrame.add(frame);
                                    } else {
                                        if (frame.text == null) {
                                            isTitlePage = "";
                                            continue;
                                        }
                                        isTitlePage = frame.text;
                                    }
                                }

                                mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);
                                changeDicaBookPage();
                                return ;
                            }

                            dlg2.show();
                            dlg2.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface2) {
                                    PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                    if (dlg2.mIsDirty) {
                                        ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                        listTextFrame.clear();
                                        String isTitlePage = "";
                                        for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                            if (!frame.id.equals("book_textbox_seneca")) {
                                                listTextFrame.add(frame);
                                            } else {
                                                if (frame.text == null) {
                                                    isTitlePage = "";
                                                    continue;
                                                }
                                                isTitlePage = frame.text;
                                            }
                                        }

                                        mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                        OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);
                                        changeDicaBookPage();
                                    }
                                }});
                        }});
                }
            } else if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                DlgProBookLayoutChange dlg = new DlgProBookLayoutChange(this, curPageTemplate);
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                        DlgProBookLayoutChange dlg = (DlgProBookLayoutChange)dlgInterface;
                        String layoutXml = dlg.mSelectedXml;
                        if (layoutXml.equals(""))
                            return ;

                        DicaBookPageTemplate curTemplate = mPageListTemplate.get(mCurPageIndex);

                        DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curTemplate.mPageType, mCurDicaBook.m_Design, curTemplate.mProductType, curTemplate.m_nPageOrder, true, mCurDicaBook.m_nVersion);
                        newTemplate.resetLayout(DicaBookEditActivity.this, layoutXml, "");

                        PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                        for (int i=0; i<curTemplate.mPhotoList.size(); i++) {
                            if (i >= newTemplate.mListImageFrame.size()) break;

                            DicaBookFile photo = curTemplate.mPhotoList.get(i);
                            if (photo != null) {
                                String pageSize = "10x10";
                                if (curTemplate.mPageType == 1)
                                    pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                int photo_width = curTemplate.mPhotoList.get(i).m_Width;
                                int photo_height = curTemplate.mPhotoList.get(i).m_Height;
                                boolean flag = false;

                                if (photo_width < recommend_img_width) {
                                    flag = true;
                                }

                                if (photo_height < recommend_img_height) {
                                    flag = true;
                                }

                                if (flag) {
                                    dlg2.mSelThumsArray.add(curTemplate.mPhotoList.get(i).m_strFilePath);
                                    dlg2.photo_width.add(photo_width);
                                    dlg2.photo_height.add(photo_height);
                                    dlg2.recommand_width.add(recommend_img_width);
                                    dlg2.recommand_height.add(recommend_img_height);
                                }
                            }
                        }

                        if (dlg2.mSelThumsArray.size() <= 0) {
                            ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                            listTextFrame.clear();
                            String isTitlePage = "";
                            for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                if (!frame.id.equals("book_textbox_seneca")) {
                                    listTextFrame.add(frame);
                                } else {
                                    if (frame.text == null) {
                                        isTitlePage = "";
                                        continue;
                                    }
                                    isTitlePage = frame.text;
                                }
                            }

                            mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                            OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);
                            changeDicaBookPage();
                            return ;
                        }

                        dlg2.show();
                        dlg2.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dlgInterface2) {
                                PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                if (dlg2.mIsDirty) {
                                    ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
                                    listTextFrame.clear();
                                    String isTitlePage = "";
                                    for (TextFrame frame : mPageListTemplate.get(mCurPageIndex).mListTextFrame) {
                                        if (!frame.id.equals("book_textbox_seneca")) {
                                            listTextFrame.add(frame);
                                        } else {
                                            if (frame.text == null) {
                                                isTitlePage = "";
                                                continue;
                                            }
                                            isTitlePage = frame.text;
                                        }
                                    }

                                    mPageListTemplate.get(mCurPageIndex).resetLayout(DicaBookEditActivity.this, layoutXml, "");
                                    OnLayoutChange(isTitlePage, listTextFrame, mCurPageIndex);

                                    changeDicaBookPage();
                                }
                            }});
                    }});
            }

            break;
        case R.id.btnPageManage:
            // Pro books use their own page manager, which keeps the first two spreads and the last
            // spread fixed; the result comes back under REQ_CODE_PAGE_ORDER.
            if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType))
                intent = new Intent(this, fenralix.app.dicabook.probook.DicaBookPageManageActivity.class);
            else
                intent = new Intent(this, DicaBookPageManageActivity.class);
            intent.putExtra("DICABOOK", mCurDicaBook);
            startActivityForResult(intent, REQ_CODE_PAGE_ORDER);
            break;
        case R.id.btnDesign:
            // The design dialogs get the category lists passed in from the intent, so no new
            // download is needed to browse designs.
            btnDesign.setTextColor(Color.parseColor("#009ce1"));
            if( GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)){
                DlgSimpleBookDesignChange dlg = new DlgSimpleBookDesignChange(this, mCurDicaBook, curPageTemplate);
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.mDesignCategoryInfos = mDesignCategoryInfos;
                dlg.mDesignByCategory = mDesignByCategory;
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        btnDesign.setTextColor(Color.parseColor("#000000"));
                        DlgSimpleBookDesignChange dlg = (DlgSimpleBookDesignChange)dlgInterface;
                        // Copied into finals so the nested warning dialog's listener can still
                        // apply them after this dialog is gone.
                        final ConfigItemInfo selectItem = dlg.selectItem;
                        final DesignInfo selectDesign = dlg.selectDesign;
                        if (dlg.selectItem != null) {
                            // Probe template built with the design-aware constructor so that both
                            // the layout and the decoration XML of the chosen item are applied
                            // before frame sizes are read.
                            DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curPageTemplate.mPageType, curPageTemplate.mProductType, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, curPageTemplate.mLeatherCode, curPageTemplate.mLeatherCompose, false, mCurDicaBook.m_nVersion);
                            newTemplate.resetLayout(DicaBookEditActivity.this, selectItem.layout_xml, selectItem.deco_xml);

                            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                            for (int i=0; i<curPageTemplate.mPhotoList.size(); i++) {
                                if (i >= newTemplate.mListImageFrame.size()) break;

                                DicaBookFile photo = curPageTemplate.mPhotoList.get(i);
                                if (photo != null) {
                                    String pageSize = "10x10";
                                    if (curPageTemplate.mPageType == 1)
                                        pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                    int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                    int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                    int photo_width = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photo_height = curPageTemplate.mPhotoList.get(i).m_Height;
                                    boolean flag = false;

                                    if (photo_width < recommend_img_width) {
                                        flag = true;
                                    }

                                    if (photo_height < recommend_img_height) {
                                        flag = true;
                                    }

                                    if (flag) {
                                        dlg2.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        dlg2.photo_width.add(photo_width);
                                        dlg2.photo_height.add(photo_height);
                                        dlg2.recommand_width.add(recommend_img_width);
                                        dlg2.recommand_height.add(recommend_img_height);

                                    }
                                }
                            }

                            // With no undersized photos the design is applied directly to the
                            // current spread; otherwise only after the warning dialog is accepted.
                            if (dlg2.mSelThumsArray.size() <= 0) {
                                changeDesign(selectDesign, selectItem, mCurPageIndex);
                                return ;
                            }

                            dlg2.show();
                            dlg2.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface2) {
                                    PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                    if (dlg2.mIsDirty) {
                                        changeDesign(selectDesign, selectItem, mCurPageIndex);
                                    }
                                }});
                        }

                    }});
            }
            else if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                // Pro books run the same design probe and warning with the pro design dialog.
                final DlgProBookDesignChange dlg = new DlgProBookDesignChange(this, mCurDicaBook, curPageTemplate);
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.mDesignCategoryInfos = mDesignCategoryInfos;
                dlg.mDesignByCategory = mDesignByCategory;
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        btnDesign.setTextColor(Color.parseColor("#000000"));
                        DlgProBookDesignChange dlg = (DlgProBookDesignChange)dlgInterface;
                        final ConfigItemInfo selectItem = dlg.selectItem;
                        final DesignInfo selectDesign = dlg.selectDesign;
                        if (dlg.selectItem != null) {
                            DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curPageTemplate.mPageType, curPageTemplate.mProductType, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, curPageTemplate.mLeatherCode, curPageTemplate.mLeatherCompose, false, mCurDicaBook.m_nVersion);
                            newTemplate.resetLayout(DicaBookEditActivity.this, selectItem.layout_xml, selectItem.deco_xml);

                            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                            for (int i=0; i<curPageTemplate.mPhotoList.size(); i++) {
                                if (i >= newTemplate.mListImageFrame.size()) break;

                                DicaBookFile photo = curPageTemplate.mPhotoList.get(i);
                                if (photo != null) {
                                    String pageSize = "10x10";
                                    if (curPageTemplate.mPageType == 1)
                                        pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                    int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                    int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                    int photo_width = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photo_height = curPageTemplate.mPhotoList.get(i).m_Height;
                                    boolean flag = false;

                                    if (photo_width < recommend_img_width) {
                                        flag = true;
                                    }

                                    if (photo_height < recommend_img_height) {
                                        flag = true;
                                    }

                                    if (flag) {
                                        dlg2.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        dlg2.photo_width.add(photo_width);
                                        dlg2.photo_height.add(photo_height);
                                        dlg2.recommand_width.add(recommend_img_width);
                                        dlg2.recommand_height.add(recommend_img_height);

                                    }
                                }
                            }

                            if (dlg2.mSelThumsArray.size() <= 0) {
                                changeDesign(selectDesign, selectItem, mCurPageIndex);
                                return ;
                            }

                            dlg2.show();
                            dlg2.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface2) {
                                    PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                    if (dlg2.mIsDirty) {
                                        changeDesign(selectDesign, selectItem, mCurPageIndex);
                                    }
                                }});
                        }

                    }});
            }
            else{
                // Default books run the same design probe and warning with the default design
                // dialog.
                final DlgDicaBookDesignChange dlg = new DlgDicaBookDesignChange(this, mCurDicaBook, curPageTemplate);
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.mDesignCategoryInfos = mDesignCategoryInfos;
                dlg.mDesignByCategory = mDesignByCategory;
                dlg.show();
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        btnDesign.setTextColor(Color.parseColor("#000000"));
                        DlgDicaBookDesignChange dlg = (DlgDicaBookDesignChange)dlgInterface;
                        final ConfigItemInfo selectItem = dlg.selectItem;
                        final DesignInfo selectDesign = dlg.selectDesign;
                        if (dlg.selectItem != null) {
                            DicaBookPageTemplate newTemplate = new DicaBookPageTemplate(DicaBookEditActivity.this, curPageTemplate.mPageType, curPageTemplate.mProductType, mCurDicaBook.m_Design, mCurDicaBook.m_LeatherCover, curPageTemplate.mLeatherCode, curPageTemplate.mLeatherCompose, false, mCurDicaBook.m_nVersion);
                            newTemplate.resetLayout(DicaBookEditActivity.this, selectItem.layout_xml, selectItem.deco_xml);

                            PhotoLayoutCheckLandscapeDlg dlg2 = new PhotoLayoutCheckLandscapeDlg(DicaBookEditActivity.this);
                            for (int i=0; i<curPageTemplate.mPhotoList.size(); i++) {
                                if (i >= newTemplate.mListImageFrame.size()) break;

                                DicaBookFile photo = curPageTemplate.mPhotoList.get(i);
                                if (photo != null) {
                                    String pageSize = "10x10";
                                    if (curPageTemplate.mPageType == 1)
                                        pageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
                                    int recommend_img_width = GlobalFunction.getLimitWidthPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
                                    int recommend_img_height = GlobalFunction.getLimitHeightPX(150, newTemplate.getPreviewPageWidth() / 2.0f, newTemplate.getPreviewPageHeight(), pageSize, newTemplate.mListImageFrame.get(i).width, newTemplate.mListImageFrame.get(i).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

                                    int photo_width = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photo_height = curPageTemplate.mPhotoList.get(i).m_Height;
                                    boolean flag = false;

                                    if (photo_width < recommend_img_width) {
                                        flag = true;
                                    }

                                    if (photo_height < recommend_img_height) {
                                        flag = true;
                                    }

                                    if (flag) {
                                        dlg2.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        dlg2.photo_width.add(photo_width);
                                        dlg2.photo_height.add(photo_height);
                                        dlg2.recommand_width.add(recommend_img_width);
                                        dlg2.recommand_height.add(recommend_img_height);

                                    }
                                }
                            }

                            if (dlg2.mSelThumsArray.size() <= 0) {
                                changeDesign(selectDesign, selectItem, mCurPageIndex);
                                return ;
                            }

                            dlg2.show();
                            dlg2.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface2) {
                                    PhotoLayoutCheckLandscapeDlg dlg2 = (PhotoLayoutCheckLandscapeDlg)dlgInterface2;
                                    if (dlg2.mIsDirty) {
                                        changeDesign(selectDesign, selectItem, mCurPageIndex);
                                    }
                                }});
                        }

                    }});
            }

            break;
        case R.id.btnBackgroundChange:
            ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));
            // Background changes touch only the current spread. downloadResource then fetches any
            // missing image files and redraws the pager when it is done.
            if( GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)){
                DlgSimpleBookBackGroundChange dlg = new DlgSimpleBookBackGroundChange(this, mCurDicaBook, curPageTemplate);
                dlg.mDesignCategoryInfos = mDesignCategoryInfos;
                dlg.mDesignByCategory = mDesignByCategory;
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.show();	
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                        DlgSimpleBookBackGroundChange dlg = (DlgSimpleBookBackGroundChange)dlgInterface;
                        // An empty XML means no background was picked, so the button colour is the
                        // only change.
                        if (dlg.mSelectedXml.equals(""))
                            return ;
                        mPageListTemplate.get(mCurPageIndex).resetBackground(DicaBookEditActivity.this, dlg.mSelectedXml);
                        new downloadResource().execute();
                    }});
            }
            else if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                DlgProBookBackGroundChange dlg = new DlgProBookBackGroundChange(this, mCurDicaBook, curPageTemplate);
                dlg.mDesignCategoryInfos = mDesignCategoryInfos;
                dlg.mDesignByCategory = mDesignByCategory;
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.show();	
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                        DlgProBookBackGroundChange dlg = (DlgProBookBackGroundChange)dlgInterface;
                        if (dlg.mSelectedXml.equals(""))
                            return ;
                        mPageListTemplate.get(mCurPageIndex).resetBackground(DicaBookEditActivity.this, dlg.mSelectedXml);
                        new downloadResource().execute();
                    }});
            }
            else{
                DlgDicaBookBackGroundChange dlg = new DlgDicaBookBackGroundChange(this, mCurDicaBook, curPageTemplate);
                dlg.mDesignCategoryInfos = mDesignCategoryInfos;
                dlg.mDesignByCategory = mDesignByCategory;
                Window window = dlg.getWindow();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                WindowManager.LayoutParams lp= window.getAttributes();
                lp.y= GlobalFunction.dip2px(this, 40);
                window.setAttributes(lp);
                dlg.show();	
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dlgInterface) {
                        ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                        DlgDicaBookBackGroundChange dlg = (DlgDicaBookBackGroundChange)dlgInterface;
                        if (dlg.mSelectedXml.equals(""))
                            return ;
                        mPageListTemplate.get(mCurPageIndex).resetBackground(DicaBookEditActivity.this, dlg.mSelectedXml);
                        new downloadResource().execute();
                    }});
            }

            break;
        case R.id.btnTextWrite:
            // Only the first tap may show the text guide, and only while the HELP_WRITETEXT1
            // preference is unset or true; input starts after the guide closes.
            if (isFirstInputTextStart) {
                SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                if (sp.getBoolean("HELP_WRITETEXT1", true)) {
                    DlgInputTextGuide dlg = new DlgInputTextGuide(this);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The fake drag holds the pager on the current spread while the text
                            // activity is open; onActivityResult ends it for REQ_CODE_INPUT_TEXT.
                            viewPager.beginFakeDrag();
                            isFirstInputTextStart = false;
                            InputNewTextFont();
                        }});
                } else {
                    viewPager.beginFakeDrag();
                    isFirstInputTextStart = false;
                    InputNewTextFont();
                }
            }
            else{
                viewPager.beginFakeDrag();
                isFirstInputTextStart = false;
                InputNewTextFont();
            }
            break;
        case R.id.btnPhotoChange:
            // Spreads without photo frames ignore the button. With several frames a cell must be
            // selected first; a single frame is selected automatically.
            if (curPageTemplate.mListImageFrame.size() == 0)
                break;
            if (curPageTemplate.mListImageFrame.size() != 1 && curPageTemplate.mSelImageCell == -1){
                Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                break;
            }
            if (curPageTemplate.mListImageFrame.size() == 1){
                curPageTemplate.mSelImageCell = 0;
            }
            // The minimum size uses the page's full width halved, not the preview width used by
            // the layout probes, with the same 10x10 or product-size rule.
            if (curPageTemplate.mPageType == 1)
                strPageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
            else
                strPageSize = "10x10";
            width = GlobalFunction.getLimitWidthPX(150, curPageTemplate.getPageWidth() / 2.0f, curPageTemplate.getPageHeight(), strPageSize, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
            height = GlobalFunction.getLimitHeightPX(150, curPageTemplate.getPageWidth() / 2.0f, curPageTemplate.getPageHeight(), strPageSize, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

			// The shared selection is cleared so the picker opens with no photo marked.
			PhotoImageContents.selectedThumbIds.clear();
			intent = new Intent(this, LandOnePhotoSelectActivity.class);
            intent.putExtra("CHANGE_PHOTOBOOK_PHOTO", true);
            intent.putExtra("MIN_WIDTH", width);
            intent.putExtra("MIN_HEIGHT", height);
            startActivityForResult(intent, REQ_CODE_SEL_PHOTO);
            break;
        case R.id.imgFaceAuto:
            // Mode 1 is the auto edit dialog opened on demand; mode 0 is the guide shown from
            // onResume.
            DicaPhotoAutoEditDlg dlg = new DicaPhotoAutoEditDlg(this, this, 1);
            dlg.show();
            break;
        case R.id.btnAutoEditStop: {
            // Clearing both flags makes any pending step in applyAutoEdit stop advancing and show
            // the completion dialog after 100 ms.
            mAutoEditWorking = false;
            mAutoEditAllApply = false;
            mLayoutAutoEditTop.setVisibility(View.GONE);
            break;
        }
        case R.id.btnPhotoEdit:
            if (curPageTemplate.mListImageFrame.size() == 0)
                break;
            if (curPageTemplate.mListImageFrame.size() != 1 && curPageTemplate.mSelImageCell == -1){
                Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                break;
            }
            if (curPageTemplate.mListImageFrame.size() == 1){
                curPageTemplate.mSelImageCell = 0;
            }
            // Editing needs a photo in the selected cell; an empty frame can only be filled with
            // the photo change button.
            if (curPageTemplate.mPhotoList.get(curPageTemplate.mSelImageCell) == null){
                Toast.makeText(this, "사진을 입력한후 이용해주세요", Toast.LENGTH_LONG).show();
                break;
            }
            if (curPageTemplate.mPageType == 1)
                strPageSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
            else
                strPageSize = "10x10";
            width = GlobalFunction.getLimitWidthPX(150, curPageTemplate.getPageWidth() / 2.0f, curPageTemplate.getPageHeight(), strPageSize, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));
            height = GlobalFunction.getLimitHeightPX(150, curPageTemplate.getPageWidth() / 2.0f, curPageTemplate.getPageHeight(), strPageSize, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType));

            // The editor gets the photo and its frame rectangle so the crop can match the frame's
            // proportions, plus the same minimum size as the photo picker.
            intent = new Intent(this, DicaBookPhotoEditActivity.class);
            intent.putExtra("DICABOOK_FILE", curPageTemplate.mPhotoList.get(curPageTemplate.mSelImageCell));
            intent.putExtra("FRAME_LEFT", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).x);
            intent.putExtra("FRAME_TOP", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).y);
            intent.putExtra("FRAME_WIDTH", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width);
            intent.putExtra("FRAME_HEIGHT", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height);
            intent.putExtra("MIN_WIDTH", width);
            intent.putExtra("MIN_HEIGHT", height);
            intent.putExtra("IMAGE_MODE", 1);
            startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
            break;
        }
    }

    /**
     * Appends a copy of the spread's NewTextSample, remembers its index in mNewTextFrameIdx and
     * opens the text input with that index. onActivityResult writes the returned text and style
     * into the frame, or removes it when input does not return RESULT_OK.
     */
    public void InputNewTextFont() {
        DicaBookPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
        int nLastTextFrame = curPageTemplate.mListTextFrame.size();
        mNewTextFrameIdx = nLastTextFrame;
        curPageTemplate.mListTextFrame.add(curPageTemplate.NewTextSample.copy());
        TextFrame addTextFrame = curPageTemplate.mListTextFrame.get(nLastTextFrame);

        // Example for page width 2000 and height 1400: x = 1000 x 0.1 = 100, y = 126, width =
        // (1000 - 102) x 0.5 = 449. A cancelled input removes the frame again.
        addTextFrame.x = curPageTemplate.getPageWidth() / 2.0f * 0.1f;
        // The frame starts at half the single-page width; onActivityResult sets the final width
        // from the width code that comes back.
        addTextFrame.y = curPageTemplate.getPageHeight() * 0.09f;
        addTextFrame.width = curPageTemplate.getPageWidth() / 2.0f - 102;
        addTextFrame.width *= 0.5f;
        addTextFrame.height = 0;
        // Width code 1 is what onActivityResult maps to the full single-page text width; codes 2
        // and 3 map to three quarters and half.
        addTextFrame.mTextWidth = 1;

        Intent intent = new Intent(DicaBookEditActivity.this, InputTextLandActivity.class);
        intent.putExtra("isWidth", true);
        intent.putExtra("width", addTextFrame.mTextWidth);
        intent.putExtra("enter", true);
        intent.putExtra("idx", nLastTextFrame);
        intent.putExtra("strText", addTextFrame.text);
        intent.putExtra("strFont", addTextFrame.mFontName);
        intent.putExtra("fontSize", addTextFrame.mFontSize);
        // Alignment goes out as 0 for CENTER, 1 for LEFT and 2 for anything else; onActivityResult
        // maps the returned number back the same way.
        if (addTextFrame.mTextAlign == Paint.Align.CENTER) {
            intent.putExtra("textAlign", 0);
        }
        else if (addTextFrame.mTextAlign == Paint.Align.LEFT){
            intent.putExtra("textAlign", 1);
        }
        else{
            intent.putExtra("textAlign", 2);
        }
        // The colour is packed from the frame's RGB parts, so it always arrives opaque.
        intent.putExtra("fontColor", Color.rgb(addTextFrame.colorR, addTextFrame.colorG,	addTextFrame.colorB));

        startActivityForResult(intent, REQ_CODE_INPUT_TEXT);
    }

    /**
     * Makes a spread's photo and text lists fit its new layout. Both the template's photo list and
     * the book's list for pageIdx are padded with nulls or cut back to the new frame count, kept
     * photos lose their old crop, and the saved text frames are copied into the new frames.
     * Callers must collect the old text frames before calling resetLayout.
     */
    void OnLayoutChange(final String isTitlePage, final ArrayList<TextFrame> copy, final int pageIdx) {
        // For example, 3 photos in a 5-frame layout get two nulls appended to both lists, and the
        // two new frames show as empty.
        if (mPageListTemplate.get(pageIdx).mPhotoList.size() < mPageListTemplate.get(pageIdx).mListImageFrame.size()) {
            int addCount = mPageListTemplate.get(pageIdx).mListImageFrame.size() - mPageListTemplate.get(pageIdx).mPhotoList.size();
            for (int i=0; i<addCount; i++) {
                mPageListTemplate.get(pageIdx).mPhotoList.add(null);
                mCurDicaBook.m_lstPhotoFiles.get(pageIdx).add(null);
            }
        } else if (mPageListTemplate.get(pageIdx).mPhotoList.size() > mPageListTemplate.get(pageIdx).mListImageFrame.size()) {
            // With 5 photos and 3 frames, indices 4 and then 3 are removed. Removing from the end
            // keeps the lower indices valid, and both lists must be the same length for the index
            // pairing to hold.
            for (int i=mPageListTemplate.get(pageIdx).mPhotoList.size()-1; i>=mPageListTemplate.get(pageIdx).mListImageFrame.size(); i--) {
                mPageListTemplate.get(pageIdx).mPhotoList.remove(i);
                mCurDicaBook.m_lstPhotoFiles.get(pageIdx).remove(i);
            }
        }

        // Crop and edit settings made for the old frame shape no longer fit the new frames, so
        // they are reset in both lists.
        for (int i=0; i<mPageListTemplate.get(pageIdx).mPhotoList.size(); i++) {
            if (mPageListTemplate.get(pageIdx).mPhotoList.get(i) != null) {
                mPageListTemplate.get(pageIdx).mPhotoList.get(i).resetEditInfo();
                mCurDicaBook.m_lstPhotoFiles.get(pageIdx).get(i).resetEditInfo();
            }
        }

        // On the cover, the new layout's frame positions are kept. Only the text and style of the
        // saved frames are copied in order, the title frame gets the saved title, and nothing is
        // copied when either list is empty.
        if (mPageListTemplate.get(pageIdx).mPageType == 1) {
            int copyCnt = 0;
            if (mPageListTemplate.get(pageIdx).mListTextFrame.size() > 0 && copy.size() > 0) {
                for (TextFrame textFrame : mPageListTemplate.get(pageIdx).mListTextFrame) {
                    if (textFrame.id.equals("book_textbox_seneca")) {
                        textFrame.text = isTitlePage;
                        continue;
                    }

                    if (copyCnt < copy.size()) {
                        textFrame.text = copy.get(copyCnt).text;
                        textFrame.colorR = copy.get(copyCnt).colorR;
                        textFrame.colorG = copy.get(copyCnt).colorG;
                        textFrame.colorB = copy.get(copyCnt).colorB;
                        textFrame.mFontName = copy.get(copyCnt).mFontName;
                        textFrame.mFontSize = copy.get(copyCnt).mFontSize;
                        textFrame.mTextAlign = copy.get(copyCnt).mTextAlign;
                        textFrame.groupName = copy.get(copyCnt).groupName;
                        textFrame.mNoMove = copy.get(copyCnt).mNoMove;
                        textFrame.mTextKind = copy.get(copyCnt).mTextKind;
                        textFrame.mTextType = copy.get(copyCnt).mTextType;
                        textFrame.mVerticalAlign = copy.get(copyCnt).mVerticalAlign;
                        copyCnt++;
                    }
                }
            }
        } else {
            // On other spreads every saved frame is copied in full, position and size included,
            // and frames are appended from NewTextSample when the new layout has fewer. Extra
            // frames of the new layout keep their own defaults.
            for (int i=0; i<copy.size(); i++) {
                if (i >= mPageListTemplate.get(pageIdx).mListTextFrame.size()) {
                    mPageListTemplate.get(pageIdx).mListTextFrame.add(mPageListTemplate.get(pageIdx).NewTextSample.copy());
                }

                TextFrame textFrame = mPageListTemplate.get(pageIdx).mListTextFrame.get(i);
                textFrame.text = copy.get(i).text;
                textFrame.colorR = copy.get(i).colorR;
                textFrame.colorG = copy.get(i).colorG;
                textFrame.colorB = copy.get(i).colorB;
                textFrame.mFontName = copy.get(i).mFontName;
                textFrame.mFontSize = copy.get(i).mFontSize;
                textFrame.mTextAlign = copy.get(i).mTextAlign;
                textFrame.groupName = copy.get(i).groupName;
                textFrame.mNoMove = copy.get(i).mNoMove;
                textFrame.mTextKind = copy.get(i).mTextKind;
                textFrame.mTextType = copy.get(i).mTextType;
                textFrame.mVerticalAlign = copy.get(i).mVerticalAlign;
                textFrame.x = copy.get(i).x;
                textFrame.y = copy.get(i).y;
                textFrame.width = copy.get(i).width;
                textFrame.height = copy.get(i).height;
                textFrame.mTextWidth = copy.get(i).mTextWidth;
            }
        }

        return ;
    }

    /**
     * Applies a design item to one spread: background, then layout with decoration, then
     * OnLayoutChange, then downloadResource, which redraws once any missing files are on disk.
     * Choosing a design for spread 0 also becomes the book's cover design.
     */
    void changeDesign(final DesignInfo selectDesign, final ConfigItemInfo selectItem, final int pageIdx) {
        if (pageIdx == 0) {
            mCurDicaBook.m_CoverDesign = selectDesign;
            mCurDicaBook.m_sCoverDesign_BookContent = selectDesign.book_content;
        }

        // Text frames must be collected before resetBackground and resetLayout replace the
        // spread's contents; the title frame's text is kept apart for OnLayoutChange.
        ArrayList<TextFrame> listTextFrame = new ArrayList<DicaBookPageTemplate.TextFrame>();
        listTextFrame.clear();
        String isTitlePage = "";
        for (TextFrame frame : mPageListTemplate.get(pageIdx).mListTextFrame) {
            if (!frame.id.equals("book_textbox_seneca")) {
                listTextFrame.add(frame);
            } else {
                if (frame.text == null) {
                    isTitlePage = "";
                    continue;
                }
                isTitlePage = frame.text;
            }
        }

        mPageListTemplate.get(pageIdx).resetBackground(DicaBookEditActivity.this, selectItem.background_xml);
        mPageListTemplate.get(pageIdx).resetLayout(DicaBookEditActivity.this, selectItem.layout_xml, selectItem.deco_xml);
        OnLayoutChange(isTitlePage, listTextFrame, pageIdx);

        new downloadResource().execute();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Stores the new index and posts to mHandler, so the title and button refresh runs on the next
     * pass of the main loop, after the pager has settled.
     */
    @Override
    public void onPageSelected(int position) {
        mCurPageIndex = position;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Sets the spread titles and which buttons are active from the spread type, using 1 for the
     * cover, 2 for the prologue, 3 for the epilogue and 7 for inner pages. Disabled buttons are
     * made unclickable and greyed out, and are re-enabled when a later spread type needs them.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 페이지 제목과 편집 버튼 상태 갱신
            TextView txtLeftPageTitle = (TextView)findViewById(R.id.txtLeftPageTitle);
            TextView txtRightPageTitle = (TextView)findViewById(R.id.txtRightPageTitle);
            // The title views can be missing, for example when onCreate returned early, and then
            // nothing is updated.
            if (txtLeftPageTitle==null || txtRightPageTitle==null) return ;

            txtLeftPageTitle.setVisibility(View.VISIBLE);
            txtRightPageTitle.setVisibility(View.VISIBLE);

            switch (mPageListTemplate.get(mCurPageIndex).mPageType){
            case 1:
                txtRightPageTitle.setText("커버 앞");
                txtLeftPageTitle.setText("커버 뒤");

                btnLayout.setText("커버변경");
                // Outside the "H" and "S" book types the cover offers only material change through
                // the layout button. For those two types the cover takes photos and designs, and
                // the layout button is disabled.
                if( !GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H") && !GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("S")){
                    btnPhotoChange.setClickable(false);
                    btnPhotoChange.setTextColor(Color.parseColor("#dddddd"));
                    btnPhotoEdit.setClickable(false);
                    btnPhotoEdit.setTextColor(Color.parseColor("#dddddd"));
                    btnDesign.setClickable(false);
                    btnDesign.setTextColor(Color.parseColor("#dddddd"));
                    btnLayout.setClickable(true);
                    btnLayout.setTextColor(Color.parseColor("#000000"));
                }
                else{
                    btnPhotoChange.setClickable(true);
                    btnPhotoChange.setTextColor(Color.parseColor("#000000"));
                    btnPhotoEdit.setClickable(true);
                    btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
                    btnDesign.setClickable(true);
                    btnDesign.setTextColor(Color.parseColor("#000000"));
                    btnLayout.setClickable(false);
                    btnLayout.setTextColor(Color.parseColor("#dddddd"));
                }
                btnBackgroundChange.setClickable(false);
                btnBackgroundChange.setTextColor(Color.parseColor("#dddddd"));
                btnTextWrite.setVisibility(View.GONE);
                // Pro books cannot manage pages from the cover; only the inner spread case
                // re-enables the button.
                if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                    btnPageManage.setClickable(false);
                    btnPageManage.setTextColor(Color.parseColor("#dddddd"));
                }
                break;
            case 2:
                txtLeftPageTitle.setText("프롤로그");
                txtRightPageTitle.setText("프롤로그");

                btnPhotoChange.setClickable(true);
                btnPhotoChange.setTextColor(Color.parseColor("#000000"));
                btnPhotoEdit.setClickable(true);
                btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
                btnLayout.setClickable(true);
                btnLayout.setTextColor(Color.parseColor("#000000"));
                btnLayout.setText("레이아웃변경");
                btnBackgroundChange.setClickable(true);
                btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
                btnDesign.setClickable(true);	
                btnDesign.setTextColor(Color.parseColor("#000000"));
                btnTextWrite.setVisibility(View.VISIBLE);
                break;
            case 3:
                txtLeftPageTitle.setText("에필로그");
                txtRightPageTitle.setText("에필로그");
                btnPhotoChange.setClickable(true);
                btnPhotoChange.setTextColor(Color.parseColor("#000000"));
                btnPhotoEdit.setClickable(true);
                btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
                btnLayout.setClickable(true);
                btnLayout.setTextColor(Color.parseColor("#000000"));
                btnLayout.setText("레이아웃변경");
                btnBackgroundChange.setClickable(true);
                btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
                btnDesign.setClickable(true);	
                btnDesign.setTextColor(Color.parseColor("#000000"));
                btnTextWrite.setVisibility(View.VISIBLE);
                break;
            case 7:
                // Spread index 3 is titled pages 5 and 6, or pages 4 and 5 for pro books, whose
                // inner spreads start one index later.
                txtLeftPageTitle.setText((mCurPageIndex * 2 - 1) +"페이지");
                txtRightPageTitle.setText((mCurPageIndex * 2) +"페이지");
                if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                    txtLeftPageTitle.setText((mCurPageIndex * 2 - 2) +"페이지");
                    txtRightPageTitle.setText((mCurPageIndex * 2 - 1) +"페이지");
                }
                btnPhotoChange.setClickable(true);
                btnPhotoChange.setTextColor(Color.parseColor("#000000"));
                btnPhotoEdit.setClickable(true);
                btnPhotoEdit.setTextColor(Color.parseColor("#000000"));
                btnLayout.setClickable(true);
                btnLayout.setTextColor(Color.parseColor("#000000"));
                btnLayout.setText("레이아웃변경");
                btnBackgroundChange.setClickable(true);
                btnBackgroundChange.setTextColor(Color.parseColor("#000000"));
                btnDesign.setClickable(true);	
                btnDesign.setTextColor(Color.parseColor("#000000"));
                btnTextWrite.setVisibility(View.VISIBLE);
                if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                    btnPageManage.setClickable(true);
                    btnPageManage.setTextColor(Color.parseColor("#000000"));
                }
                break;
            }
            // The adapter flag is false only for this one notifyDataSetChanged call and is set
            // back to true right after it.
            mPagerAdapter.isInavidate = false;
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.isInavidate = true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int i;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SEL_PHOTO) {
                // The picked file becomes a new DicaBookFile with its EXIF rotation and pixel
                // size. It is stored in both photo lists only when a cell is still selected, and
                // the selection is cleared after.
                ImageFile selectedFile = (ImageFile) data.getSerializableExtra("SelFile");
                if (selectedFile != null) {
                    DicaBookPageTemplate targetPage = mPageListTemplate.get(mCurPageIndex);

                    DicaBookFile targetPhoto = new DicaBookFile();
                    targetPhoto.m_nThumbId = selectedFile.m_nThumbId;
                    targetPhoto.m_strFilePath = selectedFile.m_strFilePath;
                    targetPhoto.m_nRotation = Utils.GetExifOrientation(selectedFile.m_strFilePath);
                    targetPhoto.m_Width = selectedFile.mWidth;
                    targetPhoto.m_Height = selectedFile.mHeight;

                    if (targetPage.mSelImageCell != -1) {
                        targetPage.mPhotoList.set(targetPage.mSelImageCell, targetPhoto);
                        mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(targetPage.mSelImageCell, targetPhoto);
                        targetPage.mSelImageCell = -1;
                        changeDicaBookPage();
                    }
                }
            } else if (requestCode == REQ_CODE_EDIT_PHOTO) {
                DicaBookFile photo = (DicaBookFile)data.getSerializableExtra("DICABOOK_FILE");
                if (photo != null) {
                    // A manually edited photo is marked as not auto edited, and the same object
                    // goes into both lists at the selected cell.
                    photo.mIsAutoEdited = false;
                    DicaBookPageTemplate targetPage = mPageListTemplate.get(mCurPageIndex);
                    targetPage.mPhotoList.set(targetPage.mSelImageCell, photo);
                    mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(targetPage.mSelImageCell, photo);
                    targetPage.mSelImageCell = -1;
                    changeDicaBookPage();
                }
            }
        }

        // Handled for every result code, because the appended frame, the fake drag and
        // mNewTextFrameIdx have to be cleaned up even when input is cancelled.
        if (requestCode == REQ_CODE_INPUT_TEXT) {
            if (resultCode == Activity.RESULT_OK) {
                DicaBookPageTemplate targetPage = mPageListTemplate.get(mCurPageIndex);

                // The index sent by InputNewTextFont comes back as "idx", defaulting to 0 when
                // absent.
                i = data.getIntExtra("idx", 0);
                String temp = data.getStringExtra("title");

                // Text typed into the title frame also becomes the book title.
                if (targetPage.mListTextFrame.get(i).id.equals("book_textbox_seneca")) {
                    mCurDicaBook.m_sTitle = temp;
                }

                targetPage.mListTextFrame.get(i).text = temp;

                targetPage.mListTextFrame.get(i).mFontName = data.getStringExtra("font");
                // A missing size falls back to 11 and a missing colour to black.
                targetPage.mListTextFrame.get(i).mFontSize = data.getIntExtra("size", 11);

                if (data.getIntExtra("align", 0) == 0){
                    targetPage.mListTextFrame.get(i).mTextAlign = Paint.Align.CENTER;
                }
                else if (data.getIntExtra("align", 0) == 1){
                    targetPage.mListTextFrame.get(i).mTextAlign = Paint.Align.LEFT;
                }
                else{
                    targetPage.mListTextFrame.get(i).mTextAlign = Paint.Align.RIGHT;
                }

                int mFontColor = data.getIntExtra("color", Color.BLACK);
                targetPage.mListTextFrame.get(i).colorR = Color.red(mFontColor);
                targetPage.mListTextFrame.get(i).colorG = Color.green(mFontColor);
                targetPage.mListTextFrame.get(i).colorB = Color.blue(mFontColor);

                targetPage.mListTextFrame.get(i).mTextWidth = data.getIntExtra("width", 0);

                // With a page width of 2000, the single-page width is 1000 - 102 = 898. Code 2
                // gives 673.5 and code 3 gives 449; any other code keeps the frame's width.
                if (targetPage.mListTextFrame.get(i).mTextWidth == 1) {
                    targetPage.mListTextFrame.get(i).width = targetPage.getPageWidth() / 2.0f - 102;
                } else if (targetPage.mListTextFrame.get(i).mTextWidth == 2) {
                    targetPage.mListTextFrame.get(i).width = (targetPage.getPageWidth() / 2.0f - 102) * 0.75f;
                } else if (targetPage.mListTextFrame.get(i).mTextWidth == 3) {
                    targetPage.mListTextFrame.get(i).width = (targetPage.getPageWidth() / 2.0f - 102) * 0.5f;
                }

                // Text styled on any non-cover spread becomes the default for new text on every
                // spread, so the next text added anywhere starts with the same font, size,
                // alignment, colour and width.
                if (targetPage.mPageType != 1) {
                    for (DicaBookPageTemplate temp_page : mPageListTemplate) {
                        temp_page.NewTextSample.mFontName = targetPage.mListTextFrame.get(i).mFontName;
                        temp_page.NewTextSample.mFontSize = targetPage.mListTextFrame.get(i).mFontSize;
                        temp_page.NewTextSample.mTextAlign = targetPage.mListTextFrame.get(i).mTextAlign;
                        temp_page.NewTextSample.colorR = targetPage.mListTextFrame.get(i).colorR;
                        temp_page.NewTextSample.colorG = targetPage.mListTextFrame.get(i).colorG;
                        temp_page.NewTextSample.colorB = targetPage.mListTextFrame.get(i).colorB;

                        temp_page.NewTextSample.mTextWidth = targetPage.mListTextFrame.get(i).mTextWidth;
                    }
                }

                // On a pro-book prologue the frame is centred in the right half. With a page width
                // of 2000 and a frame width of 449, x = 1000 + (1000 - 449) / 2 = 1275.5.
                if (isFirstInputTextEnd) {
                    if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)&&targetPage.mPageType == 2)
                        targetPage.mListTextFrame.get(i).x = targetPage.getPageWidth() / 2.0f + ((targetPage.getPageWidth() / 2.0f) - targetPage.mListTextFrame.get(i).width) / 2;
                }
                changeDicaBookPage();

                if (isFirstInputTextEnd) {
                    SharedPreferences sp = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    // The text box guide is shown at most once and only while its preference is
                    // unset or true.
                    if (sp.getBoolean("HELP_WRITETEXT2", true)) {
                        DlgInputTextBoxGuide dlg = new DlgInputTextBoxGuide(this);
                        dlg.show();
                        isFirstInputTextEnd = false;
                    }
                }
            }
            // Removes the frame appended by InputNewTextFont when input was not confirmed; frames
            // that already existed are never removed here because the index is then -1.
            if (resultCode != Activity.RESULT_OK && mNewTextFrameIdx != -1) {
                mPageListTemplate.get(mCurPageIndex).mListTextFrame.remove(mNewTextFrameIdx);
                changeDicaBookPage();
            }
            mNewTextFrameIdx = -1;

            // Ends the fake drag started before opening the input, so the pager can be swiped
            // again.
            viewPager.endFakeDrag();
            DicaBookPageFragment.inputFlag = true;
        }

        if (requestCode == REQ_CODE_PAGE_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                // The list holds the original spread indices in their new order.
                ArrayList<Integer> mReOrderList = (ArrayList<Integer>) data.getIntegerArrayListExtra("REORDER_LIST");
                if (mReOrderList == null || mReOrderList.size() == 0 )
                    return ;
                // Pro books keep spreads 0 and 1 first and the last spread last; only spreads 2 to
                // size-2 are reordered. For example, with six spreads and the list [4, 2, 3], the
                // new order is 0, 1, 4, 2, 3, 5 and m_nPageCnt is (6 - 2) * 2 = 8.
                if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType)){
                    // Each movable spread records its current position, which the list entries are
                    // matched against below.
                    for( i = 2; i < mPageListTemplate.size() - 1; i++ )
                        mPageListTemplate.get(i).mOriginIndex = i;

                    // When the list is shorter than the current position, the view moves to the
                    // list's last entry. For example, index 5 with a 3-entry list goes to index 2.
                    if (mReOrderList.size() <= mCurPageIndex) {
                        mCurPageIndex = mReOrderList.size() - 1;
                        viewPager.setCurrentItem(mCurPageIndex);
                    }
                    Vector<DicaBookPageTemplate> mReOrderPage = new Vector<DicaBookPageTemplate>();
                    Vector<DicaBookFile> mReOrderFile = new Vector<DicaBookFile>();
                    ArrayList<ArrayList<DicaBookFile>> mReOrderFileList = new ArrayList<ArrayList<DicaBookFile>>();
                    mReOrderFileList.clear();

                    mReOrderPage.add(mPageListTemplate.get(0));
                    mReOrderFile.addAll(mPageListTemplate.get(0).mPhotoList);
                    // Every page, fixed or reordered, gets a new list that holds the same files
                    // as its template.
                    mReOrderFileList.add(new ArrayList<DicaBookFile>(mPageListTemplate.get(0).mPhotoList));

                    mReOrderPage.add(mPageListTemplate.get(1));
                    mReOrderFile.addAll(mPageListTemplate.get(1).mPhotoList);
                    mReOrderFileList.add(new ArrayList<DicaBookFile>(mPageListTemplate.get(1).mPhotoList));

                    for (int j = 0; j < mReOrderList.size(); j++) {
                        int k;
                        for (k = 2; k < mPageListTemplate.size()-1; k++) {
                            ArrayList<DicaBookFile> mTempDicaBookFileList = new ArrayList<DicaBookFile>();
                            mTempDicaBookFileList.clear();

                            DicaBookPageTemplate tempDicaBookPage = mPageListTemplate.get(k);
                            // A spread is taken once for each list entry equal to its original
                            // index, so the new order contains only spreads named in the list.
                            if (mReOrderList.get(j) == tempDicaBookPage.mOriginIndex) {
                                mReOrderPage.add(tempDicaBookPage);
                                mReOrderFile.addAll(tempDicaBookPage.mPhotoList);
                                mTempDicaBookFileList.addAll(tempDicaBookPage.mPhotoList);
                                mReOrderFileList.add(mTempDicaBookFileList);
                            }
                        }
                    }

                    mReOrderPage.add( mPageListTemplate.get(mPageListTemplate.size() - 1) );
                    mReOrderFile.addAll( mPageListTemplate.get(mPageListTemplate.size() - 1).mPhotoList );
                    mReOrderFileList.add( new ArrayList<DicaBookFile>(mPageListTemplate.get(mPageListTemplate.size() - 1).mPhotoList) );

                    // The shared template Vector and both of the book's photo collections are
                    // replaced by new objects built in the same order, so the per-spread lists
                    // stay paired by index.
                    mPageListTemplate = mReOrderPage;
                    mCurDicaBook.m_vtPhotoFiles = mReOrderFile;
                    mCurDicaBook.m_lstPhotoFiles = mReOrderFileList;
                    mCurDicaBook.m_nPageCnt = (mPageListTemplate.size() - 2) * 2;
                }
                else{
                    // Other books keep only spread 0 fixed. For example, with five spreads and the
                    // list [3, 1, 2, 4], the order becomes 0, 3, 1, 2, 4 and m_nPageCnt is (5 - 1)
                    // * 2 = 8.
                    for( i = 0; i < mPageListTemplate.size(); i++ )
                        mPageListTemplate.get(i).mOriginIndex = i;

                    if (mReOrderList.size() <= mCurPageIndex) {
                        mCurPageIndex = mReOrderList.size() - 1;
                        viewPager.setCurrentItem(mCurPageIndex);
                    }
                    Vector<DicaBookPageTemplate> mReOrderPage = new Vector<DicaBookPageTemplate>();
                    Vector<DicaBookFile> mReOrderFile = new Vector<DicaBookFile>();
                    ArrayList<ArrayList<DicaBookFile>> mReOrderFileList = new ArrayList<ArrayList<DicaBookFile>>();
                    mReOrderFileList.clear();

                    mReOrderPage.add(mPageListTemplate.get(0));
                    mReOrderFile.addAll(mPageListTemplate.get(0).mPhotoList);
                    mReOrderFileList.add(new ArrayList<DicaBookFile>(mPageListTemplate.get(0).mPhotoList));

                    for (i = 0; i < mReOrderList.size(); i++) {
                        int k;
                        for (k = 1; k < mPageListTemplate.size(); k++) {
                            ArrayList<DicaBookFile> mTempDicaBookFileList = new ArrayList<DicaBookFile>();
                            mTempDicaBookFileList.clear();

                            DicaBookPageTemplate tempDicaBookPage = mPageListTemplate.get(k);
                            if (mReOrderList.get(i) == tempDicaBookPage.mOriginIndex) {
                                mReOrderPage.add(tempDicaBookPage);
                                mReOrderFile.addAll(tempDicaBookPage.mPhotoList);
                                mTempDicaBookFileList.addAll(tempDicaBookPage.mPhotoList);
                                mReOrderFileList.add(mTempDicaBookFileList);
                            }
                        }
                    }

                    mPageListTemplate = mReOrderPage;
                    mCurDicaBook.m_vtPhotoFiles = mReOrderFile;
                    mCurDicaBook.m_lstPhotoFiles = mReOrderFileList;
                    mCurDicaBook.m_nPageCnt = (mPageListTemplate.size() - 1) * 2;
                }

                changeDicaBookPage();
            }
        }

        if (requestCode == REQ_CODE_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                // The settings activity returns a whole new book object, which replaces the
                // current one.
                mCurDicaBook = (DicaBookInfo)data.getSerializableExtra("DicaBook");
                boolean isChanged = data.getBooleanExtra("SizeChange", false);
                // After a size change every template takes the new product type. Types other than
                // "L" also apply the returned "Item" to spread 0, which resets its background and
                // layout; "L" types are only redrawn.
                if (isChanged) {
                    for( i = 0; i < mPageListTemplate.size(); i++ ){
                        mPageListTemplate.get(i).mProductType = mCurDicaBook.m_nProductType;
                    }
                    if (!GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("L")) {
                        ConfigItemInfo configItem = (ConfigItemInfo)data.getSerializableExtra("Item");
                        changeDesign(mCurDicaBook.m_CoverDesign, configItem, 0);
                    } else {
                        changeDicaBookPage();
                    }
                } else {
                    changeDicaBookPage();
                }
            }
        }
    }

    // 자동 보정 관련 체크
    public void checkAutoEdit(int nState) {
        // In the page-by-page run, pro books skip spread 0 by starting at 1. The pager is moved to
        // the spread being processed before its photos are checked.
        if (nState == CURRENT_PAGE_APPLY) { // 현재 1개 페이지
            checkOnePageAutoEdit();
        } else if (nState == ALL_PAGE_APPLY){ // 전체 적용
        	if (GlobalFunction.isProBook(mCurDicaBook.m_nProductType)) {
	            if (mCurPageIndex == 0)
	                mCurPageIndex = 1;
        	}
        	
            viewPager.setCurrentItem(mCurPageIndex, true);
            checkOnePageAutoEdit();
        }
    }

	private void checkOnePageAutoEdit() {
		int count = 0;
        // Counts the photos with a file path on this spread so that an empty spread can end the
        // run or be passed over.
        DicaBookPageTemplate page = mPageListTemplate.get(mCurPageIndex);
        for (int i=0; i<page.mPhotoList.size(); i++) {
            DicaBookFile file = page.mPhotoList.get(i);
            if (file==null || file.m_strFilePath.isEmpty()) {
                continue;
            }
            count++;
        }

        // In the page-by-page run, only a photoless spread 0 stops everything; later empty spreads
        // fall through, and applyAutoEdit moves on from them.
        if (mAutoEditAllApply) {
            if (mCurPageIndex == 0) {
            	if (count == 0) {
	                mAutoEditAllApply = false;
	                mAutoEditWorking = false;
	                mLayoutAutoEditTop.setVisibility(View.GONE);
	                Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
	                return ;
            	}
            }
        } else {
            if (count == 0) {
                mAutoEditWorking = false;
                Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
                return ;
            }
        }

        // Resumes from the cursor, so after an alert dialog the run can carry on from the photo
        // that stopped it.
        for (int i=mCurrentAutoEditPhotoIndex; i<page.mPhotoList.size(); i++) {
            DicaBookFile file = page.mPhotoList.get(i);
            if (file==null || file.m_strFilePath.isEmpty()) {
                mCurrentAutoEditPhotoIndex++;
                continue;
            }

            // Only photos that are not manually edited, not already auto edited and have at least
            // one detected face are processed. Their crop window is then set by setAutoEditWindow
            // for the frame at the same index.
            if (!file.mIsEdited && !file.mIsAutoEdited) {
                if (file.mAutoEditInfo.mFaceList.size() > 0) { // 얼굴이 있는 사진만 보정
                    setAutoEditWindow(file, page.mListImageFrame.get(i).width, page.mListImageFrame.get(i).height);

                    if (!mAutoEditConfirmed) {
                        // 보정고려사항 체크
                        boolean bAutoEditConfirmed = true;
                        // Every face must lie fully inside the crop window; one face outside is
                        // enough to stop.
                        AutoEditInfo autoEditInfo = file.mAutoEditInfo;
                        for (int k = 0; k < autoEditInfo.mFaceList.size(); k++) {
                            FaceArea face = autoEditInfo.mFaceList.get(k);

                            if (face.left < autoEditInfo.mLeft || (face.left + face.width) > autoEditInfo.mRight || face.top < autoEditInfo.mTop || (face.top + face.height) > autoEditInfo.mBottom) {
                                bAutoEditConfirmed = false;
                                break;
                            }
                        }

                        if (!bAutoEditConfirmed) {
                            // 보정 불가능 얼굴 존재
                            DicaPhotoAutoEditAlertDlg dlg = new DicaPhotoAutoEditAlertDlg(this, this, file, DicaBookEditActivity.CURRENT_PAGE_APPLY);
                            // Returns without moving the cursor, so confirmAutoEdit and the dialog
                            // find the same photo at mCurrentAutoEditPhotoIndex.
                            dlg.show();
                            return ;
                        }
                    }

                    // mIsJustAutoEdited lets applyAutoEdit wait longer before the next step; the
                    // same object is written back into both lists.
                    if (!file.mIsAutoEdited) {
                        file.mIsAutoEdited = true;
                        file.mIsJustAutoEdited = true;
                        page.mPhotoList.set(i, file);
                        mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(i, file);
                        page.mSelImageCell = -1;
                    }
                }
            }

            // The cursor moves past every photo, processed or not, so after the loop it equals the
            // photo count.
            mCurrentAutoEditPhotoIndex++;
        }

        applyAutoEdit();
	}

	/**
	 * Starts the page-by-page run at spread 0, or 1 for pro books. For example, with 12 spreads
	 * the progress bar shows "1" and "/12)".
	 */
	public void startAutoEditAllApply() {
	    mCurPageIndex = 0;
	    mCurrentAutoEditPhotoIndex = 0;

	    mAutoEditAllApply = true;
	    mAutoEditWorking = true;
	    mTxtAutoEditPageCount.setText("/" + String.valueOf(DicaBookEditActivity.mPageListTemplate.size()) + ")");
	    mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
	    mLayoutAutoEditTop.setVisibility(View.VISIBLE);
	
	    checkAutoEdit(DicaBookEditActivity.ALL_PAGE_APPLY);
	}

    /**
     * Marks the photo at the cursor as auto edited in both lists. It does not move the cursor or
     * call applyAutoEdit itself.
     */
    public void confirmAutoEdit() {
        DicaBookPageTemplate page = mPageListTemplate.get(mCurPageIndex);
        DicaBookFile file = page.mPhotoList.get(mCurrentAutoEditPhotoIndex);

        if (!file.mIsAutoEdited) {
            file.mIsAutoEdited = true;
            file.mIsJustAutoEdited = true;
            page.mPhotoList.set(mCurrentAutoEditPhotoIndex, file);
            mCurDicaBook.m_lstPhotoFiles.get(mCurPageIndex).set(mCurrentAutoEditPhotoIndex, file);
            page.mSelImageCell = -1;
        }
    }

    /**
     * Redraws when any processed photo has faces, then waits 1000 ms, or 1500 ms when a photo was
     * just auto edited, before the next step. In the page-by-page run it moves to the next spread
     * while later spreads still hold photos; otherwise the completion dialog follows.
     */
    public void applyAutoEdit() {
        final DicaBookPageTemplate page = mPageListTemplate.get(mCurPageIndex);

        int nCorrectionCount = 0;
        int nJustAutoEditCount = 0;
        // Only photos before the cursor count, which are the ones checkOnePageAutoEdit has passed.
        for (int n = 0; n < mCurrentAutoEditPhotoIndex; n++) {
            DicaBookFile file = page.mPhotoList.get(n);
            if (file==null) continue;
            if (file.mAutoEditInfo.mFaceList.size() > 0) {
                nCorrectionCount += file.mAutoEditInfo.mFaceList.size();
                if (file.mIsJustAutoEdited) {
                    nJustAutoEditCount++;
                }
            }
        }

        if (nCorrectionCount > 0) {
            changeDicaBookPage();
        }

        int time = 1000;
        if (nJustAutoEditCount > 0) {
            time = 1500;
        }

        if (mAutoEditAllApply && mAutoEditWorking) {
            int nRemainPhotoCount = 0;
            // Counts the photos left on later spreads. For example, on spread 3 of 10 it scans
            // spreads 4 to 9, and any photo there means the run continues.
            for (int j = mCurPageIndex + 1; j < DicaBookEditActivity.mPageListTemplate.size(); j++) {
                DicaBookPageTemplate tmpPage = mPageListTemplate.get(j);
                for (int i = 0; i < tmpPage.mPhotoList.size(); i++) {
                    DicaBookFile file = tmpPage.mPhotoList.get(i);
                    if (file==null || file.m_strFilePath.isEmpty()) {
                        continue;
                    }
                    nRemainPhotoCount++;
                }
            }
            if (nRemainPhotoCount > 0) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The flags are checked again after the delay, because the stop button may
                        // have cleared them while the handler was waiting.
                        if (mAutoEditAllApply && mAutoEditWorking) {
                            if (mCurPageIndex < DicaBookEditActivity.mPageListTemplate.size() - 1) {
                                // Moves one spread at a time; a spread without photos is still
                                // visited and then passed over by the next call to applyAutoEdit.
                                mCurPageIndex++;
                                mCurrentAutoEditPhotoIndex = 0;
                                mTxtAutoEditPage.setText(String.valueOf(mCurPageIndex + 1));
                                checkAutoEdit(DicaBookEditActivity.ALL_PAGE_APPLY);
                            } else {
                                showAutoEditCompletionDlg(100);
                            }
                        } else {
                            showAutoEditCompletionDlg(100);
                        }
                    }
                }.sendEmptyMessageDelayed(0, time);
            } else {
                showAutoEditCompletionDlg(time);
            }
        } else {
            showAutoEditCompletionDlg(time);
        }
    }

    /**
     * Ends auto edit after the given delay: clears both flags, hides the progress bar and shows
     * the completion dialog.
     */
    private void showAutoEditCompletionDlg(final int time) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAutoEditAllApply = false;
                mAutoEditWorking = false;
                mLayoutAutoEditTop.setVisibility(View.GONE);
                PhotoAutoEditCompletionDlg dlg = new PhotoAutoEditCompletionDlg(DicaBookEditActivity.this);
                dlg.show();
            }
        }.sendEmptyMessageDelayed(0, time);
    }

    /**
     * Saves the book to the cart. A loading dialog covers the work, the cover image and database
     * write run in the background, and a confirmation dialog follows on the main thread.
     */
    private class TaskSaveDicaBook extends AsyncTask<Void, Void, Void> {
        Bitmap coverBitmap = null;
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = new LoadingDialog(DicaBookEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Renders the cover spread at scale 2.0 and writes it as a PNG named by the book
                // number. Any failure is only printed, so the cart entry is still written without
                // the image.
                Bitmap bmp = GlobalFunction.getDicaBookCoverPage(DicaBookEditActivity.this, mCurDicaBook, DicaBookEditActivity.mPageListTemplate.get(0), 2.0f);
                File file = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(mCurDicaBook.m_nBookNo)));
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                bmp.recycle();
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Looks up the cover width table for the product code to find how much wider the cover
            // must be for the page count.
            for (CoverRange range_info : mAllCoverRangeInfos) {
                if(range_info.id.equals(GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType))){
                    float mCoverSizeWidth;

                    // The first entry's width is the base, replaced by the range-16 entry's width
                    // when the loop reaches that entry before it stops.
                    mCoverSizeWidth = range_info.rangeInfos.get(0).width;

                    for (int i=0; i<range_info.rangeInfos.size(); i++) {

                        if (range_info.rangeInfos.get(i).range == 16) {
                            mCoverSizeWidth = range_info.rangeInfos.get(i).width;
                        }

                        // Type "H" takes the first range at or above the page count; other types
                        // need an exact match and otherwise leave the deflection unchanged. For
                        // example, with ranges 16 (300), 24 (304) and 32 (308) and 20 pages, "H"
                        // gets 304 - 300 = 4.
                        if( GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("H")){
                            if (range_info.rangeInfos.get(i).range >= mCurDicaBook.m_nPageCnt) {
                                mCurDicaBook.m_fCoverXDeflection = range_info.rangeInfos.get(i).width - mCoverSizeWidth;
                                mCurDicaBook.m_sDeflection = range_info.rangeInfos.get(i).img;
                                break;
                            }
                        }
                        else{
                            if (range_info.rangeInfos.get(i).range == mCurDicaBook.m_nPageCnt) {
                                mCurDicaBook.m_fCoverXDeflection = range_info.rangeInfos.get(i).width - mCoverSizeWidth;
                                mCurDicaBook.m_sDeflection = range_info.rangeInfos.get(i).img;
                                break;
                            }
                        }
                    }
                }
            }

            if (GlobalFunction.getDicaBookType(mCurDicaBook.m_nProductType).equals("L")) {
                // For "L" books, an empty, null or single-space title is replaced by the leather
                // name.
                if (mCurDicaBook.m_sTitle == null || mCurDicaBook.m_sTitle.equals("") || mCurDicaBook.m_sTitle.equals(" "))
                    mCurDicaBook.m_sTitle = mCurDicaBook.m_sLeatherName;

                if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType) ){
                    // Pro books copy display names from the design XML for the chosen tooling,
                    // copper plate and cover. For tooling and copper the last matching entry wins;
                    // for the cover colour the first match is used.
                    for (int i = 0; i < DesignXML.mAryTooling_Info.size(); i++) {
                        LeatherCover.Tooling_Info tooling_info = DesignXML.mAryTooling_Info.get(i);
                        if (tooling_info.option.equals(mCurDicaBook.m_sLeatherTooling_Opt))
                            mCurDicaBook.m_sLeatherTooling_Name = tooling_info.name;
                    }

                    for (int i = 0; i < DesignXML.mAryCopperplate_Info.size(); i++) {
                        LeatherCover.Copperplate_Info copper_info = DesignXML.mAryCopperplate_Info.get(i);
                        // Copper options are compared as integers, so "3" and "03" match.
                        if (Integer.parseInt(copper_info.copper_option) == Integer.parseInt(mCurDicaBook.m_sLeatherCopper_Opt))
                            mCurDicaBook.m_sLeatherCopper_Name = copper_info.name;
                    }

                    for (int i = 0; i < DesignXML.mLeatherCoverInfo.cover_infos.size(); i++) {
                        LeatherCover.Cover_Info cover_info = DesignXML.mLeatherCoverInfo.cover_infos.get(i);
                        if (mCurDicaBook.m_sLeatherCode.equals(cover_info.code)) {
                            mCurDicaBook.m_sLeatherCopper_Color = cover_info.color_option;
                            break;
                        }
                    }
                }
            }

            // The database is opened and closed around the single cart write, on the background
            // thread.
            DbAdapter dbAdapter = new DbAdapter(DicaBookEditActivity.this);
            dbAdapter.open();
            dbAdapter.addDicaBookCart(mCurDicaBook);
            dbAdapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismissing can throw IllegalArgumentException when the dialog's window is already
            // detached; that case is ignored.
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                    // ignored
                }
            }

            if (isCancelled())
                return;

            final CartConfirmDlg dlg = new CartConfirmDlg(DicaBookEditActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlgInterface) {
                    CartConfirmDlg dlg = (CartConfirmDlg)dlgInterface;
                    // When the confirmation dialog returns without mIsDirty, the user stays in the
                    // editor and is offered a jump to the first spread with an empty photo frame;
                    // otherwise the cart screen opens.
                    if (!dlg.mIsDirty) {
                        int empty_page = -1;
                        // A spread counts as empty when any of its photo slots is null; the search
                        // stops at the first such spread.
                        for (int i=0; i<mPageListTemplate.size(); i++) {
                            boolean isempty_dicabook_file = false;
                            for (int j=0; j<mPageListTemplate.get(i).mPhotoList.size(); j++) {
                                if(mPageListTemplate.get(i).mPhotoList.get(j) == null){
                                    isempty_dicabook_file = true;
                                    break;
                                }
                            }

                            if (isempty_dicabook_file) {
                                empty_page = i;
                                break;
                            }
                        }

                        if(empty_page != -1){
                            final int targetPageIndex = empty_page;
                            final Confirm2Dlg confirmDlg = new Confirm2Dlg(DicaBookEditActivity.this, "빈사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니오");
                            confirmDlg.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlgInterface) {
                                    Confirm2Dlg dlg = (Confirm2Dlg)dlgInterface;
                                    if (dlg.mIsDirty) {
                                        viewPager.setCurrentItem(targetPageIndex);
                                    }
                                }
                            });
                            confirmDlg.show();
                        }
                    }
                    else{
                        Intent intent = new Intent( DicaBookEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });

        }
    }

    /**
     * Downloads any missing background and decoration files for the current spread and for the
     * cover, then redraws the pager. The server path depends on the product family.
     */
    private class downloadResource extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = new LoadingDialog(DicaBookEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String backgroundLocalDir = GlobalConst.DICABOOK_BACKGROUND_PATH;
            String decoLocalDir = GlobalConst.DICABOOK_DECO_PATH;
            // Only the decoration folder is created here; downloads go into the background and
            // decoration folders under the same file names as on the server.
            GlobalFunction.MakeDirectory(decoLocalDir);

            String backgroundUrl;
            String decoUrl;
            if( GlobalFunction.isSimpleBook(mCurDicaBook.m_nProductType)){
                backgroundUrl = Utils.getServer(DicaBookEditActivity.this) + "download/simplebook_v2/background/";
                decoUrl = Utils.getServer(DicaBookEditActivity.this) + "download/simplebook_v2/deco/";
            }
            else if( GlobalFunction.isProBook(mCurDicaBook.m_nProductType) ){
                backgroundUrl = Utils.getServer(DicaBookEditActivity.this) + "download/probook_v2/background/";
                decoUrl = Utils.getServer(DicaBookEditActivity.this) + "download/probook_v2/deco/";
            }
            else{
                backgroundUrl = Utils.getServer(DicaBookEditActivity.this) + "download/dicabook_v2/background/";
                decoUrl = Utils.getServer(DicaBookEditActivity.this) + "download/dicabook_v2/deco/";
            }
            String name, pathFrom, pathTo;
            // The current spread is handled first. The cover, spread 0, is handled after it
            // because a design or settings change can alter it too; when they are the same spread,
            // the second pass finds the files already on disk.
            DicaBookPageTemplate page = mPageListTemplate.get(mCurPageIndex);
            name = page.getBackgroundImageName();
            pathFrom = backgroundLocalDir + name;
            pathTo = backgroundUrl + name;
            File testFile = new File(pathFrom);
            // Existing files are never downloaded again, so a changed file on the server needs a
            // new name to reach the device.
            if (!testFile.exists()) {
                Utils.downloadFile(pathTo, pathFrom);
            }
            // Background, layout and decoration icons all come from the same decoration folder and
            // server path.
            for (int i = 0; i < page.mListBackgroundIconFrame.size(); i++) {
                name = page.mListBackgroundIconFrame.get(i).filename;
                pathFrom = decoLocalDir + name;
                pathTo = decoUrl + name;
                testFile = new File(pathFrom);
                if (!testFile.exists()) {
                    Utils.downloadFile(pathTo, pathFrom);
                }
            }
            for (int i = 0; i < page.mListLayoutIconFrame.size(); i++) {
                name = page.mListLayoutIconFrame.get(i).filename;
                pathFrom = decoLocalDir + name;
                pathTo = decoUrl + name;
                testFile = new File(pathFrom);
                if (!testFile.exists()) {
                    Utils.downloadFile(pathTo, pathFrom);
                }
            }
            for (int i = 0; i < page.mListDecoIconFrame.size(); i++) {
                name = page.mListDecoIconFrame.get(i).filename;
                pathFrom = decoLocalDir + name;
                pathTo = decoUrl + name;
                testFile = new File(pathFrom);
                if (!testFile.exists()) {
                    Utils.downloadFile(pathTo, pathFrom);
                }
            }

            page = mPageListTemplate.get(0);
            name = page.getBackgroundImageName();
            pathFrom = backgroundLocalDir + name;
            pathTo = backgroundUrl + name;
            testFile = new File(pathFrom);
            if (!testFile.exists()) {
                Utils.downloadFile(pathTo, pathFrom);
            }
            for (int i = 0; i < page.mListBackgroundIconFrame.size(); i++) {
                name = page.mListBackgroundIconFrame.get(i).filename;
                pathFrom = decoLocalDir + name;
                pathTo = decoUrl + name;
                testFile = new File(pathFrom);
                if (!testFile.exists()) {
                    Utils.downloadFile(pathTo, pathFrom);
                }
            }
            for (int i = 0; i < page.mListLayoutIconFrame.size(); i++) {
                name = page.mListLayoutIconFrame.get(i).filename;
                pathFrom = decoLocalDir + name;
                pathTo = decoUrl + name;
                testFile = new File(pathFrom);
                if (!testFile.exists()) {
                    Utils.downloadFile(pathTo, pathFrom);
                }
            }
            for (int i = 0; i < page.mListDecoIconFrame.size(); i++) {
                name = page.mListDecoIconFrame.get(i).filename;
                pathFrom = decoLocalDir + name;
                pathTo = decoUrl + name;
                testFile = new File(pathFrom);
                if (!testFile.exists()) {
                    Utils.downloadFile(pathTo, pathFrom);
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
                    // ignored
                }
            }

            // Redraws after the downloads so the new background and decorations appear.
            changeDicaBookPage();
        }
    }

    /**
     * Builds DesignXML off the main thread behind a non-cancelable loading dialog and wires the
     * save button only once it exists.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(DicaBookEditActivity.this);
            loadingDlg.setCancelable(false);

            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void result) {
            if (isCancelled())
                return;

            loadingDlg.dismiss();

            // Saving is possible only from here on, because the pro-book save path reads
            // DesignXML.
            findViewById(R.id.btnSave).setOnClickListener(DicaBookEditActivity.this);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            DesignXML = new fenralix.app.dicabook.probook.DicaBookDesignServerXML(DicaBookEditActivity.this, mCurDicaBook.m_nProductType);
            return null;
        }
    }

    private DicaBookFile detectFace(DicaBookFile file) {
        if (file==null) return file;
        if (file.m_strFilePath==null) return file;
        if (file.m_strFilePath.isEmpty()) return file;

        Bitmap bitmap = Utils.getSafeDecodeBitmapAndRotate(file.m_strFilePath, 512, file.m_nRotation);
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Face> faces = mFaceDetector.detect(frame);
        int realwidth, realheight;
        if (file.m_nRotation % 180 == 0) {
            realwidth = file.m_Width;
            realheight = file.m_Height;
        } else {
            realwidth = file.m_Height;
            realheight = file.m_Width;
        }
        float ratio = realwidth / bitmap.getWidth();
        if (faces.size() > 0) {
            float faceLeft, faceTop;

            file.mAutoEditInfo.mWidth = realwidth;
            file.mAutoEditInfo.mHeight = realheight;

            for (int i = 0; i < faces.size(); i++) {
                Face face = faces.valueAt(i);
                faceLeft = face.getPosition().x * ratio;
                faceTop = face.getPosition().y * ratio;
                if (faceLeft < 0) faceLeft = 0;
                if (faceTop < 0) faceTop = 0;
                file.mAutoEditInfo.mFaceList.add(new FaceArea(faceLeft, faceTop, face.getWidth() * ratio, face.getHeight() * ratio));
            }
        }

        return file;
    }

    /**
     * Sets the crop window in photo pixels for a frame of the given size: the largest area with
     * the frame's proportions, centred on the mean face centre and pushed back inside the photo.
     * With no faces the centre is 0, so the window is pushed to the left or top edge.
     */
    private DicaBookFile setAutoEditWindow(DicaBookFile file, float width, float height) {
        if (file==null) return file;
        if (file.m_strFilePath==null) return file;
        if (file.m_strFilePath.isEmpty()) return file;

        float realwidth, realheight;
        // For 90 and 270 degree rotations width and height swap, so the window is computed in
        // upright coordinates.
        if (file.m_nRotation % 180 == 0) {
            realwidth = file.m_Width;
            realheight = file.m_Height;
        } else {
            realwidth = file.m_Height;
            realheight = file.m_Width;
        }
        file.mAutoEditInfo.mWidth = realwidth;
        file.mAutoEditInfo.mHeight = realheight;

        float faceCenterX = 0;
        float faceCenterY = 0;
        if (file.mAutoEditInfo.mFaceList.size() > 0) {
            float totalCenterX = 0;
            float totalCenterY = 0;
            for (int i = 0; i < file.mAutoEditInfo.mFaceList.size(); i++) {
                FaceArea face = file.mAutoEditInfo.mFaceList.get(i);

                // The centre used is the mean of all face centres, so a group photo centres
                // between its faces.
                float centerX = face.left + face.width / 2;
                float centerY = face.top + face.height / 2;

                totalCenterX = totalCenterX + centerX;
                totalCenterY = totalCenterY + centerY;
            }

            faceCenterX = totalCenterX / file.mAutoEditInfo.mFaceList.size();
            faceCenterY = totalCenterY / file.mAutoEditInfo.mFaceList.size();
        }

        float w, h;
        float realRatio = (float) width / (float) height;
        float curRatio = realwidth / realheight;

        if (realRatio < curRatio) {
            // 사진이 프레임보다 가로로 길다.
            h = realheight;
            // For example, a 4000x3000 photo in a 300x300 frame gives ratio 1, less than 1.33, so
            // the window is 3000x3000. A face centre x of 3500 gives left 2000 and right 5000,
            // which is pushed back to 1000 to 4000.
            w = realheight * realRatio;

            file.mAutoEditInfo.mTop = 0;
            file.mAutoEditInfo.mBottom = h;

            file.mAutoEditInfo.mLeft = faceCenterX - w / 2;
            file.mAutoEditInfo.mRight = file.mAutoEditInfo.mLeft + w;

            if (file.mAutoEditInfo.mLeft < 0) {
                // 왼쪽으로 넘쳐날 경우
                file.mAutoEditInfo.mLeft = 0;
                file.mAutoEditInfo.mRight = w;
            } else if (file.mAutoEditInfo.mRight > realwidth) {
                // 오른쪽으로 넘쳐날 경우
                file.mAutoEditInfo.mRight = realwidth;
                file.mAutoEditInfo.mLeft = realwidth - w;
            }
        } else {
            // 사진이 프레임보다 세로로 길다.
            file.mAutoEditInfo.mLeft = 0;
            // For example, a 3000x4000 photo in a 400x300 frame gives ratio 1.33, above 0.75, so
            // the window is 3000 wide and 2250 high. A face centre y of 500 gives top -625, which
            // is moved to 0 to 2250.
            file.mAutoEditInfo.mRight = realwidth;

            w = realwidth;
            h = w / realRatio;

            file.mAutoEditInfo.mTop = faceCenterY - h / 2;
            file.mAutoEditInfo.mBottom = file.mAutoEditInfo.mTop + h;

            if (file.mAutoEditInfo.mTop < 0) {
                // 위로 넘쳐날 경우
                file.mAutoEditInfo.mTop = 0;
                file.mAutoEditInfo.mBottom = h;
            } else if (file.mAutoEditInfo.mBottom > realheight) {
                // 아래로 넘쳐날 경우
                file.mAutoEditInfo.mBottom = realheight;
                file.mAutoEditInfo.mTop = realheight - h;
            }
        }

        return file;
    }

}
