/*
 * Activity screen where the user picks the size, cover type (hard, soft or leather), leather
 * colour and page count for a photo book design received through the intent, with a preview
 * flipper and prices that update as choices change. The shared state is m_nProduct, m_nSelSize,
 * m_nSelCoverType, m_nSelLeather, m_nSelPageCount and m_DesignInfo. Each size or cover change
 * rebuilds m_nProduct from a "size^cover" key and re-picks a matching design from mAllDesignInfos.
 * It then calls addPreviewImage before setViewOption, because addPreviewImage rewrites m_nProduct
 * for the cover type and setViewOption prices from it. MakeDicaBook packs the final choices into a
 * DicaBookInfo for the next screen.
 */
package fenralix.app.dicabook.simplebook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.CoverCrop;
import fenralix.app.dicabook.CoverRange;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DesignInfoList;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.utils.ViewFlipperAction;

public class DicaBookOptionSelectActivity extends BaseActivity implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {
    private static final String SCREEN_LABEL = "인화포토북 디자인선택";
    /**
     * Current design; replaced by a design of the same category and book content when the size or
     * cover type changes.
     */
    DesignInfo m_DesignInfo;
    /**
     * Product code; onCreate maps it to a size index, and it is rebuilt whenever size or cover
     * type changes.
     */
    int m_nProduct;
    LeatherCover mLeatherCoverInfos;
    ArrayList<CoverRange> mAllCoverRangeInfos;
    String m_strCategoryUrl;
    ViewFlipper viewFlipper;
    ViewFlipperAction flipperAction;
    /**
     * Cover codes indexed by m_nSelCoverType (0 hard, 1 soft, 2 leather), appended to the size
     * label to build product keys such as "B5^H".
     */
    String[] m_lstCoverType = {"H","S","L"};
    /**
     * Defaults to soft; -1 means no cover chosen, which greys the make button and blocks
     * MakeDicaBook.
     */
    int m_nSelCoverType = 1;
    /**
     * These three size arrays are parallel and indexed by m_nSelSize, so all must keep the same
     * length of four.
     */
    String[] m_lstSize = {"4x6","5x7","B5","A4"};
    String[] m_lstSizeInch = {"mini (M46 세로형)", "S (L57 세로형)", "M (B5 세로형)", "L (A4 세로형)"};
    String[] m_lstSizeCm = {"10.3x14.7cm", "13.3x19cm", "17x23.4cm", "21x30cm"};
    int m_nSelSize = 1;

    /**
     * Page choices, one label per range of the matching soft-cover CoverRange, each in the form
     * "<range> P".
     */
    String[] m_lstPageCount;
    String[] m_lstProductType;

