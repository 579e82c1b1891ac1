/*
 * Shows the tin case option screen for one chosen design and turns the choice into a sticker
 * order. initView reads the design, the category list, the full design list, the option list and
 * the current sticker from the launching Intent, looks up the display name of the design's
 * category and wires the clicks. setOption redraws the preview, the colour choice, the case image
 * and the prices from designInfo. The colour choice lives in both the type field and
 * designInfo.type, and setOption reads designInfo.type, so each colour click writes it before
 * redrawing. Make builds a new StickerProductInfo and hands it over both as an Intent extra and
 * through a static field of StickerDesignUpdateActivity, while Back returns to the design list for
 * the same category.
 */
package fenralix.app.sticker.tincase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.data.StickerTincaseOptionInfo;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.sticker.StickerDesignUpdateActivity;
import fenralix.app.sticker.StickerProductInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class StickerTincaseOptionSelectActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Design passed in as the "designInfo" extra; setOption and the click handlers read and write
     * its type, so it also carries the colour choice into the order.
     */
    private DesignInfo designInfo;
    private ArrayList<DesignCategoryInfo> category;
    /**
     * Local copy of the colour code; the colour click handlers update it together with
     * designInfo.type.
     */
    private String type = "svr"; //svr : silver, whi : white
    private String frame = "blk";
    /**
     * size receives the name of the category whose code matches the design's category_code, or
     * stays empty when none matches.
     */
    private String thumb = "", size = "";

    private ArrayList<String> frameList = new ArrayList<String>();

    private String imgCase;
    private ArrayList<DesignInfo> mAllDesignList = new ArrayList<>();
    private ArrayList<DesignCategoryInfo> mCategoryList = new ArrayList<>() ;
    private ArrayList<StickerTincaseOptionInfo> mOptionList = new ArrayList<>();

    /**
     * Replaced with a fresh instance when Make is pressed, so the "sticker" extra read in initView
     * is not what goes into the order.
     */
    StickerProductInfo mCurSticker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_tincase_option);

        initView();
    }

    private void initView(){
        // Precondition: the launching Intent supplies these extras as Serializable values of these
        // types; designInfo and category are dereferenced right away below.
        designInfo = (DesignInfo) getIntent().getSerializableExtra("designInfo");
        category = (ArrayList<DesignCategoryInfo>) getIntent().getSerializableExtra("categorylist");


        mAllDesignList = (ArrayList<DesignInfo>) getIntent().getSerializableExtra("alldesignInfo");
        mCategoryList = (ArrayList<DesignCategoryInfo>)getIntent().getSerializableExtra("categorylist");
        mOptionList = (ArrayList<StickerTincaseOptionInfo>)getIntent().getSerializableExtra("optionlist");
        mCurSticker = (StickerProductInfo)getIntent().getSerializableExtra("sticker");

        // The loop has no break, so if several categories share the design's code the last one's
        // name is kept.
        for(int i =0 ; i < category.size() ; i++){
            DesignCategoryInfo tempCategory = category.get(i);
            if(tempCategory.code.equals(designInfo.category_code)){
                size = tempCategory.name;
            }
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);
        findViewById(R.id.layoutSilver).setOnClickListener(this);
        findViewById(R.id.layoutWhite).setOnClickListener(this);
        findViewById(R.id.btnMake).setOnClickListener(this);

        // A blank type defaults to silver before the first setOption, so the first draw takes the
        // svr branch.
        if(designInfo.type.equals("")){
            designInfo.type = type;
        }

        // Runs after size is filled, because setOption writes size into txtSize.
        setOption();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                onBackPressed();
                break;

            // Opens the product guide page, built from the server base that Utils.getServer
            // returns, in WebViewActivity.
            case R.id.btnInformation: {
                Intent intent = new Intent(StickerTincaseOptionSelectActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                intent.putExtra("URL", Utils.getServer(StickerTincaseOptionSelectActivity.this) + "/service/menu/main/detail/detail_tincase.asp");
                startActivity(intent);
            }
            break;

            case R.id.layoutSilver:
                // Clicking silver while designInfo already holds svr returns early, skipping the
                // redraw and its image reloads.
                if(designInfo.type.equals("svr")){
                    return;
                }
                type = "svr";
                designInfo.type = type;
                setOption();
                break;

            case R.id.layoutWhite:
                // The matching early return for white is judged by the type field rather than
                // designInfo.type.
                if(type.equals("whi")){
                    return;
                }
                type = "whi";
                designInfo.type = type;
                setOption();
                break;

            case R.id.btnMake: {
                // product type by tin case size: small 9, middle 10, large 11
                mCurSticker = new StickerProductInfo();
                // Any other category code falls back to type 9, the same as small.
                switch (designInfo.category_code) {
                    case "small" : mCurSticker.m_nProductType = 9; break;
                    case "middle" : mCurSticker.m_nProductType = 10; break;
                    case "large" : mCurSticker.m_nProductType = 11; break;
                    default: mCurSticker.m_nProductType = 9; break;
                }

                // The page count comes from the first option whose book_size equals the design's;
                // if none matches, m_nPageCnt keeps whatever StickerProductInfo starts with.
                for (int i = 0; i < mOptionList.size(); i++) {
                    if (mOptionList.get(i).book_size.equals(designInfo.book_size)) {
                        mCurSticker.m_nPageCnt = mOptionList.get(i).product_count;
                        break;
                    }
                }
                // The order holds exactly one design, and its book_content sits at index 0 of
                // m_sDesign_BookContent, lining up with index 0 of m_DesignList.
                mCurSticker.m_DesignList.clear();
                mCurSticker.m_DesignList.add(designInfo); // 디카북 하나
                mCurSticker.m_sDesign_BookContent.clear();
                mCurSticker.m_sDesign_BookContent.add(mCurSticker.m_DesignList.get(0).book_content);
                Intent intent = new Intent(this, StickerDesignUpdateActivity.class);
                intent.putExtra("Sticker", mCurSticker);
                // The order is handed over twice, as a serialized extra and through the static
                // field, so the next screen can also reach this same instance.
                StickerDesignUpdateActivity.mCurSticker = mCurSticker;
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    /**
     * Empties frameList; nothing is added to it in this class.
     */
    private void setFrameList(){
        frameList.clear();
    }

    private void setOption(){
        // Precondition: designInfo.items has at least one entry; the thumb of the first one names
        // the preview image on the server.
        String s_idx = designInfo.items.get(0).thumb;

        final ImageView theme = (ImageView)findViewById(R.id.imageThumb);
        final RelativeLayout layoutBorder = (RelativeLayout)findViewById(R.id.layoutBorder);
        // The preview is scaled by transformation to half the screen width minus 20dp; onSuccess
        // then gives layoutBorder the same height so the frame fits the image.
        Picasso.get()
                .load(Utils.getServer(StickerTincaseOptionSelectActivity.this) + "/download/tincase_s1/preview/" + s_idx)
                .transform(transformation)
                .into(theme, new Callback() {
                    @Override
                    public void onSuccess() {
                        int height = theme.getDrawable().getIntrinsicHeight();
                        int width = theme.getDrawable().getIntrinsicWidth();

                        Point ss = new Point();
                        getWindowManager().getDefaultDisplay().getSize(ss);

                        // Same width as in transformation: with a 1080px screen and dip2px(20)
                        // giving 60, (1080 - 60) / 2 = 510, and an 800x600 image then gets height
                        // 510 / 800 * 600 = 382.5, cast to 382.
                        int desiredWidth = (int) ((ss.x - GlobalFunction.dip2px(StickerTincaseOptionSelectActivity.this, 20)) / 2.f);
                        int desiredHeight = (int) ((float) desiredWidth / (float) width * (float) height);

                        ViewGroup.LayoutParams params = layoutBorder.getLayoutParams();
                        params.height = desiredHeight;
                        layoutBorder.setLayoutParams(params);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        ((TextView)findViewById(R.id.txtSize)).setText(size);

        // Starts as two empty names; if no option matches the design's book_size, the case image
        // URLs end at the bare folder path.
        String option[] = {"", ""};
        for(int i =0 ; i < mOptionList.size();i++){
            StickerTincaseOptionInfo tempInfo = mOptionList.get(i);

            // When several options match, the last match sets the texts and option.
            if(tempInfo.book_size.equals(designInfo.book_size)){

                ((TextView)findViewById(R.id.txtCmSize)).setText(designInfo.book_mm);
                ((TextView)findViewById(R.id.txtSize)).setText(size);
                // Large cases are offered only in silver: the type is forced to svr and the white
                // choice is hidden, though it keeps its layout space because it is INVISIBLE
                // rather than GONE.
                if(designInfo.category_code.equals("large")) {
                    designInfo.type = "svr";
                    findViewById(R.id.layoutWhite).setVisibility(View.INVISIBLE);
                }else{
                    findViewById(R.id.layoutWhite).setVisibility(View.VISIBLE);
                }

                // tin_case_thumb_img holds the case image names separated by '^', silver first and
                // white second; e.g. "s.png^w.png" gives option[0] = "s.png" and option[1] =
                // "w.png".
                option = tempInfo.tin_case_thumb_img.split("\\^");
            }
        }
        // These are the bounds for the white and blank-type case images, which are fitted inside
        // 150x100dp with centerInside; the silver image is instead scaled by transformationCase to
        // a fixed 100dp height.
        int width = GlobalFunction.dip2px(this, 150);
        int height = GlobalFunction.dip2px(this, 100);

        // The selected colour gets check_on and the first text colour, and the other choice gets
        // check_off and the second text colour; the branches below mirror this.
        if(designInfo.type.equals("svr")) {
            ((ImageView)findViewById(R.id.imageSilver)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtSilver)).setTextColor(Color.parseColor("#222450"));
            ((ImageView)findViewById(R.id.imageWhite)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtWhite)).setTextColor(Color.parseColor("#8C8C8C"));
            Picasso.get()
                    .load(Utils.getServer(StickerTincaseOptionSelectActivity.this) + "/download/tincase_s1/download/" + option[0])
                    .transform(transformationCase)
                    .into((ImageView)findViewById(R.id.imgCase), new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
        else if(designInfo.type.equals("whi")){
            ((ImageView)findViewById(R.id.imageSilver)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtSilver)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView)findViewById(R.id.imageWhite)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtWhite)).setTextColor(Color.parseColor("#222450"));
            // Reads option[1], so the matched tin_case_thumb_img needs a second '^'-separated part
            // for white.
            Picasso.get()
                    .load(Utils.getServer(StickerTincaseOptionSelectActivity.this) + "/download/tincase_s1/download/" + option[1])
                    .resize(width, height).centerInside()
                    .into((ImageView)findViewById(R.id.imgCase));

        }
        else if(designInfo.type.equals("")){
            ((ImageView)findViewById(R.id.imageSilver)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtSilver)).setTextColor(Color.parseColor("#222450"));
            ((ImageView)findViewById(R.id.imageWhite)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtWhite)).setTextColor(Color.parseColor("#8C8C8C"));
            designInfo.type = "svr";
            Picasso.get()
                    .load(Utils.getServer(StickerTincaseOptionSelectActivity.this) + "/download/tincase_s1/download/" + option[0])
                    .resize(width, height).centerInside()
                    .into((ImageView)findViewById(R.id.imgCase));
        }


        // Prices arrive as strings, so Integer.valueOf needs plain digits; "#,##0" groups the
        // thousands, so "12500" is shown as "12,500" followed by the won suffix.
        DecimalFormat df = new DecimalFormat("#,##0");

        ((TextView)findViewById(R.id.txtSellingPrice)).setText(df.format(Integer.valueOf(designInfo.m_strOriginPrice)) + "원");
        ((TextView)findViewById(R.id.txtDiscountPrice)).setText(df.format(Integer.valueOf(designInfo.m_strSalePrice)) + "원");
        ((TextView)findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView)findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Picasso transformation for the preview: it scales to half the screen width minus 20dp and
     * keeps the aspect ratio.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Point ss = new Point();
            getWindowManager().getDefaultDisplay().getSize(ss);
            int desiredWidth = (int) ((ss.x - GlobalFunction.dip2px(StickerTincaseOptionSelectActivity.this, 20)) / 2.f);
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, (int) ((float) desiredWidth / (float) source.getWidth() * (float) source.getHeight()), false);
            // Picasso expects a transformation that returns a new bitmap to recycle the source;
            // when createScaledBitmap hands back the same object, recycling it would destroy the
            // result.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso caches transformed results under this key, and including the display width
            // keeps results for different widths apart.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    /**
     * Scales the silver case image to a 100dp height, with the width following the aspect ratio:
     * with dip2px(100) giving 300, a 400x200 source becomes 600x300.
     */
    Transformation transformationCase = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int desiredHeight = GlobalFunction.dip2px(StickerTincaseOptionSelectActivity.this, 100);
            Bitmap result = Bitmap.createScaledBitmap(source, (int) ((float) desiredHeight / (float) source.getHeight() * (float) source.getWidth()), desiredHeight, false);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "transformation desiredWidth";
        }
    };

    @Override
    public void onBackPressed() {
        // Back returns to the design list for this design's category code, closes this screen and
        // turns off the transition animation.
        Intent intent = new Intent(this, StickerTincaseDesignSelectActivity.class);
        intent.putExtra("selcategorycode", designInfo.category_code);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }


    /**
     * Shows waitDlg around an empty background step, then dismisses it and redraws through
     * setOption.
     */
    private class TaskInit extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (waitDlg != null) {
                waitDlg.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (waitDlg != null) {
                waitDlg.dismiss();
            }
            String option[] = designInfo.book_content.split("_");
            setOption();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    };



}
