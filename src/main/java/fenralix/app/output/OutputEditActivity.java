/*
 * Runs the editor for a multi-page printed product. Each page is an entry in the static
 * mPageListTemplate, shown through a ViewPager, and the order being built is mCurOutput. The
 * bottom menus open dialogs that change a page's photo, design, layout or background, and each
 * dialog's dismiss listener applies the change. Every photo change is written both to the page
 * template's mPhotoList and to mCurOutput.m_lstPhotoFiles at the same index, so the two lists stay
 * parallel. After each change, changeOutputPage refreshes the pager and onPageSelected posts to
 * mHandler to redraw the page titles and navigation buttons. Saving runs TaskSaveOutput, which
 * renders the first page as a cover PNG and adds the order to the cart database.
 */
package fenralix.app.output;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.Confirm5Dlg;
import fenralix.app.dialog.EmptyFrame1Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.PhotoEditGuideDlg;
import fenralix.app.dialog.PhotoEditPrintOptionDlg;
import fenralix.app.dialog.PhotoLayoutCheckDlg;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.general.LayoutInfo;
import fenralix.app.general.PortOnePhotoSelectActivity;
import fenralix.app.output.designid.DesignIDSelectActivity;
import fenralix.app.output.designid.DesignIdServerXML;
import fenralix.app.output.designid.DlgDesignIdBackGroundChange;
import fenralix.app.output.designid.DlgDesignIdDesignChange;
import fenralix.app.output.designid.DlgDesignIdLayoutChange;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * OnTouchListener is implemented only as a pass-through: onTouch returns false, so any view it is
 * attached to still gets its normal touch handling.
 */
public class OutputEditActivity extends BaseFragmentActivity implements OnClickListener, OnTouchListener, OnPageChangeListener {

    /**
     * Request code matched in onActivityResult, where the returned OUTPUT_FILE replaces the photo
     * in the page's selected cell.
     */
    public static int REQ_CODE_EDIT_PHOTO = 17;
    /**
     * Request code matched in onActivityResult, where the returned SelFile is wrapped in a
     * DicaBookFile and put into the selected cell.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_SETTING = 11;

    public static int REQ_CODE_CHANGE_PHOTO = 22;
    /**
     * One template per pager position, filled by whoever starts this activity. Index i here is
     * page i in the pager and list i in mCurOutput.m_lstPhotoFiles. It is static, so its contents
     * outlive this activity instance.
     */
    public static Vector<OutputPageTemplate> mPageListTemplate;
    Button btnSave;
    public ViewPager viewPager;
    OutputPageAdapter mPagerAdapter;
    /**
     * Mirrors the pager position: onPageSelected sets it, and every edit action and dialog
     * callback applies to the template at this index.
     */
    int mCurPageIndex = 0;
    /**
     * The order being edited, taken from the "Output" extra. Its price, paper and brightness
     * fields are rewritten here, and the whole object is what TaskSaveOutput stores.
     */
    OutputInfo mCurOutput;
    /**
     * Passed to the layout dialog as its starting index and overwritten from dlg.pageIndex on each
     * dismiss, so the next open starts from the last index the dialog reported.
     */
    int mCurLayoutIndex = 0;
    int mCurBackgroundIndex = 0;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Handed to both design-change dialogs as the list of designs to offer.
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();
    /**
     * Debounce flag for the next and previous page buttons: a tap clears it, and goEnable sets it
     * back about 100 ms later, so taps in between are dropped.
     */
    public boolean btnGoEnable = true;


    /**
     * Chooses where cancelling goes (cart or design selection) and whether the "Layout" extra is
     * read in onCreate.
     */
    boolean m_bFromCart;

    LayoutInfo mLayoutInfo;

    /**
     * 0 or 1 flag for brightness correction. It seeds the settings dialog, is copied into
     * mCurOutput.m_nBrightStatus, and adds a suffix to the type 22 title.
     */
    public int m_nBrightStatus;
    /**
     * 0 or 1 paper flag. It seeds the settings dialog as "greater than 0", is copied into
     * mCurOutput.m_nPaper, and picks the paper label in the type 22 title.
     */
    public int m_nPaperType;


