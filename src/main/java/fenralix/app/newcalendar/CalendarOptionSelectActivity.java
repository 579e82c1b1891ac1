/*
 * Shows the option screen for one photo-calendar design. onCreate reads the design, the product
 * number and the start-month settings from the launching Intent, builds the option lists once, and
 * then draws them through setViewOption. When an option dialog closes with a change, its listener
 * writes the choice into the m_nSel* indexes (and, for the paired products, into m_nProduct) and
 * calls setViewOption again. That call rebuilds the preview flipper, the labels and the prices.
 * MakeCalendar turns the current choices into a NewCalendarInfo and opens the editor screen, while
 * back navigation returns to the design list with the current product number.
 */
package fenralix.app.newcalendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.SelOptionDlg;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class CalendarOptionSelectActivity extends BaseActivity implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {
    private static final String SCREEN_LABEL = "포토달력 디자인선택";
    ViewFlipper viewFlipper;
    ViewFlipperAction flipperAction;

    /**
     * Detail-page URLs built in onCreate from the server base; the information button picks one by
     * product number.
     */
    private String CALENDAR_DETAIL_TABLE;
    private String CALENDAR_DETAIL_WOOD;
    private String CALENDAR_DETAIL_WALL;
    private String CALENDAR_DETAIL_WALL2;
    private String CALENDAR_DETAIL_MINI;

    /**
     * Current product number: it starts from the Intent extra (default 21) and can switch between
     * paired products through the size dialog. Several lookups index arrays with m_nProduct - 21,
     * so the value must be 21 or above.
     */
    int m_nProduct;
    DesignInfo m_DesignInfo;
    CalendarStartSettingInfo mStartSetting;

    /**
     * Option group passed to the size dialog; the "DESK" and "WALL2" values are what let the
     * dismiss handler map a chosen index back to a product number.
     */
    String m_sType = "DESK";
    /**
     * Display labels parallel to mStartSetting.calendarList; m_nSelStartYearMonth indexes both
     * arrays, and MakeCalendar reads the list entry with it.
     */
    String[] m_lstStartYearMonth;
    int m_nSelStartYearMonth = 0;
    String[] m_lstPaper;
    /**
     * Default paper index is 1; for the one-entry paper list of products 27–29, onCreate resets it
     * to 0 so the label lookup stays in range.
     */
    int m_nSelPaper = 1;
    String[] m_lstProductType;
    /**
     * Product numbers parallel to m_lstProductType, indexed by m_nSelProductType.
     */
    int[] m_lstProductList;
    int m_nSelProductType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_option_select);
        CALENDAR_DETAIL_TABLE = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_table_app.asp";
        CALENDAR_DETAIL_WOOD = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wood_app.asp";
        CALENDAR_DETAIL_WALL = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wall_app.asp";
        CALENDAR_DETAIL_WALL2 = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_wall2_app.asp";
        CALENDAR_DETAIL_MINI = Utils.getServer(this) + "service/menu/main/detail/detail_clndr_mini_app.asp";

        // Both extras are cast and used without null checks, so the launching Intent must carry a
        // DesignInfo under "Design" and a CalendarStartSettingInfo under "StartSetting".
        m_DesignInfo = (DesignInfo) getIntent().getSerializableExtra("Design");
        m_nProduct = getIntent().getIntExtra("Product", 21);
        // This type is kept only for products outside the explicit branches below; each of those
        // branches overrides it.
        m_sType = GlobalFunction.getCalendarType(m_nProduct);

        mStartSetting = (CalendarStartSettingInfo) getIntent().getSerializableExtra("StartSetting");

        m_lstStartYearMonth = new String[mStartSetting.calendarList.size()];
        for (int i = 0; i < mStartSetting.calendarList.size(); i++) {
            // Preselects the entry equal to start_calendar; if none matches, index 0 stays
            // selected, and with duplicates the last match wins.
            if (mStartSetting.start_calendar.equals(mStartSetting.calendarList.get(i).start_year_month))
                m_nSelStartYearMonth = i;

            String[] splits = mStartSetting.calendarList.get(i).start_year_month.split("-");
            // Example: "2024-03" splits into "2024" and "03"; parseInt drops the leading zero, so
            // the label shows year 2024 and month 3.
            m_lstStartYearMonth[i] = splits[0] + "년 " + Integer.parseInt(splits[1]) + "월";
        }

        // Paired products get a two-entry size list with the current one selected; single products
        // get one entry, which later keeps the size dialog from opening.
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
            m_lstProductType = new String[2];
            m_lstProductList = new int[2];
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[2];
            m_lstProductType[1] = GlobalConst.CALENDAR_NAME_LIST[3];
            m_lstProductList[0] = 23;
            m_lstProductList[1] = 24;
            if (m_nProduct == 23)
                m_nSelProductType = 0;
            else
                m_nSelProductType = 1;
            m_sType = "WALL2";

        } else if (m_nProduct == 30) {
            m_lstProductType = new String[1];
            m_lstProductList = new int[1];
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[9];
            m_lstProductList[0] = 30;
            m_nSelProductType = 0;
            m_sType = "WALL";

        } else if (m_nProduct == 31) {
            m_lstProductType = new String[1];
            m_lstProductList = new int[1];
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[10];
            m_lstProductList[0] = 31;
            m_nSelProductType = 0;
            m_sType = "WALL";

        } else if (m_nProduct == 34) {
            m_lstProductType = new String[1];
            m_lstProductList = new int[1];
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[13];
            m_lstProductList[0] = 34;
            m_nSelProductType = 0;
            m_sType = "WALL";

        } else {
            m_lstProductType = new String[1];
            m_lstProductList = new int[1];
            m_nSelProductType = 0;
            // Fallback name lookup by offset from 21; for example, product 25 reads
            // CALENDAR_NAME_LIST[4].
            m_lstProductType[0] = GlobalConst.CALENDAR_NAME_LIST[m_nProduct - 21];
            m_lstProductList[0] = m_nProduct;
        }

        // Only a multi-entry size list gets the option arrow icon; a single entry instead changes
        // the size title text.
        if (m_lstProductType.length > 1) {
            ImageView img = findViewById(R.id.imageSizeOption);
            img.setImageResource(R.drawable.ic_black_option);
        } else {
            TextView text = findViewById(R.id.txtSizeSelectTitle);
            text.setText("사이즈");
        }

        if (m_nProduct == 27 || m_nProduct == 28 || m_nProduct == 29) {
            m_lstPaper = new String[1];
            m_lstPaper[0] = "무광용지";
            m_nSelPaper = 0;
        } else {
            m_lstPaper = new String[2];
            m_lstPaper[0] = "유광용지";
            m_lstPaper[1] = "무광용지";
            ImageView img = findViewById(R.id.imagePaperOption);
            img.setImageResource(R.drawable.ic_black_option);
        }

        // The flipper must be found before setViewOption runs, because addPreviewImage fills it.
        viewFlipper = findViewById(R.id.flipper);
        TextView text = findViewById(R.id.txtStartYearMonth);
        text.setOnClickListener(this);

        text = findViewById(R.id.txtPaper);
        text.setOnClickListener(this);

        text = findViewById(R.id.txtProductType);
        text.setOnClickListener(this);

        Button btn = findViewById(R.id.btnMake);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.btnBack);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.btnNext);
        btn.setOnClickListener(this);

        findViewById(R.id.imageStartMonthOption).setOnClickListener(this);

        ImageView img = findViewById(R.id.imagePaperOption);
        img.setOnClickListener(this);

        img = findViewById(R.id.imageSizeOption);
        img.setOnClickListener(this);

        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        findViewById(R.id.btnInformation).setOnClickListener(this);

        TextView txtDesign = findViewById(R.id.txtDesign);
        txtDesign.setText(m_DesignInfo.name);

        findViewById(R.id.btnNext).setVisibility(View.GONE);
        findViewById(R.id.btnInformation).setVisibility(View.VISIBLE);

        // First render; it also creates flipperAction, which the previous and next page buttons
        // depend on.
        setViewOption();
    }

    /**
     * Rereads every label and price from m_nProduct and the selection indexes and rebuilds the
     * previews, so each option change redraws the whole screen rather than updating single parts.
     */
    void setViewOption() {
        addPreviewImage();

        TextView text = findViewById(R.id.txtStartYearMonth);
        text.setText(m_lstStartYearMonth[m_nSelStartYearMonth]);
        text = findViewById(R.id.txtPaper);
        text.setText(m_lstPaper[m_nSelPaper]);
        text = findViewById(R.id.txtProductType);
        text.setText(m_lstProductType[m_nSelProductType]);

        text = findViewById(R.id.txtSizeCm);
        // The size string is looked up by offset; for example, product 23 reads index 2.
        text.setText(GlobalConst.CALENDAR_SIZE_STR_CM[m_nProduct - 21]);

        String selPageType = GlobalFunction.getCalendarEditPage(this, m_nProduct);
        // The page label depends only on "15" appearing in the edit-page string; any other value
        // shows the twelve-month label.
        if (selPageType.contains("15")) {
            text = findViewById(R.id.txtPage);
            text.setText("12 + 3개월");
        } else {
            text = findViewById(R.id.txtPage);
            text.setText("12개월");
        }

        int nSellingPrice = GlobalFunction.getCalendarSellingPrice(this, m_nProduct);
        // Products 27–29 are always priced with paper index 1, whatever m_nSelPaper holds;
        // MakeCalendar stores the same value.
        int nDiscountPrice = GlobalFunction.getCalendarPrice(this, m_nProduct, (m_nProduct == 27 || m_nProduct == 28 || m_nProduct == 29) ? 1 : m_nSelPaper);

        // Grouping pattern: 25000 is formatted as "25,000".
        DecimalFormat df = new DecimalFormat("#,##0");

        text = findViewById(R.id.txtSellingPrice);
        text.setText(df.format(nSellingPrice) + "원");
        // The list price is struck through and shown beside the discounted price.
        text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        text = findViewById(R.id.txtDiscountPrice);
        text.setText(df.format(nDiscountPrice) + "원");
    }

    /**
     * Collects preview URLs from the design items and adds one inflated node per URL to the
     * flipper.
     */
    private void addPreviewImage() {
        ArrayList<String> lstImages = new ArrayList<>();

        String selPageType = GlobalFunction.getCalendarEditPage(this, m_nProduct);
        for (int i = 0; i < m_DesignInfo.items.size(); i++) {
            // Items whose caltype contains "A" are left out when the page type contains "S"; every
            // other item is always shown.
            if (m_DesignInfo.items.get(i).caltype.contains("A")) {
                if (!selPageType.contains("S")) {
                    lstImages.add(Utils.getServer(this) + "download/2018_carlendar_s2/preview/" + m_DesignInfo.items.get(i).thumb);
                }
            } else {
                lstImages.add(Utils.getServer(this) + "download/2018_carlendar_s2/preview/" + m_DesignInfo.items.get(i).thumb);
            }
        }

        // Clearing first stops repeated calls from stacking old previews.
        viewFlipper.removeAllViews();
        for (int i = 0; i < lstImages.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dicabook_preview_node, null);
            ImageView image = view.findViewById(R.id.imgPreview);
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            viewFlipper.addView(view);
            // Loads asynchronously; the transformation below scales each bitmap before it is
            // shown.
            Picasso.get().load(lstImages.get(i)).transform(transformation).into(image);
            image.setAdjustViewBounds(true);
            image.setBackgroundResource(R.drawable.bg_rect_border_gray);
        }
        // A new touch handler is created on every rebuild and replaces the previous listener; the
        // page buttons in onClick use the latest one.
        flipperAction = new ViewFlipperAction(this, viewFlipper);
        viewFlipper.setOnTouchListener(flipperAction);

    }

    /**
     * Scales each preview to the display width minus a 10 dp margin while keeping its aspect
     * ratio.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(CalendarOptionSelectActivity.this, 10.0F);

            // Float division keeps the ratio. Example: a 1080 px display with a 30 px margin gives
            // a width of 1050, so a 2100×1400 source becomes 1050×700.
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key includes the display width, so Picasso caches each width's results
            // apart.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                onBackPressed();
                break;
            }
            case R.id.btnGoNextPage: {
                flipperAction.next();
                break;
            }
            case R.id.btnMake: {
                MakeCalendar();
                break;
            }
            case R.id.btnGoPrevPage: {
                flipperAction.prev();
                break;
            }
            // btnNext is hidden in onCreate, but it runs the same action as btnMake.
            case R.id.btnNext: {
                MakeCalendar();
                break;
            }
            case R.id.btnInformation: {
                String strUrl = "";
                if (m_nProduct == 21 || m_nProduct == 22 || m_nProduct == 25 || m_nProduct == 26) {
                    strUrl = CALENDAR_DETAIL_TABLE;
                } else if (m_nProduct == 23 || m_nProduct == 24) {
                    strUrl = CALENDAR_DETAIL_WALL2;
                } else if (m_nProduct == 27 || m_nProduct == 28 || m_nProduct == 29) {
                    strUrl = CALENDAR_DETAIL_WOOD;
                } else if (m_nProduct == 30 || m_nProduct == 31 || m_nProduct == 34) {
                    strUrl = CALENDAR_DETAIL_WALL;
                } else if (m_nProduct == 33) {
                    strUrl = CALENDAR_DETAIL_MINI;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                intent.putExtra("URL", strUrl);
                startActivity(intent);
                break;
            }
            case R.id.imageStartMonthOption:
            case R.id.txtStartYearMonth: {
                SelStartMonthDlg dlg = new SelStartMonthDlg(this, m_lstStartYearMonth, m_nSelStartYearMonth);
                dlg.show();
                // The listener is attached after show() and runs when the dialog closes; only a
                // dialog that marked itself dirty changes the selection and triggers a redraw.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SelStartMonthDlg dlg = (SelStartMonthDlg) dialogInterface;
                        if (dlg.mIsDirty) {
                            m_nSelStartYearMonth = dlg.mSelMonth;
                            setViewOption();
                        }
                    }
                });
                break;
            }
            case R.id.imageSizeOption:
            case R.id.txtProductType: {
                // A single-option list opens no dialog.
                if (m_lstProductType.length == 1)
                    return;

                SelOptionDlg dlg = new SelOptionDlg(this, m_sType, m_lstProductType, m_nSelProductType);
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SelOptionDlg dlg = (SelOptionDlg) dialogInterface;
                        if (dlg.mIsDirty) {
                            m_nSelProductType = dlg.mSel;
                            // Only the DESK and WALL2 groups have two entries, so only they map
                            // the index back to a product number; setViewOption then reprices for
                            // the new product.
                            if (m_sType.equals("DESK")) {
                                if (m_nSelProductType == 0)
                                    m_nProduct = 21;
                                else
                                    m_nProduct = 22;
                            } else if (m_sType.equals("WALL2")) {
                                if (m_nSelProductType == 0)
                                    m_nProduct = 23;
                                else
                                    m_nProduct = 24;
                            }
                            setViewOption();
                        }
                    }
                });
                break;
            }
            case R.id.imagePaperOption:
            case R.id.txtPaper: {
                if (m_lstPaper.length == 1)
                    return;

                // A paper choice changes only the index; setViewOption reads the price again with
                // it.
                SelOptionDlg dlg = new SelOptionDlg(this, "Paper", m_lstPaper, m_nSelPaper);
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SelOptionDlg dlg = (SelOptionDlg) dialogInterface;
                        if (dlg.mIsDirty) {
                            m_nSelPaper = dlg.mSel;
                            setViewOption();
                        }
                    }
                });
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the design list for the current product, which may differ from the
        // launching one after a size change, instead of the default back behavior; the zero
        // transition removes the animation.
        Intent intent = new Intent(this, CalendarDesignSelectActivity.class);
        intent.putExtra("Product", m_nProduct);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the calendar from the current selections; the start year and month come from the
     * selected calendarList entry, so "2024-03" gives 2024 and 3.
     */
    public void MakeCalendar() {
        NewCalendarInfo calendar = new NewCalendarInfo();

        calendar.m_nProductType = m_nProduct;
        String[] splits = mStartSetting.calendarList.get(m_nSelStartYearMonth).start_year_month.split("-");
        calendar.m_nStartYear = Integer.parseInt(splits[0]);
        calendar.m_nStartMonth = Integer.parseInt(splits[1]);
        calendar.m_Design = m_DesignInfo;
        calendar.m_sDesign_BookContent = m_DesignInfo.book_content;
        if (m_nProduct == 27 || m_nProduct == 28 || m_nProduct == 29) {
            calendar.m_nPaper = 1;
        } else {
            calendar.m_nPaper = m_nSelPaper;
        }

        String selPageType = GlobalFunction.getCalendarEditPage(this, m_nProduct);
        // Page count comes from the edit-page string minus its last character. With an "S" in it,
        // "15S" gives 15 + 2 = 17; otherwise the number is doubled, so a 15 followed by another
        // character gives 15 × 2 + 2 = 32.
        if (selPageType.contains("S"))
            calendar.m_nPageCnt = Integer.parseInt(selPageType.substring(0, selPageType.length() - 1)) + 2;
        else
            calendar.m_nPageCnt = Integer.parseInt(selPageType.substring(0, selPageType.length() - 1)) * 2 + 2;

        Intent intent = new Intent(this, CalendarDesignUpdateActivity.class);
        intent.putExtra("Calendar", calendar);
        startActivity(intent);
        // finish() closes this screen once the editor has started.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onFlipperActionCallback(int nDir) {

    }
}
