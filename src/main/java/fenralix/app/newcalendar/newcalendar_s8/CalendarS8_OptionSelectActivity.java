/*
 * Lets the user pick options for a chosen calendar design: start month, paper, size or product
 * type, number of months and whether the design's calendar form is used. It then shows preview
 * pages and prices, and passes a filled NewCalendarInfo to the design editing screen. onCreate
 * reads the "Design", "Product" and "StartSetting" extras and builds the option label arrays.
 * onResume posts a handler message that starts TaskDesignListLoad once the display width is known.
 * That task loads server data, picks a book configuration in checkBookConfig, and finally calls
 * setViewOption to render. Option dialogs write their choice back into the shared selection fields
 * when dismissed and re-render through setViewOption; MakeCalendar packs those fields and leaves.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dialog.SelOptionDlg;
import fenralix.app.newcalendar.CalendarStartSettingInfo;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalendarInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class CalendarS8_OptionSelectActivity extends BaseActivity implements View.OnClickListener,
        ViewFlipperAction.ViewFlipperCallback {

    private static final String SCREEN_LABEL = "포토달력 디자인선택";
    /**
     * Product information page URLs, each built in onCreate from the server base returned by
     * Utils.getServer; the btnInformation click picks one by product code.
     */
    private String CALENDAR_DETAIL_MINI;
    private String CALENDAR_DETAIL_TABLE;
    private String CALENDAR_DETAIL_WALL;
    private String CALENDAR_DETAIL_WALL2;
    private String CALENDAR_DETAIL_WOOD;

    /**
     * Starts as the design from the "Design" extra; getDesignInfo may replace it with the server
     * design of the same name that fits the chosen size, which changes the preview thumbnails and
     * delegate image.
     */
    DesignInfo m_DesignInfo;
    String m_sType = "DESK";

    /**
     * Replaced in the background load by the server's start settings; MakeCalendar reads
     * calendarList from it at m_nSelStartYearMonth.
     */
    CalendarStartSettingInfo mStartSetting;
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
    /**
     * Only categories whose size string contains m_sSize, refilled on each load.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();

    /**
     * Every book configuration from the server. It stays empty until the load finishes, and
     * onResume uses that emptiness to decide whether to load.
     */
    ArrayList<BookConfig> aryBookConfig = new ArrayList<BookConfig>();
    ViewFlipper viewFlipper;

    /**
     * Display labels parallel to mStartSetting.calendarList; m_nSelStartYearMonth indexes both.
     */
    String[] m_lstStartYearMonth;
    int m_nSelStartYearMonth = 0;
    String[] m_lstPaper;
    /**
     * Default 1 selects the second paper label; products 27 and 28 reset it to 0 because their
     * list has one entry.
     */
    int m_nSelPaper = 1;
    /**
     * Parallel arrays of product names and product codes for the size selector; m_nSelProductType
     * indexes both.
     */
    String[] m_lstProductType;
    int[] m_lstProductList;
    int m_nSelProductType = 0;
    int m_nSelSizeIndex = 0;

    /**
     * Size string of the product passed in; used to filter categories and to pick the first
     * configuration.
     */
    String m_sSize = "";
    String m_designName = "";
    int m_nProduct;
    /**
     * Configurations offered in the size dialog, rebuilt by each checkBookConfig call.
     */
    ArrayList<BookConfig> mSelBookConfig = new ArrayList<BookConfig>();
    /**
     * Current configuration. The code treats an empty name as meaning none has been chosen yet
     * (checkBookConfig, getDesignInfo, the month dialog).
     */
    BookConfig mBookConfig = new BookConfig();
    /**
     * Month count, reset to the chosen configuration's min whenever a configuration is selected.
     */
    int mSelMonthCount = 12;
    /**
     * 1 means the design's calendar form is used, 0 means it is not; passed as m_nIsForm.
     */
    int mSelForm = 1;
    /**
     * Recomputed from the configuration on every setViewOption call, then passed on by
     * MakeCalendar.
     */
    int DiscountPrice = 0;
    int mVersion = 0;

    ViewFlipperAction flipperAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_s8_option_select);

        // The detail URLs depend on the current server, so they are built here rather than as
        // constants.
        CALENDAR_DETAIL_TABLE = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_table_app.asp";
        CALENDAR_DETAIL_WOOD = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wood_app.asp";
        CALENDAR_DETAIL_WALL = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wall_app.asp";
        CALENDAR_DETAIL_WALL2 = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wall2_app.asp";
        CALENDAR_DETAIL_MINI = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_mini_app.asp";

        m_DesignInfo = (DesignInfo) getIntent().getSerializableExtra("Design");
        // A missing "Product" extra falls back to product code 21.
        m_nProduct = getIntent().getIntExtra("Product", 21);
        m_sType = GlobalFunction.getCalendarType(m_nProduct);
        mStartSetting = (CalendarStartSettingInfo) getIntent().getSerializableExtra("StartSetting");

        m_sSize = GlobalFunction.getNewCalendarS8SizeStr(m_nProduct);
        m_designName = m_DesignInfo.name;

        // The label matching start_calendar becomes the preselected entry. If none match, index 0
        // stays; if several match, the last one wins.
        int count = mStartSetting.calendarList.size();
        m_lstStartYearMonth = new String[count];
        for (int i = 0; i < count; i++) {
            if (mStartSetting.start_calendar.equals(mStartSetting.calendarList.get(i).start_year_month)) {
                m_nSelStartYearMonth = i;
            }
            // Each start_year_month must split on '-' into a year and a numeric month. parseInt
            // drops a leading zero, so a month part "03" shows as 3.
            String[] str = mStartSetting.calendarList.get(i).start_year_month.split("-");
            m_lstStartYearMonth[i] = str[0] + "년 " + Integer.parseInt(str[1]) + "월";
        }

        // Codes 21/22 and 23/24 each share a selector list, and 30, 31 and 34 each get a one-entry
        // list. Every other code maps to CALENDAR_NAME_LIST[code - 21], so product 27 uses entry
        // 6.
        if (m_nProduct == 21 || m_nProduct == 22) {
            m_lstProductType = new String[2];
            m_lstProductList = new int[2];
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[0];
            m_lstProductType[1] = GlobalConst.CALENDAR_NAME_LIST[1];
            m_lstProductList[0] = 21;
            m_lstProductList[1] = 22;

            if (m_nProduct == 21)
                m_nSelProductType = 0;
            else
                m_nSelProductType = 1;
            m_sType = "DESK";
        } else if (m_nProduct == 23 || m_nProduct == 24) {
            m_lstProductType = new String[3];
            m_lstProductList = new int[3];
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[2];
            m_lstProductType[1] = GlobalConst.CALENDAR_NAME_LIST[3];
            m_lstProductList[0] = 23;
            m_lstProductList[1] = 24;

            if (m_nProduct == 23)
                m_nSelProductType = 0;
            else
                m_nSelProductType = 1;
            m_sType = "WALL2";
        } else if(m_nProduct == 30 || m_nProduct == 31 || m_nProduct == 34){
            m_lstProductType = new String[1];
            m_lstProductList = new int[1];
            if(m_nProduct == 30) {
                m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[9];
                m_lstProductList[0] = 30;
            }else if(m_nProduct == 31) {
                m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[10];
                m_lstProductList[0] = 31;
            }else{
                m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[13];
                m_lstProductList[0] = 34;
            }

            m_nSelProductType = 0;
            m_sType = "WALL";
        }else{
            m_lstProductType = new String[1];
            m_lstProductList = new int[1];
            m_nSelProductType = 0;
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[m_nProduct - 21];
            m_lstProductList[0] = m_nProduct;
        }

        // With a single product type, the selector title is relabeled to show the size only.
        if(m_lstProductType.length <= 1)
            ((TextView) findViewById(R.id.txtSizeSelectTitle)).setText("사이즈");

        // Products 27 and 28 offer one paper, so the paper icon is hidden and onClick skips the
        // paper dialog. MakeCalendar also forces paper 1 for them.
        if (m_nProduct == 27 || m_nProduct == 28) {
            m_lstPaper = new String[1];
            m_lstPaper[0] = "무광용지";
            m_nSelPaper = 0;
            findViewById(R.id.imagePaperOption).setVisibility(View.INVISIBLE);
        } else {
            m_lstPaper = new String[2];
            m_lstPaper[0] = "유광용지";
            m_lstPaper[1] = "무광용지";
            findViewById(R.id.imagePaperOption).setVisibility(View.VISIBLE);
        }

        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

        ((TextView) findViewById(R.id.txtStartYearMonth)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtPaper)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtProductType)).setOnClickListener(this);

        ((Button) findViewById(R.id.btnMake)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnNext)).setOnClickListener(this);

        // Each option row has a text and an icon, and both route to the same case in onClick.
        findViewById(R.id.imageStartMonthOption).setOnClickListener(this);
        findViewById(R.id.imagePaperOption).setOnClickListener(this);
        findViewById(R.id.imageSizeOption).setOnClickListener(this);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        findViewById(R.id.txtPage).setOnClickListener(this);
        findViewById(R.id.txtForm).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtDesign)).setText(m_DesignInfo.name);

        // btnNext is hidden, so btnMake is the visible way to call MakeCalendar.
        findViewById(R.id.btnNext).setVisibility(View.GONE);
        findViewById(R.id.btnInformation).setVisibility(View.VISIBLE);
    }

    /**
     * Retries every 100 ms until the window reports a positive width. The preview transformation
     * scales bitmaps to that width. removeMessages drops any queued retry so a single task starts.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            if (width > 0) {
                mhandler.removeMessages(0);

                TaskDesignListLoad task = new TaskDesignListLoad();
                task.execute();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();

        // Loads only while no configurations are held, so resuming after a successful load does
        // not reload. If the server returns none, each resume tries again.
        if (aryBookConfig.size() == 0) {
            mhandler.sendEmptyMessage(0);
        }
    }

    /**
     * Rebuilds the size dialog list. Configurations of exactly the current product's size are
     * always added, and the first one whose size equals m_sSize becomes mBookConfig if none is
     * chosen yet. Other configurations are added only when their display is "on" and both sizes
     * fall in the same family: {8x6, 11x8D, 11x8L, 15x10} or {11x16, 15x22, 20x28}. For example,
     * with product size 8x6 a displayed 15x10 config is offered but a 20x28 one is not.
     */
    void checkBookConfig() {
        mSelBookConfig.clear();

        for (BookConfig config : aryBookConfig) {
            try {
                // Indexed by product code minus 21, so product 23 reads entry 2; m_nProduct only
                // changes in MakeCalendar, so this stays the starting product.
                String size = GlobalConst.CALENDAR_S8_SIZE_STR[m_nProduct - 21];
                if (size.equals(config.size)) {
                    mSelBookConfig.add(config);
                    if (mBookConfig.name.equals("")) {
                        if (config.size.equals(m_sSize)) {
                            mBookConfig = config;
                            mSelMonthCount = Integer.parseInt(config.min);
                        }
                    }
                } else if (config.display.equals("on")) {
                    if (size.equals("8x6") || size.equals("11x8D") || size.equals("11x8L") || size.equals("15x10")) {
                        if (config.size.equals("8x6") || config.size.equals("11x8D") || config.size.equals("11x8L") || config.size.equals("15x10"))
                            mSelBookConfig.add(config);
                    } else if (size.equals("11x16") || size.equals("15x22") || size.equals("20x28")) {
                        if (config.size.equals("11x16") || config.size.equals("15x22") || config.size.equals("20x28"))
                            mSelBookConfig.add(config);
                    }
                }
            } catch(Exception e) {
                // Any exception, such as a bad index, a missing field or a non-numeric min,
                // returns to design selection with an error extra and ends the scan.
                Intent intent = new Intent(this, CalendarS8_DesignSelectActivity.class);
                intent.putExtra("Product", m_nProduct);
                intent.putExtra("Error", "상품이 없습니다.");
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                return;
            }
        }

        // With one or no choice the size icon is hidden. This goes through runOnUiThread because
        // doInBackground also calls this method.
        if(mSelBookConfig.size() <= 1)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.imageSizeOption).setVisibility(View.INVISIBLE);
                }
            });
    }

    /**
     * Does nothing until a configuration is chosen. Otherwise it finds designs named m_designName
     * whose book_size contains the configuration size, sets each one's delegate_img from the image
     * matching the delegate size string, and makes it m_DesignInfo. A later match overwrites an
     * earlier one, and with no match the previous design stays.
     */
    void getDesignInfo() {
        if (mBookConfig.name.equals(""))
            return;

        ArrayList<DesignCategoryInfo> lstDesignCategory = new ArrayList<DesignCategoryInfo>();
        for (DesignCategoryInfo info : mDesignCategoryInfos) {
            // Category matching is by substring, so a category listing several sizes qualifies for
            // any of them.
            if (info.size.contains(mBookConfig.size)) {
                lstDesignCategory.add(info);
            }
        }

        for (DesignCategoryInfo categoryInfo : lstDesignCategory) {
            ArrayList<DesignInfo> infos = new ArrayList<DesignInfo>();
            for (DesignInfo info : mAllDesignInfos) {
                // For product 33 the design's category is not checked, the delegate size comes
                // from the product code, and the outer loop stops after its first category. It
                // still runs only if at least one category matched.
                if(m_nProduct == 33) {
                    if (info.book_size.contains(mBookConfig.size) && info.name.equals(m_designName)) {
                        for (DesignInfo.DelegateImgInfo delegate : info.imgs) {
                            if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[m_nProduct - 21].equals(delegate.book_size))
                                info.delegate_img = delegate.url;
                        }
                        m_DesignInfo = info;
                    }
                }else {
                    if (categoryInfo.code.equals(info.category_code)) {
                        if (info.book_size.contains(mBookConfig.size) && info.name.equals(m_designName)) {
                            for (DesignInfo.DelegateImgInfo delegate : info.imgs) {
                                // Outside product 33, the delegate size string is chosen by the
                                // configuration size, so a size change moves to that size's image.
                                int nIndex = GlobalFunction.getCalendarIndex(mBookConfig.size);
                                if (GlobalConst.CALENDAR_S8_SIZE_STR_FOR_DELEGATE[nIndex].equals(delegate.book_size))
                                    info.delegate_img = delegate.url;
                            }
                            m_DesignInfo = info;
                        }
                    }
                }
            }
            if(m_nProduct == 33)
                break;
        }
    }

    void setViewOption() {
        // Returns without drawing while no usable configuration exists, which is the case before
        // the load finishes.
        if (mBookConfig == null || "".equals(mBookConfig.selling_price)) {
            return;
        }
        addPreviewImage();

        ((TextView) findViewById(R.id.txtStartYearMonth)).setText(m_lstStartYearMonth[m_nSelStartYearMonth]);
        ((TextView) findViewById(R.id.txtPaper)).setText(m_lstPaper[m_nSelPaper]);
        ((TextView) findViewById(R.id.txtProductType)).setText(mBookConfig.name);

        // The same size-to-index mapping used for delegate images selects the centimetre label.
        int index = GlobalFunction.getCalendarIndex(mBookConfig.size);
        ((TextView) findViewById(R.id.txtSizeCm)).setText(GlobalConst.CALENDAR_SIZE_STR_CM[index]);
        ((TextView) findViewById(R.id.txtPage)).setText(String.format("%d개월", mSelMonthCount));

        if (mSelForm == 1)
            ((TextView) findViewById(R.id.txtForm)).setText("사용");
        else
            ((TextView) findViewById(R.id.txtForm)).setText("사용 안함");

        // Prices arrive as strings, and parseInt throws if any of them is not numeric.
        // DiscountPrice is reset from the configuration here, so repeated renders do not add the
        // surcharge twice.
        int sellingPrice = Integer.parseInt(mBookConfig.selling_price);
        DiscountPrice = Integer.parseInt(mBookConfig.discount_price);
        int inc = Integer.parseInt(mBookConfig.inc);
        // months beyond 12 are charged per page
        if (inc > 0 && (mSelMonthCount - 12) > 0) {
            int pagePrice = Integer.parseInt(mBookConfig.page_price);
            // Multiplication comes before integer division, so truncation happens once. For
            // example, 14 months, page_price 2000 and inc 2 add 2 * 2000 / 2 = 2000 to each price,
            // and an inc of 0 skips the surcharge.
            DiscountPrice += (mSelMonthCount - 12) * pagePrice / inc;
            sellingPrice += (mSelMonthCount - 12) * pagePrice / inc;
        }
        DecimalFormat format = new DecimalFormat("#,##0");
        TextView txtSellingPrice = (TextView) findViewById(R.id.txtSellingPrice);
        txtSellingPrice.setText(format.format(sellingPrice) + "원");
        // The selling price is struck through so it reads as the price before discount next to
        // DiscountPrice.
        txtSellingPrice.setPaintFlags(txtSellingPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ((TextView) findViewById(R.id.txtDiscountPrice)).setText(format.format(DiscountPrice) + "원");
    }

    /**
     * Builds one preview URL per design item. Items whose caltype contains "A" are skipped when
     * page_formation is "single", so caltypes A and B with a single formation preview only B.
     */
    private void addPreviewImage() {
        List<String> imageList = new ArrayList<String>();
        for (int n = 0; n < m_DesignInfo.items.size(); n++) {
            if (m_DesignInfo.items.get(n).caltype.contains("A")) {
                if (!mBookConfig.page_formation.equals("single")) {
                    imageList.add(Utils.getServer(this) + "download/calendar_s9/preview/" + m_DesignInfo.items.get(n).thumb);
                }
            } else
                imageList.add(Utils.getServer(this) + "download/calendar_s9/preview/" + m_DesignInfo.items.get(n).thumb);
        }

        // Pages are rebuilt on every render because the design or configuration may have changed.
        viewFlipper.removeAllViews();

        for (int i = 0; i < imageList.size(); i++) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View node = mInflater.inflate(R.layout.dicabook_preview_node, null);
            ImageView img = (ImageView) node.findViewById(R.id.imgPreview);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            viewFlipper.addView(node);
            // Picasso loads each page asynchronously and applies the width-fitting transformation
            // before display.
            Picasso.get().load(imageList.get(i)).transform(transformation).into(img);
            img.setAdjustViewBounds(true);
            img.setBackgroundResource(R.drawable.bg_rect_border_gray);
        }

        // A new swipe handler is bound to the rebuilt flipper; the prev and next buttons also use
        // it.
        flipperAction = new ViewFlipperAction(this, viewFlipper);
        viewFlipper.setOnTouchListener(flipperAction);
    }

    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            // Fits the image to the screen width minus 10 dp and keeps the aspect ratio. For
            // example, a target of 1050 px with a 500 x 700 source gives a height of 2.1 * 700 =
            // 1470.
            int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(CalendarS8_OptionSelectActivity.this, 10.0f);
            int desiredHeight = (int) (((float) desiredWidth / source.getWidth()) * source.getHeight());

            Bitmap resized = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
            // Picasso expects a transformation to recycle its input when it returns a different
            // bitmap; when scaling returns the same bitmap it must be kept.
            if (resized != source) {
                source.recycle();
            }
            return resized;
        }

        @Override
        public String key() {
            // The key includes the screen width so cached results from a different width are not
            // reused.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String url = "";
        switch (id) {
            case R.id.imageStartMonthOption:
            case R.id.txtStartYearMonth:
                SelStartMonthDlg dlg1 = new SelStartMonthDlg(this, m_lstStartYearMonth, m_nSelStartYearMonth);
                dlg1.show();
                // The dismiss listener is set after show and applies a choice only when the dialog
                // marks itself dirty.
                dlg1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
                        if (dlg.mIsDirty) {
                            m_nSelStartYearMonth = dlg.mSelMonth;
                            setViewOption();
                        }
                    }
                });
                break;
            case R.id.imagePaperOption:
            case R.id.txtPaper:
                // With a single paper there is nothing to choose, so no dialog opens.
                if (m_lstPaper.length == 1)
                    break;
                SelOptionDlg dlg2 = new SelOptionDlg(this, "Paper", m_lstPaper, m_nSelPaper);
                dlg2.show();
                dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelOptionDlg dlg = (SelOptionDlg) dialog;
                        if (dlg.mIsDirty) {
                            m_nSelPaper = dlg.mSel;
                            setViewOption();
                        }
                    }
                });
                break;
            case R.id.imageSizeOption:
            case R.id.txtProductType:
                // The dialog opens only if the server list holds several configurations and the
                // filtered list still does.
                if(aryBookConfig.size() <= 1)
                    break;

                checkBookConfig();

                if(mSelBookConfig.size() <= 1)
                    break;

                SelSizeTypeDlg dlg3 = new SelSizeTypeDlg(this, mSelBookConfig, mBookConfig);
                dlg3.show();
                dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelSizeTypeDlg dlg = (SelSizeTypeDlg) dialog;
                        if (dlg.mIsDirty) {
                            // This compares references, so picking the current configuration again
                            // changes nothing. A new one resets the month count to its min, looks
                            // up the design for the new size, and re-renders.
                            if (mBookConfig != mSelBookConfig.get(dlg.mSelIdx)) {
                                m_nSelSizeIndex = dlg.mSelIdx;
                                mBookConfig = mSelBookConfig.get(dlg.mSelIdx);
                                mSelMonthCount = Integer.parseInt(mBookConfig.min);
                                getDesignInfo();
                                setViewOption();
                            }
                        }
                    }
                });
                break;
            case R.id.txtForm: {
                SelFormTypeDlg formDlg = new SelFormTypeDlg(this, mSelForm);
                formDlg.show();
                formDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelFormTypeDlg dlg = (SelFormTypeDlg) dialog;
                        if (dlg.mIsDirty) {
                            // List position 0 means the form is used; any other position turns it
                            // off and shows a notice.
                            if (dlg.mSelIdx == 0)
                                mSelForm = 1;
                            else
                                mSelForm = 0;
                            if (mSelForm == 0) {
                                Toast.makeText(CalendarS8_OptionSelectActivity.this, "디자인에 있는 달력폼을 사용하지 않습니다. \n 편집 도중 자유롭게 변경하실 수 있습니다.", Toast.LENGTH_SHORT).show();
                            }
                            setViewOption();
                        }
                    }
                });
                break;
            }
            case R.id.txtPage: {
                // Month choices depend on the configuration, so there is no dialog before one is
                // chosen.
                if (mBookConfig.name.equals(""))
                    break;
                SelMonthPageDlg monthDlg = new SelMonthPageDlg(this, mSelMonthCount, mBookConfig);
                monthDlg.show();

                monthDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelMonthPageDlg dlg = (SelMonthPageDlg) dialog;
                        if (dlg.mIsDirty) {
                            // The dialog's mSelIdx is stored as the month count itself, not as a
                            // list position.
                            mSelMonthCount = dlg.mSelIdx;
                            setViewOption();
                        }
                    }
                });
                break;
            }
            case R.id.btnInformation: {
                // Product codes in none of these groups keep url as an empty string.
                if (m_nProduct == 21
                        || m_nProduct == 22
                        || m_nProduct == 25
                        || m_nProduct == 26)
                    url = CALENDAR_DETAIL_TABLE;
                else if (m_nProduct == 23
                        || m_nProduct == 24)
                    url = CALENDAR_DETAIL_WALL2;
                else if (m_nProduct == 27
                        || m_nProduct == 28
                        || m_nProduct == 29)
                    url = CALENDAR_DETAIL_WOOD;
                else if (m_nProduct == 30 || m_nProduct == 31 || m_nProduct == 34)
                    url = CALENDAR_DETAIL_WALL;
                else if(m_nProduct == 33)
                    url = CALENDAR_DETAIL_MINI;

                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
            }
            case R.id.btnGoNextPage:
                flipperAction.next();
                break;
            case R.id.btnMake:
                MakeCalendar();
                break;
            case R.id.btnGoPrevPage:
                flipperAction.prev();
                break;
            case R.id.btnNext:
                MakeCalendar();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public void MakeCalendar() {
        NewCalendarInfo calendarInfo = new NewCalendarInfo();
        // The product code is re-derived from the chosen configuration's size, so a size change in
        // the dialog changes the product that is made.
        m_nProduct = GlobalFunction.getNewCalendarS8_Size(mBookConfig.size);
        calendarInfo.m_nProductType = m_nProduct;

        // Reads the year and month from the server list at the selected index, using the same
        // "year-month" split as onCreate.
        String[] parts = mStartSetting.calendarList.get(m_nSelStartYearMonth).start_year_month.split("-");
        calendarInfo.m_nStartYear = Integer.parseInt(parts[0]);
        calendarInfo.m_nStartMonth = Integer.parseInt(parts[1]);
        calendarInfo.m_Design = m_DesignInfo;
        calendarInfo.m_sDesign_BookContent = m_DesignInfo.book_content;

        calendarInfo.m_nProductSize = mBookConfig.size;
        calendarInfo.m_nProductVersion = "S8";
        if (m_nProduct == 27 || m_nProduct == 28) {
            calendarInfo.m_nPaper = 1;
        } else {
            calendarInfo.m_nPaper = m_nSelPaper;
        }
        int inc = GlobalFunction.getNewCalendarInc(calendarInfo.m_nProductType);
        // Two extra pages are added to months times pages per month; 12 months with an inc of 2
        // give 26. This inc comes from GlobalFunction for the product, not the configuration's inc
        // used for pricing.
        int nPageCnt = mSelMonthCount * inc + 2;
        calendarInfo.m_nPageCnt = nPageCnt;
        calendarInfo.m_nIsForm = mSelForm;
        calendarInfo.m_nDiscountPrice = DiscountPrice;
        calendarInfo.m_nBookType = mBookConfig.type;
        Intent intent = new Intent(CalendarS8_OptionSelectActivity.this, CalendarS8_DesignUpdateActivity.class);
        intent.putExtra("Calendar", calendarInfo);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Required by ViewFlipperCallback; flipping needs no extra action here.
     */
    @Override
    public void onFlipperActionCallback(int index) {

    }

    /**
     * Fetches server design data off the main thread behind a non-cancelable loading dialog, then
     * renders on completion.
     */
    private class TaskDesignListLoad extends AsyncTask<Void, Void, Void> {

        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(CalendarS8_OptionSelectActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // CalendarS8_DesignServerXML is built here and its results are copied into this
            // activity's fields.
            CalendarS8_DesignServerXML util = new CalendarS8_DesignServerXML(CalendarS8_OptionSelectActivity.this);
            mStartSetting = util.mCalendarStartSettingInfo;
            mAllDesignInfos = util.mAllServerDesignInfos;
            aryBookConfig = util.mAryBookConfig;
            mVersion = util.mVersion;

            mDesignByCategory.clear();
            mDesignCategoryInfos.clear();

            for (DesignCategoryInfo info : util.mDesignCategoryInfos) {
                // Categories are filtered by the starting product's size string m_sSize.
                if (info.size.contains(m_sSize)) {
                    mDesignCategoryInfos.add(info);
                }
            }

            // getDesignInfo runs before checkBookConfig. While mBookConfig still has its initial
            // empty name it returns at once, so the design from the intent is kept until a size is
            // chosen in the dialog.
            getDesignInfo();
            checkBookConfig();
            // Without a usable configuration the user goes back to design selection with an error
            // extra.
            if (mBookConfig == null || mBookConfig.selling_price == "") {
                Intent intent = new Intent(CalendarS8_OptionSelectActivity.this, CalendarS8_DesignSelectActivity.class);
                intent.putExtra("Product", m_nProduct);
                intent.putExtra("Error", "상품이 없습니다.");
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A cancelled task leaves the loading dialog and the view untouched.
            if (isCancelled()) {
                return;
            }

            loadingDlg.dismiss();

            // Rendering is posted to the UI thread before setViewOption updates the views and the
            // flipper.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewOption();
                }
            });
        }
    }

    /**
     * Back always returns to design selection for the current product code and finishes this
     * screen without a transition animation.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CalendarS8_DesignSelectActivity.class);
        intent.putExtra("Product", m_nProduct);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
