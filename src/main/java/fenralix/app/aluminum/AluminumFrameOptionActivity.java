/*
 * Shows the order options for an aluminum print: frame or mat style, size and finish colour, with
 * a preview image and prices, and then prepares the chosen design for photo selection. The design
 * and category arrive as intent extras, and the product, category and option lists come from
 * AluminumFrameServerXML. TaskInit runs first and picks the starting finish from the design's
 * book_content. Every option change (type, size or finish) updates the shared fields and then
 * calls setOption, which redraws the whole screen from them. The make button downloads any missing
 * design files in TaskDesignDownLoad, builds an AluminumFrameInfo and hands it to
 * AluminumSelectImageActivity.
 */
package fenralix.app.aluminum;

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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.WebViewActivity;
import fenralix.app.dialog.AluminumSizeDlg;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class AluminumFrameOptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current selection state that setOption reads. direction is used in the lookup codes and the
     * book_content prefix ("h_" or "w_"). type is "frame" or "mat". frame is a finish code such as
     * "blk" or "gol".
     */
    private String direction = "height";
    private String type = "frame";
    private String frame = "blk";
    /**
     * The design that is currently selected. It is replaced whenever type or finish changes and a
     * matching entry is found in designList.
     */
    private DesignInfo designInfo;
    private DesignCategoryInfo category;
    private ArrayList<DesignInfo> designList = new ArrayList<>();
    private ArrayList<DesignCategoryInfo> categoryList = new ArrayList<>();
    private ArrayList<AluminumOptionInfo> optionList = new ArrayList<>();
    private ArrayList<String> frameList = new ArrayList<>();

    /**
     * Picasso transformation that gives every preview the same on-screen height. For example, if
     * dip2px returns 400 for a source of 800x600, the width is 400f / 600 * 800 = 533.33, which
     * truncates to 533.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            // Scale to a fixed height, keeping the aspect ratio
            int targetHeight = GlobalFunction.dip2px(AluminumFrameOptionActivity.this, 200.0F);
            // targetHeight is cast to float first so the ratio is not cut to zero by integer
            // division.
            int targetWidth = (int) ((float) targetHeight / source.getHeight() * source.getWidth());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override public String key() {
            // Picasso uses this key to cache transformed results. Because it is a fixed string,
            // every image loaded with this transformation shares the same key suffix.
            return "transformation" + " desiredWidth";
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aluminum_frame_option);
        initView();
    }

    private void initView() {
        // Both extras must be present; category.code and designInfo.book_content are read without
        // null checks later on.
        designInfo = (DesignInfo) getIntent().getSerializableExtra("designInfo");
        category = (DesignCategoryInfo) getIntent().getSerializableExtra("categoryInfo");

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnInformation).setOnClickListener(this);

        findViewById(R.id.layoutFrame).setOnClickListener(this);
        findViewById(R.id.layoutMat).setOnClickListener(this);
        findViewById(R.id.layoutSize).setOnClickListener(this);

        findViewById(R.id.btnMake).setOnClickListener(this);

        // These lists are loaded with false on the UI thread, before TaskInit calls initFrame with
        // true in the background. setOption is only run after that task finishes.
        designList = AluminumFrameServerXML.getProductList(this, false);
        categoryList = AluminumFrameServerXML.getCategoryList(this, false);
        optionList = AluminumFrameServerXML.getOptionList(this, false);
        new TaskInit().execute();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnInformation: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "상품안내");
                // Opens the product information page from the server in a WebView, under a fixed
                // title.
                intent.putExtra("URL", Utils.getServer(this) + "/service/menu/main/detail/detail_aluminum_frame.asp");
                startActivity(intent);
            }

            break;

            case R.id.btnMake: {
                new TaskDesignDownLoad().execute();
            }
            break;

            case R.id.layoutFrame: {
                // Choosing the type that is already active does nothing. Otherwise the code looks
                // for a design of the new type with the same book_content, so the finish and
                // direction stay the same. If none is found, designInfo stays as it was while type
                // still changes.
                if (type.equals("frame")) return;
                type = "frame";
                for (int i = 0; i < designList.size(); ++i) {
                    // items.get(0) assumes every design has at least one item, and that item's
                    // type decides whether the design is a frame or a mat.
                    if (designList.get(i).items.get(0).type.equals(type) && designList.get(i).book_content.equals(designInfo.book_content)) {
                        designInfo = designList.get(i);
                        break;
                    }
                }
                setOption();
            }
            break;

            case R.id.layoutMat: {
                if (type.equals("mat")) return;
                type = "mat";
                for (int i = 0; i < designList.size(); ++i) {
                    if (designList.get(i).items.get(0).type.equals(type) && designList.get(i).book_content.equals(designInfo.book_content)) {
                        designInfo = designList.get(i);
                        break;
                    }
                }
                setOption();
            }
            break;

            case R.id.layoutSize: {
                AluminumSizeDlg dlg = new AluminumSizeDlg(this);
                dlg.arrOptionList = optionList;
                // The dialog receives the current size code and direction. It reports a new choice
                // through currentSize and mIsDirty when it is dismissed.
                dlg.currentSize = category.code;
                dlg.direction = direction;
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        AluminumSizeDlg dlg = (AluminumSizeDlg) dialog;
                        // The view is only refreshed when the dialog marks a change. An unknown
                        // code leaves category unchanged but still redraws.
                        if (dlg.mIsDirty) {
                            for (int i = 0; i < categoryList.size(); ++i) {
                                if (dlg.currentSize.equals(categoryList.get(i).code)) {
                                    category = categoryList.get(i);
                                    break;
                                }
                            }
                            setOption();
                        }
                    }
                });
            }
            break;
        }
    }

    /**
     * Collects the finish codes offered for the current size, type and direction. For example,
     * code "A2_frame_height_" and key "A2_frame_height_gol" add "gol". The substring removes
     * code.length() characters from the start, so matching keys are expected to begin with code.
     * The order follows codeMap's key iteration.
     */
    private void setFrameList() {
        frameList.clear();

        String code = category.code + "_" + type + "_" + direction + "_";
        for (String key : AluminumFrameServerXML.codeMap.keySet()) {
            if (key.contains(code)) {
                frameList.add(key.substring(code.length()));
            }
        }
    }

    private void setOption() {
        String size;
        // Only "A1" and "A2" are named; every other category code uses the "a3_" preview prefix.
        if (category.code.equals("A1")) {
            size = "a1_";
        } else if (category.code.equals("A2")) {
            size = "a2_";
        } else {
            size = "a3_";
        }

        String filename;
        // book_content must contain an underscore, otherwise array[1] throws. For example, "h_gol"
        // with type "frame" in size A2 gives "a2_gol_alu_frame_sample.jpg".
        String array[] = designInfo.book_content.split("_");
        if (type.equals("frame")) {
            filename = size + array[1] + "_alu_frame_sample.jpg";
        } else {
            filename = size + array[1] + "_alu_matframe_sample.jpg";
        }

        String urlImage = Utils.getServer(this) + "/download/aluminum_s1/preview/" + filename;

        Picasso.get().load(urlImage).transform(transformation).into((ImageView) findViewById(R.id.imageThumb));

        ((TextView) findViewById(R.id.txtSize)).setText(category.name);
        // All options are scanned without stopping, so if several share the size code, the last
        // one sets the centimetre text. If none match, the previous text stays.
        for (int i = 0; i < optionList.size(); i++) {
            AluminumOptionInfo option = optionList.get(i);
            if (option.bookSize.equals(category.code)) {
                if (direction.equals("width")) {
                    ((TextView) findViewById(R.id.txtCmSize)).setText(option.widthCmStr);
                } else {
                    ((TextView) findViewById(R.id.txtCmSize)).setText(option.heightCmStr);
                }
            }
        }

        // Checkmarks and text colours show which of frame or mat is active.
        if (type.equals("frame")) {
            ((ImageView) findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#000000"));
            ((ImageView) findViewById(R.id.imageMat)).setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#8C8C8C"));
        } else {
            ((ImageView) findViewById(R.id.imageFrame)).setImageResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.txtFrame)).setTextColor(Color.parseColor("#8C8C8C"));
            ((ImageView) findViewById(R.id.imageMat)).setImageResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.txtMat)).setTextColor(Color.parseColor("#000000"));
        }

        setFrameList();
        LinearLayout base = (LinearLayout) findViewById(R.id.layoutOptionContainer);
        // The finish buttons are rebuilt from scratch on every call, so click listeners never
        // stack up.
        base.removeAllViews();
        for (int i = 0; i < frameList.size(); ++i) {
            View layout = LayoutInflater.from(this).inflate(R.layout.item_aluminum_option, base, false);
            boolean bSelected = frame.equals(frameList.get(i)) ? true : false;
            String name = frameList.get(i);
            // A name outside the four known codes keeps resId at 0.
            int resId = 0;
            switch (name) {
                case "blk":
                    resId = bSelected ? R.drawable.option_black_on : R.drawable.option_black_off;
                    break;
                case "gol":
                    resId = bSelected ? R.drawable.option_gold_on : R.drawable.option_gold_off;
                    break;
                case "svr":
                    resId = bSelected ? R.drawable.option_silver_on : R.drawable.option_silver_off;
                    break;
                case "whi":
                    resId = bSelected ? R.drawable.option_white_on : R.drawable.option_white_off;
                    break;
            }
            ((ImageView) layout.findViewById(R.id.imgPhoto)).setImageResource(resId);
            // The finish code is stored in the tag so the shared click handler knows which button
            // was pressed.
            layout.findViewById(R.id.imgPhoto).setTag(frameList.get(i));
            layout.findViewById(R.id.imgPhoto).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (((String) v.getTag()).equals(frame)) return;
                    frame = (String) v.getTag();

                    // The finish is mapped to the book_content format, for example "h_" + "svr" =
                    // "h_svr", and designList is searched for a design of the current type with
                    // that content.
                    String content = "";
                    if (direction.equals("width")) {
                        content = "w_" + frame;
                    } else {
                        content = "h_" + frame;
                    }

                    for (int i = 0; i < designList.size(); ++i) {
                        if (designList.get(i).items.get(0).type.equals(type) && designList.get(i).book_content.equals(content)) {
                            designInfo = designList.get(i);
                            break;
                        }
                    }

                    // setOption rebuilds this whole container, including the view that was just
                    // clicked, so the new selected state is drawn.
                    setOption();
                }
            });
            base.addView(layout);
        }

        // Prices are shown with grouping and no decimals, for example 12500.0 becomes "12,500".
        // The selling price is struck through and shown above the discount price.
        DecimalFormat df = new DecimalFormat("#,##0");
        double price = AluminumFrameServerXML.getSellingPrice(category.code, type, direction, frame, this);
        ((TextView) findViewById(R.id.txtSellingPrice)).setText(df.format(price) + "원");
        ((TextView) findViewById(R.id.txtSellingPrice)).setPaintFlags(((TextView) findViewById(R.id.txtSellingPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        price = AluminumFrameServerXML.getDiscountPrice(category.code, type, direction, frame, this);
        ((TextView) findViewById(R.id.txtDiscountPrice)).setText(df.format(price) + "원");
    }

    /**
     * Downloads the layout and background XML files that are not yet cached, then builds the frame
     * description in the background. The loading dialog cannot be cancelled, which blocks further
     * option changes while it runs.
     */
    private class TaskDesignDownLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;
        AluminumFrameInfo currentFrame;

        @Override public void onPreExecute() {
            loadingDlg = new LoadingDialog(AluminumFrameOptionActivity.this);
            loadingDlg.setCancelable(false);
            loadingDlg.show();
        }

        @Override protected Void doInBackground(Void... params) {
            String url;
            String path = GlobalConst.ALUMINUM_BACKGROUND_DIR + designInfo.items.get(0).background_xml;
            File file = new File(path);
            if (file.exists() == false) {
                url = Utils.getServer(AluminumFrameOptionActivity.this) + "/download/aluminum_s1/background/" + designInfo.items.get(0).background_xml;
                Utils.downloadFile(url, path);
            }

            path = GlobalConst.ALUMINUM_LAYOUT_DIR + designInfo.items.get(0).layout_xml;
            file = new File(path);
            if (file.exists() == false) {
                url = Utils.getServer(AluminumFrameOptionActivity.this) + "/download/aluminum_s1/layout/" + designInfo.items.get(0).layout_xml;
                Utils.downloadFile(url, path);
            }

            currentFrame = new AluminumFrameInfo();
            // Casting the millisecond time to int keeps only its low 32 bits, so the number can be
            // negative.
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
            // The stored price is the discount price, the same figure shown in txtDiscountPrice.
            currentFrame.price = AluminumFrameServerXML.getDiscountPrice(category.code, type, direction, frame, AluminumFrameOptionActivity.this);
            currentFrame.m_Design = designInfo;
            // The page template is published through a static field of the next activity and is
            // built before the intent is sent. Its background image name is only known after
            // initFrame, so that file is downloaded last.
            AluminumSelectImageActivity.mPageTemplate = currentFrame.initFrame(AluminumFrameOptionActivity.this);
            String filename = AluminumSelectImageActivity.mPageTemplate.getBackgroundImageName();
            file = new File(GlobalConst.ALUMINUM_BACKGROUND_DIR + filename);
            if (file.exists() == false) {
                url = Utils.getServer(AluminumFrameOptionActivity.this) + "/download/aluminum_s1/background/" + filename;
                path = GlobalConst.ALUMINUM_BACKGROUND_DIR + filename;
                Utils.downloadFile(url, path);
            }
            return null;
        }

        @Override public void onPostExecute(Void res) {
            if (isCancelled()) return;

            // The frame is passed as an extra, and this activity finishes, so going back from the
            // next screen does not return here.
            loadingDlg.dismiss();
            Intent intent = new Intent(AluminumFrameOptionActivity.this, AluminumSelectImageActivity.class);
            intent.putExtra("AluminumFrame", currentFrame);
            startActivity(intent);
            AluminumFrameOptionActivity.this.finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs AluminumFrameServerXML.initFrame off the UI thread. It then picks the starting finish
     * from the second underscore-separated part of book_content and draws the screen for the first
     * time.
     */
    private class TaskInit extends AsyncTask<Void, Void, Void> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg != null) {
                waitDlg.show();
            }
        }

        @Override protected Void doInBackground(Void... params) {
            // Exceptions and OutOfMemoryError are only logged, so onPostExecute still runs and
            // draws the screen with whatever data has loaded.
            try {
                AluminumFrameServerXML.initFrame(AluminumFrameOptionActivity.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (waitDlg != null) {
                waitDlg.dismiss();
            }

            String array[] = designInfo.book_content.split("_");
            frame = array[1];
            setOption();
        }
    }

    /**
     * Back navigation does not pop the stack. It opens the design list again with the current size
     * code, then finishes this screen without an animation.
     */
    @Override public void onBackPressed() {
        Intent intent = new Intent(this, AluminumFrameDesignSelectActivity.class);
        intent.putExtra("size", category.code);
        startActivity(intent);
        AluminumFrameOptionActivity.this.finish();
        overridePendingTransition(0, 0);
    }
}
