/*
 * Edits a kids photo book one pager page per template, using the static template list and the book
 * passed in the intent, then adds the book to the cart. onCreate checks that shared data, builds
 * the pager adapter and wires the buttons. onPageSelected records the current index and posts to
 * mHandler, which sets the page titles and refreshes the adapter. Photo picks and text edits come
 * back through onActivityResult, which changes the current page's template and redraws through
 * changeKidsBookPage. Saving runs TaskSaveKidsBook, which writes a cover PNG, sets the cover
 * deflection from the matching cover range and stores a cart row.
 */
package fenralix.app.kidsgom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import fenralix.app.BaseFragmentActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoBookFile;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.CartConfirmDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.general.LayoutInfo;
import fenralix.app.newphotobook.DlgInputTextBoxGuide;
import fenralix.app.photoprint.id.ImageFile;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class KidsBookEditActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    private static final String SCREEN_LABEL = "키즈곰곰북 편집";

    /**
     * Filled before this screen starts and read through static access. onCreate sends the user
     * home when it is null or empty. Each entry is one pager page and is indexed the same way as
     * mCurPageIndex.
     */
    public static Vector<KidsBookPageTemplate> mPageListTemplate;
    KidsBookInfo mCurKidsBook;
    public ViewPager viewPager;
    Button btnPhotoChange;

    /**
     * Request codes compared in onActivityResult; of these, only REQ_CODE_SEL_PHOTO and
     * REQ_CODE_INPUT_TEXT are handled there.
     */
    public static int REQ_CODE_SEL_PHOTO = 15;
    public static int REQ_CODE_PAGE_ORDER = 10;
    public static int REQ_CODE_EDIT_PHOTO = 17;
    public static int REQ_CODE_CHANGE_PHOTO = 22;
    public static int REQ_CODE_INPUT_LEFT_TEXT = 19;
    public static int REQ_CODE_INPUT_RIGHT_TEXT = 20;
    public static int REQ_CODE_INPUT_TEXT = 21;

    KidsBookPageAdapter mPagerAdapter;

    LayoutInfo mLayoutInfo;

    /**
     * Index of the shown pager page. onPageSelected sets it, onSaveInstanceState saves it and
     * onCreate reads it back. Button and result handlers use it to pick the template they change.
     */
    int mCurPageIndex = 0;

    /**
     * Replaced in onCreate by the intent's "CoverRange" list; the save task walks it to find the
     * cover width for the book's page count.
     */
    ArrayList<CoverRange> mAllCoverRangeInfos = new ArrayList<>();

    // 페이지 이동
    public boolean btnGoEnable = true;

    /**
     * When true, the "Layout" extra is not read and going back leads to the cart instead of design
     * selection.
     */
    boolean m_bFromCart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are made with this screen and the static page list, so the fragments saved
        // before a re-creation are not restored: the pager makes its pages anew, on the page it
        // was on.
        super.onCreate(null);
        // Restores the page index so intiKidsBook reopens the pager on the same page after
        // re-creation.
        if (savedInstanceState != null)
            mCurPageIndex = savedInstanceState.getInt("curPageIndex");
        setContentView(R.layout.newcalendar_edit);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mCurKidsBook = (KidsBookInfo) getIntent().getSerializableExtra("KidsBook");
        m_bFromCart =  getIntent().getBooleanExtra("fromcart", false);

        mAllCoverRangeInfos = (ArrayList<CoverRange>) getIntent().getSerializableExtra("CoverRange");

        if(!m_bFromCart) {
            mLayoutInfo = (LayoutInfo) getIntent().getSerializableExtra("Layout");
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Without templates or a book there is nothing to show, so the screen goes home before any
        // adapter or listener is set.
        if (mPageListTemplate == null || mPageListTemplate.size() < 1 || mCurKidsBook == null) {
            GoMainHome();
            return;
        }
        intiKidsBook();

        findViewById(R.id.layoutBottom).setVisibility(View.GONE);

        btnPhotoChange = (Button) findViewById(R.id.btnPhotoChange);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        btnPhotoChange.setOnClickListener(this);

        // Called by hand so the page titles for the shown page are set without waiting for a
        // swipe.
        onPageSelected(mCurPageIndex);

        TextView title = (TextView) findViewById(R.id.txtDetailTitle);
        title.setText(SCREEN_LABEL);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curPageIndex", mCurPageIndex);
    }

    private void intiKidsBook(){
        // The page count is fixed to the template count here; changeKidsBookPage sets it again
        // after a template change.
        mPagerAdapter = new KidsBookPageAdapter(getSupportFragmentManager(), mPageListTemplate.size(), this, mCurKidsBook, viewPager);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(mCurPageIndex);
    }

    /**
     * Gives the adapter the current book and template count, then makes it redraw, so a changed
     * photo or text shows at once.
     */
    private void changeKidsBookPage(){
        if (mPagerAdapter != null) {
            mPagerAdapter.resetCurKidsBook(mCurKidsBook);
            mPagerAdapter.mPageCount = mPageListTemplate.size();
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed(){
        String strQuestion = "";
        if (m_bFromCart){
            strQuestion = "편집을 취소하고\n장바구니로 이동하시겠습니까?";
        } else {
            strQuestion = "편집을 취소하고\n디자인 선택으로 이동하시겠습니까?";
        }

        // The screen is left only when the dialog reports mIsDirty; any other dismissal keeps the
        // user editing.
        Confirm2Dlg dlg = new Confirm2Dlg(this, strQuestion, "예", "아니오");
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (((Confirm2Dlg)dialog).mIsDirty) {
                    if (m_bFromCart) {
                        Intent i = new Intent(KidsBookEditActivity.this, CartActivity.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Intent i = new Intent(KidsBookEditActivity.this, KidsBookDesignSelectActivity.class);
                        // Passes the product type so design selection opens for the same product.
                        // The shared set of selected thumb ids is then cleared.
                        i.putExtra("Product", mCurKidsBook.m_nProductType);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                        PhotoImageContents.selectedThumbIds.clear();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        KidsBookPageTemplate pageListTemplate = mPageListTemplate.get(mCurPageIndex);

        switch (v.getId()) {
            case R.id.btnBack :
                onBackPressed();
                break;
            case R.id.btnSave : {
                new TaskSaveKidsBook().execute();
                break;
            }
            case R.id.btnGoNextPage : {
                // Each press clears btnGoEnable and goEnable sets it again 100 ms later, so
                // repeated taps within that window are dropped. The alert paths also queue the
                // re-enable; without it both buttons would stay locked.
                if (!btnGoEnable)
                    return;
                btnGoEnable = false;
                // With 5 templates, index 4 is the last page, so the alert is shown and the pager
                // is not moved.
                if (mCurPageIndex == mPageListTemplate.size() - 1) {
                    ShowAlertDialog("마지막 페이지 입니다");
                    goEnable.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                if (mCurPageIndex < mPageListTemplate.size() - 1) {
                    viewPager.setCurrentItem(mCurPageIndex + 1);
                }
                goEnable.sendEmptyMessageDelayed(0, 100);
                break;
            }
            case R.id.btnGoPrevPage : {
                if (!btnGoEnable)
                    return;
                btnGoEnable = false;
                if (mCurPageIndex == 0) {
                    ShowAlertDialog("첫 페이지 입니다");
                    goEnable.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                if (mCurPageIndex > 0) {
                    viewPager.setCurrentItem(mCurPageIndex - 1);
                }
                goEnable.sendEmptyMessageDelayed(0, 100);
                break;
            }
        }
    }
    /**
     * Runs the save off the UI thread while a loading dialog is shown; the result is reported in
     * onPostExecute through the failed flag.
     */
    private class TaskSaveKidsBook extends AsyncTask<Void, Void, Void> {
        Bitmap coverBitmap = null;
        LoadingDialog m_dlgWait = null;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new LoadingDialog(KidsBookEditActivity.this);
            // The dialog cannot be cancelled, so the user cannot act on the screen while the cover
            // and cart row are written.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... p) {
            try {
                // The cover is built from template 0 at scale 2.0f. An error while rendering or
                // writing adds no cart row; it is told instead.
                Bitmap bitmap = GlobalFunction.getKidsBookCoverPage(KidsBookEditActivity.this, mCurKidsBook, mPageListTemplate.get(0), 2.0f);
                // With book number 123, the file is the collage path prefix followed by "123.png";
                // saving the same book again writes over that file.
                File imgFile = new File(String.format("%s%s.png", GlobalConst.ALBUM_COLLAGE_FULL_PATH_PREFIX, String.valueOf(mCurKidsBook.m_nBookNo)));
                FileOutputStream fos = new FileOutputStream(imgFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    // The bitmap is recycled right after compression because nothing reads it
                    // afterwards.
                    bitmap.recycle();
                    fos.flush();
                } finally {
                    // The stream is closed in finally, so it is closed even when compress or flush
                    // throws.
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return null;
            }

            // range 값 체크해서 DB 저장
            for (CoverRange range : mAllCoverRangeInfos) {
                // Only the range whose id matches the product's kids book code is used.
                if (range.id.equals(GlobalFunction.getKidsBookCode(mCurKidsBook.m_nProductType))) {
                    // The first entry's width is the normal cover width, and the deflection is
                    // measured from it.
                    float nNormalCover = range.rangeInfos.get(0).width;
                    for ( int i = 0; i < range.rangeInfos.size(); i ++ ) {
                        // 현재 사진의 총 페이지수를 정상범위 왼쪽 표지의 총 장수와 비교한다.
                        if ( range.rangeInfos.get(i).range > mCurKidsBook.m_nPageCnt ) {
                            // With widths 10, 12, 14, ranges 20, 40, 60 and 30 pages, entry 1 is
                            // the first with range above 30, so the deflection is 12 - 10 = 2 and
                            // its img is kept. If no range exceeds the page count, both fields
                            // keep their values.
                            mCurKidsBook.m_fCoverXDeflection = range.rangeInfos.get(i).width - nNormalCover;
                            mCurKidsBook.m_sDeflection = range.rangeInfos.get(i).img;
                            break;
                        }
                    }
                }
            }

            // 장바구니 저장
            DbAdapter dbAdapter = new DbAdapter(KidsBookEditActivity.this);
            // The adapter is opened before the insert and closed after it.
            dbAdapter.open();
            dbAdapter.addKidsBookCart(mCurKidsBook);
            dbAdapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            // dismiss can throw IllegalArgumentException when the dialog is no longer attached to
            // a window; that case is ignored so the result is still handled.
            if ( m_dlgWait != null && m_dlgWait.isShowing() ) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException localIllegalArgumentException) {
                }
            }
            // A cancelled task shows neither the failure alert nor the completion dialog.
            if (isCancelled())
                return;

            if (failed) {
                new AlertDlg(KidsBookEditActivity.this, "저장에 실패했습니다.").show();
                return;
            }

            // When the completion dialog reports mIsDirty, the screen moves to the cart and
            // finishes; otherwise editing goes on.
            CartConfirmDlg dlg = new CartConfirmDlg(KidsBookEditActivity.this, "장바구니에 저장이 완료되었습니다");
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (((CartConfirmDlg)arg0).mIsDirty) {
                        Intent i = new Intent(KidsBookEditActivity.this, CartActivity.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread and lets the page buttons work again once onClick's 100 ms delay has
     * passed.
     */
    public Handler goEnable = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnGoEnable = true;
        }
    };

    boolean isFirstInputTextStart = true;
    /**
     * Limits the text-box guide to the first accepted text edit in this activity instance; the
     * guide also needs the HELP_WRITETEXT2 preference, which defaults to true and is not written
     * here.
     */
    boolean isFirstInputTextEnd = true;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SEL_PHOTO) {
            if (resultCode == RESULT_OK) {
                ImageFile selFile = (ImageFile) data.getSerializableExtra("SelFile");
                // A missing "SelFile" extra leaves the page unchanged.
                if (selFile != null) {
                    KidsBookPageTemplate pageListTemplate = mPageListTemplate
                            .get(mCurPageIndex);
                    PhotoBookFile file = new PhotoBookFile();
                    file.m_nThumbId = selFile.m_nThumbId;
                    file.m_strFilePath = selFile.m_strFilePath;
                    // The rotation is read from the file's EXIF orientation, not taken from the
                    // picker result.
                    file.m_nRotation = Utils.GetExifOrientation(selFile.m_strFilePath);
                    file.m_Width = selFile.mWidth;
                    file.m_Height = selFile.mHeight;
                    // A value of -1 means no cell was chosen, and the picked photo is dropped.
                    // After placing a photo the cell is reset to -1, so the next pick needs a new
                    // cell choice.
                    if (pageListTemplate.mSelImageCell != -1) {
                        pageListTemplate.mPhotoList
                                .set(pageListTemplate.mSelImageCell, file);
                        pageListTemplate.mSelImageCell = -1;
                        changeKidsBookPage();
                    }
                }
            }
        }
        if (requestCode == REQ_CODE_INPUT_TEXT) {
            if (resultCode == RESULT_OK) {
                KidsBookPageTemplate pageListTemplate = mPageListTemplate
                        .get(mCurPageIndex);

                // Without an "idx" extra, the first text frame of the page is edited.
                int index = data.getIntExtra("idx", 0);
                String title = data.getStringExtra("title");

                // The frame with this id also holds the book title, so its text is copied into the
                // book as well.
                if ( "book_textbox_seneca".equals(pageListTemplate.mListTextFrame.get(index).id) ) {
                    mCurKidsBook.m_sTitle = title;
                }
                pageListTemplate.mListTextFrame.get(index).text = GlobalFunction
                        .FilterText(title);
                pageListTemplate.mListTextFrame.get(index).mFontName = data
                        .getStringExtra("font");
                pageListTemplate.mListTextFrame.get(index).mFontSize = data
                        .getIntExtra("size", 10);
                // Align 0 maps to CENTER and 1 maps to LEFT. Any other value, such as 2, maps to
                // RIGHT.
                if (data.getIntExtra("align", 0) == 0)
                    pageListTemplate.mListTextFrame.get(index).mTextAlign = Paint.Align.CENTER;
                else if (data.getIntExtra("align", 0) == 1)
                    pageListTemplate.mListTextFrame.get(index).mTextAlign = Paint.Align.LEFT;
                else
                    pageListTemplate.mListTextFrame.get(index).mTextAlign = Paint.Align.RIGHT;
                // The color int is split into red, green and blue parts. A missing "color" extra
                // gives black, that is 0, 0, 0.
                pageListTemplate.mListTextFrame.get(index).colorR = Color.red(data
                        .getIntExtra("color", Color.BLACK));
                pageListTemplate.mListTextFrame.get(index).colorG = Color.green(data
                        .getIntExtra("color", Color.BLACK));
                pageListTemplate.mListTextFrame.get(index).colorB = Color.blue(data
                        .getIntExtra("color", Color.BLACK));

                changeKidsBookPage();

                // 텍스트 입력 안내는 한 번만 표시
                if (isFirstInputTextEnd) {
                    SharedPreferences prefs = this.getSharedPreferences(
                            "fenralix_photo", Activity.MODE_PRIVATE);
                    boolean bHelp2 = prefs.getBoolean("HELP_WRITETEXT2", true);
                    if (bHelp2) {
                        DlgInputTextBoxGuide dlgGuide = new DlgInputTextBoxGuide(this);
                        dlgGuide.show();
                        isFirstInputTextEnd = false;
                    }
                }
            }
            // Set for any result code of the text request, including a cancelled edit.
            KidsBookPageFragment.inputFlag = true;
        }
    }

    /**
     * Has no body, so calls to it change nothing.
     */
    void OnLayoutChange(KidsBookPageTemplate.TextFrame frame) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the view's other handlers.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing
    }

    @Override
    public void onPageSelected(final int position) {
        mCurPageIndex = position;

        // The title update is sent as a message, so it runs on a later pass of the main loop
        // rather than inside the pager callback.
        mHandler.sendEmptyMessage(0);
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView txtPageLeftTitle = (TextView) findViewById(R.id.txtLeftPageTitle);
            TextView txtPageRightTitle = (TextView) findViewById(R.id.txtRightPageTitle);

            // Both title views must be found; otherwise nothing is updated.
            if (txtPageLeftTitle == null || txtPageRightTitle == null)
                return;

            txtPageLeftTitle.setVisibility(View.VISIBLE);
            txtPageRightTitle.setVisibility(View.VISIBLE);
            // Types 1, 2, 3 and 7 set their own titles. Any other type leaves both titles visible
            // with their earlier text.
            switch (mPageListTemplate.get(mCurPageIndex).mPageType) {
                // 표지
                case 1 :
                    txtPageLeftTitle.setVisibility(View.VISIBLE);
                    txtPageRightTitle.setVisibility(View.VISIBLE);
                    txtPageRightTitle.setText("커버 앞");
                    txtPageLeftTitle.setText("커버 뒤");
                    break;
                // 프롤로그
                case 2 :
                    txtPageLeftTitle.setVisibility(View.GONE);
                    txtPageRightTitle.setVisibility(View.VISIBLE);
                    txtPageRightTitle.setText("프롤로그");
                    txtPageLeftTitle.setText("");
                    break;
                // 에필로그
                case 3 :
                    txtPageLeftTitle.setVisibility(View.VISIBLE);
                    txtPageRightTitle.setVisibility(View.GONE);
                    txtPageLeftTitle.setText("에필로그");
                    txtPageRightTitle.setText("");
                    break;
                // 내지 페이지
                case 7 :
                    txtPageLeftTitle.setVisibility(View.VISIBLE);
                    txtPageRightTitle.setVisibility(View.VISIBLE);
                    // For index 2 the right title is page 2 and the left is page 1; for index 3
                    // they are 4 and 3.
                    txtPageRightTitle.setText((((mCurPageIndex - 1) * 2)) + "페이지");
                    txtPageLeftTitle.setText(((mCurPageIndex - 1) * 2 - 1) + "페이지");

                    // 내지에서 사진 변경 버튼 활성화
                    btnPhotoChange.setClickable(true);
                    btnPhotoChange.setTextColor(Color.parseColor("#000000"));
                    break;
            }
            // isInavidate is false only while notifyDataSetChanged runs and is true again
            // afterwards.
            mPagerAdapter.isInavidate = false;
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.isInavidate = true;
        }
    };
}
