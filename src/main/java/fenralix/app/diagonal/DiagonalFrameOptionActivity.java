/*
 * Lets the user configure a diagonal wood frame design (frame or mat style, size category, width
 * or height orientation), shows a preview thumbnail and prices, and then prepares the files needed
 * to edit it. The design and category arrive as intent extras, and the product, category and
 * option lists come from DiagonalFrameServerXML. Every click handler changes the shared fields
 * type, direction or category and then calls setOption to redraw the screen. TaskInit refreshes
 * server data before the first setOption. TaskDesignDownLoad fetches the layout and background
 * files, builds a DiagonalFrameInfo, stores the page template statically on
 * DiagonalSelectImageActivity and opens that activity.
 */
package fenralix.app.diagonal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.DiagonalSizeDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DiagonalFrameOptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Orientation, either "height" or "width". It selects the thumbnail name, the cm size text,
     * the price lookup and the preview scaling.
     */
    private String direction = "height";
    /**
     * Style, either "frame" or "mat". It is replaced in initView by the first item's type when
     * that lookup succeeds.
     */
    private String type = "frame";
    /**
     * Frame option code passed to the price lookups and to DiagonalFrameInfo.option. TaskInit
     * replaces it with the second underscore token of book_content, so "blk" only applies until
     * that task finishes.
     */
    private String frame = "blk";
    private DesignInfo designInfo;
    private ArrayList<DesignInfo> designList = new ArrayList<>();
    private ArrayList<DesignCategoryInfo> categoryList = new ArrayList<>();
    private ArrayList<DiagonalOptionInfo> optionList = new ArrayList<>();
    private ArrayList<String> frameList = new ArrayList<>();
    private DesignCategoryInfo category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagonal_frame_option);
        initView();
    }

    private void initView() {
        // Both extras are read without null checks, so later calls on category or designInfo
        // depend on the caller supplying them.
        designInfo = (DesignInfo)getIntent().getSerializableExtra("designInfo");
        category = (DesignCategoryInfo)getIntent().getSerializableExtra("categoryInfo");
        // If the design has no items or is null, the exception is printed and type keeps its
        // "frame" default.
        try {
            type = designInfo.items.get(0).type;
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);
        findViewById(R.id.layoutFrame).setOnClickListener(this);
        findViewById(R.id.layoutMat).setOnClickListener(this);
        findViewById(R.id.layoutSize).setOnClickListener(this);
        findViewById(R.id.btnMake).setOnClickListener(this);
        findViewById(R.id.layoutWidth).setOnClickListener(this);
        findViewById(R.id.layoutHeight).setOnClickListener(this);
        // The lists are loaded synchronously here, before TaskInit runs, so the click handlers can
        // search them even before the first setOption.
        designList = DiagonalFrameServerXML.getProductList(this, false);
        categoryList = DiagonalFrameServerXML.getCategoryList(this, false);
        optionList = DiagonalFrameServerXML.getOptionList(this, false);
        new TaskInit().execute();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnInformation:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                intent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_diagonal_frame.asp");
                startActivity(intent);
                break;
            case R.id.btnMake:
                new TaskDesignDownLoad().execute();
                break;
            case R.id.layoutFrame:
                // Selecting the current style again returns at once and skips the redraw.
                if(type.equals("frame"))
                    return;
                type = "frame";
                // Looks for a design of the new type with the same book_content. If none matches,
                // designInfo stays the same while type still changes.
                for(int i = 0; i < designList.size(); i++) {
                    if(designList.get(i).items.get(0).type.equals(type) && designList.get(i).book_content.equals(designInfo.book_content)) {
                        designInfo = designList.get(i);
                        break;
                    }
                }
                setOption();
                break;
            case R.id.layoutMat:
                if(type.equals("mat"))
                    return;
                type = "mat";
                for(int i = 0; i < designList.size(); i++) {
                    if(designList.get(i).items.get(0).type.equals(type) && designList.get(i).book_content.equals(designInfo.book_content)) {
                        designInfo = designList.get(i);
                        break;
                    }
                }
                setOption();
                break;
            case R.id.layoutSize:
                // The dialog receives the option list, the current size code and the orientation.
                // It reports a change through mIsDirty and currentSize when it is dismissed.
                final DiagonalSizeDlg vDlg = new DiagonalSizeDlg(this);
                vDlg.arrOptionList = optionList;
                vDlg.currentSize = category.code;
                vDlg.direction = direction;
                vDlg.show();
                vDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DiagonalSizeDlg vDlg = (DiagonalSizeDlg) dialog;
                        if(vDlg.mIsDirty) {
                            // The category whose code equals the chosen size replaces the current
                            // one. With no match, category is kept but setOption still redraws.
                            for (int i = 0; i < categoryList.size(); i++) {
                                if (vDlg.currentSize.equals(categoryList.get(i).code)) {
                                    category = categoryList.get(i);
                                    break;
                                }
                            }
                            setOption();
                        }
                    }
                });
                break;
            case R.id.layoutWidth:
                direction = "width";
                setOption();
                break;
            case R.id.layoutHeight:
                direction = "height";
                setOption();
                break;
        }
    }

    /**
     * Rebuilds frameList from the codeMap keys that contain the prefix "size_type_direction_" and
     * keeps the part after that prefix. For example, with A1, frame and height, the key
     * "A1_frame_height_blk" adds "blk". The set's iteration order decides the list order.
     */
    private void setFrameList() {
        frameList.clear();
        String code = category.code + "_" + type + "_" + direction + "_";
        Set<String> keys = DiagonalFrameServerXML.codeMap.keySet();
        for(String key : keys) {
            if(key.contains(code))
                frameList.add(key.substring(code.length()));
        }
    }

    /**
     * Redraws everything that depends on category, type, direction and frame. Each click handler
     * and TaskInit call it after changing one of those fields.
     */
    private void setOption() {
        String filename;
        // Any code other than A1 or A2 falls back to the "a3_" prefix.
        if(category.code.equals("A1"))
            filename = "a1_";
        else if(category.code.equals("A2"))
            filename = "a2_";
        else
            filename = "a3_";

        designInfo.book_content.split("_");

        String sdirection = "";
        if(direction.equals("width"))
            sdirection = "width_";

        // For A2, width and mat, this builds "a2_wood_diagonal_width_matframe_thumb.jpg". Height
        // adds no direction part.
        if(type.equals("frame"))
            filename = filename + "wood_diagonal_" +  sdirection + "frame_thumb.jpg";
        else
            filename = filename + "wood_diagonal_" +  sdirection + "matframe_thumb.jpg";

        // The image is loaded through the transformation below, which reads direction at the
        // moment it runs to pick its target size.
        Picasso.get().load(Utils.getServer(this) + "download/diagonal_s1/preview/" + filename).transform(transformation).into((ImageView) findViewById(R.id.imageThumb));

        ((TextView) findViewById(R.id.txtSize)).setText(category.name);
        // Every option whose bookSize matches the category writes the cm text, so the last match
        // in the list wins.
        for(int i = 0; i < optionList.size(); i++) {
            DiagonalOptionInfo info = optionList.get(i);
            if(info.bookSize.equals(category.code)) {
                if(direction.equals("width"))
                    ((TextView) findViewById(R.id.txtCmSize)).setText(info.widthCmStr);
                else
                    ((TextView) findViewById(R.id.txtCmSize)).setText(info.heightCmStr);
            }
        }
        // Toggles the check icons and text colours so that only the selected style and orientation
        // appear active.
        if(type.equals("frame")){
            ((ImageView)findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#222450"));
            ((ImageView)findViewById(R.id.imageMat)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#8C8C8C"));
        }
        else if(type.equals("mat")){
            ((ImageView)findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView)findViewById(R.id.imageMat)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#222450"));
        }
        if(direction.equals("width")){
            ((ImageView)findViewById(R.id.imageHeight)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtHeight)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView)findViewById(R.id.imageWidth)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtWidth)).setTextColor(Color.parseColor("#222450"));
        }
        else if(direction.equals("height")){
            ((ImageView)findViewById(R.id.imageWidth)).setImageResource(R.drawable.check_off);
            ((TextView)findViewById(R.id.txtWidth)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView)findViewById(R.id.imageHeight)).setImageResource(R.drawable.check_on);
            ((TextView)findViewById(R.id.txtHeight)).setTextColor(Color.parseColor("#222450"));
        }

        setFrameList();

        // The selling price is drawn struck through and the discount price is shown beside it.
        // Both use grouped thousands, so 12500 becomes "12,500", followed by the currency suffix.
        DecimalFormat decimalFormat=new DecimalFormat("#,##0");
        ((TextView)findViewById(R.id.txtSellingPrice)).setText(decimalFormat.format(DiagonalFrameServerXML.getSellingPrice(category.code, type, direction, frame, this)) + "원");
        ((TextView)findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView)findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewById(R.id.txtDiscountPrice)).setText(decimalFormat.format(DiagonalFrameServerXML.getDiscountPrice(category.code, type, direction, frame, this)) + "원");
    }

    /**
     * Back does not return to the previous screen in the stack. It starts the design selection
     * screen with the current size code, then finishes this activity without animation.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DiagonalFrameDesignSelectActivity.class);
        intent.putExtra("size", category.code);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Runs on a background thread with a non-cancelable loading dialog, so the user cannot change
     * options while the files are prepared.
     */
    private class TaskDesignDownLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        public TaskDesignDownLoad() { }

        DiagonalFrameInfo currentFrame;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(DiagonalFrameOptionActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The background and layout XML files are downloaded only when no local copy exists
            // yet, and both come before initFrame, which is handed this activity.
            String fileName = GlobalConst.DIAGONAL_BACKGROUND_DIR + designInfo.items.get(0).background_xml;
            if(!new File(fileName).exists()) {
                String url = Utils.getServer(DiagonalFrameOptionActivity.this) + "download/diagonal_s1/background/" + designInfo.items.get(0).background_xml;
                Utils.downloadFile(url, fileName);
            }

            fileName = GlobalConst.DIAGONAL_LAYOUT_DIR + designInfo.items.get(0).layout_xml;
            if(!new File(fileName).exists()) {
                String url = Utils.getServer(DiagonalFrameOptionActivity.this) + "download/diagonal_s1/layout/" + designInfo.items.get(0).layout_xml;
                Utils.downloadFile(url, fileName);
            }

            // The frame snapshots the current option fields. The price is looked up again with the
            // same arguments setOption used for the discount price.
            currentFrame = new DiagonalFrameInfo();
            currentFrame.m_nBookNo = (int) System.currentTimeMillis();
            currentFrame.direction = direction;
            currentFrame.size = category.code;
            currentFrame.type = type;
            currentFrame.option = frame;
            currentFrame.photoCount = 0;
            currentFrame.designName = designInfo.name;
            currentFrame.layoutXml = designInfo.items.get(0).layout_xml;
            currentFrame.backXml = designInfo.items.get(0).background_xml;
            currentFrame.decoXml = designInfo.items.get(0).deco_xml;
            currentFrame.bookContent = designInfo.book_content;
            currentFrame.price = DiagonalFrameServerXML.getDiscountPrice(category.code, type, direction, frame, DiagonalFrameOptionActivity.this);
            currentFrame.m_Design = designInfo;

            // The template is stored in a static field of the next activity rather than passed in
            // the intent. The template must exist before its background image name can be read for
            // the final download.
            DiagonalSelectImageActivity.mPageTemplate = currentFrame.initFrame(DiagonalFrameOptionActivity.this);

            String bgName = DiagonalSelectImageActivity.mPageTemplate.getBackgroundImageName();
            fileName = GlobalConst.DIAGONAL_BACKGROUND_DIR + bgName;
            if(!new File(fileName).exists()) {
                String url = Utils.getServer(DiagonalFrameOptionActivity.this) + "download/diagonal_s1/background/" + bgName;
                Utils.downloadFile(url, fileName);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Skips the dialog dismissal and navigation if the task was cancelled.
            if (isCancelled())
                return;
            loadingDlg.dismiss();
            Intent intent = new Intent(DiagonalFrameOptionActivity.this, DiagonalSelectImageActivity.class);
            intent.putExtra("DiagonalFrame", currentFrame);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Shows the inherited waitDlg when it exists, refreshes the server frame data on a background
     * thread and then performs the first setOption.
     */
    private class TaskInit extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // OutOfMemoryError is caught along with exceptions, so a failed refresh still reaches
            // onPostExecute and the screen is drawn from the lists already loaded.
            try {
                DiagonalFrameServerXML.initFrame(DiagonalFrameOptionActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(waitDlg != null)
                waitDlg.dismiss();

            // book_content must contain at least one underscore, otherwise strings[1] throws. For
            // "x_blk" the frame code becomes "blk".
            String[] strings = designInfo.book_content.split("_");
            frame = strings[1];
            setOption();
        }
    }

    /**
     * Scales the preview so its height equals the device pixels for 260 dp (height) or 183 dp
     * (width) and its width keeps the source's aspect ratio. For example, if that height is 520 px
     * and the source is 400×800, the result is 260×520.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            int height = 260;
            if(direction.equals("width")) {
                height = 183;
            }
            int targetWidth = GlobalFunction.dip2px(DiagonalFrameOptionActivity.this, height);

            int targetHeight = (int) ((float) targetWidth / (float) source.getHeight() * (float) source.getWidth());
            // createScaledBitmap takes the width first, so targetHeight is the output width and
            // targetWidth is the output height.
            Bitmap result = Bitmap.createScaledBitmap(source, targetHeight, targetWidth, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // Picasso uses this key to cache transformed results. It is the same for both orientations
        // even though the output size differs.
        @Override public String key() {
            return "transformation desiredWidth";
        }
    };
}