    /**
     * Receives the delayed empty message sent after each page-button tap and re-enables the
     * buttons. It is created on the UI thread, so the flag is only touched there.
     */
    public Handler goEnable = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            btnGoEnable = true;
        }
    };

    /**
     * Builds the screen from the intent extras, sizes the pager, wires every menu button to
     * onClick, shows the first page and sets the title and price. Template-based setup needs a
     * non-empty mPageListTemplate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The output has to be read before setContentView, because product type 22 uses the
        // designid_edit layout and every other type uses output_edit.
        mCurOutput = (OutputInfo)getIntent().getSerializableExtra("Output");
        if(mCurOutput.m_nProductType == 22) {
            setContentView(R.layout.designid_edit);
        } else {
            setContentView(R.layout.output_edit);
        }

        // Keeps the display on while this window is in front, so the screen does not sleep during
        // editing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_bFromCart = getIntent().getBooleanExtra("fromcart", false);

        // Unchecked casts of serialized extras. If the extra is absent, the field becomes null and
        // replaces the empty list it was initialised with.
        mDesignCategoryInfos = (ArrayList<DesignCategoryInfo>)getIntent().getSerializableExtra("Category");
        mDesignList = (ArrayList<DesignInfo>)getIntent().getSerializableExtra("DesignList");
        m_nBrightStatus = mCurOutput.m_nBrightStatus;
        m_nPaperType = mCurOutput.m_nPaper;

        // The "Layout" extra is read only when not coming from the cart. Otherwise mLayoutInfo
        // stays null.
        if(!m_bFromCart) {
            mLayoutInfo = (LayoutInfo)getIntent().getSerializableExtra("Layout");
        }

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // With no templates there is no page to show, so the activity goes home and stops setup
        // before any adapter or listener is created.
        if(mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurOutput == null) {
            GoMainHome();
            return;
        }
        // For type 22 the pager gets a width of the screen width minus 80dp, and a height that
        // keeps the first page's aspect ratio. Example: a 1080 px screen at density 3 loses 240
        // px, giving width 840; a 420 by 600 page then gives height 840 / 420 * 600 = 1200.
        if(mCurOutput.m_nProductType == 22) {
            ViewGroup.LayoutParams param = (ViewGroup.LayoutParams)viewPager.getLayoutParams();
            // The returned Display is discarded. The next line fetches it again for use.
            getWindowManager().getDefaultDisplay();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x - GlobalFunction.dip2px(OutputEditActivity.this, 80.0F);
            param.width = width;
            param.height = (int)(width / mPageListTemplate.get(0).getPageWidth() * mPageListTemplate.get(0).getPageHeight());
            viewPager.setLayoutParams(param);
        }

        // The adapter must exist before onPageSelected runs, because mHandler calls
        // notifyDataSetChanged on mPagerAdapter.
        initOutput();

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.layoutPhotoChangeMenu).setOnClickListener(this);
        findViewById(R.id.layoutDesignChangeMenu).setOnClickListener(this);
        findViewById(R.id.layoutSaveMenu).setOnClickListener(this);
        findViewById(R.id.layoutPhotoChange).setOnClickListener(this);
        findViewById(R.id.layoutPhotoEdit).setOnClickListener(this);
        findViewById(R.id.layoutDesignChange).setOnClickListener(this);
        findViewById(R.id.layoutLayoutChange).setOnClickListener(this);
        findViewById(R.id.layoutBackgroundChange).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        if(mCurOutput.m_nProductType == 22) {
            findViewById(R.id.btnSetting).setVisibility(View.VISIBLE);
        }
        // Registers the save button listener again. The second registration simply replaces the
        // first with the same listener.
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setPadding(0, 20, 5, 20);
        findViewById(R.id.btnGoPrevPage).setPadding(5, 20, 0, 20);

        // Called by hand so the page title and arrow visibility are set for page 0, the item
        // initOutput already selected.
        onPageSelected(0);

        // The prefix is added only for m_bPet outputs and goes in front of every header title
        // chosen below.
        String prefixTitle = "";
        if(mCurOutput.m_bPet) {
            prefixTitle = "방수";
        }

        String title= "";

        // Types 1 to 3, 11 to 13 and 22 each get their own header text. Every other type,
        // including 21, falls through to the last one.
        if(mCurOutput.m_nProductType == 1 || mCurOutput.m_nProductType == 2 || mCurOutput.m_nProductType == 3) {
            title = prefixTitle + "종이슬로건 편집";
        }
        else if(mCurOutput.m_nProductType == 12 || mCurOutput.m_nProductType == 11 || mCurOutput.m_nProductType == 13) {
            title = prefixTitle + "포스터 편집";
        }
        else if(mCurOutput.m_nProductType == 22) {
            title = prefixTitle + "디자인 증명사진";
        }
        else {
            title = prefixTitle + "포토엽서 편집";
        }

        ((TextView)findViewById(R.id.txtDetailTitle)).setText(title);

        // Must run after setContentView, since it writes into tvProductName and tvPrice. It also
        // stores the computed price into mCurOutput.m_nPrice.
        setProductNameAndPrice();

        // Only type 21 shows the edit guide. It keeps appearing on each open until the guide
        // dialog is dismissed with mIsDirty set, which stores false under OUTPUTPOSTCARD57_GUIDE.
        if(mCurOutput.m_nProductType == 21)
        {
            SharedPreferences savedInfo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            if(savedInfo.getBoolean("OUTPUTPOSTCARD57_GUIDE", true)) {
                PhotoEditGuideDlg dlg = new PhotoEditGuideDlg(OutputEditActivity.this, 18);
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhotoEditGuideDlg photoEditghuideDlg = (PhotoEditGuideDlg)dialog;
                        if(photoEditghuideDlg.mIsDirty)
                        {
                            SharedPreferences savedInfo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = savedInfo.edit();
                            editor.putBoolean("OUTPUTPOSTCARD57_GUIDE", false);
                            // commit writes the flag synchronously, so the guide stays hidden even
                            // if the process ends right after this point.
                            editor.commit();
                        }
                    }
                });
                dlg.show();
            }
        }
    }


    /**
     * Acts as an auto-save: when the UI becomes hidden and the edit_auto_save_check preference is
     * on (it defaults to true), the order is saved to the cart, but only if every frame on every
     * page holds a photo.
     */
    @Override
    public void onTrimMemory(int level) {
        if(level == TRIM_MEMORY_UI_HIDDEN) {

            SharedPreferences savedInfo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean autoAlbumCheck = savedInfo.getBoolean("edit_auto_save_check", true);
            if(autoAlbumCheck)
            {
                boolean emptyFlag = false;
                // Stops at the first null photo slot found on any page. A single empty frame
                // anywhere is enough to skip the auto-save.
                for (int i = 0; i < mPageListTemplate.size(); i++) {
                    for (int j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++) {
                        if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
                            emptyFlag = true;
                            break;
                        }
                    }
                    if (emptyFlag == true)
                        break;
                }

                if (emptyFlag) {
                    Toast.makeText(this, "빈 사진틀이 있습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Runs the same save task as the save button, including the confirmation dialog
                // shown afterwards.
                new TaskSaveOutput().execute();
            }
        }
    }

    /**
     * Creates the pager adapter with the current page count and output, and makes this activity
     * the page listener. The current item starts at mCurPageIndex, which is 0 on first setup.
     */
    private void initOutput()
    {
        mPagerAdapter = new OutputPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), OutputEditActivity.this, mCurOutput, viewPager);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(mCurPageIndex);
    }

    /**
     * Refreshes the pager after any edit. It gives the adapter the current output and a page count
     * taken again from mPageListTemplate, notifies it, and then replays onPageSelected so titles
     * and arrows match. It does nothing before initOutput has run.
     */
    private void changeOutputPage()
    {
        if(mPagerAdapter != null) {
            mPagerAdapter.resetCurOutput(mCurOutput);
            mPagerAdapter.mPageCount = mPageListTemplate.size();
            mPagerAdapter.notifyDataSetChanged();
            onPageSelected(mCurPageIndex);
        }
    }


    /**
     * Asks before leaving. Only confirming (mIsDirty) navigates: to the cart when opened from the
     * cart, otherwise back to the matching design picker. Unsaved edits are not stored on this
     * path.
     */
    @Override
    public void onBackPressed() {
        String title = m_bFromCart ? "편집을 취소하고\n장바구니로 이동하시겠습니까?" : "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
        Confirm2Dlg confirmdlg = new Confirm2Dlg(OutputEditActivity.this, title, "예", "아니오");
        confirmdlg.show();
        // The listener is attached after show(). This still works, because the dismiss callback
        // only fires later, when the user answers.
        confirmdlg.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Confirm2Dlg confirmdlg = (Confirm2Dlg)dialog;
                if(confirmdlg.mIsDirty)
                {
                    if(m_bFromCart) {
                        Intent intent = new Intent(OutputEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);
                    } else {
                        // Type 22 returns to the design-ID picker with the design's size string.
                        // Other types return to the output design picker with their product type.
                        if(mCurOutput.m_nProductType == 22) {
                            Intent intent = new Intent(OutputEditActivity.this, DesignIDSelectActivity.class);
                            intent.putExtra("Size", mCurOutput.m_Design.book_size);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(OutputEditActivity.this, OutputDesignSelectActivity.class);
                            intent.putExtra("Product", mCurOutput.m_nProductType);
                            startActivity(intent);
                        }
                        finish();
                        overridePendingTransition(0,0);
                        // Clears the shared photo selection only when returning to a design
                        // picker, so a new photo selection starts empty there.
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }

    /**
     * Fills the product line and the price text. It also writes the resolved price into
     * mCurOutput.m_nPrice, which is the value later stored with the cart entry.
     */
    private void setProductNameAndPrice()
    {
        // Non-pet outputs count two pages per sheet, so a count of 10 shows as 5 sheets. Pet
        // outputs show the raw count. This matches mHandler's titles, where non-pet pages
        // alternate front and back.
        int nPageCnt = mCurOutput.m_nPageCnt/2;

        if(mCurOutput.m_bPet) {
            nPageCnt = mCurOutput.m_nPageCnt;
        }

        String productName = GlobalFunction.getOutputProductText(mCurOutput.m_nProductType);
        String title;
        switch (mCurOutput.m_nProductType) {
            case 1:
            case 2:
            case 3:
                title = productName + "(" +nPageCnt+"장)/" + mCurOutput.m_Design.name;
                break;
            case 21:
                title = "포토엽서("+nPageCnt+"장)/" + mCurOutput.m_Design.name;
                break;
            case 11:
            case 12:
            case 13:
                title = productName + " /" + mCurOutput.m_Design.name;
                break;
            case 22:
                // For type 22 the size label is book_size with every "did" removed. The paper flag
                // picks one of two labels, and brightness status 1 adds a third part.
                String size = mCurOutput.m_Design.book_size.replaceAll("did", "");
                String paper = mCurOutput.m_nPaper == 1 ? "유광" : "무광";
                if(mCurOutput.m_nBrightStatus == 1)
                    title = size + " / " + paper + " / 보정";
                else
                    title = size + " / " + paper;
                break;
            default:
                title = "";
        }
        ((TextView)findViewById(R.id.tvProductName)).setText(title);
        ((TextView)findViewById(R.id.tvProductName)).setTextColor(getResources().getColor(R.color.black));

        DecimalFormat df = new DecimalFormat("#,##0");

        // Finds the position of this product's size in the '^'-separated book_size list. That
        // position selects the price in m_strSalePrice. Example: book_size "A^B^C" with output
        // size "B" gives saleIndex 1. If no entry matches, index 0 is used.
        String[] size = mCurOutput.m_Design.book_size.split("\\^");
        int saleIndex = 0;
        for(int i = 0; i < size.length; i++)
        {
            if(size[i].equals(GlobalFunction.getOutputSize(mCurOutput.m_nProductType)))
            {
                saleIndex = i;
                break;
            }
        }

        // Type 22 takes the discounted price that DesignIdServerXML returns for the full book_size
        // string, truncated to int. The sale-price list is not read in that case.
        if(mCurOutput.m_nProductType == 22)
            mCurOutput.m_nPrice = (int) DesignIdServerXML.getPriceInfoBySize(this, mCurOutput.m_Design.book_size).getDisCountPrice();
        else {
            // Picks the entry at the same position as the matched size. Example: "1000^2000^3000"
            // with saleIndex 1 gives 2000, shown as "2,000원" by the #,##0 format. Integer.valueOf
            // throws on a non-numeric entry.
            String[] saleItem = mCurOutput.m_Design.m_strSalePrice.split("\\^");
            mCurOutput.m_nPrice = Integer.valueOf(saleItem[saleIndex]);
        }
        ((TextView)findViewById(R.id.tvPrice)).setText(df.format(mCurOutput.m_nPrice) + "원");
    }

    /**
     * Handles every button. It reads the current page template before the switch, so each action
     * applies to the page shown when the tap happened. Menu buttons toggle their popup, and
     * sub-actions first call onClick on their own menu to close it.
     */
    @Override
    public void onClick(View v) {
        OutputPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
        // Starts at 0. The save branch overwrites it with the first page that has an empty frame.
        // The photo actions use it unchanged as frame index 0 when a page has a single frame.
        Integer nEmptyPage = 0;
        String realSzie = "";
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            // setCurrentItem triggers onPageSelected, which updates mCurPageIndex. The flag is
            // restored after 100 ms on both the blocked and the moved path.
            case R.id.btnGoNextPage:
                if(btnGoEnable == false) {
                    return;
                }
                btnGoEnable = false;

                // On the last page it only shows an alert. The else-if below cannot be false once
                // this test has failed for a valid index.
                if(mCurPageIndex == mPageListTemplate.size()-1) {
                    ShowAlertDialog("마지막 페이지 입니다");
                    goEnable.sendEmptyMessageDelayed(0, 100);
                    break;
                }
                else if(mCurPageIndex<mPageListTemplate.size()-1)
                    viewPager.setCurrentItem(mCurPageIndex + 1);
                goEnable.sendEmptyMessageDelayed(0, 100);
                break;

            case R.id.btnGoPrevPage:
                if(btnGoEnable == false) {
                    return;
                }
                btnGoEnable = false;

                // Mirrors the next-page logic: on page 0 it alerts, otherwise it steps back one
                // page.
                if(mCurPageIndex == 0) {
                    ShowAlertDialog("첫 페이지 입니다");
                    goEnable.sendEmptyMessageDelayed(0, 100);
                    break;
                }
                else if(mCurPageIndex > 0)
                    viewPager.setCurrentItem(mCurPageIndex - 1);
                goEnable.sendEmptyMessageDelayed(0, 100);
                break;

            // Saving is blocked while any frame is empty. The scan records the first page with a
            // null photo slot, in page then frame order, and offers to jump there. If no frame is
            // empty, the save task runs.
            case R.id.layoutSaveMenu:
            case R.id.btnSave: {
                findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);

                boolean emptyFlag = false;
                int j;

                for (int i = 0; i < mPageListTemplate.size(); i++) {
                    for (j = 0; j < mPageListTemplate.get(i).mPhotoList.size(); j++) {
                        if (mPageListTemplate.get(i).mPhotoList.get(j) == null) {
                            nEmptyPage = i;
                            emptyFlag = true;
                            break;
                        }
                    }
                    if (emptyFlag == true)
                        break;
                }

                if (emptyFlag) {
                    Confirm5Dlg dlg;
                    // Copied into a final local, because the anonymous dismiss listener cannot
                    // capture the non-final nEmptyPage.
                    final Integer fNEmptyPage = nEmptyPage;

                    dlg = new Confirm5Dlg(OutputEditActivity.this, "빈 사진틀이 있습니다.\n해당 페이지로 이동할까요?", "예", "아니요");

                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Confirm5Dlg confirmdlg = (Confirm5Dlg)dialog;
                            // Confirming jumps the pager to the page with the empty frame.
                            // Declining shows EmptyFrame1Dlg instead. In both cases nothing is
                            // saved.
                            if(confirmdlg.mIsDirty)
                            {
                                viewPager.setCurrentItem(fNEmptyPage);
                            } else {
                                EmptyFrame1Dlg emptyFrameDlg = new EmptyFrame1Dlg(OutputEditActivity.this);
                                emptyFrameDlg.show();
                            }
                        }
                    });
                    dlg.show();
                } else {
                    new TaskSaveOutput().execute();
                }
            }
            break;

            // Opens the print options dialog preset from the two flags. A dirty dismiss turns the
            // dialog booleans back into 1 or 0, copies them into mCurOutput, and recomputes the
            // title and price, since type 22 pricing and labels depend on them.
            case R.id.btnSetting: {
                final PhotoEditPrintOptionDlg settingdlg = new PhotoEditPrintOptionDlg(OutputEditActivity.this, m_nBrightStatus > 0, m_nPaperType > 0);
                settingdlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (settingdlg.dirty) {
                            if (settingdlg.mPaperType)
                                m_nPaperType = 1;
                            else
                                m_nPaperType = 0;
                            if (settingdlg.mBrightStatus)
                                m_nBrightStatus = 1;
                            else
                                m_nBrightStatus = 0;

                            mCurOutput.m_nBrightStatus = m_nBrightStatus;
                            mCurOutput.m_nPaper = m_nPaperType;

                            setProductNameAndPrice();
                        }
                    }
                });
                settingdlg.show();
            }
            break;

            // Calling onClick on the change menu toggles its popup; it is open when this item is
            // tapped, so the toggle closes it. The background button stays highlighted until the
            // dialog closes. An empty mSelectedXml means nothing was picked, so the page stays as
            // it is.
            case R.id.layoutBackgroundChange:
            {
                onClick(findViewById(R.id.layoutDesignChangeMenu));
                ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#009ce1"));
                // Both branches position the dialog the same way: centred, pinned to the bottom
                // and raised 40dp. They differ only in the dialog class, which is
                // DlgDesignIdBackGroundChange for type 22.
                if(mCurOutput.m_nProductType == 22) {
                    DlgDesignIdBackGroundChange dlg = new DlgDesignIdBackGroundChange(OutputEditActivity.this, mCurOutput, curPageTemplate, mCurPageIndex);

                    Window windowDlg = dlg.getWindow();
                    windowDlg.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    WindowManager.LayoutParams params = windowDlg.getAttributes();
                    params.y = GlobalFunction.dip2px(this, 40.0F);

                    windowDlg.setAttributes(params);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                            DlgDesignIdBackGroundChange dlg = (DlgDesignIdBackGroundChange)dialog;
                            if(dlg.mSelectedXml.equals(""))
                                return;
                            // The new background is applied to the page that is current when the
                            // dialog closes, and the pager is refreshed. No missing resources are
                            // downloaded here, unlike changeDesign.
                            mPageListTemplate.get(mCurPageIndex).resetBackground(OutputEditActivity.this, dlg.mSelectedXml);
                            changeOutputPage();
                        }
                    });
                } else {
                    DlgOutputBackGroundChange dlg = new DlgOutputBackGroundChange(OutputEditActivity.this, mCurOutput, curPageTemplate, mCurPageIndex);

                    Window windowDlg = dlg.getWindow();
                    windowDlg.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    WindowManager.LayoutParams params = windowDlg.getAttributes();
                    params.y = GlobalFunction.dip2px(this, 40.0F);

                    windowDlg.setAttributes(params);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((Button)findViewById(R.id.btnBackgroundChange)).setTextColor(Color.parseColor("#000000"));
                            DlgOutputBackGroundChange dlg = (DlgOutputBackGroundChange)dialog;
                            if(dlg.mSelectedXml.equals(""))
                                return;
                            mPageListTemplate.get(mCurPageIndex).resetBackground(OutputEditActivity.this, dlg.mSelectedXml);
                            changeOutputPage();
                        }
                    });
                }
            }
            break;

            // A design change swaps the layout, so the new frames are checked before anything is
            // applied. A throwaway template is built with the chosen layout and deco, and each
            // existing photo is compared with the minimum size for the new frame at the same
            // index. Photos that are too small are listed in PhotoLayoutCheckDlg, and the design
            // is applied only if the user accepts there.
            case R.id.layoutDesignChange:
            {
                onClick(findViewById(R.id.layoutDesignChangeMenu));
                if(mCurOutput.m_nProductType == 22) {
                    final DlgDesignIdDesignChange dlg = new DlgDesignIdDesignChange(OutputEditActivity.this, mCurOutput, curPageTemplate, mCurPageIndex);

                    Window windowDlg = dlg.getWindow();
                    windowDlg.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    WindowManager.LayoutParams params = windowDlg.getAttributes();
                    params.y = GlobalFunction.dip2px(this, 40.0F);

                    windowDlg.setAttributes(params);
                    // The dialog uses the design list passed into this activity, not a list it
                    // loads itself.
                    dlg.mDesignList = mDesignList;

                    dlg.show();

                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            DlgDesignIdDesignChange dlg = (DlgDesignIdDesignChange)dialog;
                            final DesignInfo.ConfigItemInfo item = dlg.selectItem;

                            // A null selectItem means the dialog closed without a choice, so the
                            // page stays unchanged.
                            if(item == null)
                                return;

                            final OutputPageTemplate tempTemplates = new OutputPageTemplate(OutputEditActivity.this, curPageTemplate.mPageNumber, curPageTemplate.mProductType, mCurOutput.m_Design, false);
                            tempTemplates.resetLayout(OutputEditActivity.this, item.layout_xml, item.deco_xml);

                            PhotoLayoutCheckDlg chkDlg = new PhotoLayoutCheckDlg(OutputEditActivity.this);

                            // Low-resolution photos are allowed for postcard, poster and type 22,
                            // and refused for the rest. The check dialog gets that setting through
                            // ALLOW_LOW, and the dismiss listener below sets the same value again.
                            if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                    GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                    mCurOutput.m_nProductType != 22) {
                                chkDlg.ALLOW_LOW = false;
                            } else {
                                chkDlg.ALLOW_LOW = true;
                            }

                            // Only indexes that exist in both the current photo list and the new
                            // frame list are checked. Photos beyond the new frame count are
                            // dropped later by OnLayoutChange, so they need no check.
                            for (int i = 0; i < curPageTemplate.mPhotoList.size() && i < tempTemplates.mListImageFrame.size(); i++) {
                                if (curPageTemplate.mPhotoList.get(i) != null) {
                                    String reCommendSizeType = "";

                                    if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
                                        // 종이슬로건
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(3);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
                                        //  대형 포스터
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(12);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
                                        // 포스트카드
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(21);
                                    } else if (mCurOutput.m_nProductType == 22) {
                                        // For type 22 the reference size is book_size without
                                        // "did", and the same string is used as limitSize below.
                                        // Other types use fixed reference types 3, 12 and 21 and
                                        // their own real size as the limit.
                                        reCommendSizeType = mCurOutput.m_Design.book_size.replaceAll("did", "");
                                    }

                                    String limitSize = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);

                                    if (mCurOutput.m_nProductType == 22)
                                        limitSize = reCommendSizeType;

                                    // The minimum width and height come from GlobalFunction given
                                    // 150, the preview page size, the reference size, the new
                                    // frame's size and the limit size. A photo is flagged if
                                    // either dimension falls below its minimum.
                                    int minWidth = GlobalFunction.getLimitWidthPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);
                                    int minHeight = GlobalFunction.getLimitHeightPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);

                                    int photoWidth = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photoHeight = curPageTemplate.mPhotoList.get(i).m_Height;

                                    if (photoWidth < minWidth || photoHeight < minHeight) {
                                        chkDlg.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        chkDlg.photo_width.add(photoWidth);
                                        chkDlg.photo_height.add(photoHeight);
                                        chkDlg.recommand_width.add(minWidth);
                                        chkDlg.recommand_height.add(minHeight);
                                    }
                                }
                            }
                            // With nothing flagged, the design is applied at once. Otherwise it is
                            // applied only if the check dialog is dismissed with mIsDirty, using
                            // whichever page is current at that time.
                            if (chkDlg.mSelThumsArray.size() > 0) {
                                chkDlg.show();
                                chkDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoLayoutCheckDlg dlg = (PhotoLayoutCheckDlg) dialog;
                                        if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                                GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                                mCurOutput.m_nProductType != 22) {
                                            dlg.ALLOW_LOW = false;
                                        } else {
                                            dlg.ALLOW_LOW = true;
                                        }
                                        if (dlg.mIsDirty) {
                                            changeDesign(item, mCurPageIndex);
                                        }
                                    }
                                });
                            } else {
                                changeDesign(item, mCurPageIndex);
                            }
                        }
                    });

                } else {
                    // Same flow as the type 22 branch above, but it uses DlgOutputDesignChange for
                    // choosing the design.
                    final DlgOutputDesignChange dlg = new DlgOutputDesignChange(OutputEditActivity.this, mCurOutput, curPageTemplate, mCurPageIndex);

                    Window windowDlg = dlg.getWindow();
                    windowDlg.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    WindowManager.LayoutParams params = windowDlg.getAttributes();
                    params.y = GlobalFunction.dip2px(this, 40.0F);

                    windowDlg.setAttributes(params);
                    dlg.mDesignList = mDesignList;

                    dlg.show();

                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            DlgOutputDesignChange dlg = (DlgOutputDesignChange) dialog;
                            final DesignInfo.ConfigItemInfo item = dlg.selectItem;

                            if(item == null)
                                return;

                            final OutputPageTemplate tempTemplates = new OutputPageTemplate(OutputEditActivity.this, curPageTemplate.mPageNumber, curPageTemplate.mProductType, mCurOutput.m_Design, false);
                            tempTemplates.resetLayout(OutputEditActivity.this, item.layout_xml, item.deco_xml);

                            PhotoLayoutCheckDlg chkDlg = new PhotoLayoutCheckDlg(OutputEditActivity.this);

                            if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                    GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                    mCurOutput.m_nProductType != 22) {
                                chkDlg.ALLOW_LOW = false;
                            } else {
                                chkDlg.ALLOW_LOW = true;
                            }

                            for (int i = 0; i < curPageTemplate.mPhotoList.size() && i < tempTemplates.mListImageFrame.size(); i++) {
                                if (curPageTemplate.mPhotoList.get(i) != null) {
                                    String reCommendSizeType = "";

                                    if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
                                        // 종이슬로건
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(3);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
                                        //  대형 포스터
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(12);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
                                        // 포스트카드
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(21);
                                    } else if (mCurOutput.m_nProductType == 22) {
                                        reCommendSizeType = mCurOutput.m_Design.book_size.replaceAll("did", "");
                                    }

                                    String limitSize = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);

                                    if (mCurOutput.m_nProductType == 22)
                                        limitSize = reCommendSizeType;

                                    int minWidth = GlobalFunction.getLimitWidthPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);
                                    int minHeight = GlobalFunction.getLimitHeightPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);

                                    int photoWidth = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photoHeight = curPageTemplate.mPhotoList.get(i).m_Height;

                                    if (photoWidth < minWidth || photoHeight < minHeight) {
                                        chkDlg.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        chkDlg.photo_width.add(photoWidth);
                                        chkDlg.photo_height.add(photoHeight);
                                        chkDlg.recommand_width.add(minWidth);
                                        chkDlg.recommand_height.add(minHeight);
                                    }
                                }
                            }
                            if (chkDlg.mSelThumsArray.size() > 0) {
                                chkDlg.show();
                                chkDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoLayoutCheckDlg dlg = (PhotoLayoutCheckDlg) dialog;
                                        if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                                GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                                mCurOutput.m_nProductType != 22) {
                                            dlg.ALLOW_LOW = false;
                                        } else {
                                            dlg.ALLOW_LOW = true;
                                        }
                                        if (dlg.mIsDirty) {
                                            changeDesign(item, mCurPageIndex);
                                        }
                                    }
                                });
                            } else {
                                changeDesign(item, mCurPageIndex);
                            }
                        }
                    });
                }
            }
            break;

            // Toggles the design popup. Either way the photo popup is hidden, so only one popup
            // shows at a time. The icons switch to match: the close icon while the popup is open,
            // the normal icons otherwise.
            case R.id.layoutDesignChangeMenu:
            {
                if(findViewById(R.id.layoutChangePopup).getVisibility() == View.VISIBLE)
                {
                    findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                    findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
                    ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.bottom_design2);
                } else {
                    findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                    findViewById(R.id.layoutChangePopup).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
                    ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.bottom_close2);
                }
            }
            break;

            // Changes only the page layout and keeps its background and the page's current deco.
            // As with design changes, a throwaway template with the new layout (and no deco) is
            // used to flag photos that would be too small in the new frames, and the user must
            // accept before the layout is applied.
            case R.id.layoutLayoutChange:
            {
                onClick(findViewById(R.id.layoutDesignChangeMenu));
                ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#009ce1"));
                if(mCurOutput.m_nProductType == 22) {
                    final DlgDesignIdLayoutChange dlg = new DlgDesignIdLayoutChange(OutputEditActivity.this, mCurOutput, curPageTemplate, mCurLayoutIndex);

                    Window windowDlg = dlg.getWindow();
                    windowDlg.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    WindowManager.LayoutParams params = windowDlg.getAttributes();
                    params.y = GlobalFunction.dip2px(this, 40.0F);

                    windowDlg.setAttributes(params);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgDesignIdLayoutChange dlg = (DlgDesignIdLayoutChange)dialog;
                            final String resetLayoutXml = dlg.mSelectedXml;
                            // The index is stored before the empty check, so a dialog closed
                            // without a choice still moves the starting index for the next open.
                            // The assignment after the check is the same value again.
                            mCurLayoutIndex = dlg.pageIndex;

                            if(resetLayoutXml.equals(""))
                                return;

                            mCurLayoutIndex = dlg.pageIndex;

                            // Read again inside the callback, so the template used is the page
                            // that is current when the dialog closes. This local shadows the one
                            // captured from onClick.
                            final OutputPageTemplate curPageTemplate  = mPageListTemplate.get(mCurPageIndex);
                            // This constructor takes its arguments in a different order and with a
                            // page order, unlike the one used for design changes. Deco is passed
                            // as "" because only frame sizes matter for the check.
                            final OutputPageTemplate tempTemplates = new OutputPageTemplate(OutputEditActivity.this, curPageTemplate.mPageNumber, mCurOutput.m_Design, curPageTemplate.mProductType, curPageTemplate.m_nPageOrder, true);
                            tempTemplates.resetLayout(OutputEditActivity.this, resetLayoutXml, "");

                            PhotoLayoutCheckDlg chkDlg = new PhotoLayoutCheckDlg(OutputEditActivity.this);

                            if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                    GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                    mCurOutput.m_nProductType != 22) {
                                chkDlg.ALLOW_LOW = false;
                            } else {
                                chkDlg.ALLOW_LOW = true;
                            }

                            for(int i=0; i<curPageTemplate.mPhotoList.size() && i<tempTemplates.mListImageFrame.size(); i++)
                            {
                                if(curPageTemplate.mPhotoList.get(i) != null) {
                                    String reCommendSizeType = "";
                                    if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
                                        // 종이슬로건
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(3);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
                                        //  대형 포스터
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(12);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
                                        // 포스트카드
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(21);
                                    } else if (mCurOutput.m_nProductType == 22) {
                                        reCommendSizeType = mCurOutput.m_Design.book_size.replaceAll("did", "");
                                    }

                                    String limitSize = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);

                                    if (mCurOutput.m_nProductType == 22)
                                        limitSize = reCommendSizeType;

                                    int minWidth = GlobalFunction.getLimitWidthPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);
                                    int minHeight = GlobalFunction.getLimitHeightPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);

                                    int photoWidth = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photoHeight = curPageTemplate.mPhotoList.get(i).m_Height;

                                    if (photoWidth < minWidth || photoHeight < minHeight) {
                                        chkDlg.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        chkDlg.photo_width.add(photoWidth);
                                        chkDlg.photo_height.add(photoHeight);
                                        chkDlg.recommand_width.add(minWidth);
                                        chkDlg.recommand_height.add(minHeight);
                                    }
                                }
                            }
                            if(chkDlg.mSelThumsArray.size() > 0) {
                                chkDlg.show();
                                chkDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoLayoutCheckDlg dlg = (PhotoLayoutCheckDlg)dialog;
                                        if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                                GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                                mCurOutput.m_nProductType != 22) {
                                            dlg.ALLOW_LOW = false;
                                        } else {
                                            dlg.ALLOW_LOW = true;
                                        }
                                        if(dlg.mIsDirty) {
                                            // Applies the new layout but keeps the page's existing
                                            // decoXml. OnLayoutChange then resizes both photo
                                            // lists to the new frame count before the pager is
                                            // refreshed.
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(OutputEditActivity.this, resetLayoutXml, mPageListTemplate.get(mCurPageIndex).decoXml);
                                            OnLayoutChange(mCurPageIndex);
                                            changeOutputPage();
                                        }
                                    }
                                });
                            } else {
                                mPageListTemplate.get(mCurPageIndex).resetLayout(OutputEditActivity.this, resetLayoutXml, mPageListTemplate.get(mCurPageIndex).decoXml);
                                OnLayoutChange(mCurPageIndex);
                                changeOutputPage();
                            }
                        }
                    });
                } else {
                    // Same flow as the type 22 branch above, but it uses DlgOutputLayoutChange for
                    // choosing the layout.
                    final DlgOutputLayoutChange dlg = new DlgOutputLayoutChange(OutputEditActivity.this, mCurOutput, curPageTemplate, mCurLayoutIndex);

                    Window windowDlg = dlg.getWindow();
                    windowDlg.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    WindowManager.LayoutParams params = windowDlg.getAttributes();
                    params.y = GlobalFunction.dip2px(this, 40.0F);

                    windowDlg.setAttributes(params);
                    dlg.show();
                    dlg.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((Button)findViewById(R.id.btnLayout)).setTextColor(Color.parseColor("#000000"));
                            DlgOutputLayoutChange dlg = (DlgOutputLayoutChange)dialog;
                            final String resetLayoutXml = dlg.mSelectedXml;
                            mCurLayoutIndex = dlg.pageIndex;

                            if(resetLayoutXml.equals(""))
                                return;

                            mCurLayoutIndex = dlg.pageIndex;

                            final OutputPageTemplate curPageTemplate  = mPageListTemplate.get(mCurPageIndex);
                            final OutputPageTemplate tempTemplates = new OutputPageTemplate(OutputEditActivity.this, curPageTemplate.mPageNumber, mCurOutput.m_Design, curPageTemplate.mProductType, curPageTemplate.m_nPageOrder, true);
                            tempTemplates.resetLayout(OutputEditActivity.this, resetLayoutXml, "");

                            PhotoLayoutCheckDlg chkDlg = new PhotoLayoutCheckDlg(OutputEditActivity.this);

                            if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                    GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                    mCurOutput.m_nProductType != 22) {
                                chkDlg.ALLOW_LOW = false;
                            } else {
                                chkDlg.ALLOW_LOW = true;
                            }

                            for(int i=0; i<curPageTemplate.mPhotoList.size() && i<tempTemplates.mListImageFrame.size(); i++)
                            {
                                if(curPageTemplate.mPhotoList.get(i) != null) {
                                    String reCommendSizeType = "";
                                    if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
                                        // 종이슬로건
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(3);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
                                        //  대형 포스터
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(12);
                                    } else if (GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
                                        // 포스트카드
                                        reCommendSizeType = GlobalFunction.getOutputRealSize(21);
                                    } else if (mCurOutput.m_nProductType == 22) {
                                        reCommendSizeType = mCurOutput.m_Design.book_size.replaceAll("did", "");
                                    }

                                    String limitSize = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);

                                    if (mCurOutput.m_nProductType == 22)
                                        limitSize = reCommendSizeType;

                                    int minWidth = GlobalFunction.getLimitWidthPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);
                                    int minHeight = GlobalFunction.getLimitHeightPX(150, tempTemplates.getPreviewPageWidth(), tempTemplates.getPreviewPageHeight(), reCommendSizeType, tempTemplates.mListImageFrame.get(i).width, tempTemplates.mListImageFrame.get(i).height, limitSize);

                                    int photoWidth = curPageTemplate.mPhotoList.get(i).m_Width;
                                    int photoHeight = curPageTemplate.mPhotoList.get(i).m_Height;

                                    if (photoWidth < minWidth || photoHeight < minHeight) {
                                        chkDlg.mSelThumsArray.add(curPageTemplate.mPhotoList.get(i).m_strFilePath);
                                        chkDlg.photo_width.add(photoWidth);
                                        chkDlg.photo_height.add(photoHeight);
                                        chkDlg.recommand_width.add(minWidth);
                                        chkDlg.recommand_height.add(minHeight);
                                    }
                                }
                            }
                            if(chkDlg.mSelThumsArray.size() > 0) {
                                chkDlg.show();
                                chkDlg.setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        PhotoLayoutCheckDlg dlg = (PhotoLayoutCheckDlg)dialog;
                                        if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                                                GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                                                mCurOutput.m_nProductType != 22) {
                                            dlg.ALLOW_LOW = false;
                                        } else {
                                            dlg.ALLOW_LOW = true;
                                        }
                                        if(dlg.mIsDirty) {
                                            mPageListTemplate.get(mCurPageIndex).resetLayout(OutputEditActivity.this, resetLayoutXml, mPageListTemplate.get(mCurPageIndex).decoXml);
                                            OnLayoutChange(mCurPageIndex);
                                            changeOutputPage();
                                        }
                                    }
                                });
                            } else {
                                mPageListTemplate.get(mCurPageIndex).resetLayout(OutputEditActivity.this, resetLayoutXml, mPageListTemplate.get(mCurPageIndex).decoXml);
                                OnLayoutChange(mCurPageIndex);
                                changeOutputPage();
                            }
                        }
                    });
                }
            }
            break;

            // Starts the photo picker for one frame. The page must have frames. A page with
            // several frames needs a selected cell (-1 means none). A page with one frame selects
            // index nEmptyPage, which is still 0 here, so it targets that single frame.
            case R.id.layoutPhotoChange:
            {
                onClick(findViewById(R.id.layoutPhotoChangeMenu));
                if(curPageTemplate.mListImageFrame.size() == 0)
                    return;

                if(curPageTemplate.mListImageFrame.size() != 1 && curPageTemplate.mSelImageCell == -1) {
                    Toast.makeText(OutputEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                    return;
                }

                if(curPageTemplate.mListImageFrame.size() == 1)
                    curPageTemplate.mSelImageCell = nEmptyPage;

                // Same reference size and limit rules as the design and layout checks. Here the
                // minimums use the template's real page size and the selected frame, and they are
                // passed to the picker as MIN_WIDTH and MIN_HEIGHT.
                String reCommendSizeType = "";
                if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
                    // 종이슬로건
                    reCommendSizeType = GlobalFunction.getOutputRealSize(3);
                } else if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
                    //  대형 포스터
                    reCommendSizeType = GlobalFunction.getOutputRealSize(12);
                } else if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
                    // 포스트카드
                    reCommendSizeType = GlobalFunction.getOutputRealSize(21);
                } else if(mCurOutput.m_nProductType == 22) {
                    reCommendSizeType = mCurOutput.m_Design.book_size.replaceAll("did", "");
                }

                String limitSize = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);

                if(mCurOutput.m_nProductType == 22)
                    limitSize = reCommendSizeType;

                int minWidth = GlobalFunction.getLimitWidthPX(150, curPageTemplate.getPageWidth(), curPageTemplate.getPageHeight(), reCommendSizeType, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, limitSize);
                int minHeight = GlobalFunction.getLimitHeightPX(150, curPageTemplate.getPageWidth(), curPageTemplate.getPageHeight(), reCommendSizeType, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, limitSize);

                // Clears the shared selection so the picker opens with nothing chosen. The result
                // comes back under REQ_CODE_SEL_PHOTO and lands in mSelImageCell, which is why
                // that cell must be set before launching.
                PhotoImageContents.selectedThumbIds.clear();
                Intent intent = new Intent(OutputEditActivity.this, PortOnePhotoSelectActivity.class);
                // ALLOW is false for any product that is not postcard, poster or type 22, the same
                // rule used for ALLOW_LOW in the check dialogs.
                if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard") == false &&
                        GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster") == false &&
                        mCurOutput.m_nProductType != 22) {
                    intent.putExtra("ALLOW", false);
                } else {
                    intent.putExtra("ALLOW", true);
                }
                intent.putExtra("MIN_WIDTH", minWidth);
                intent.putExtra("MIN_HEIGHT", minHeight);
                startActivityForResult(intent, REQ_CODE_SEL_PHOTO);
            }
            break;

            // Toggles the photo popup. A page without frames cannot take a photo, so it shows a
            // toast and the popup is left as it is. Opening the photo popup always hides the
            // design popup.
            case R.id.layoutPhotoChangeMenu:
            {
                if(curPageTemplate.mListImageFrame.size() == 0) {
                    Toast.makeText(OutputEditActivity.this, "사진이 들어가지 않는 페이지입니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(findViewById(R.id.layoutPhotoPopup).getVisibility() == View.VISIBLE)
                {
                    findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                    findViewById(R.id.layoutPhotoPopup).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_photo2);
                    ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.bottom_design2);
                } else {
                    findViewById(R.id.layoutPhotoPopup).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutChangePopup).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.imagePhotoMenu)).setImageResource(R.drawable.bottom_close2);
                    ((ImageView)findViewById(R.id.imageChangeMenu)).setImageResource(R.drawable.bottom_design2);
                }
            }
            break;

            // Opens the single-photo editor for the selected cell, with the same selection rules
            // as photo change. It also requires a photo already in that cell. The frame's position
            // and size go along, so the editor can crop to the frame.
            case R.id.layoutPhotoEdit:
            {
                onClick(findViewById(R.id.layoutPhotoChangeMenu));
                if(curPageTemplate.mListImageFrame.size() == 0)
                    return;

                if(curPageTemplate.mListImageFrame.size() != 1 && curPageTemplate.mSelImageCell == -1) {
                    Toast.makeText(OutputEditActivity.this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
                    return;
                }

                if(curPageTemplate.mListImageFrame.size() == 1)
                    curPageTemplate.mSelImageCell = nEmptyPage;

                // A cell with no photo has nothing to edit, so the user is told to add a photo
                // first.
                if(curPageTemplate.mPhotoList.get(curPageTemplate.mSelImageCell) == null)
                {
                    Toast.makeText(OutputEditActivity.this, "사진을 넣어주세요", Toast.LENGTH_LONG).show();
                    return;
                }

                String reCommendSizeType = "";
                if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("slogan")) {
                    // 종이슬로건
                    reCommendSizeType = GlobalFunction.getOutputRealSize(3);
                } else if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("poster")) {
                    //  대형 포스터
                    reCommendSizeType = GlobalFunction.getOutputRealSize(12);
                } else if(GlobalFunction.getOutputProductCode(mCurOutput.m_nProductType).equals("postcard")) {
                    // 포스트카드
                    reCommendSizeType = GlobalFunction.getOutputRealSize(21);
                } else if(mCurOutput.m_nProductType == 22) {
                    reCommendSizeType = mCurOutput.m_Design.book_size.replaceAll("did", "");
                }

                String limitSize = GlobalFunction.getOutputRealSize(mCurOutput.m_nProductType);

                if(mCurOutput.m_nProductType == 22)
                    limitSize = reCommendSizeType;

                int minWidth = GlobalFunction.getLimitWidthPX(150, curPageTemplate.getPageWidth(), curPageTemplate.getPageHeight(), reCommendSizeType, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, limitSize);
                int minHeight = GlobalFunction.getLimitHeightPX(150, curPageTemplate.getPageWidth(), curPageTemplate.getPageHeight(), reCommendSizeType, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width, curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height, limitSize);

                Intent intent = new Intent(OutputEditActivity.this, OutputPhotoEditActivity.class);
                intent.putExtra("OUTPUT_FILE", curPageTemplate.mPhotoList.get(curPageTemplate.mSelImageCell));
                intent.putExtra("FRAME_LEFT", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).x);
                intent.putExtra("FRAME_TOP", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).y);
                intent.putExtra("FRAME_WIDTH", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).width);
                intent.putExtra("FRAME_HEIGHT", curPageTemplate.mListImageFrame.get(curPageTemplate.mSelImageCell).height);
                intent.putExtra("MIN_WIDTH", minWidth);
                intent.putExtra("MIN_HEIGHT", minHeight);
                // Opens the editor in mode 1. The edited file comes back as OUTPUT_FILE under
                // REQ_CODE_EDIT_PHOTO.
                intent.putExtra("IMAGE_MODE", 1);
                startActivityForResult(intent, REQ_CODE_EDIT_PHOTO);
            }
            break;
        }
    }

    /**
     * Applies a chosen design item to one page: its background, then its layout and deco, then it
     * fits the photo lists to the new frames. The download task runs last because it reads the new
     * file names from the current page template, and its onPostExecute refreshes the pager.
     */
    void changeDesign(DesignInfo.ConfigItemInfo item, int pageIndex)
    {
        mPageListTemplate.get(pageIndex).resetBackground(OutputEditActivity.this, item.background_xml);
        mPageListTemplate.get(pageIndex).resetLayout(OutputEditActivity.this, item.layout_xml, item.deco_xml);
        OnLayoutChange(pageIndex);
        new downloadResource().execute();
    }

    /**
     * Keeps the page's photo lists the same length as its frame list. It appends nulls or removes
     * entries from the end, in both mPhotoList and mCurOutput.m_lstPhotoFiles together, then
     * resets edit info on every remaining photo. Example: 1 photo and 3 frames appends 2 nulls; 3
     * photos and 2 frames removes index 2.
     */
    void OnLayoutChange(int pageIndex)
    {
        int nPhotoCnt = mPageListTemplate.get(pageIndex).mPhotoList.size();
        int nFrameCnt = mPageListTemplate.get(pageIndex).mListImageFrame.size();

        if(nPhotoCnt < nFrameCnt) {
            int nAdd = mPageListTemplate.get(pageIndex).mListImageFrame.size() - mPageListTemplate.get(pageIndex).mPhotoList.size();
            for(int i=0; i<nAdd; i++) {
                mPageListTemplate.get(pageIndex).mPhotoList.add(null);
                mCurOutput.m_lstPhotoFiles.get(pageIndex).add(null);
            }
        } else if(mPageListTemplate.get(pageIndex).mPhotoList.size() > mPageListTemplate.get(pageIndex).mListImageFrame.size()) {
            // Removes from the highest index down, so each remove(i) leaves lower indexes
            // unchanged while the loop continues.
            for(int i=mPageListTemplate.get(pageIndex).mPhotoList.size()-1; i >= mPageListTemplate.get(pageIndex).mListImageFrame.size(); i--) {
                mPageListTemplate.get(pageIndex).mPhotoList.remove(i);
                mCurOutput.m_lstPhotoFiles.get(pageIndex).remove(i);
            }
        }

        // Every photo that stays loses its crop and edit state, since its frame may now have a
        // different shape. The output list entry at the same index is expected to be non-null
        // whenever the template entry is.
        for(int i=0; i<mPageListTemplate.get(pageIndex).mPhotoList.size(); i++) {
            if(mPageListTemplate.get(pageIndex).mPhotoList.get(i) != null)
            {
                mPageListTemplate.get(pageIndex).mPhotoList.get(i).resetEditInfo();
                mCurOutput.m_lstPhotoFiles.get(pageIndex).get(i).resetEditInfo();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Records the new position and redraws the labels through mHandler instead of drawing
     * directly.
     */
    @Override
    public void onPageSelected(int arg0) {
        mCurPageIndex = arg0;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Redraws the page label and the arrow visibility for mCurPageIndex. It returns early if the
     * layout has no page title views. Pet outputs number each page as a front. Other outputs pair
     * pages: index 3 shows sheet 3/2+1 = 2 with the back-side label.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            TextView tvLeft = (TextView)findViewById(R.id.txtLeftPageTitle);
            TextView tvRight = (TextView)findViewById(R.id.txtRightPageTitle);
            if(tvLeft == null || tvRight == null) {
                return;
            }
            tvLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            if(mCurOutput.m_bPet) {
                tvRight.setText((mCurPageIndex+1)+"장 앞면");
            }
            else {
                if(mCurPageIndex%2 == 0)
                {
                    tvRight.setText((mCurPageIndex/2+1)+"장 앞면");
                } else {
                    tvRight.setText((mCurPageIndex/2+1)+"장 뒷면");
                }
            }
            findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
            findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
            // Page 0 hides the previous arrow, and the last page hides the next arrow. Because of
            // the else-if, a one-page product hides only the previous arrow.
            if(mCurPageIndex == 0) {
                findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
            } else if(mCurPageIndex == mPageListTemplate.size()-1) {
                findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
            }
            // Type 22 hides the page label and the next arrow. INVISIBLE still keeps their space
            // in the layout.
            if(mCurOutput.m_nProductType == 22) {
                tvRight.setVisibility(View.INVISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.INVISIBLE);
            }

            // isInavidate is false only during this notify call, so the adapter can tell this
            // title refresh apart from other refreshes.
            mPagerAdapter.isInavidate = false;
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.isInavidate = true;
        }
    };

    /**
     * Only RESULT_OK is handled. The result goes into the current page's selected cell, in both
     * the template and mCurOutput, and then the selection is cleared to -1 so the next action
     * needs a new selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQ_CODE_SEL_PHOTO) {
            // A selection is wrapped as a DicaBookFile with its rotation read from the file's EXIF
            // orientation. It is stored only while a cell is still selected; with mSelImageCell at
            // -1 the result is dropped.
            ImageFile selFile = (ImageFile)data.getSerializableExtra("SelFile");

            if (selFile != null) {
                OutputPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);

                DicaBookFile photoFile = new DicaBookFile();
                photoFile.m_nThumbId = selFile.m_nThumbId;
                photoFile.m_strFilePath = selFile.m_strFilePath;
                photoFile.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
                photoFile.m_Width = selFile.mWidth;
                photoFile.m_Height = selFile.mHeight;

                if(curPageTemplate.mSelImageCell != -1) {
                    curPageTemplate.mPhotoList.set(curPageTemplate.mSelImageCell, photoFile);
                    mCurOutput.m_lstPhotoFiles.get(mCurPageIndex).set(curPageTemplate.mSelImageCell, photoFile);
                    curPageTemplate.mSelImageCell = -1;
                    changeOutputPage();
                }
            }
        } else if(requestCode == REQ_CODE_EDIT_PHOTO) {
            // The edited file replaces the photo at mSelImageCell. No -1 check is made here, so
            // this depends on the cell set before the editor was launched.
            DicaBookFile editFile = (DicaBookFile)data.getSerializableExtra("OUTPUT_FILE");
            if (editFile != null) {
                OutputPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
                curPageTemplate.mPhotoList.set(curPageTemplate.mSelImageCell, editFile);
                mCurOutput.m_lstPhotoFiles.get(mCurPageIndex).set(curPageTemplate.mSelImageCell, editFile);
                curPageTemplate.mSelImageCell = -1;
                changeOutputPage();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Saves the order: shows a loading dialog, writes a cover image and the cart record in the
     * background, then asks whether to go to the cart.
     */
    private class TaskSaveOutput extends AsyncTask<Void, Void, Void> {
        Bitmap coverBitmap = null;

        TaskSaveOutput() {}

        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This is a new task instance, so m_dlgWait is null here and a fresh loading dialog is
            // created. Making it non-cancelable keeps the user from editing while the save runs.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(OutputEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Bitmap thumbnailBitmap = null;
                // The cover is the first page rendered at scale 1f. Type 22 uses the design-ID
                // renderer and also copies book_size into m_sBookSize before the record is
                // written.
                if(mCurOutput.m_nProductType == 22) {
                    thumbnailBitmap = GlobalFunction.getDesignIdPage(OutputEditActivity.this, mPageListTemplate.get(0), 1f);
                    mCurOutput.m_sBookSize = mCurOutput.m_Design.book_size;
                } else {
                    thumbnailBitmap = GlobalFunction.getOutPutPage(OutputEditActivity.this, mPageListTemplate.get(0), 1f);
                }

                // The cover file name is the book number plus ".png" under
                // OUTPUT_DELEGATE_PATH_PREFIX, so saving the same book again overwrites its cover.
                File deleteCover = new File(String.format("%s%s.png", GlobalConst.OUTPUT_DELEGATE_PATH_PREFIX, String.valueOf(mCurOutput.m_nBookNo)));
                FileOutputStream fout = new FileOutputStream(deleteCover);
                try {
                    thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100 ,fout);

                    // The bitmap is recycled right after compressing, since only the PNG file is
                    // kept. The stream is closed in finally even if compression throws.
                    thumbnailBitmap.recycle();

                    fout.flush();
                } finally {
                    fout.close();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            DbAdapter mDbAdapter = new DbAdapter(OutputEditActivity.this);
            mDbAdapter.open();
            // The database is opened, written and closed within this background call, so every
            // save uses its own connection.
            mDbAdapter.addOutputCart(mCurOutput);
            mDbAdapter.close();

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Dismissing can throw IllegalArgumentException if the dialog's window is no longer
            // attached. That exception is ignored so the result dialog can still appear.
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try{
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {

                }
            }

            if (isCancelled()) {
                return;
            }

            String title = "저장되었습니다.\n장바구니로 이동할까요?";
            Confirm5Dlg dlg = new Confirm5Dlg(OutputEditActivity.this, title, "계속 편집합니다", "이동합니다");
            dlg.show();

            dlg.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Confirm5Dlg confirmdlg = (Confirm5Dlg)dialog;
                    // In this dialog, closing with mIsDirty false goes to the cart and finishes
                    // the editor. Otherwise the editor stays open with its edits.
                    if(confirmdlg.mIsDirty == false)
                    {
                        Intent intent = new Intent(OutputEditActivity.this, CartActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0,0);
                    }
                }
            });
        }
    }

    /**
     * Downloads any background, deco, layout or background icon files for the current page that
     * are not yet in local storage, then refreshes the pager so the new design draws with them.
     */
    private class downloadResource extends AsyncTask<Void, Void, Void> {
        downloadResource() {}

        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(OutputEditActivity.this);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String localPath;
            String strServerPath;
            String localPath2;
            String strServerPath2;

            // Type 22 reads and writes the designid folders. Other types use the output folders
            // and the paper_fancy_s2 server folders. The server base comes from Utils.getServer.
            if(mCurOutput.m_nProductType == 22) {
                localPath = GlobalConst.DESIGNID_BACKGROUND_PATH;
                localPath2 = GlobalConst.DESIGNID_DECO_PATH;
            } else {
                localPath = GlobalConst.OUTPUT_BACKGROUND_PATH;
                localPath2 = GlobalConst.OUTPUT_DECO_PATH;
            }
            // Only the deco folder is created here. All three icon lists are saved into it, and
            // the background goes into the background folder.
            GlobalFunction.MakeDirectory(localPath2);

            if(mCurOutput.m_nProductType == 22) {
                strServerPath = Utils.getServer(OutputEditActivity.this) + "/download/designid/background/";
                strServerPath2 = Utils.getServer(OutputEditActivity.this) + "/download/designid/deco/";
            } else {
                strServerPath = Utils.getServer(OutputEditActivity.this) + "/download/paper_fancy_s2/background/";
                strServerPath2 = Utils.getServer(OutputEditActivity.this) + "/download/paper_fancy_s2/deco/";
            }

            OutputPageTemplate curPageTemplate = mPageListTemplate.get(mCurPageIndex);
            String localBackground, strbackground;
            String localIcon, strIcon;
            localBackground = localPath+curPageTemplate.getBackgroundImageName();
            File backFile = new File(localBackground);
            // A file is downloaded only when it is missing locally, so files already downloaded
            // are reused across design changes.
            if(!backFile.exists()) {
                strbackground = strServerPath + curPageTemplate.getBackgroundImageName();
                Utils.downloadFile(strbackground, localBackground);
            }
            // Background icons, layout icons and deco icons are all fetched from the same deco
            // server folder into the same local deco folder, keyed by each frame's filename.
            for(int i=0; i<curPageTemplate.mListBackgroundIconFrame.size(); i++)
            {
                localIcon = localPath2 + curPageTemplate.mListBackgroundIconFrame.get(i).filename;
                File dicaFile = new File(localIcon);
                if(!dicaFile.exists()) {
                    strIcon = strServerPath2 + curPageTemplate.mListBackgroundIconFrame.get(i).filename;
                    Utils.downloadFile(strIcon, localIcon);
                }
            }
            for(int i=0; i<curPageTemplate.mListLayoutIconFrame.size(); i++)
            {
                localIcon = localPath2 + curPageTemplate.mListLayoutIconFrame.get(i).filename;
                File dicaFile = new File(localIcon);
                if(!dicaFile.exists()) {
                    strIcon = strServerPath2 + curPageTemplate.mListLayoutIconFrame.get(i).filename;
                    Utils.downloadFile(strIcon, localIcon);
                }
            }
            for(int i=0; i<curPageTemplate.mListDecoIconFrame.size(); i++)
            {
                localIcon = localPath2 + curPageTemplate.mListDecoIconFrame.get(i).filename;
                File dicaFile = new File(localIcon);
                if(!dicaFile.exists()) {
                    localBackground = strServerPath2 + curPageTemplate.mListDecoIconFrame.get(i).filename;
                    Utils.downloadFile(localBackground, localIcon);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try{
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {

                }
            }
            // Runs after all downloads have been attempted, so the refreshed page can load the
            // files that were just saved.
            changeOutputPage();
        }
    }
}
