/*
 * Shows a dialog with a grid of design thumbnails for one output page, and when one is tapped,
 * fetches that design item's background, layout and decoration XML files before closing. onCreate
 * starts a chain of Handler messages: mGetWidHandler polls until layoutList has a width,
 * mShowGridView hides the content, initView rebuilds the grid through InsertTable and InsertItem,
 * and a final message reveals it. Each thumbnail carries its design and item indexes in view tags,
 * and a tap stores the chosen entries in selectDesign and selectItem before starting downloadXml,
 * whose onPostExecute dismisses the dialog. Column count, thumbnail size and server folders follow
 * from the output's product type and page template.
 */
package fenralix.app.output;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgOutputDesignChange extends Dialog {
    Context mContext;
    LinearLayout layoutList,layoutTop;
    /**
     * Source of every thumbnail; the tags on each ImageView index into this list, so it must not
     * be reordered while the grid is shown.
     */
    ArrayList<DesignInfo> mDesignList = new ArrayList<>();

    /**
     * Thumbnails per grid row: 1 when the product code is "slogan", 2 otherwise, set in the
     * constructor and used both for row breaks and for thumbnail width.
     */
    private int rowCount =1;
    ImageLoader imageLoader = ImageLoader.getInstance();

    OutputInfo mCurOutput;
    OutputPageTemplate mCurPageTemplate;

    Integer pageIndex;
    DisplayImageOptions options;

    /**
     * Set by a thumbnail tap before downloadXml runs, and left in place after the dialog is
     * dismissed.
     */
    public DesignInfo selectDesign;
    public DesignInfo.ConfigItemInfo selectItem;

    public DlgOutputDesignChange(Context context, OutputInfo output, OutputPageTemplate pageTemplate, Integer pageIndex) {
        super(context);
        mContext = context;
        mCurOutput = output;
        mCurPageTemplate = pageTemplate;
        this.pageIndex = pageIndex;
        String prdCode = GlobalFunction.getOutputProductCode(output.m_nProductType);
        if (prdCode.equals("slogan")) {
            this.rowCount = 1;
        } else {
            this.rowCount = 2;
        }
        // Thumbnails fall back to no_image_camera when the URI is empty or loading fails, are
        // cached in memory and on disk, and the view is cleared before each load so the previous
        // bitmap is not shown while loading.
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_image_camera).showImageOnFail(R.drawable.no_image_camera).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_portrait_layout_change);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.txtTitle)).setText("디자인변경");
        ((TextView) findViewById(R.id.txtLoading)).setText("디자인목록을 불러오는 중입니다");
        // Only the image close control is shown, but both controls get a dismiss listener.
        findViewById(R.id.btnClose).setVisibility(View.GONE);
        findViewById(R.id.imageClose).setVisibility(View.VISIBLE);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        layoutTop.setVisibility(View.GONE);
        // The grid needs layoutList's measured width, which is not yet known during onCreate, so
        // building is deferred to the handler chain.
        mGetWidHandler.sendEmptyMessage(0);
    }

    // Waits until the list layout has been measured before building the grid
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Re-posts itself every 50 ms until layout has given layoutList a positive width, then
            // hands off to mShowGridView.
            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50L);
            } else {
                mShowGridView.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * The loading message is posted first but handled only after this method returns, so message 2
     * to mShowGridView arrives after InsertTable has added every row.
     */
    private void initView(){
        mShowLoadingNumber.sendEmptyMessage(0);
        layoutList.removeAllViews();
        InsertTable();
    }

    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 hides the list and header, 1 builds the grid, and 2 reveals it, hides the
            // loading panel and drops the loading animation's pending tick.
            if (msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE );
                findViewById(R.id.dlg_header).setVisibility(View.GONE );
                mShowGridView.sendEmptyMessage(1);
            } else if (msg.what == 1){
                initView();
            }else if (msg.what == 2) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE );
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    /**
     * Only relays message 2 to mShowGridView, which lets the reveal run after the synchronous work
     * in initView has finished.
     */
    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "디자인목록을 불러오는 중입니다 ";

        public boolean handleMessage(Message message) {
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    /**
     * Animates the loading image: imageIdx runs 1, 2, 3, 4 and then wraps to 0, picking loading_2
     * to loading_5 and then loading_1 through the default case; each call schedules the next after
     * 100 ms, so the cycle runs until message 0 is removed.
     */
    public Handler mloadingImageHandler = new Handler(){
        int imageIdx = 0;
        @Override
        public void handleMessage(Message msg) {
            imageIdx++;
            if(imageIdx == 5){
                imageIdx = 0;
            }
            switch(imageIdx){
                case 1:
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;
                default:
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;
            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Walks each design's items in order, skipping designs whose book_content is slogan00 or
     * postcard00 and items with no thumb. designCnt counts placed thumbnails, and a new horizontal
     * row starts whenever it is a multiple of rowCount; with rowCount 2, thumbnails 0 and 1 share
     * the first row and 2 and 3 the second.
     */
    void InsertTable(){
        layoutList.removeAllViews();
        int designCnt = 0;
        LinearLayout linTr = null;
        for( int i = 0; i < mDesignList.size(); i++){
            if (mDesignList.get(i).book_content.equals("slogan00") || mDesignList.get(i).book_content.equals("postcard00")) {
                continue;
            }
            for (int k = 0; k < mDesignList.get(i).items.size(); k++) {
                if(designCnt%rowCount == 0){
                    linTr = new LinearLayout(mContext);
                    linTr.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(linTr);
                }

                String imgFile = mDesignList.get(i).items.get(k).thumb;
                if (imgFile == null || imgFile.equals("")){
                    continue;
                }
                InsertItem(i, k, imgFile, linTr, designCnt);
                designCnt++;
            }
        }
    }

    /**
     * Sizes one thumbnail in dp from the screen width: on a 1080 px screen with density 3.0 the
     * width is 360 dp, minus 60 is 300, and over 2 columns gives 150. Height equals width unless
     * the two parts of the size string differ, so 100x150 gives 150 × 150/100 = 225; product type
     * 22 instead uses the page template's height-to-width ratio.
     */
    void InsertItem(int designID, int itemID, String imgFile, LinearLayout linTr, int imgCnt){
        int comPix = 60;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int width = Math.round(dm.widthPixels/dm.density);
        int width1 = (width - comPix) / rowCount;
        int height1 = width1;

        // For product type 22 the size comes from the current design's book_size with "did"
        // removed, otherwise from getOutputRealSize; either must read as widthxheight, since both
        // halves after the split are indexed.
        String convertOutputSize = GlobalFunction.getOutputRealSize(mCurPageTemplate.mProductType);
        String designSize = mCurPageTemplate.mProductType == 22
                            ? mCurOutput.m_Design.book_size.replaceAll("did", "")
                            : convertOutputSize;
        String[] sizeSet = designSize.split("x");
        if(!sizeSet[0].equals(sizeSet[1])){
            height1 = (int)(width1 * (Float.parseFloat(sizeSet[1]) / Float.parseFloat(sizeSet[0])));
        }
        if (mCurPageTemplate.mProductType == 22){
            height1 = (int)(width1 * (mCurPageTemplate.getPageHeight() / mCurPageTemplate.getPageWidth()));
        }

        // Product type 22 loads previews from the designid folder on the server and all others
        // from paper_fancy_s2, matching the download folders chosen in downloadXml.
        String thumbPath = mCurPageTemplate.mProductType == 22
                ? Utils.getServer(mContext) + "/download/designid/preview/" + imgFile
                : Utils.getServer(mContext) + "/download/paper_fancy_s2/preview/" + imgFile;

        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(thumbPath, image, options);

        // The tags hold positions in mDesignList and in that design's items, not designCnt, so the
        // click handler can look the entries up directly.
        image.setTag(R.string.KEY_PARAM_1, designID);
        image.setTag(R.string.KEY_PARAM_2, itemID);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int designID1 = (Integer)view.getTag(R.string.KEY_PARAM_1);
                int itemID1 = (Integer)view.getTag(R.string.KEY_PARAM_2);

                selectDesign = mDesignList.get(designID1);
                selectItem = mDesignList.get(designID1).items.get(itemID1);
                // The selection is stored before the task starts because doInBackground reads
                // selectItem's XML file names.
                new downloadXml().execute();
            }
        });

        // Widths and heights are in dp and pass through GlobalFunction.dip2px; every thumbnail
        // gets a 10 dp top gap, and each one after the first in its row also gets a 10 dp left
        // gap.
        TableRow.LayoutParams tableImageShadowParams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, width1), GlobalFunction.dip2px(mContext, height1));
        tableImageShadowParams.topMargin = GlobalFunction.dip2px(mContext, 10);
        if(imgCnt % rowCount != 0)
            tableImageShadowParams.leftMargin = GlobalFunction.dip2px(mContext, 10);

        // A black container with a 1 px margin around the image draws a thin border.
        RelativeLayout containerInner = new RelativeLayout(mContext);
        containerInner.setBackgroundColor(Color.parseColor("#000000"));

        RelativeLayout.LayoutParams inLy = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, width1), GlobalFunction.dip2px(mContext, height1));
        inLy.setMargins(1,1,1,1 );

        containerInner.addView(image, inLy);
        linTr.addView(containerInner, tableImageShadowParams);
    }

    @Override
    public void onBackPressed(){
        dismiss();
    }

    /**
     * Resolves both paths canonically, so .. segments and symbolic links are followed, then
     * requires the target to begin with the base plus a trailing separator. This rejects the base
     * itself and sibling folders that share its prefix, such as /a/bg2/x against /a/bg, and an I/O
     * error during resolution counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the selected item's three XML files, then closes both the wait dialog and this
     * dialog; each tap creates a fresh task.
     */
    private class downloadXml extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new LoadingDialog(mContext);
            // Non-cancelable, so the user cannot back out while files are being fetched.
            m_dlgWait.setCancelable(false);

            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String bg_storage_path = "";
            String layout_storage_path = "";
            String deco_storage_path = "";
            String bg_download_path = "";
            String layout_download_path = "";
            String deco_download_path = "";

            // Storage and download folders are chosen as a set by product type, so each local file
            // mirrors the server folder it came from.
            if(mCurPageTemplate.mProductType == 22){
                bg_storage_path = GlobalConst.DESIGNID_BACKGROUND_PATH;
                layout_storage_path = GlobalConst.DESIGNID_LAYOUT_PATH;
                deco_storage_path = GlobalConst.DESIGNID_DECO_PATH;
                bg_download_path = "/download/designid/background/";
                layout_download_path = "/download/designid/layout/";
                deco_download_path = "/download/designid/deco/";
            } else {
                bg_storage_path = GlobalConst.OUTPUT_BACKGROUND_PATH;
                layout_storage_path = GlobalConst.OUTPUT_LAYOUT_PATH;
                deco_storage_path = GlobalConst.OUTPUT_DECO_PATH;
                bg_download_path = "/download/paper_fancy_s2/background/";
                layout_download_path = "/download/paper_fancy_s2/layout/";
                deco_download_path = "/download/paper_fancy_s2/deco/";
            }

            String filename = selectItem.background_xml;
            File xmlfile = new File(bg_storage_path + filename);
            // A file is fetched only when its name is non-empty and no local copy exists, so
            // earlier downloads are reused; the destination must also pass isInsideDir, otherwise
            // that file is skipped without error.
            if (!filename.isEmpty() && !xmlfile.exists()) {
                //배경 xml다운
                String currentURL = Utils.getServer(mContext) + bg_download_path + filename;

                //xml파일받기
                String desDir = bg_storage_path + filename;
                if (isInsideDir(bg_storage_path, desDir)) {
                    Utils.downloadFile(currentURL, desDir);
                }
            }

            // Same rule as above, applied to the layout XML.
            filename = selectItem.layout_xml;
            xmlfile = new File(layout_storage_path + filename);
            if (!filename.isEmpty() && !xmlfile.exists()) {
                //레이아웃 xml다운
                String currentURL = Utils.getServer(mContext) + layout_download_path + filename;

                //xml파일받기
                String desDir = layout_storage_path + filename;
                if (isInsideDir(layout_storage_path, desDir)) {
                    Utils.downloadFile(currentURL, desDir);
                }
            }

            // Same rule as above, applied to the decoration XML.
            filename = selectItem.deco_xml;
            xmlfile = new File(deco_storage_path + filename);
            if (!filename.isEmpty() && !xmlfile.exists()) {
                //데코 xml다운
                String currentURL = Utils.getServer(mContext) + deco_download_path + filename;

                //xml파일받기
                String desDir = deco_storage_path + filename;
                if (isInsideDir(deco_storage_path, desDir)) {
                    Utils.downloadFile(currentURL, desDir);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // dismiss can throw IllegalArgumentException when the wait dialog's window is already
            // detached; it is caught so this dialog still closes below.
            if (m_dlgWait != null) {
                if (m_dlgWait.isShowing()) {
                    try {
                        m_dlgWait.dismiss();
                        m_dlgWait = null;
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            // Closing happens whether or not the downloads succeeded, and the chosen design stays
            // in selectDesign and selectItem.
            dismiss();
        }
    }
}