    int m_nSelProductType = 0;
    int m_nSelPageCount = 0;
    /**
     * Index into mLeatherCoverInfos.cover_infos and, because items are added in the same order,
     * into the children of layoutLeather.
     */
    int m_nSelLeather = 0;
    LinearLayout layoutLeather;
    ArrayList<DesignInfo> mAllDesignInfos = new ArrayList<DesignInfo>();
    ArrayList<CoverCrop> mCoverCropInfos = new ArrayList<CoverCrop>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplebook_option_select);

        m_DesignInfo = (DesignInfo) getIntent().getSerializableExtra("Design");
        // With no "Product" extra the default 18 applies, which the switch maps to size index 0.
        m_nProduct = getIntent().getIntExtra("Product", 18);
        // Maps product codes 18 to 21 onto size indexes 0 to 3; any other code falls back to index
        // 1.
        switch(m_nProduct){
            case 18:
                m_nSelSize = 0;
                break;
            case 19:
                m_nSelSize = 1;
                break;
            case 20:
                m_nSelSize = 2;
                break;
            case 21:
                m_nSelSize = 3;
                break;
            default:
                m_nSelSize = 1;
                break;
        }
        mAllCoverRangeInfos = (ArrayList<CoverRange>) getIntent().getSerializableExtra("CoverRange");
        mLeatherCoverInfos = (LeatherCover) getIntent().getSerializableExtra("Leather");
        m_strCategoryUrl = getIntent().getStringExtra("Category_URL");

        // The intent must carry this extra under exactly this key, since its fields are read
        // directly on the next lines.
        DesignInfoList designInfoList = (DesignInfoList) getIntent().getSerializableExtra("DesingList");
        mCoverCropInfos = designInfoList.mCoverCropInfos;
        mAllDesignInfos = designInfoList.mAllDesignInfos;

        // Page options always come from the soft-cover range of the current size, whatever the
        // cover type. If several ranges match, the last one wins; at least one must match, because
        // setViewOption indexes the array.
        for(CoverRange range : mAllCoverRangeInfos){
            if(range.id.equals(GlobalFunction.getDicaBookSize(m_nProduct)+"^S") ){
                m_lstPageCount = new String[range.rangeInfos.size()];
                for(int i=0; i<range.rangeInfos.size(); i++){
                    // A range of 24 becomes "24 P". setViewOption appends "ages" to show "24
                    // Pages", and MakeDicaBook strips " P" to parse 24 back.
                    m_lstPageCount[i] = range.rangeInfos.get(i).range+" P";
                }
            }
        }
        m_lstProductType = new String[2];

        viewFlipper = (ViewFlipper)findViewById(R.id.flipper);
        Button tempBtn = (Button)findViewById(R.id.btnMake);
        tempBtn.setOnClickListener(this);
        tempBtn = (Button)findViewById(R.id.btnBack);
        tempBtn.setOnClickListener(this);
        tempBtn = (Button) findViewById(R.id.btnInformation);
        tempBtn.setOnClickListener(this);

        findViewById(R.id.btnGoPrevPage).setOnClickListener(this);
        findViewById(R.id.btnGoNextPage).setOnClickListener(this);
        findViewById(R.id.txtPage).setOnClickListener(this);
        findViewById(R.id.layoutSize).setOnClickListener(this);
        findViewById(R.id.layoutCoverHard).setOnClickListener(this);
        findViewById(R.id.layoutCoverSoft).setOnClickListener(this);
        findViewById(R.id.layoutCoverLeather).setOnClickListener(this);

        ((TextView)findViewById(R.id.txtDesign)).setText(m_DesignInfo.name);

        // One inflated row per leather entry, added in list order, so child i shows cover_infos
        // entry i.
        layoutLeather = (LinearLayout)findViewById(R.id.layoutLeathers);
        layoutLeather.removeAllViews();
        for(int i=0; i< mLeatherCoverInfos.cover_infos.size(); i++){
            LeatherCover.Cover_Info info = mLeatherCoverInfos.cover_infos.get(i);
            View view = new View(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dicabook_leather_items, null);
            // Only the entry at m_nSelLeather starts with its "on" image; all others start with
            // "off".
            if(i == m_nSelLeather){
                imageLoader.displayImage(info.btn_on, (ImageView) view.findViewById(R.id.imgLeather), options);
            }else{
                imageLoader.displayImage(info.btn_off, (ImageView) view.findViewById(R.id.imgLeather), options);
            }

            final ViewGroup parent = layoutLeather;
            // The position is stored as the tag so the shared click handler can recover which
            // leather was tapped.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is parsed back to the list index. The clicked row gets its "on"
                    // image, every other child is reset to "off", and the labels and prices are
                    // refreshed.
                    int tag = Integer.parseInt(view.getTag().toString());
                    m_nSelLeather = tag;

                    LeatherCover.Cover_Info info = mLeatherCoverInfos.cover_infos.get(tag);

                    imageLoader.displayImage(info.btn_on, (ImageView) view.findViewById(R.id.imgLeather), options);
                    for(int i=0; i< parent.getChildCount(); i++){
                        if(tag != i){
                            View rootView = parent.getChildAt(i);
                            LeatherCover.Cover_Info unSel = mLeatherCoverInfos.cover_infos.get(i);

                            imageLoader.displayImage(unSel.btn_off, (ImageView) rootView.findViewById(R.id.imgLeather), options);
                        }
                    }

                    setViewOption();
                }
            });
            layoutLeather.addView(view);
        }

        // Preview comes first because it normalizes m_nProduct to the selected cover type, which
        // the prices in setViewOption depend on.
        addPreviewImage();
        setViewOption();
    }

    /**
     * Rewrites every label, the cover checkmarks, the prices and the make-button colour from the
     * current selections, so it can be called after any change.
     */
    void setViewOption(){
        ((TextView)findViewById(R.id.txtDetailTitle)).setText(m_DesignInfo.name);

        ((TextView)findViewById(R.id.txtInchSize)).setText(m_lstSizeInch[m_nSelSize]);
        ((TextView)findViewById(R.id.txtCmSize)).setText(m_lstSizeCm[m_nSelSize]);

        setCoverType();
        ((TextView)findViewById(R.id.txtPage)).setText(m_lstPageCount[m_nSelPageCount] + "ages");

        // Base price plus the selected page index times the per-page price. For example, index 2
        // with a page price of 1,000 adds 2,000. The same rule applies to the list price and the
        // discounted price.
        int SellingPrice = GlobalFunction.getDicaBookSellingPrice(this, m_nProduct) + m_nSelPageCount * 1 * GlobalFunction.getDicaBookPagePrice(this, m_nProduct);
        int Price = GlobalFunction.getDicaBookPrice(this, m_nProduct) + (m_nSelPageCount * 1) * GlobalFunction.getDicaBookPagePrice(this, m_nProduct);
        // Groups thousands and drops decimals, so 12500 prints as "12,500".
        DecimalFormat formatter = new DecimalFormat("#,##0");

        TextView txtSelPrice = (TextView)findViewById(R.id.txtSellingPrice);
        txtSelPrice.setText(formatter.format(SellingPrice) + "원");
        // The selling price is shown struck through next to the discounted price.
        txtSelPrice.setPaintFlags(txtSelPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewById(R.id.txtDiscountPrice)).setText(formatter.format(Price) + "원");

        // The button is grey when no cover is selected (-1), otherwise dark blue.
        if(m_nSelCoverType == -1){
            ((Button)findViewById(R.id.btnMake)).setBackgroundColor(Color.parseColor("#9c9c9c"));
        }else{
            ((Button)findViewById(R.id.btnMake)).setBackgroundColor(Color.parseColor("#222450"));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnGoPrevPage:
                // flipperAction is created in addPreviewImage, which onCreate runs before any
                // click can arrive.
                flipperAction.prev();
                break;
            case R.id.btnGoNextPage:
                flipperAction.next();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInformation:
                Intent WebViewIntent = new Intent(this, WebViewActivity.class);
                WebViewIntent.putExtra("TITLE", "상품안내");
                WebViewIntent.putExtra("URL", m_strCategoryUrl);
                startActivity(WebViewIntent);
                break;
            // The dismiss listener is attached after show() but runs only when the user closes the
            // dialog, so it still fires.
            case R.id.layoutSize:
                SelOptionSizeDlg sizeDlg = new SelOptionSizeDlg(this, m_lstSizeInch, m_nSelSize);
                sizeDlg.title = "사이즈 선택";
                sizeDlg.show();
                sizeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SelOptionSizeDlg dlg = (SelOptionSizeDlg) dialogInterface;
                        // mIsDirty is set only when the user confirmed a choice; mSelMonth holds
                        // the chosen size index.
                        if(dlg.mIsDirty){
                            m_nSelSize = dlg.mSelMonth;
                            // Rebuilds the product from the new size label and the current cover
                            // code, for example "A4^S".
                            m_nProduct = GlobalFunction.getDicaBookProduct(m_lstSize[m_nSelSize] + "^" + m_lstCoverType[m_nSelCoverType]);
                            // 디자인 자동 리딩
                            for(DesignInfo info : mAllDesignInfos){
                                // Looks for a design in the same category with the same book
                                // content. For leather products, design_select only needs the
                                // size; other products need the "size^type" string. The first
                                // match wins, and with no match the current design is kept.
                                if(m_DesignInfo.category_code.equals(info.category_code)){
                                    if(GlobalFunction.getDicaBookType(m_nProduct).equals("L")){
                                        if(info.design_select.contains(GlobalFunction.getDicaBookSize(m_nProduct)) && info.book_content.equals(m_DesignInfo.book_content)){
                                            m_DesignInfo = info;
                                            break;
                                        }
                                    }else{
                                        if(info.design_select.contains(GlobalFunction.getDicaBookSize(m_nProduct) + "^" + GlobalFunction.getDicaBookType(m_nProduct)) && info.book_content.equals(m_DesignInfo.book_content)){
                                            m_DesignInfo = info;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Same order as in onCreate: preview first so m_nProduct is normalized
                            // before prices are computed.
                            addPreviewImage();
                            setViewOption();
                        }
                    }
                });
                break;
            case R.id.txtPage:
                // The page picker reuses the month dialog, passing page labels and the current
                // index.
                SelStartMonthDlg startDlg = new SelStartMonthDlg(this, m_lstPageCount, m_nSelPageCount);
                startDlg.title = "페이지수 선택";
                startDlg.show();
                startDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SelStartMonthDlg dlg = (SelStartMonthDlg) dialogInterface;
                        if(dlg.mIsDirty){
                            m_nSelPageCount = dlg.mSelMonth;
                            setViewOption();
                        }
                    }
                });

                break;
            case R.id.btnMake:
                MakeDicaBook();
                break;
            case R.id.layoutCoverHard:
            case R.id.layoutCoverSoft:
            case R.id.layoutCoverLeather:
                // Maps the tapped cover view to index 0, 1 or 2 in m_lstCoverType.
                if(v.getId() == R.id.layoutCoverHard){
                    m_nSelCoverType = 0;
                }else if(v.getId() == R.id.layoutCoverSoft){
                    m_nSelCoverType = 1;
                }else{
                    m_nSelCoverType = 2;
                }

                m_nProduct = GlobalFunction.getDicaBookProduct(m_lstSize[m_nSelSize] + "^" + m_lstCoverType[m_nSelCoverType]);
                // 디자인 자동 리딩
                for(DesignInfo info : mAllDesignInfos){
                    if(m_DesignInfo.category_code.equals(info.category_code)){
                        // Unlike the size dialog, this search always requires the "size^type" form
                        // in design_select, including for leather.
                        if(info.design_select.contains(GlobalFunction.getDicaBookSize(m_nProduct) + "^" + GlobalFunction.getDicaBookType(m_nProduct)) && info.book_content.equals(m_DesignInfo.book_content)){
                            m_DesignInfo = info;
                            break;
                        }
                    }
                }
                addPreviewImage();
                setViewOption();
                break;
        }
    }

    /**
     * Stops with a toast when no cover is chosen. Otherwise it copies the selections into a
     * DicaBookInfo and moves to the design update screen.
     */
    public void MakeDicaBook(){
        if(m_nSelCoverType == -1){
            Toast.makeText(this, "커버를 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        DicaBookInfo bookInfo = new DicaBookInfo();
        bookInfo.m_nProductType = m_nProduct;
        bookInfo.m_Design = m_DesignInfo;
        bookInfo.m_LeatherCover = mLeatherCoverInfos;
        bookInfo.m_sDesign_BookContent = m_DesignInfo.book_content;
        // The same design serves as both content design and cover design.
        bookInfo.m_CoverDesign = m_DesignInfo;
        bookInfo.m_sCoverDesign_BookContent = m_DesignInfo.book_content;
        bookInfo.m_nLeatherType = m_nSelLeather;
        // Leather name, code and compose are filled only when leather entries exist; m_nSelLeather
        // picks which one.
        if(mLeatherCoverInfos.cover_infos.size() > 0) {
            bookInfo.m_sLeatherName = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).name;
            bookInfo.m_sLeatherCode = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).code;
            bookInfo.m_sLeatherCompose = mLeatherCoverInfos.cover_infos.get(m_nSelLeather).compose;
        }

        // Turns a label like "24 P" back into 24 by removing the suffix before parsing.
        bookInfo.m_nPageCnt = Integer.parseInt(m_lstPageCount[m_nSelPageCount].replace(" P", ""));

        bookInfo.mCoverCropInfos = mCoverCropInfos;

        Intent intent = new Intent(this, DicaBookDesignUpdateActivity.class);
        intent.putExtra("DicaBook", bookInfo);
        // This screen finishes after launching the next one, and transitions are disabled so the
        // switch has no animation.
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        // Goes back to the design list with the current product, so that screen opens for the size
        // and cover last chosen here.
        Intent intent = new Intent(this, DicaBookDesignSelectActivity.class);
        intent.putExtra("Product",m_nProduct);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Builds the list of preview URLs (cover image first, then the design's pages), rebuilds the
     * flipper from it and attaches a fresh swipe handler.
     */
    private void addPreviewImage(){
        ArrayList<String > mPreviewImages = new ArrayList<String>();
        // For leather, the product is forced to the "size^L" variant and the leather kind row is
        // shown. The cover preview is the thumb of the first size_info whose size contains the
        // size string; with none, no cover image is added.
        if(m_nSelCoverType == 2) {
            m_nProduct = GlobalFunction.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct) + "^L");
            ((RelativeLayout)findViewById(R.id.layoutCoverKind)).setVisibility(View.VISIBLE);
            for(LeatherCover.Size_Info info : mLeatherCoverInfos.cover_infos.get(m_nSelLeather).size_infos){
                if(info.size.contains(GlobalFunction.getDicaBookSize(m_nProduct))){
                    mPreviewImages.add(info.thumb);
                    break;
                }

            }
        }
        else{
            ((RelativeLayout)findViewById(R.id.layoutCoverKind)).setVisibility(View.GONE);
            // Hard and soft force the matching "^H" or "^S" product and use the design's own hard
            // or soft cover image.
            if(m_nSelCoverType == 0){
                m_nProduct = GlobalFunction.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct) + "^H");
                mPreviewImages.add(m_DesignInfo.hard_img);
            }else{
                m_nProduct = GlobalFunction.getDicaBookProduct(GlobalFunction.getDicaBookSize(m_nProduct) + "^S");
                mPreviewImages.add(m_DesignInfo.soft_img);
            }
        }

        for(int i=0; i<m_DesignInfo.items.size(); i++){
            // Cover items are added only when their size equals the current product's code, so
            // only the cover for this size appears. Items of any other type are always added.
            if(m_DesignInfo.items.get(i).type.equals("cover")){
                if(m_DesignInfo.items.get(i).size.equals( GlobalFunction.getDicaBookCode(m_nProduct) )){
                    mPreviewImages.add(Utils.getServer(this)+"download/simplebook_v2/preview/"+m_DesignInfo.items.get(i).thumb);
                }
            }else{
                mPreviewImages.add(Utils.getServer(this)+"download/simplebook_v2/preview/"+m_DesignInfo.items.get(i).thumb);
            }
        }

        // Old previews are removed so repeated calls don't stack pages.
        viewFlipper.removeAllViews();
        for(int i=0; i<mPreviewImages.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dicabook_preview_node, null);
            final ImageView imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgPreview.setLayoutParams(params);

            viewFlipper.addView(view);

            imgPreview.setAdjustViewBounds(true);
            // Picasso loads each image asynchronously and applies the scaling transformation
            // before display.
            Picasso.get().load(mPreviewImages.get(i)).transform(transformation).into(imgPreview);
        }

        // A new ViewFlipperAction replaces the previous touch listener, so swipes act on the
        // rebuilt pages.
        flipperAction = new ViewFlipperAction(this, viewFlipper);
        viewFlipper.setOnTouchListener(flipperAction);
    }

    @Override
    public void onFlipperActionCallback(int nAction) {

    }

    /**
     * Scales each preview to a fixed 200dp height while keeping its aspect ratio, then adds a
     * border. For example, if 200dp is 600px, a 1000x1500 source becomes 400x600, since
     * 600/1500*1000 = 400.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {

            int nCanvasHeight = GlobalFunction.dip2px(DicaBookOptionSelectActivity.this, 200);
            int targetWidth = (int) ((float)nCanvasHeight / (float)source.getHeight() * source.getWidth());
            Bitmap resultBitmap = Bitmap.createScaledBitmap(source, targetWidth, nCanvasHeight, false);
            Bitmap AlphaBitmap = GlobalFunction.AddBorder(DicaBookOptionSelectActivity.this, resultBitmap);
            // The source bitmap is recycled only when a new bitmap was returned, so the bitmap
            // handed back is never recycled here.
            if (AlphaBitmap != source) {
                source.recycle();
            }
            return AlphaBitmap;
        }

        @Override
        public String key() {
            // The key is constant, so Picasso's cache treats every load through this
            // transformation as the same variant of its URL.
            return "transformation" + " desiredWidth";
        }
    };

    /**
     * Three independent checks, one per cover, each showing the check icons and dark text for the
     * selected cover and hiding them with grey text otherwise. A value of -1 leaves all three
     * unselected.
     */
    private void setCoverType(){
        if(m_nSelCoverType == 0){
            findViewById(R.id.imgPhotoHardChecked).setVisibility(View.VISIBLE);
            findViewById(R.id.imgTextHardChecked).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtHardCovertype)).setTextColor(Color.parseColor("#222450"));
        }
        else{
            findViewById(R.id.imgPhotoHardChecked).setVisibility(View.GONE);
            findViewById(R.id.imgTextHardChecked).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtHardCovertype)).setTextColor(Color.parseColor("#262626"));
        }

        if(m_nSelCoverType == 1){
            findViewById(R.id.imgPhotoSoftChecked).setVisibility(View.VISIBLE);
            findViewById(R.id.imgTextSoftChecked).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtSoftCovertype)).setTextColor(Color.parseColor("#222450"));
        }
        else{
            findViewById(R.id.imgPhotoSoftChecked).setVisibility(View.GONE);
            findViewById(R.id.imgTextSoftChecked).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSoftCovertype)).setTextColor(Color.parseColor("#262626"));
        }

        if(m_nSelCoverType == 2){
            findViewById(R.id.imgPhotoLeatherChecked).setVisibility(View.VISIBLE);
            findViewById(R.id.imgTextLeatherChecked).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtLeatherCovertype)).setTextColor(Color.parseColor("#222450"));
        }
        else{
            findViewById(R.id.imgPhotoLeatherChecked).setVisibility(View.GONE);
            findViewById(R.id.imgTextLeatherChecked).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtLeatherCovertype)).setTextColor(Color.parseColor("#262626"));
        }
    }
}
