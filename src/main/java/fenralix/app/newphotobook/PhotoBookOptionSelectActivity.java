/*
 * Lets the user pick a paper type and page count for a chosen photobook design, shows the
 * resulting price, and passes the choices on to the design editor. onCreate reads the design,
 * product code, product name and book config from the launching intent. It then builds the paper
 * label list and the filtered list of design items, and calls setViewOption to fill the labels and
 * the price. The dialogs opened from onClick change m_nSelPaper, m_nSelPageCount and mPaperInfo,
 * then call setViewOption again, which rebuilds the page list and price from that shared state.
 * MakePhotoBook packs the choices into a PhotoBookInfo and hands it to
 * PhotoBookDesignUpdateActivity through a static field; back navigation returns to
 * PhotoBookDesignSelectActivity.
 */
package fenralix.app.newphotobook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.SelPageTypeDlg;
import fenralix.app.dialog.SelPhotobookCountDlg;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.OneFlingGallery;
import fenralix.app.utils.Utils;

public class PhotoBookOptionSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String SCREEN_LABEL = "포토북 디자인선택";

    /**
     * Numeric product code from the intent, 3 when absent; it selects the size labels, the cover
     * type and every price lookup.
     */
    int m_nProduct;
    /**
     * Caret-separated product name whose third part is matched against paper codes in onCreate;
     * MakePhotoBook rebuilds it before moving on.
     */
    String m_nProductName;
    private SampleDesignImageAdapter mAdapter;
    private OneFlingGallery mGallery;

    public BookConfig mBookConfig;

    DesignInfo m_DesignInfo;

    /**
     * Index into m_lstPageCount, not a page total: each step adds two pages, so the total is
     * m_nMinPage + 2 * index, and price formulas multiply the per-page price by this index.
     */
    int m_nSelPageCount = 0;
    /**
     * Smallest page total offered; it is recomputed by setViewOption, and the paper dialog also
     * resets it for lay-flat paper.
     */
    int m_nMinPage = 0;
    ArrayList<String> m_lstPaper;
    /**
     * Display labels such as "24 P", from m_nMinPage upward in steps of two.
     */
    String[] m_lstPageCount;
    /**
     * Index into m_lstPaper; pricing also uses it to index GlobalConst.PAPER_PARAMETERS and the
     * paper price lookups.
     */
    int m_nSelPaper = 0;
    BookConfig.PaperInfo mPaperInfo;

    /**
     * Gallery position kept in step with the gallery by its selection listener and by the arrow
     * buttons.
     */
    private int m_nSelProductPos = 0;
    /**
     * Design items shown in the gallery, filled in onCreate and read by the adapter.
     */
    public ArrayList<DesignInfo.ConfigItemInfo> aryDesign = new ArrayList<DesignInfo.ConfigItemInfo>();
    RelativeLayout layoutBorder;

    /**
     * Creates the adapter on the first call and binds it to the gallery; later calls only notify
     * it that aryDesign changed.
     */
    private void setGalleryAdapter() {
        if (mAdapter == null) {
            mAdapter = new SampleDesignImageAdapter(this);
            mGallery.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setChangeGallery(int pos) {
        if (mGallery != null) {
            mGallery.setSelection(pos);
        }
    }

    /**
     * Falls back to position 0 when pos is past the end of aryDesign, so the position never points
     * beyond the list.
     */
    private void setChangeProduct(int pos) {
        m_nSelProductPos = pos;
        if (m_nSelProductPos >= aryDesign.size()) {
            m_nSelProductPos = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photobook_option_select);
        layoutBorder = (RelativeLayout) findViewById(R.id.layoutBorder);

        // The design is required: its name, items, preview images and discount data are read
        // without null checks.
        m_DesignInfo = (DesignInfo) getIntent().getSerializableExtra("Design");

        m_nProduct = getIntent().getIntExtra("Product", 3);
        m_nProductName = getIntent().getStringExtra("Product_Name");
        mBookConfig = (BookConfig) getIntent().getSerializableExtra("BookConfig");

        mGallery = (OneFlingGallery) findViewById(R.id.gallery);
        mGallery.setAlwaysDrawnWithCacheEnabled(true);

        // Selection drives the arrow buttons: both are shown, then the previous arrow is hidden at
        // the first item and the next arrow at the last.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long arg3) {
                setChangeProduct(pos);
                mGallery.clearDisappearingChildren();
                mGallery.clearAnimation();

                findViewById(R.id.btnGoPrevPage).setVisibility(View.VISIBLE);
                findViewById(R.id.btnGoNextPage).setVisibility(View.VISIBLE);
                if (pos == 0) {
                    findViewById(R.id.btnGoPrevPage).setVisibility(View.GONE);
                } if (pos == aryDesign.size() - 1) {
                    findViewById(R.id.btnGoNextPage).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Offers the third paper label only when the paper price at index 2 for this product is
        // non-zero.
        if (GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, 2) != 0) {
            m_lstPaper = new ArrayList<String>();
            m_lstPaper.add("유광");
            m_lstPaper.add("무광");
            m_lstPaper.add("프리미엄");
        } else {
            m_lstPaper = new ArrayList<String>();
            m_lstPaper.add("유광");
            m_lstPaper.add("무광");
        }

        // With a book config, the labels come from its paper infos instead, and the list built
        // just above is discarded.
        if (mBookConfig != null) {
            m_lstPaper = new ArrayList<>();

            // Without a name this default is used; split on "^" its third part is "MP".
            if (m_nProductName == null) {
                m_nProductName = "makebook_8x8^H^MP";
            }

            String[] pts = m_nProductName.split("\\^");
            int idx = 0;
            // The last paper info whose code equals the name's third part wins; when none matches,
            // idx stays 0.
            for (int i = 0; i < mBookConfig.paperInfos.size(); i++) {
                if (pts.length >= 3 && pts[2].equals(mBookConfig.paperInfos.get(i).code)) {
                    idx = i;
                    mPaperInfo = mBookConfig.paperInfos.get(i);
                }
                // Codes other than these four add no label.
                switch (mBookConfig.paperInfos.get(i).code) {
                    case "GP":
                        m_lstPaper.add("유광");
                        break;
                    case "MP":
                        m_lstPaper.add("무광");
                        break;
                    case "PP":
                        m_lstPaper.add("프리미엄");
                        break;
                    case "LF":
                        m_lstPaper.add("레이플랫");
                        break;
                }
            }
            m_nSelPaper = idx;
        }

        // With no match from the name, the first paper info from the config becomes the selection.
        if (mPaperInfo == null) {
            if (mBookConfig.paperInfos.size() > 0) {
                mPaperInfo = mBookConfig.paperInfos.get(0);
            }
        }

        ((TextView) findViewById(R.id.txtPaper)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtPage)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnMake)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnNext)).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtDesign)).setText(m_DesignInfo.name);
        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);

        aryDesign.clear();
        // Keeps non-cover items, and cover items only when their size equals this product's code;
        // items with an empty thumb are dropped in either case.
        for (int i = 0; i < m_DesignInfo.items.size(); i++) {
            //1. 일반타입 체크
            if (!m_DesignInfo.items.get(i).type.equals("cover") || m_DesignInfo.items.get(i).size.equals(GlobalFunction.getPhotoBookCode(m_nProduct))) {
            } else {
                continue;
            }

            if (!m_DesignInfo.items.get(i).thumb.isEmpty()) {
                aryDesign.add(m_DesignInfo.items.get(i));
            }
        }
        // Two base pages plus two per "page" item; three page items give 8.
        m_nMinPage = 2;
        for (int i = 0; i < aryDesign.size(); i++) {
            if (aryDesign.get(i).type.equals("page")) {
                m_nMinPage += 2;
            }
        }
        // With m_nMinPage 8 this gives (100 - 8) / 2 + 1 = 47 labels, from "8 P" to "100 P".
        m_lstPageCount = new String[(100 - m_nMinPage) / 2 + 1];
        for (int i = 0; i < (100 - m_nMinPage) / 2 + 1; i++) {
            m_lstPageCount[i] = (i * 2 + m_nMinPage) + " P";
        }

        // Labels and price must be filled before the adapter is bound; the gallery is then moved
        // to the stored position.
        setViewOption();
        setGalleryAdapter();
        setChangeGallery(m_nSelProductPos);
    }

    /**
     * Rebuilds every option label, the page list and both prices from the current product, paper
     * and page index; called again after each dialog changes the selection.
     */
    void setViewOption() {
        String preview = m_DesignInfo.hard_img;
        // Soft-cover products preview the soft image; all others use the hard image.
        if (GlobalFunction.getPhotoBookType(m_nProduct).equals("S")) {
            preview = m_DesignInfo.soft_img;
        }

        // An empty URL is skipped, so no image load is started.
        if (!preview.isEmpty()) {
            Picasso.get().load(preview).transform(transformation).into((ImageView) findViewById(R.id.imgDesign));
        }

        // Product codes not listed here leave the size labels as they are in the layout.
        switch (m_nProduct) {
            case 3:
            case 9:
                ((TextView) findViewById(R.id.txtSize)).setText("8x8 inch");
                ((TextView) findViewById(R.id.txtSizeCm)).setText("20x20cm");
                break;

            case 5:
                ((TextView) findViewById(R.id.txtSize)).setText("10x10 inch");
                ((TextView) findViewById(R.id.txtSizeCm)).setText("25x25cm");
                break;

            case 8:
                ((TextView) findViewById(R.id.txtSize)).setText("12x12 inch");
                ((TextView) findViewById(R.id.txtSizeCm)).setText("30.5x30.5cm");
                break;

            case 2:
            case 7:
                ((TextView) findViewById(R.id.txtSize)).setText("6x8 inch");
                ((TextView) findViewById(R.id.txtSizeCm)).setText("15x20.8cm");
                break;

            case 4:
            case 6:
                ((TextView) findViewById(R.id.txtSize)).setText("6x6 inch");
                ((TextView) findViewById(R.id.txtSizeCm)).setText("15x15cm");
                break;

            case 10:
            case 11:
                ((TextView) findViewById(R.id.txtSize)).setText("8x11 inch");
                ((TextView) findViewById(R.id.txtSizeCm)).setText("19.5x27cm");
                break;
        }

        ((TextView) findViewById(R.id.txtPaper)).setText(m_lstPaper.get(m_nSelPaper));

        // A product code containing "H" is shown as hard cover, with the design gallery in place
        // of the single preview image.
        if (GlobalFunction.getPhotoBookCode(m_nProduct).contains("H")) {
            TextView txtBind = (TextView) findViewById(R.id.txtBind);
            ((TextView) findViewById(R.id.txtCover)).setText("하드커버");
            ((ImageView) findViewById(R.id.imgDesign)).setVisibility(View.GONE);

            ((RelativeLayout) findViewById(R.id.galleryLayout)).setVisibility(View.VISIBLE);
            // Lay-flat paper takes its page range from the paper info rather than from the design.
            if(mPaperInfo.code.equals("LF")) {
                txtBind.setText("레이플랫 제본");
                // Both limits are stored as strings; Integer.valueOf throws NumberFormatException
                // if either is not a decimal integer.
                int maxPageCnt = Integer.valueOf(mPaperInfo.max);
                int minPageCnt = Integer.valueOf(mPaperInfo.min);

                // With min 20 and max 50: m_nMinPage is 22, the upper bound becomes 52, and (52 -
                // 22) / 2 + 1 = 16 labels run from "22 P" to "52 P".
                m_nMinPage = 2 + minPageCnt;
                maxPageCnt += 2;
                m_lstPageCount = new String[(maxPageCnt - m_nMinPage) / 2 + 1];
                for (int i = 0; i < (maxPageCnt - m_nMinPage) / 2 + 1; i++) {
                    m_lstPageCount[i] = (i * 2 + m_nMinPage) + " P";
                }

                ((TextView) findViewById(R.id.txtPage)).setText(m_lstPageCount[m_nSelPageCount] + "ages");
            } else {
                // Other papers get the same design-based range as in onCreate, from m_nMinPage up
                // to 100 pages.
                txtBind.setText("PUR 제본");
                m_nMinPage = 2;
                for (int i = 0; i < aryDesign.size(); i++) {
                    if (aryDesign.get(i).type.equals("page")) {
                        m_nMinPage += 2;
                    }
                }
                m_lstPageCount = new String[(100 - m_nMinPage) / 2 + 1];
                for (int i = 0; i < (100 - m_nMinPage) / 2 + 1; i++) {
                    m_lstPageCount[i] = (i * 2 + m_nMinPage) + " P";
                }

                ((TextView) findViewById(R.id.txtPage)).setText(m_lstPageCount[m_nSelPageCount] + "ages");
            }

            int basicProductPrice = 0;
            int paperPrice = 0;
            int additionalPrice = 0;

            // During a discount event, each event price is used unless it is -1, and -1 falls back
            // to the regular price lookup.
            if (m_DesignInfo.discountEventFlag) {
                basicProductPrice = m_DesignInfo.discountEvent.discountPrice != -1 ? m_DesignInfo.discountEvent.discountPrice : GlobalFunction.getPhotoBookPrice(this, m_nProduct);
                // The paper parameter picks the event field: "gp" and "mp" have their own, and any
                // other value uses the pp price.
                paperPrice += GlobalConst.PAPER_PARAMETERS[m_nSelPaper].equals("gp") ? m_DesignInfo.discountEvent.gp != -1 ? m_DesignInfo.discountEvent.gp : GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper)
                        : GlobalConst.PAPER_PARAMETERS[m_nSelPaper].equals("mp") ? m_DesignInfo.discountEvent.mp != -1 ? m_DesignInfo.discountEvent.mp : GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper)
                        : m_DesignInfo.discountEvent.pp != -1 ? m_DesignInfo.discountEvent.pp : GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper);

                // Premium ("pp") paper uses the event's premium page price; all other papers use
                // its normal page price. Both are multiplied by the page index.
                additionalPrice = GlobalConst.PAPER_PARAMETERS[m_nSelPaper].equals("pp") ? m_DesignInfo.discountEvent.premiumPagePrice != -1 ?
                        m_nSelPageCount * m_DesignInfo.discountEvent.premiumPagePrice : m_nSelPageCount * GlobalFunction.getPhotoBookPagePrice(this, m_nProduct, m_nSelPaper) :
                        m_DesignInfo.discountEvent.pagePrice != -1 ? m_nSelPageCount * m_DesignInfo.discountEvent.pagePrice : m_nSelPageCount * GlobalFunction.getPhotoBookPagePrice(this, m_nProduct, m_nSelPaper);
            } else {
                // Outside an event, the base and page prices come from the config-based lookups
                // for the selected paper type, and no separate paper charge is added.
                basicProductPrice = GlobalFunction.getPhotoBookRayPlatePrice(m_nProduct, mBookConfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)));
                paperPrice += 0;
                additionalPrice = m_nSelPageCount * GlobalFunction.getPhotoBookRayPlatePagePrice(m_nProduct, mBookConfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)));
            }
            // For example, a base of 20,000 with a page price of 1,000 at index 3 gives 23,000,
            // which the "#,##0" format prints as "23,000".
            int discountPrice = basicProductPrice + paperPrice + additionalPrice;

            DecimalFormat fm = new DecimalFormat("#,##0");
            ((TextView) findViewById(R.id.txtDiscountPrice)).setText(fm.format(discountPrice));

            TextView originText = (TextView) findViewById(R.id.txtOriginalPrice);
            TextView originCurrencyText = (TextView) findViewById(R.id.textViewOriginal);
            // The original price is drawn with strike-through, as is its currency label.
            originText.setText(fm.format(GlobalFunction.getPhotoBookRayPlateOriginPrice(m_nProduct, mBookConfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)))));
            originText.setPaintFlags(originText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originCurrencyText.setPaintFlags(originCurrencyText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            ((TextView) findViewById(R.id.txtCover)).setText("소프트커버");
            ((ImageView) findViewById(R.id.imgDesign)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.galleryLayout)).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.txtBind)).setText("PUR 제본");
            // Soft cover always uses the design-based page range, whatever paper is selected.
            m_nMinPage = 2;
            for (int i = 0; i < aryDesign.size(); i++) {
                if (aryDesign.get(i).type.equals("page")) {
                    m_nMinPage += 2;
                }
            }
            m_lstPageCount = new String[(100 - m_nMinPage) / 2 + 1];
            for (int i = 0; i < (100 - m_nMinPage) / 2 + 1; i++) {
                m_lstPageCount[i] = (i * 2 + m_nMinPage) + " P";
            }

            ((TextView) findViewById(R.id.txtPage)).setText(m_lstPageCount[m_nSelPageCount] + "ages");

            int basicProductPrice = 0;
            int paperPrice = 0;
            int additionalPrice = 0;

            if (m_DesignInfo.discountEventFlag) {
                basicProductPrice = m_DesignInfo.discountEvent.discountPrice != -1 ? m_DesignInfo.discountEvent.discountPrice : GlobalFunction.getPhotoBookPrice(this, m_nProduct);
                paperPrice += GlobalConst.PAPER_PARAMETERS[m_nSelPaper].equals("gp") ? m_DesignInfo.discountEvent.gp != -1 ? m_DesignInfo.discountEvent.gp : GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper)
                        : GlobalConst.PAPER_PARAMETERS[m_nSelPaper].equals("mp") ? m_DesignInfo.discountEvent.mp != -1 ? m_DesignInfo.discountEvent.mp : GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper)
                        : m_DesignInfo.discountEvent.pp != -1 ? m_DesignInfo.discountEvent.pp : GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper);

                additionalPrice = GlobalConst.PAPER_PARAMETERS[m_nSelPaper].equals("pp") ? m_DesignInfo.discountEvent.premiumPagePrice != -1 ?
                        m_nSelPageCount * m_DesignInfo.discountEvent.premiumPagePrice : m_nSelPageCount * GlobalFunction.getPhotoBookPagePrice(this, m_nProduct, m_nSelPaper) :
                        m_DesignInfo.discountEvent.pagePrice != -1 ? m_nSelPageCount * m_DesignInfo.discountEvent.pagePrice : m_nSelPageCount * GlobalFunction.getPhotoBookPagePrice(this, m_nProduct, m_nSelPaper);
            } else {
                // Outside an event, soft cover adds base, paper and page prices from the
                // per-product lookups.
                basicProductPrice = GlobalFunction.getPhotoBookPrice(this, m_nProduct);
                paperPrice += GlobalFunction.getPhotoBookPaperPrice(this, m_nProduct, m_nSelPaper);
                additionalPrice = m_nSelPageCount * GlobalFunction.getPhotoBookPagePrice(this, m_nProduct, m_nSelPaper);
            }

            int discountPrice = basicProductPrice + paperPrice + additionalPrice;

            DecimalFormat fm = new DecimalFormat("#,##0");
            ((TextView) findViewById(R.id.txtDiscountPrice)).setText(fm.format(discountPrice));

            TextView originText = (TextView) findViewById(R.id.txtOriginalPrice);
            // Only the original amount is struck through here; the currency label is left
            // unchanged.
            originText.setText(fm.format(GlobalFunction.getPhotoBookRayPlateOriginPrice(m_nProduct, mBookConfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper)))));
            originText.setPaintFlags(originText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Feeds aryDesign to the gallery; each view loads one item's thumbnail from the server preview
     * folder.
     */
    public class SampleDesignImageAdapter extends BaseAdapter {
        private Context context;

        private int MARGIN = 0;
        private DisplayImageOptions options;

        public SampleDesignImageAdapter(Context c) {
            context = c;
            // A 30 dp padding, converted to pixels once, is applied on all four sides of every
            // image.
            MARGIN = Utils.convertDipToPixels(context, 30);
        }

        @Override
        public int getCount() {
            return aryDesign.size();
        }

        @Override
        public Object getItem(int position) {
            return aryDesign.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call, and convertView is not reused.
            ImageView imageView = new ImageView(context);
            RelativeLayout layoutImage = new RelativeLayout(context);

            final DesignInfo.ConfigItemInfo item = aryDesign.get(position);
            // The URL is the server base, then a fixed preview path, then the item's thumb name.
            String filePath = Utils.getServer(PhotoBookOptionSelectActivity.this) + "/download/photobook_s8/preview/" + item.thumb;

            Picasso.get().load(filePath).transform(transformation).into(imageView);

            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

            return imageView;
        }

    }

    /**
     * Scales each loaded bitmap to the screen width less 10 dp, keeping its aspect ratio, then
     * adds a border through AddBorder.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() -
                    GlobalFunction.dip2px(PhotoBookOptionSelectActivity.this, 10);

            // On a 1,050 px target, a 500 x 700 source gives 1050 / 500 * 700 = 1,470 px high.
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            Bitmap tmp = GlobalFunction.AddBorder(PhotoBookOptionSelectActivity.this, result);
            // The source is recycled only when the returned bitmap is a different object, so a
            // bitmap that was passed through unchanged is never recycled.
            if (tmp != source) {
                source.recycle();
            }

            return tmp;
        }

        @Override
        public String key() {
            // Picasso caches results by this key, so including the screen width keeps results for
            // different widths apart.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                onBackPressed();
            }
            break;

            case R.id.btnGoPrevPage: {
                // The bounds checks stop at either end instead of wrapping; setSelection then
                // fires the selection listener, which updates the arrows.
                if (m_nSelProductPos > 0) {
                    setChangeGallery(--m_nSelProductPos);
                }
            }
            break;

            case R.id.btnGoNextPage: {
                if (m_nSelProductPos < aryDesign.size() - 1) {
                    setChangeGallery(++m_nSelProductPos);
                }
            }
            break;

            // Both buttons lead to the same handoff.
            case R.id.btnMake: {
                MakePhotoBook();
            }
            break;

            case R.id.btnNext: {
                MakePhotoBook();
            }
            break;

            // Builds the page dialog entries: the first entry shows only its page label, and each
            // later entry adds the surcharge for i steps.
            case R.id.txtPage: {
                DecimalFormat fm = new DecimalFormat("#,##0");
                String[] strings =new String[m_lstPageCount.length];
                for (int i = 0; i < m_lstPageCount.length; i++) {
                    if (i == 0) {
                        strings[i] = m_lstPageCount[i];
                    } else {
                        // The surcharge is always taken from the config-based page price, even for
                        // soft-cover products, and it is multiplied by the index i.
                        strings[i] = m_lstPageCount[i] + "\t\t(+" + fm.format(GlobalFunction.getPhotoBookRayPlatePagePrice(m_nProduct, mBookConfig, GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper))) * i) + "원)";
                    }
                }
                // The page index is reused as the dialog's selected position, and the chosen
                // position comes back through mSelMonth.
                final SelStartMonthDlg startDlg = new SelStartMonthDlg(this, strings, m_nSelPageCount);
                startDlg.title = "페이지수 선택";
                startDlg.show();
                startDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;

                        // Only a changed choice updates the page index and redraws; dismissing
                        // without a change leaves the state as it was.
                        if (dlg.mIsDirty) {
                            m_nSelPageCount = dlg.mSelMonth;
                            setViewOption();
                        }
                    }
                });
            }
            break;

            case R.id.txtPaper: {
                // The dialog receives the labels, the current index and the config, and returns a
                // new index and possibly a paper info.
                final SelPageTypeDlg dlg = new SelPageTypeDlg(this, m_lstPaper, m_nSelPaper, mBookConfig);
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        SelPageTypeDlg selPageTypeDlg = (SelPageTypeDlg) dialog;

                        if (selPageTypeDlg.mIsDirty) {
                            m_nSelPaper = selPageTypeDlg.mSelIdx;
                            BookConfig.PaperInfo info = selPageTypeDlg.mSelPaperInfo;
                            // mPaperInfo is replaced only when the dialog supplies one; otherwise
                            // the previous paper info stays in use.
                            if (selPageTypeDlg.mSelPaperInfo != null) {
                                mPaperInfo = selPageTypeDlg.mSelPaperInfo;
                            }

                            if (info != null) {
                                // Switching to lay-flat resets the minimum from the paper's limits
                                // and may have to pull the page index back into range.
                                if (info.code.equals("LF")) {
                                    int maxCnt = Integer.valueOf(mPaperInfo.max);
                                    m_nMinPage = 2 + Integer.valueOf(mPaperInfo.min);
                                    // clamp the selected page count to the lay-flat maximum
                                    if (m_nSelPageCount > (maxCnt + 2 - m_nMinPage) / 2) {
                                        // With min 20 and max 50, m_nMinPage is 22, and (50 + 2 -
                                        // 22) / 2 = 15, the last valid index into the 16 labels.
                                        m_nSelPageCount = (maxCnt + 2 - m_nMinPage) / 2;

                                        // The user is told about the limit first; the view is
                                        // redrawn only after that dialog closes.
                                        SelPhotobookCountDlg selPageCntDlg = new SelPhotobookCountDlg(PhotoBookOptionSelectActivity.this, info);
                                        selPageCntDlg.show();
                                        selPageCntDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                setViewOption();
                                            }
                                        });
                                    } else {
                                        setViewOption();
                                    }
                                } else {
                                    setViewOption();
                                }
                            } else {
                                setViewOption();
                            }
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Packs the current choices into a PhotoBookInfo, opens the design editor and closes this
     * screen.
     */
    public void MakePhotoBook() {
        PhotoBookInfo m_MyPhotoBook = new PhotoBookInfo();

        // The cover key is config size and cover joined by "^", with "^LF" appended for lay-flat
        // paper.
        String designPrefix = mBookConfig.size + "^" + mBookConfig.cover;
        String paperType = GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper));
        if(paperType.equals("LF")) {
            designPrefix = designPrefix + "^" + "LF";
        }
        // For each cover item whose size matches the key, the loop puts it at index 0 of items and
        // puts the first cover item at that same index i, changing the shared design object.
        for (int i = 0; i < m_DesignInfo.coverItems.size(); i++) {
            if (designPrefix.equals(m_DesignInfo.coverItems.get(i).size)) {
                DesignInfo.ConfigItemInfo backup = m_DesignInfo.coverItems.get(i);
                DesignInfo.ConfigItemInfo defaultItem = m_DesignInfo.coverItems.get(0);
                m_DesignInfo.items.set(0, backup);
                m_DesignInfo.items.set(i, defaultItem);
            }
        }

        m_MyPhotoBook.m_nProductType = m_nProduct;
        m_MyPhotoBook.m_Design = m_DesignInfo;
        m_MyPhotoBook.m_sDesign_BookContent = m_DesignInfo.book_content;
        m_MyPhotoBook.m_sDesignName = m_DesignInfo.name;

        m_MyPhotoBook.m_CoverDesign = m_DesignInfo;
        m_MyPhotoBook.m_sCoverDesign_BookContent = m_DesignInfo.book_content;

        //common
        m_MyPhotoBook.m_nPageCnt = m_nMinPage + m_nSelPageCount * 2;
        // The paper index and the paper type code are both stored, and the type code is derived
        // from the selected label.
        m_MyPhotoBook.m_nPaper = m_nSelPaper;
        m_MyPhotoBook.m_nPaperType = GlobalFunction.getPhotoBookPaperType(m_lstPaper.get(m_nSelPaper));

        Intent intent = new Intent(this, PhotoBookDesignUpdateActivity.class);

        // The book goes to the next screen through a static field, not through the intent.
        PhotoBookDesignUpdateActivity.mCurPhotoBook = m_MyPhotoBook;
        // For example, size "8x8", type "H" and paper "MP" give "makebook_8x8^H^MP", the same
        // shape that onCreate splits.
        m_nProductName = String.format("makebook_%s^%s^%s", GlobalFunction.getPhotoBookSize(m_MyPhotoBook.m_nProductType), GlobalFunction.getPhotoBookType(m_MyPhotoBook.m_nProductType), m_MyPhotoBook.m_nPaperType);

        intent.putExtra("Product_Name", m_nProductName);

        startActivity(intent);
        // Finishing, with a zero-duration transition, swaps screens without animation and without
        // leaving this one on the back stack.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the design list with the product code and name, rather than popping
        // the task stack.
        Intent intent = new Intent(this, PhotoBookDesignSelectActivity.class);

        intent.putExtra("Product", m_nProduct);
        intent.putExtra("Product_Name", m_nProductName);

        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
