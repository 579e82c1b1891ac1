/*
 * Shows a dialog in which the user picks a new design for one page of a photo book: category tabs
 * along the top, and below them a grid of preview thumbnails filtered by the page template's type
 * and the book's size. After onCreate, a chain of handler messages does three things in order: it
 * waits for the list layout to get a width, hides the content while initView builds the tabs and
 * the first category's grid, and then shows the content again. Tapping a thumbnail stores its
 * design and item in selectDesign and selectItem. The downloadXml task then fetches that item's
 * missing background, layout, deco and preview files and closes the dialog.
 */
package fenralix.app.dicabook;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgDicaBookDesignChange extends Dialog {
    Context mContext;
    DicaBookInfo mCurDicaBook;
    DicaBookPageTemplate mPageTemplate;


    /**
     * Thumbnails per grid row; InsertTable uses it to decide where rows start, and InsertItem uses
     * it to divide the usable width and to pick the last column.
     */
    private int rowCount = 3;
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Indexed in parallel with mDesignCategoryInfos: entry i holds the design groups of category
     * i, and each group's items become thumbnails. Both lists are read as they stand when initView
     * runs.
     */
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
    /**
     * Set by a thumbnail click just before the download task starts, and still set after the
     * dialog has been dismissed.
     */
    public DesignInfo selectDesign;
    public DesignInfo.ConfigItemInfo selectItem;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    LinearLayout layoutList;
    LinearLayout layoutTop;

    public DlgDicaBookDesignChange(Context context, DicaBookInfo bookInfo, DicaBookPageTemplate pageTemplate) {
        super(context);

        mContext = context;
        mCurDicaBook = bookInfo;
        mPageTemplate = pageTemplate;

        // Built once and shared by every thumbnail: a stub image while loading, a camera
        // placeholder for empty or failed URIs, and caching in memory and on disk.
        options  = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.no_image_camera)
                .showImageOnFail(R.drawable.no_image_camera)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only allows window features to be
        // requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.setContentView(R.layout.dlg_layout_change);
        this.setCanceledOnTouchOutside(true);

        ((TextView) this.findViewById(R.id.txtTitle)).setText("디자인변경");
        ((TextView) this.findViewById(R.id.txtLoading)).setText("디자인목록을 불러오는 중입니다");

        this.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgDicaBookDesignChange.this.dismiss();
            }
        });

        layoutList = ((LinearLayout)this.findViewById(R.id.layoutList));
        layoutTop = ((LinearLayout)this.findViewById(R.id.layoutTop));

        // The handler chain starts here instead of building the grid directly, because layoutList
        // has no width until the first layout pass.
        mGetWidHandler.sendEmptyMessage(0);
    }

    // Waits until the list layout has been measured before building the grid
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A zero width means layout has not run yet, so the message is re-posted after 50 ms;
            // each retry repeats this check with no upper bound.
            if (layoutList.getWidth() <= 0) {
                DlgDicaBookDesignChange.this.mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                DlgDicaBookDesignChange.this.mShowGridView.sendEmptyMessage(0);
            }

            return true;
        }
    });

    private final Handler mShowGridView = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 hides the list and header, message 1 builds the views, and message 2
            // (posted through mShowLoadingNumber from initView) shows them again, hides the
            // loading layout and stops the frame animation. Because message 1 is posted
            // separately, initView runs after the hide, in a later pass of the message queue.
            if (msg.what == 0) {
                DlgDicaBookDesignChange.this.findViewById(R.id.scrollView).setVisibility(View.GONE);
                DlgDicaBookDesignChange.this.findViewById(R.id.dlg_header).setVisibility(View.GONE);

                DlgDicaBookDesignChange.this.mShowGridView.sendEmptyMessage(1);
            } else if (msg.what == 1) {
                DlgDicaBookDesignChange.this.initView();
            } else if (msg.what == 2)
            {
                DlgDicaBookDesignChange.this.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                DlgDicaBookDesignChange.this.findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                DlgDicaBookDesignChange.this.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // Cancels any pending frame of the loading animation, which would otherwise keep
                // re-posting itself every 100 ms.
                DlgDicaBookDesignChange.this.mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "디자인목록을 불러오는 중입니다.";

        @Override
        public boolean handleMessage(Message msg) {

            // Only forwards to step 2 of mShowGridView. Because it is posted from initView, it
            // runs after initView has finished adding views.
            DlgDicaBookDesignChange.this.mShowGridView.sendEmptyMessage(2);

            return false;
        }
    });

    /**
     * Cycles the loading image through five frames, advancing one frame per message and re-posting
     * itself every 100 ms until mShowGridView removes its messages.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            imageIdx++;


            // The index wraps from 4 back to 0. It is incremented before use, so starting from 0
            // the first frame shown is loading_2.
            if (imageIdx == 5)
                imageIdx = 0;

            switch (imageIdx) {
                case 0:
                    ((ImageView) DlgDicaBookDesignChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;
                case 1:
                    ((ImageView) DlgDicaBookDesignChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    ((ImageView) DlgDicaBookDesignChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    ((ImageView) DlgDicaBookDesignChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    ((ImageView) DlgDicaBookDesignChange.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;
            }

            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };


    private void initView() {
        // Queued now but handled only after this method returns, so the content becomes visible
        // once the tabs and the first grid exist.
        mShowLoadingNumber.sendEmptyMessage(0);

        layoutTop.removeAllViews();
        layoutList.removeAllViews();

        // One tab per category. The tab's position is stored as its tag so that the click listener
        // knows which category to show.
        for (int nIndex = 0; nIndex < mDesignCategoryInfos.size(); nIndex++) {
            View topItem = new View(mContext);
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            topItem = li.inflate(R.layout.dlg_layout_change_category_item, null);
            ((TextView) topItem.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(nIndex).name);

            // The first tab starts selected and its grid is built at once; if the category list is
            // empty, no tab and no grid are built.
            if (nIndex == 0) {
                ((TextView) topItem.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                ((RelativeLayout) topItem.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                InsertTable(nIndex);
            } else {
                ((TextView) topItem.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout) topItem.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }


            layoutTop.addView(topItem);
            topItem.setTag(nIndex);
            topItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Highlights the tapped tab here; InsertTable then resets every other tab to
                    // black and hides its marker.
                    int nIdx = (Integer) v.getTag();
                    ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                    ((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                    ((ScrollView) DlgDicaBookDesignChange.this.findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
                    InsertTable(nIdx);
                }
            });
        }
    }

    /**
     * Rebuilds layoutList for one category: it un-highlights all other tabs, then lays out the
     * matching items of every group in rows of rowCount thumbnails. nCount counts the thumbnails
     * placed and decides where rows start; for page type 7 it resets per group, so each group name
     * line is followed by fresh rows.
     */
    void InsertTable(int nIndex) {
        for (int topCount = 0; topCount < layoutTop.getChildCount(); topCount++) {
            if (topCount == nIndex)
                continue;

            View child = layoutTop.getChildAt(topCount);
            ((TextView) child.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
            ((RelativeLayout) child.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
        }

        int nCount = 0;
        layoutList.removeAllViews();
        LinearLayout layoutLine = null;
        for (int nGroupCount = 0; nGroupCount < mDesignByCategory.get(nIndex).size(); nGroupCount++) {
            // page type 7: content page, each group gets a name line
            if (mPageTemplate.mPageType == 7) {
                nCount = 0;
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View groupLine = li.inflate(R.layout.dlg_background_change_group_line, null);
                ((TextView) groupLine.findViewById(R.id.txtGroupName)).setText(mDesignByCategory.get(nIndex).get(nGroupCount).name);
                layoutList.addView(groupLine);
            }

            for (int itemCount = 0; itemCount < mDesignByCategory.get(nIndex).get(nGroupCount).items.size(); itemCount++) {
                // Starts a new row at every multiple of rowCount: with rowCount 3, thumbnails with
                // nCount 0, 1 and 2 share a row, and nCount 3 opens the next. The check runs
                // before the item is filtered, so it uses the count of thumbnails already placed.
                if (nCount % rowCount == 0) {
                    layoutLine = new LinearLayout(mContext);
                    layoutLine.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(layoutLine);
                }

                // page type 1: cover, only the item matching the book size is shown
                if (mPageTemplate.mPageType == 1) {
                    // Items whose size does not equal the book's product code are skipped. The
                    // first match is added and the break ends this group, so a cover group shows
                    // at most one thumbnail.
                    if (!GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType).equals(mDesignByCategory.get(nIndex).get(nGroupCount).items.get(itemCount).size))
                        continue;

                    String strPreviewURl = mDesignByCategory.get(nIndex).get(nGroupCount).items.get(itemCount).thumb;
                    InsertItem(nIndex, nGroupCount, itemCount, strPreviewURl, layoutLine, nCount);
                    nCount++;
                    break;
                } else if ((mDesignByCategory.get(nIndex).get(nGroupCount).items.get(itemCount).type.equals("prolog") && mPageTemplate.mPageType == 2) ||
                        (mDesignByCategory.get(nIndex).get(nGroupCount).items.get(itemCount).type.equals("page") && mPageTemplate.mPageType == 7) ||
                        (mDesignByCategory.get(nIndex).get(nGroupCount).items.get(itemCount).type.equals("epilog") && mPageTemplate.mPageType == 3)
                        ) {
                    // Reached only when the item's type fits the page type: prolog for type 2,
                    // page for type 7, epilog for type 3. Items without a thumbnail are skipped
                    // and do not advance nCount.
                    String strPreviewURl = mDesignByCategory.get(nIndex).get(nGroupCount).items.get(itemCount).thumb;
                    if (strPreviewURl == null || strPreviewURl.equals(""))
                        continue;

                    InsertItem(nIndex, nGroupCount, itemCount, strPreviewURl, layoutLine, nCount);
                    nCount++;
                }
            }
        }
    }

    /**
     * Adds one thumbnail to layoutLine at column nCount % rowCount, sized from the screen width
     * and the book's page ratio, and tags it with the three indices that identify its item.
     */
    void InsertItem(int nIndex, int nGroupCount, int itemCount, String strPreviewURl, LinearLayout layoutLine, int nCount) {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        // Usable width in dp with 60 dp reserved. For example, 1080 px at density 3 gives 360 − 60
        // = 300 dp, so with rowCount 3 each item is 100 dp wide and, before scaling, 50 dp high.
        int dpWidth = Math.round(metrics.widthPixels / metrics.density) - 60;

        int itemWidth = dpWidth / rowCount;
        int itemHeight = itemWidth / 2;

        // B5 and A4 are mapped to inch dimensions. Any other value must already have the form
        // width x height, or reading split_size[1] throws.
        String strSize = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
        if(strSize.equals("B5"))
            strSize = "6.9x9.8";
        else if(strSize.equals("A4"))
            strSize = "8.3x11.7";

        String split_size[] = strSize.split("x");
        // For non-square sizes the height is scaled by height/width: A4 gives 50 × 11.7 / 8.3 ≈
        // 70.5, truncated to 70 dp. Square sizes keep the height at half the width.
        if(!split_size[0].equals(split_size[1])) {
            itemHeight = (int) ((float)itemHeight * (Float.parseFloat(split_size[1]) / Float.parseFloat(split_size[0])));
        }


        String strImageLoadUrl = "";
        // A cached preview is loaded from disk only when it exists and resolves inside the preview
        // directory; otherwise it is fetched from the server's preview path.
        File file = new File(GlobalConst.DICABOOK_PREVIEW_DIRECTORY + strPreviewURl);
        if (file.exists() && isInDirectory(GlobalConst.DICABOOK_PREVIEW_DIRECTORY, strPreviewURl)) {
            strImageLoadUrl = "file://" + GlobalConst.DICABOOK_PREVIEW_DIRECTORY + strPreviewURl;
        } else
            strImageLoadUrl = Utils.getServer(mContext) + "download/dicabook_v2/preview/" + strPreviewURl;

        ImageView designItem = new ImageView(mContext);
        designItem.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLoader.displayImage(strImageLoadUrl, designItem, options);

        designItem.setAdjustViewBounds(true);
        designItem.setLayoutParams(new Gallery.LayoutParams(
                GlobalFunction.dip2px(mContext, itemWidth),
                GlobalFunction.dip2px(mContext, itemHeight)));
        // The click listener reads these indices back to find the item in mDesignByCategory, so
        // the lists must not change while the grid is shown.
        designItem.setTag(R.string.KEY_PARAM_1, nIndex);
        designItem.setTag(R.string.KEY_PARAM_2, nGroupCount);
        designItem.setTag(R.string.KEY_PARAM_3, itemCount);
        designItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int nCategoryIdx = (Integer) v.getTag(R.string.KEY_PARAM_1);
                int nGroupIdx = (Integer) v.getTag(R.string.KEY_PARAM_2);
                int nItemIdx = (Integer) v.getTag(R.string.KEY_PARAM_3);
                selectDesign = mDesignByCategory.get(nCategoryIdx).get(nGroupIdx);
                selectItem = mDesignByCategory.get(nCategoryIdx).get(nGroupIdx).items.get(nItemIdx);

                // A new task is started for each click; its onPostExecute closes this dialog.
                new downloadXml().execute();
            }
        });

        TableRow.LayoutParams lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, itemWidth), GlobalFunction.dip2px(mContext, itemHeight));
        // Every column but the last gets a 10 dp right gap. With rowCount 3, nCount 2 and 5 fall
        // in the last column and get only the 10 dp bottom gap.
        if (nCount % rowCount != rowCount - 1)
            lp.setMargins(0, 0, GlobalFunction.dip2px(mContext, 10), GlobalFunction.dip2px(mContext, 10));
        else
            lp.setMargins(0, 0, 0, GlobalFunction.dip2px(mContext, 10));

        // A grey container the full cell size. The image inside is 4 dp smaller and has 2 dp
        // margins, which leaves a 2 dp grey border.
        RelativeLayout imgLayout = new RelativeLayout(mContext);
        imgLayout.setBackgroundColor(Color.parseColor("#dddddd"));
        layoutLine.addView(imgLayout, lp);

        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, itemWidth - 4),
                GlobalFunction.dip2px(mContext, itemHeight - 4));
        blp.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
        designItem.setScaleType(ImageView.ScaleType.FIT_XY);
        imgLayout.addView(designItem, blp);
    }

    /**
     * Back closes the dialog directly without starting a download.
     */
    @Override
    public void onBackPressed() {
        this.dismiss();
    }

    /**
     * Returns true when strDirectory + strName, after canonical resolution of links and "..", lies
     * under strDirectory at any depth. It walks the target's parents and compares each one with
     * the canonical base, so a name such as ../x resolves outside and yields false. A failure to
     * resolve also yields false.
     */
    private static boolean isInDirectory(String strDirectory, String strName) {
        try {
            File base = new File(strDirectory).getCanonicalFile();
            File target = new File(strDirectory + strName).getCanonicalFile();
            for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(base))
                    return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }


    /**
     * Downloads the selected item's files on a background thread behind a non-cancelable wait
     * dialog, then closes the design dialog.
     */
    private class downloadXml extends AsyncTask<Void, Void, Void> {

        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new LoadingDialog(mContext);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String strBgDirectory = GlobalConst.DICABOOK_BACKGROUND_PATH;
            String strLayoutDirectory = GlobalConst.DICABOOK_LAYOUT_PATH;
            String strDecoDirectory = GlobalConst.DICABOOK_DECO_PATH;
            String strPreviewDirectory = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;

            GlobalFunction.MakeDirectory(strDecoDirectory);


            String strBgUrl = Utils.getServer(mContext) + "download/dicabook_v2/background/";
            String strLayoutUrl = Utils.getServer(mContext) + "download/dicabook_v2/layout/";
            String strDecoUrl = Utils.getServer(mContext) + "download/dicabook_v2/deco/";
            String strPreviewUrl = Utils.getServer(mContext) + "download/dicabook_v2/preview/";

            // Each of the four files is fetched only when its name is non-empty, the file is not
            // already on disk, and the name resolves inside its target directory. The name fields
            // must be non-null, since isEmpty is called on them.
            String strBackgroundXml = selectItem.background_xml;
            File file = new File(strBgDirectory + strBackgroundXml);
            if ((!strBackgroundXml.isEmpty() && !file.exists()) && isInDirectory(strBgDirectory, strBackgroundXml)) {
                Utils.downloadFile(strBgUrl + strBackgroundXml, strBgDirectory + strBackgroundXml);
            }

            String strLayoutXml = selectItem.layout_xml;
            file = new File(strLayoutDirectory + strLayoutXml);
            if ((!strLayoutXml.isEmpty() && !file.exists()) && isInDirectory(strLayoutDirectory, strLayoutXml)) {
                Utils.downloadFile(strLayoutUrl + strLayoutXml, strLayoutDirectory + strLayoutXml);
            }

            String strDecoXml = selectItem.deco_xml;
            file = new File(strDecoDirectory + strDecoXml);
            if ((!strDecoXml.isEmpty() && !file.exists()) && isInDirectory(strDecoDirectory, strDecoXml)) {
                Utils.downloadFile(strDecoUrl + strDecoXml, strDecoDirectory + strDecoXml);
            }

            String strPreviewName = selectItem.thumb;
            file = new File(strPreviewDirectory + strPreviewName);
            if ((!strPreviewName.isEmpty() && !file.exists()) && isInDirectory(strPreviewDirectory, strPreviewName)) {
                Utils.downloadFile(strPreviewUrl + strPreviewName, strPreviewDirectory + strPreviewName);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // dismiss can throw IllegalArgumentException when the wait dialog's window is no
            // longer attached. That case is ignored so that the design dialog still closes.
            if (m_dlgWait != null) {
                if (m_dlgWait.isShowing()) {
                    try {
                        m_dlgWait.dismiss();
                        m_dlgWait = null;
                    } catch (IllegalArgumentException e) {

                    }
                }
            }

            // Closes the design dialog whether or not the downloads succeeded; the choice remains
            // in selectDesign and selectItem.
            DlgDicaBookDesignChange.this.dismiss();
        }
    }
}
