/*
 * Drives a large-print order screen where the user picks orientation, size, paper or canvas and a
 * frame or finish option, sees a framed preview with prices, and then moves on to photo selection.
 * The design, size option and category come in through the intent and live in fields that every
 * click handler changes before calling setViewOption, which rebuilds the whole screen from them.
 * Size lists, option names, file names and prices are all read from the static data in
 * BigPrintServerXML. Pressing make runs a background task that downloads the design's resource
 * files, builds a BigPrintInfo, and hands it to BigPrintSelectImageActivity.
 */
package fenralix.app.bigprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.BigPrintSizeDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class BigPrintOptionActivity extends BaseActivity implements View.OnClickListener{

    private ProductOption productOption;
    private DesignCategoryInfo categoryInfo;
    private DesignInfo designInfo;

    /**
     * Integer code handed to the GlobalFunction and BigPrintServerXML helpers for paper type,
     * option string, frame file and price. The two material toggles move it between the 0–9 and
     * 10–18 ranges, and a tapped option tile sets it directly.
     */
    private int option = 0;
    /**
     * Index into BigPrintServerXML.arrOptionList and into both cm label arrays, so all three must
     * stay aligned.
     */
    private int selectSize;

    /**
     * Holds three labels, so initSizeOption works only while arrOptionList has at most three
     * entries.
     */
    private String[] horizontalSizeCmList = {"", "", ""};
    private String[] verticalSizeCmList = {"", "", ""};

    /**
     * Option suffixes valid for the current size, material and direction; rebuilt by
     * initOptionList on every redraw.
     */
    private ArrayList<String> optionList = new ArrayList<>();

    /**
     * Written on the background thread in doInBackground and read in onPostExecute once the
     * download finishes.
     */
    private BigPrintInfo currentBigPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_print_option);

        // Runs after setContentView because initActivity looks up views from that layout.
        initActivity();
    }

    private void initActivity() {
        // All three extras are cast without checks; getSerializableExtra returns null for a
        // missing key, and the later dereferences in setViewOption need all of them.
        designInfo = (DesignInfo) getIntent().getSerializableExtra("designInfo");
        productOption = (ProductOption) getIntent().getSerializableExtra("productOption");
        categoryInfo = (DesignCategoryInfo) getIntent().getSerializableExtra("categoryInfo");

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);
        findViewById(R.id.btnMake).setOnClickListener(this);

        findViewById(R.id.layoutHorizontal).setOnClickListener(this);
        findViewById(R.id.layoutVertical).setOnClickListener(this);

        findViewById(R.id.layoutSize).setOnClickListener(this);
        findViewById(R.id.layoutPrintPaper).setOnClickListener(this);
        findViewById(R.id.layoutCanvas).setOnClickListener(this);

        // Must come before setViewOption, which reads the cm label arrays at selectSize;
        // selectSize is derived here from the productOption that came in the intent.
        initSizeOption();
        setViewOption();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack :
                onBackPressed();
                break;

            case R.id.btnInformation : {
                Intent webIntent = new Intent(this, WebViewActivity.class);
                webIntent.putExtra("TITLE", "상품안내");
                webIntent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_big_print.asp");
                startActivity(webIntent);
                break;
            }
            case R.id.btnMake :
                // The task captures the designInfo chosen at this moment, including any
                // orientation switch made since the screen opened.
                new TaskDesignDownLoad(designInfo).execute();
                break;

            case R.id.layoutHorizontal : {
                // Picks whichever of the first two categories has direction "width", so
                // categoryList is expected to hold at least two entries.
                if (BigPrintServerXML.categoryList.get(0).direction.equals("width")) {
                    categoryInfo = BigPrintServerXML.categoryList.get(0);
                }
                else {
                    categoryInfo = BigPrintServerXML.categoryList.get(1);
                }
                // Keeps the part after the first underscore and swaps the prefix, e.g. "h_03"
                // becomes "w_03"; if no design has that book_content, designInfo stays unchanged,
                // and if several match, the last one wins.
                String book_content = "w_" + designInfo.book_content.split("_")[1];
                for (int i = 0; i < BigPrintServerXML.arrDesignList.size(); i++) {
                    if (BigPrintServerXML.arrDesignList.get(i).book_content.equals(book_content)) {
                        designInfo = BigPrintServerXML.arrDesignList.get(i);
                    }
                }
                setViewOption();
                break;
            }
            case R.id.layoutVertical : {
                if (BigPrintServerXML.categoryList.get(0).direction.equals("height")) {
                    categoryInfo = BigPrintServerXML.categoryList.get(0);
                }
                else {
                    categoryInfo = BigPrintServerXML.categoryList.get(1);
                }
                // Mirror of the horizontal case: "w_03" becomes "h_03" and the design list is
                // searched for it.
                String book_content = "h_" + designInfo.book_content.split("_")[1];
                for (int i = 0; i < BigPrintServerXML.arrDesignList.size(); i++) {
                    if (BigPrintServerXML.arrDesignList.get(i).book_content.equals(book_content)) {
                        designInfo = BigPrintServerXML.arrDesignList.get(i);
                    }
                }
                setViewOption();
                break;
            }

            case R.id.layoutSize : {
                BigPrintSizeDlg optionDlg;
                // The dialog gets the label list that matches the current direction, so it shows
                // the same width x height order as txtCmSize.
                if (categoryInfo.direction.equals("width")) {
                    optionDlg = new BigPrintSizeDlg(this, horizontalSizeCmList, selectSize);
                }
                else {
                    optionDlg = new BigPrintSizeDlg(this, verticalSizeCmList, selectSize);
                }
                optionDlg.currentSize = selectSize;
                optionDlg.arrOptionList = BigPrintServerXML.arrOptionList;
                optionDlg.show();
                optionDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        BigPrintSizeDlg dlg = (BigPrintSizeDlg) dialogInterface;
                        // Only a dismissal that changed the choice updates the state and redraws;
                        // otherwise the screen stays as it was.
                        if (dlg.mIsDirty) {
                            selectSize = dlg.currentSize;
                            // productOption is replaced from the list, so the size label, frame
                            // file and prices follow the new index.
                            productOption = BigPrintServerXML.arrOptionList.get(selectSize);

                            // 인화지와 캔버스 선택에 따라 유효한 값인지 검사
                            if (productOption.bookSize.equals("A2") || productOption.bookSize.equals("A3")) {
                                // For A2 and A3 the code resets codes 8 and 9 to 0 on paper, and
                                // 17 and 18 (which are 8 and 9 plus 9) to 10 on canvas, so a code
                                // the smaller sizes reject falls back to the base code of the same
                                // material.
                                if (GlobalFunction.getBigPrintPaper(option).equals("paper")) {
                                    if (option == 8 || option == 9) {
                                        option = 0;
                                    }
                                }
                                else {
                                    if (option == 17 || option == 18) {
                                        option = 10;
                                    }
                                }
                            }

                            setViewOption();
                        }
                    }
                });
                break;
            }
            case R.id.layoutPrintPaper : {
                // Canvas codes go back to paper by subtracting 9 (for example 14 becomes 5), while
                // 10 goes to 0; codes already below 10 are left as they are.
                if (option == 10) {
                    option = 0;
                }
                else if (option > 10) {
                    option = option - 9;
                }
                setViewOption();
                break;
            }
            case R.id.layoutCanvas : {
                // Codes 0 and 1 both go to 10, and any other code below 10 gets 9 added (for
                // example 5 becomes 14); codes of 10 and above are left as they are.
                if (option == 0 || option == 1) {
                    option = 10;
                }
                else if (option < 10){
                    option = option + 9;
                }
                setViewOption();
                break;
            }
        }
    }

    private void initSizeOption() {
        for (int i = 0; i < BigPrintServerXML.arrOptionList.size(); i++) {
            // Drops the last three characters of sizeInfo and splits on "x"; both parts must be
            // plain integers or parseInt throws. For example, "420x594" followed by three
            // characters gives ["420","594"].
            String[] list = BigPrintServerXML.arrOptionList.get(i).sizeInfo.substring(0, BigPrintServerXML.arrOptionList.get(i).sizeInfo.length() - 3).split("x");
            String width;
            String height;
            // Whole tenths print without a decimal: 420 gives "42", while 594 takes the float path
            // and gives "59.4".
            if (Integer.parseInt(list[0]) % 10 == 0) {
                width = String.valueOf(Integer.parseInt(list[0]) / 10);
            }
            else {
                width = String.valueOf(Float.parseFloat(list[0]) / 10);
            }

            if (Integer.parseInt(list[1]) % 10 == 0) {
                height = String.valueOf(Integer.parseInt(list[1]) / 10);
            }
            else {
                height = String.valueOf(Float.parseFloat(list[1]) / 10);
            }

            // If no entry matches the incoming bookSize, selectSize keeps its default 0; if
            // several match, the last one is kept.
            if (BigPrintServerXML.arrOptionList.get(i).bookSize.equals(productOption.bookSize)) {
                selectSize = i;
            }
            // Vertical lists width before height and horizontal swaps them, so the example above
            // yields "42x59.4cm" and "59.4x42cm".
            verticalSizeCmList[i] = width + "x" + height + "cm";
            horizontalSizeCmList[i] = height + "x" + width + "cm";
        }
    }

    private void initOptionList() {
        int oldSize = optionList.size();
        optionList.clear();
        // Prefix built from size, material and direction, e.g. "A2_paper_width_"; a key such as
        // "A2_paper_width_whi" then contributes the suffix "whi".
        String productCode = BigPrintServerXML.arrOptionList.get(selectSize).bookSize + "_" + GlobalFunction.getBigPrintPaper(option) + "_" + categoryInfo.direction + "_";
        Iterator<String> keys = BigPrintServerXML.nameMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Uses contains rather than a prefix check, and the list order follows the key set
            // order of nameMap.
            if (key.contains(productCode)) {
                String strOption = key.substring(productCode.length());
                optionList.add(strOption);
            }
        }
        int newSize = optionList.size();
        // No notice on the first build (old size 0) or when the count is unchanged; only a change
        // in count resets the strip's scroll and shows a toast.
        if (oldSize == 0 || oldSize == newSize) {
        }
        else {
            findViewById(R.id.scrollOption).setScrollX(0);
            Toast.makeText(this, "추가 옵션이 변경되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setViewOption() {
        // Runs first so that the option tiles built further down use the list for the current
        // size, material and direction.
        initOptionList();

        ((TextView)findViewById(R.id.txtDetailTitle)).setText(designInfo.name);

        int paddingW = 0;
        int paddingH = 0;
        // Inner padding depends on size and direction, scaled from the pixel value
        // Utils.convertDipToPixels returns for 200. If that value is 400, A1 width gives paddingW
        // = (int)(400*27/580) = 18.
        if (productOption.bookSize.equals("A1")) {
            if (categoryInfo.direction.equals("width")) {
                paddingW = (int)(Utils.convertDipToPixels(this, 200) * (float)27 / 580);
                paddingH = (int)(Utils.convertDipToPixels(this, 200) * 26.5 / 580);
            }
            else {
                paddingW = (int)(Utils.convertDipToPixels(this, 200) * 26.5 / 800);
                paddingH = (int)(Utils.convertDipToPixels(this, 200) * (float)27 / 800);
            }
        }
        else if (productOption.bookSize.equals("A2")) {
            if (categoryInfo.direction.equals("width")) {
                paddingW = (int)(Utils.convertDipToPixels(this, 200) * (float)42 / 588);
                paddingH = (int)(Utils.convertDipToPixels(this, 200) * (float)41 / 588);
            }
            else {
                paddingW = (int)(Utils.convertDipToPixels(this, 200) * (float)41 / 800);
                paddingH = (int)(Utils.convertDipToPixels(this, 200) * (float)42 / 800);
            }
        }
        else {
            if (categoryInfo.direction.equals("width")) {
                paddingW = (int)(Utils.convertDipToPixels(this, 200) * (float)56 / 592);
                paddingH = (int)(Utils.convertDipToPixels(this, 200) * (float)54 / 592);
            }
            else {
                paddingW = (int)(Utils.convertDipToPixels(this, 200) * (float)54 / 800);
                paddingH = (int)(Utils.convertDipToPixels(this, 200) * (float)56 / 800);
            }
        }
        // The padding insets the design image inside the frame image that is loaded on top of it.
        findViewById(R.id.imageDesign).setPadding(paddingW, paddingH, paddingW, paddingH);
        ImageView photoView = (ImageView) findViewById(R.id.imageDesign);
        // Only the first item's thumb is previewed; both preview images pass through the same
        // transformation, so they end up at the same height.
        Picasso.get().load(Utils.getServer(this) + "/download/bigprint_s2/preview/" + designInfo.items.get(0).thumb).transform(transformation).into(photoView);

        ImageView drawableImageView = (ImageView)findViewById(R.id.imageFrame);
        // The frame file name comes from the same size, material, direction and option tuple that
        // the prices and the download task use.
        Picasso.get().load(Utils.getServer(this) + "/download/bigprint_s2/frame/" + BigPrintServerXML.getFile(productOption.bookSize, GlobalFunction.getBigPrintPaper(option), categoryInfo.direction, option, this)).transform(transformation).into(drawableImageView);

        // The border overlay appears only for codes 0, 1 and 10, and its size follows the same
        // per-size and per-direction ratios as the padding.
        if (option == 0 || option == 1 || option == 10) {
            findViewById(R.id.imageBorder).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.imageBorder).getLayoutParams();
            if (productOption.bookSize.equals("A1")) {
                if (categoryInfo.direction.equals("width")) {
                    params.height = (int)(Utils.convertDipToPixels(this, 200) * (float)527 / 580);
                    params.width = (int)(Utils.convertDipToPixels(this, 200) * (float)746 / 580);
                }
                else {
                    params.width = (int)(Utils.convertDipToPixels(this, 200) * (float)527 / 800);
                    params.height = (int)(Utils.convertDipToPixels(this, 200) * (float)746 / 800);
                }
            }
            else if (productOption.bookSize.equals("A2")) {
                if (categoryInfo.direction.equals("width")) {
                    params.height = (int)(Utils.convertDipToPixels(this, 200) * (float)506 / 588);
                    params.width = (int)(Utils.convertDipToPixels(this, 200) * (float)716 / 588);
                }
                else {
                    params.height = (int)(Utils.convertDipToPixels(this, 200) * (float)716 / 800);
                    params.width = (int)(Utils.convertDipToPixels(this, 200) * (float)506 / 800);
                }
            }
            else {
                if (categoryInfo.direction.equals("width")) {
                    params.height = (int)(Utils.convertDipToPixels(this, 200) * (float)484 / 592);
                    params.width = (int)(Utils.convertDipToPixels(this, 200) * (float)688 / 592);
                }
                else {
                    params.height = (int)(Utils.convertDipToPixels(this, 200) * (float)688 / 800);
                    params.width = (int)(Utils.convertDipToPixels(this, 200) * (float)484 / 800);
                }
            }
            findViewById(R.id.imageBorder).setLayoutParams(params);
        }
        else {
            findViewById(R.id.imageBorder).setVisibility(View.GONE);
        }

        if (categoryInfo.direction.equals("width")) {
            ((ImageView) findViewById(R.id.imageHorizontal)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtHorizontal)).setTextColor(Color.parseColor("#000000"));
            ((ImageView) findViewById(R.id.imageVertical)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtVertical)).setTextColor(Color.parseColor("#8C8C8C"));
        }
        else {
            ((ImageView) findViewById(R.id.imageHorizontal)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtHorizontal)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView) findViewById(R.id.imageVertical)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtVertical)).setTextColor(Color.parseColor("#000000"));
        }

        ((TextView)findViewById(R.id.txtSize)).setText(productOption.bookSize);

        // The cm label is chosen by direction and selectSize, matching the order the size dialog
        // shows.
        if (categoryInfo.direction.equals("width")) {
            ((TextView)findViewById(R.id.txtCmSize)).setText(horizontalSizeCmList[selectSize]);
        }
        else {
            ((TextView)findViewById(R.id.txtCmSize)).setText(verticalSizeCmList[selectSize]);
        }

        if (GlobalFunction.getBigPrintPaper(option).equals("paper")) {
            ((ImageView) findViewById(R.id.imagePrintPaper)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtPrintPaper)).setTextColor(Color.parseColor("#000000"));
            ((ImageView) findViewById(R.id.imageCanvas)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtCanvas)).setTextColor(Color.parseColor("#8C8C8C"));
        }
        else {
            ((ImageView) findViewById(R.id.imagePrintPaper)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtPrintPaper)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView) findViewById(R.id.imageCanvas)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtCanvas)).setTextColor(Color.parseColor("#000000"));
        }

        LinearLayout layoutOptionContainer = (LinearLayout)findViewById(R.id.layoutOptionContainer);
        // Clearing first keeps repeated redraws from stacking duplicate tiles.
        layoutOptionContainer.removeAllViews();
        for (int i = 0; i < optionList.size(); i++) {
            final View phView = LayoutInflater.from(this).inflate(R.layout.item_bigprint_option, layoutOptionContainer, false);
            // A tile is highlighted when the code string for the current option equals its suffix.
            boolean bSelect = GlobalFunction.getBigPrintCodeStr(option).equals(optionList.get(i));
            // Each paper suffix and its "c"-prefixed canvas counterpart share one drawable pair,
            // and "paper" and "canvas" share the blank images.
            switch (optionList.get(i)) {
                case "whi" :
                case "cwhi" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.whi_frame_on : R.drawable.whi_frame_off);
                    break;
                }
                case "woo" :
                case "cwoo" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.woo_frame_on : R.drawable.woo_frame_off);
                    break;
                }
                case "brn" :
                case "cbrn" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.brn_frame_on : R.drawable.brn_frame_off);
                    break;
                }
                case "blk" :
                case "cblk" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.blk_frame_on : R.drawable.blk_frame_off);
                    break;
                }
                case "ivy" :
                case "civy" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.ivy_frame_on : R.drawable.ivy_frame_off);
                    break;
                }
                case "chy" :
                case "cchy" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.chy_frame_on : R.drawable.chy_frame_off);
                    break;
                }
                case "wal" :
                case "cwal" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.wal_frame_on : R.drawable.wal_frame_off);
                    break;
                }
                case "svr" :
                case "csvr" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.svr_frame_on : R.drawable.svr_frame_off);
                    break;
                }
                case "paper" :
                case "canvas" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.blank_on : R.drawable.blank_off);
                    break;
                }
                case "form" : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(bSelect ? R.drawable.form_on : R.drawable.form_off);
                    break;
                }
                // Any unknown suffix gets resource 0, which clears the image while the tile stays
                // clickable.
                default : {
                    ((ImageView) phView.findViewById(R.id.imgPhoto)).setImageResource(0);
                    break;
                }
            }
            // The tag carries the suffix so the shared click listener can tell which tile was
            // tapped.
            phView.findViewById(R.id.imgPhoto).setTag(optionList.get(i));
            phView.findViewById(R.id.imgPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String strOption = (String)view.getTag();
                    // The suffix is turned back into an option code, and the redraw then rebuilds
                    // the list, preview, tiles and prices.
                    option = GlobalFunction.getBigPrintCode(strOption);
                    setViewOption();
                }
            });
            layoutOptionContainer.addView(phView);
        }

        // Groups thousands with commas, e.g. 12345 becomes "12,345"; the selling price is struck
        // through and the discount price is shown next to it.
        DecimalFormat formatter = new DecimalFormat("#,##0");
        ((TextView)findViewById(R.id.txtSellingPrice)).setText(formatter.format(BigPrintServerXML.getSellingPrice(productOption.bookSize, GlobalFunction.getBigPrintPaper(option), categoryInfo.direction, option, this)) + "원");
        ((TextView)findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView)findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewById(R.id.txtDiscountPrice)).setText(formatter.format(BigPrintServerXML.getDiscountPrice(productOption.bookSize, GlobalFunction.getBigPrintPaper(option), categoryInfo.direction, option, this)) + "원");

    }

    // Scales the bitmap to a fixed height of 200dp, keeping its aspect ratio
    Transformation transformation = new Transformation() {

        // The width follows the source's aspect ratio: with a target of 400 px and an 800x1200
        // source, width = 400/1200*800 = 266.67, truncated to 266.
        @Override public Bitmap transform(Bitmap source) {
            int targetHeight = GlobalFunction.dip2px(BigPrintOptionActivity.this, 200);

            int width = (int) ((float) targetHeight / source.getHeight() * source.getWidth());
            Bitmap result = Bitmap.createScaledBitmap(source, width, targetHeight, false);
            // The source is recycled only when a new bitmap was made, since Picasso requires it to
            // be recycled once replaced.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        // Picasso uses this key for cache entries; it is constant, so the result depends on the
        // source alone.
        @Override public String key() {
            return "transformation" + " desiredWidth";
        }
    };


    @Override
    public void onBackPressed() {
        // Returns to design selection for the current size, sending category 0 for width and 1
        // otherwise so that screen reopens on the matching orientation.
        Intent intent = new Intent(BigPrintOptionActivity.this, BigPrintDesignSelectActivity.class);
        intent.putExtra("Product", GlobalFunction.getBigPrintSize(productOption.bookSize));
        if (categoryInfo.direction.equals("width")) {
            intent.putExtra("category", 0);
        }
        else {
            intent.putExtra("category", 1);
        }
        startActivity(intent);

        finish();
        // Zero animation resources make the swap between screens happen without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Downloads the files the chosen design needs, skipping any already on disk, then builds the
     * BigPrintInfo handed to image selection.
     */
    private class TaskDesignDownLoad extends AsyncTask<Void, Void, Void> {
        DesignInfo mSelDesignInfo;
        LoadingDialog loadingDlg;
        public TaskDesignDownLoad(DesignInfo info) {
            mSelDesignInfo = info;
        }

        public void onPreExecute() {
            loadingDlg = new LoadingDialog(BigPrintOptionActivity.this);
            // A non-cancelable dialog cannot be dismissed with back while the downloads run.
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // 디자인 다운로드
            // 배경 이미지
            String dirpath = GlobalConst.BIGPRINT_BACKGROUND_DIR;
            GlobalFunction.MakeDirectory(dirpath);
            String filepath = mSelDesignInfo.items.get(0).background_xml;
            // Each resource is downloaded only when its file is not already present at directory
            // plus file name, so cached copies are reused.
            if (! (new File(dirpath + filepath)).exists() )
            {
                Utils.downloadFile(Utils.getServer(BigPrintOptionActivity.this) + "/download/bigprint_s2/background/" + filepath, dirpath + filepath);
            }
            // 레이아웃 파일
            dirpath = GlobalConst.BIGPRINT_LAYOUT_DIR;
            GlobalFunction.MakeDirectory(dirpath);
            filepath = mSelDesignInfo.items.get(0).layout_xml;
            if (! (new File(dirpath + filepath)).exists() )
            {
                Utils.downloadFile(Utils.getServer(BigPrintOptionActivity.this) + "/download/bigprint_s2/layout/" + filepath, dirpath + filepath);
            }
            // 데코 파일
            dirpath = GlobalConst.BIGPRINT_ICON_DIR;
            GlobalFunction.MakeDirectory(dirpath);
            filepath = mSelDesignInfo.items.get(0).deco_xml;
            if (! (new File(dirpath + filepath)).exists() )
            {
                Utils.downloadFile(Utils.getServer(BigPrintOptionActivity.this) + "/download/bigprint_s2/icon/" + filepath, dirpath + filepath);
            }

            // Records the order as it stands when the task runs: direction, size, option code,
            // design files and the discount price the screen showed.
            currentBigPrint = new BigPrintInfo();
            // The cast keeps only the low 32 bits of the millisecond clock, so the number can be
            // negative.
            currentBigPrint.m_nBookNo = (int) System.currentTimeMillis();
            currentBigPrint.direction = categoryInfo.direction;
            currentBigPrint.size = GlobalFunction.getBigPrintSize(productOption.bookSize);
            currentBigPrint.option = option;
            currentBigPrint.photoCount = 0;
            currentBigPrint.designName = mSelDesignInfo.name;
            currentBigPrint.layoutXml = mSelDesignInfo.items.get(0).layout_xml;
            currentBigPrint.backXml = mSelDesignInfo.items.get(0).background_xml;
            currentBigPrint.decoXml = mSelDesignInfo.items.get(0).deco_xml;
            currentBigPrint.bookContent = mSelDesignInfo.book_content;
            currentBigPrint.price = BigPrintServerXML.getDiscountPrice(productOption.bookSize, GlobalFunction.getBigPrintPaper(option), categoryInfo.direction, option, BigPrintOptionActivity.this);
            currentBigPrint.m_Design = mSelDesignInfo;

            // The page template is stored in a static field of BigPrintSelectImageActivity, which
            // that screen reads once it starts.
            BigPrintSelectImageActivity.mPageTemplate = currentBigPrint.initBigPrint(BigPrintOptionActivity.this);
            dirpath = GlobalConst.BIGPRINT_BACKGROUND_DIR;
            // This background name comes from the template, so this check can only follow
            // initBigPrint.
            filepath = BigPrintSelectImageActivity.mPageTemplate.getBackgroundImageName();
            if ( !(new File(dirpath + filepath)).exists() )
            {
                String url = Utils.getServer(BigPrintOptionActivity.this) + "/download/bigprint_s2/background/" + filepath;
                Utils.downloadFile(url, dirpath + filepath);
            }
            // 디자인 미리보기 파일 다운로드
            dirpath = GlobalConst.BIGPRINT_SHADOW_DIR;
            GlobalFunction.MakeDirectory(dirpath);
            // Fetches the same frame file the preview loaded, into the shadow directory.
            filepath = BigPrintServerXML.getFile(productOption.bookSize, GlobalFunction.getBigPrintPaper(option), categoryInfo.direction, option, BigPrintOptionActivity.this);
            if (! (new File(dirpath + filepath)).exists() )
            {
                Utils.downloadFile(Utils.getServer(BigPrintOptionActivity.this) + "/download/bigprint_s2/frame/" + filepath, dirpath + filepath);
            }
            return null;
        }
        public void onPostExecute(Void result) {
            if (isCancelled()) {
                return;
            }
            // The dialog is closed before leaving, so it is not left showing on a finished
            // activity.
            loadingDlg.dismiss();

            Intent imageIntent = new Intent(BigPrintOptionActivity.this, BigPrintSelectImageActivity.class);
            // BigPrintInfo travels as an intent extra, so it has to be serializable or parcelable.
            imageIntent.putExtra("BigPrint", currentBigPrint);
            startActivity(imageIntent);

            // Finishing means back from image selection does not return here; this screen's own
            // onBackPressed goes to design selection instead.
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
