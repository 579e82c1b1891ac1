/*
 * Shows a dialog where the user picks a page design for a book: category tabs run along the top,
 * and a grid of thumbnails for the chosen category fills a scrolling list below. The caller fills
 * the parallel lists mDesignCategoryInfos and mDesignByCategory, indexed by category position, and
 * they must be ready before initView runs. onCreate starts a chain of handler messages that waits
 * for the list to be laid out, builds the tabs in initView and draws the first category with
 * InsertTable, whose cells come from InsertItem. Tapping a thumbnail records selectDesign and
 * selectItem, fetches any missing files for that item in downloadXml, then closes the dialog.
 */
package fenralix.app.dicabook.simplebook;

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
import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignCategoryInfo;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.dicabook.DicaBookInfo;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgSimpleBookDesignChange extends Dialog {
    /**
     * Number of thumbnails in each horizontal row of the grid: InsertTable starts a new row every
     * rowCount items, and InsertItem divides the screen width by it.
     */
    private int rowCount = 3;
    LinearLayout layoutList;
    LinearLayout layoutTop;
    DicaBookInfo mCurDicaBook;
    Context mContext;
    DisplayImageOptions options;

    /**
     * A thumbnail tap sets these to the chosen design and its item, and they keep those values
     * after the dialog dismisses itself.
     */
    public DesignInfo selectDesign;
    public DesignInfo.ConfigItemInfo selectItem;

    DicaBookPageTemplate mPageTemplate;
    /**
     * Entry i of mDesignByCategory holds the designs of category i in mDesignCategoryInfos, so
     * every tab index used by InsertTable must exist in both lists.
     */
    public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
    ImageLoader imageLoader = ImageLoader.getInstance();

    public DlgSimpleBookDesignChange(Context c, DicaBookInfo book, DicaBookPageTemplate pt) {
        super(c);
        mContext = c;
        mCurDicaBook = book;
        mPageTemplate = pt;
        // Uses a stub while loading, a camera placeholder for empty or failed URIs, and memory
        // plus disk caching so revisited thumbnails can come from cache.
        options = new DisplayImageOptions.Builder()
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dlg_layout_change);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.txtTitle)).setText("디자인변경");
        ((TextView) findViewById(R.id.txtLoading)).setText("디자인목록을 불러오는 중입니다");
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        // The grid is built only after layoutList has a nonzero width, and mGetWidHandler polls
        // for that instead of building here, where views are not yet measured.
        mGetWidHandler.sendEmptyMessage(0);
    }

    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Before the first layout pass the width is 0, so this re-checks every 50 ms; once the
            // list is measured it hands off to mShowGridView.
            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mShowGridView.sendEmptyMessage(0);
            }
            return true;
        }
    });

    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 hides the list and header, 1 builds the views, and 2 reveals them and
            // hides the loading panel. Each step is a separate message, so the hide is processed
            // before the heavier build.
            if (msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);
                mShowGridView.sendEmptyMessage(1);

            } else if (msg.what == 1) {
                initView();

            } else if (msg.what == 2) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // Stops the self-rescheduling animation loop of mloadingImageHandler, which would
                // otherwise keep posting every 100 ms.
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "디자인목록을 불러오는 중입니다.";

        @Override
        public boolean handleMessage(Message msg) {
            // Forwards to the reveal step, message 2 of mShowGridView.
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    private void initView() {
        // The message is queued now but handled only after initView returns, so the reveal happens
        // once all tabs and the first grid exist.
        mShowLoadingNumber.sendEmptyMessage(0);
        layoutTop.removeAllViews();
        layoutList.removeAllViews();
        // Makes one tab per category: the first is highlighted and its grid drawn right away, and
        // the rest start plain. With no categories nothing is drawn, but the panel is still
        // revealed.
        for (int i = 0; i < mDesignCategoryInfos.size(); i++) {

            View view = new View(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);
            ((TextView) view.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);

            if (i == 0) {
                ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                InsertTable(i);
            } else {
                ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }

            layoutTop.addView(view);
            // Stores the category index in the tag so the shared click logic knows which grid to
            // draw.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Highlights the tapped tab, and InsertTable then clears the highlight from
                    // all others. The scroll is reset so the new grid starts at its top.
                    int nPos = (Integer) v.getTag();
                    ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                    ((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                    ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
                    InsertTable(nPos);
                }
            });
        }
    }

    /**
     * Redraws layoutList with thumbnails for category nSelectType and resets every other tab to
     * its plain look. row counts placed thumbnails across all designs, not per design, so cells
     * wrap into rows of rowCount.
     */
    void InsertTable(int nSelectType) {
        for (int i = 0; i < layoutTop.getChildCount(); i++) {
            if (i != nSelectType) {
                View v = layoutTop.getChildAt(i);
                ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }
        }

        layoutList.removeAllViews();

        LinearLayout trow = null;
        int row = 0;
        for (int i = 0; i < mDesignByCategory.get(nSelectType).size(); i++) {

            for (int j = 0; j < mDesignByCategory.get(nSelectType).get(i).items.size(); j++) {
                // Opens a new row whenever the count reaches a multiple of rowCount; with rowCount
                // 3, thumbnails 0, 3 and 6 each start a row.
                if ((row) % rowCount == 0) {
                    trow = new LinearLayout(mContext);
                    trow.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(trow);
                }

                // For page type 1 only the first item whose size matches the book's product code
                // is shown. break skips that design's other items, so each design yields at most
                // one thumbnail.
                if (mPageTemplate.mPageType == 1) {
                    if (GlobalFunction.getDicaBookCode(mCurDicaBook.m_nProductType).equals(mDesignByCategory.get(nSelectType).get(i).items.get(j).size)) {
                        InsertItem(nSelectType, i, j, mDesignByCategory.get(nSelectType).get(i).items.get(j).thumb, trow, row);
                        row++;
                        break;
                    }
                } else {
                    // Other page types show every item whose type fits: prolog for type 2, page
                    // for type 7, epilog for type 3. && binds tighter than ||, so each pair is
                    // tested as a unit, and items with no thumbnail are skipped without advancing
                    // row.
                    if ((mDesignByCategory.get(nSelectType).get(i).items.get(j).type.equals("prolog") && mPageTemplate.mPageType == 2)
                            || mDesignByCategory.get(nSelectType).get(i).items.get(j).type.equals("page") && mPageTemplate.mPageType == 7
                            || mDesignByCategory.get(nSelectType).get(i).items.get(j).type.equals("epilog") && mPageTemplate.mPageType == 3) {
                        String strSmallThumbPath = mDesignByCategory.get(nSelectType).get(i).items.get(j).thumb;
                        if (strSmallThumbPath == null || strSmallThumbPath.equals("")) continue;
                        InsertItem(nSelectType, i, j, strSmallThumbPath, trow, row);
                        row++;
                    }
                }
            }
        }
    }

    /**
     * Adds one thumbnail cell to trow. m and n locate the design and item within category
     * nSelectRow and are stored as view tags for the tap handler.
     */
    void InsertItem(int nSelectRow, int m, int n, String strSmallThumbPath, LinearLayout trow, int row) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Width is worked out in dp: 1080 px at density 3 gives 360 dp, minus 60 is 300, and over
        // 3 columns that is 100 dp wide and 50 dp tall before the aspect step.
        int width = Math.round(metrics.widthPixels / metrics.density);
        width = (width - 60) / rowCount;
        int nWidth = width;
        int nHeight = width / 2;

        // Turns named paper sizes into inches so the split below gets a WxH pair. A size string
        // without an x would leave sSize with one entry and fail on sSize[1].
        String sizeStr = GlobalFunction.getDicaBookSize(mCurDicaBook.m_nProductType);
        if (sizeStr.equals("B5"))
            sizeStr = "6.9x9.8";
        else if (sizeStr.equals("A4"))
            sizeStr = "8.3x11.7";
        String[] sSize = sizeStr.split("x");
        // For non-square sizes the height is scaled by height over width: with B5, 50 × 9.8/6.9 is
        // about 71.0, and the compound assignment truncates it to 71. Equal sides keep the
        // half-width height.
        if (!sSize[0].equals(sSize[1])) {
            nHeight *= (Float.parseFloat(sSize[1]) / Float.parseFloat(sSize[0]));
        }
        String previewPath = GlobalConst.DICABOOK_PREVIEW_DIRECTORY + strSmallThumbPath;
        File fx = new File(previewPath);
        String strSmallThumbUrl = "";
        // Loads a preview already stored locally from disk; otherwise the image loader fetches it
        // from the server's preview folder.
        if (fx.exists())
            strSmallThumbUrl = "file://" + GlobalConst.DICABOOK_PREVIEW_DIRECTORY + strSmallThumbPath;
        else
            strSmallThumbUrl = Utils.getServer(mContext) + "download/simplebook_v2/preview/" + strSmallThumbPath;

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(strSmallThumbUrl, imageView, options);
        imageView.setAdjustViewBounds(true);
        // These params are replaced when the view is added to item with param below.
        imageView.setLayoutParams(new Gallery.LayoutParams (GlobalFunction.dip2px(mContext, nWidth), GlobalFunction.dip2px(mContext, nHeight)));
        imageView.setTag( R.string.KEY_PARAM_1, nSelectRow );
        imageView.setTag( R.string.KEY_PARAM_2, m );
        imageView.setTag( R.string.KEY_PARAM_3, n );
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int nSelectRow = (Integer) v.getTag( R.string.KEY_PARAM_1 );
                int m = (Integer) v.getTag( R.string.KEY_PARAM_2 );
                int n = (Integer) v.getTag( R.string.KEY_PARAM_3 );

                // Looks up the chosen design and item from the tagged indexes, then fetches its
                // files; the dialog closes when the download task finishes.
                selectDesign = mDesignByCategory.get(nSelectRow).get(m);
                selectItem = mDesignByCategory.get(nSelectRow).get(m).items.get(n);
                new downloadXml().execute();
            }
        });

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, nWidth), GlobalFunction.dip2px(mContext, nHeight));
        // Every column but the last gets a 10 dp right gap, which with rowCount 3 means positions
        // 0 and 1 of each row.
        if (row % rowCount != (rowCount - 1))
            rowParams.rightMargin = GlobalFunction.dip2px(mContext, 10);
        rowParams.bottomMargin = GlobalFunction.dip2px(mContext, 10);

        RelativeLayout item = new RelativeLayout(mContext);
        item.setBackgroundColor(Color.parseColor("#dddddd"));
        // The inner image is 4 dp smaller and inset 2 dp on each side, so the #dddddd background
        // shows as a 2 dp border.
        nWidth -= 4;
        nHeight -= 4;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, nWidth), GlobalFunction.dip2px(mContext, nHeight));
        param.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        item.addView(imageView, param);
        trow.addView(item, rowParams);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Fetches the files named by selectItem that are not yet on disk behind a modal wait dialog,
     * then closes the design dialog.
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
            // The wait dialog is not cancelable, so the user cannot leave while files are
            // downloading.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String strBackgroundPath = GlobalConst.DICABOOK_BACKGROUND_PATH;
            String strLayoutPath = GlobalConst.DICABOOK_LAYOUT_PATH;
            String strDecoPath = GlobalConst.DICABOOK_DECO_PATH;
            String strPreviewPath = GlobalConst.DICABOOK_PREVIEW_DIRECTORY;
            GlobalFunction.MakeDirectory(strDecoPath);

            String strBackgroundUrl = Utils.getServer(mContext) + "download/simplebook_v2/background/";
            String strLayoutUrl = Utils.getServer(mContext) + "download/simplebook_v2/layout/";
            String strDecoUrl = Utils.getServer(mContext) + "download/simplebook_v2/deco/";
            String strPreviewUrl = Utils.getServer(mContext) + "download/simplebook_v2/preview/";

            String strXml = selectItem.background_xml;
            File f = new File(strBackgroundPath + strXml);
            // Each file is downloaded only if its name is non-empty and no local copy exists, so
            // files already present are reused. The same test repeats for the layout, deco and
            // thumbnail files.
            if(!strXml.isEmpty() && !f.exists()) {
                Utils.downloadFile(strBackgroundUrl + strXml, strBackgroundPath + strXml);
            }

            //layout
            strXml = selectItem.layout_xml;
            f = new File(strLayoutPath + strXml);
            if(!strXml.isEmpty() && !f.exists()) {
                Utils.downloadFile(strLayoutUrl + strXml, strLayoutPath + strXml);
            }

            //deco
            strXml = selectItem.deco_xml;
            f = new File(strDecoPath + strXml);
            if(!strXml.isEmpty() && !f.exists()) {
                Utils.downloadFile(strDecoUrl + strXml, strDecoPath + strXml);
            }

            //thumb
            strXml = selectItem.thumb;
            f = new File(strPreviewPath + strXml);
            if(!strXml.isEmpty() && !f.exists()) {
                Utils.downloadFile(strPreviewUrl + strXml, strPreviewPath + strXml);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // dismiss can throw IllegalArgumentException if the wait dialog's window is already
            // gone; that case is ignored so this dialog still closes.
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {

                }
            }
            // Closes the dialog whether or not the downloads succeeded, since doInBackground
            // reports no result.
            dismiss();
        }
    }

    /**
     * Cycles the loading image through five frames every 100 ms. Each message posts the next, so
     * the loop runs until mShowGridView removes message 0, and because the index is raised before
     * use, the first frame shown is loading_2.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            imageIdx++;
            // Wraps the index from 5 back to 0, giving the order 1, 2, 3, 4, 0 and repeating.
            if (imageIdx == 5)
                imageIdx = 0;
            switch (imageIdx) {
                case 0:
                    ((ImageView) findViewById( R.id.imgLoading )).setImageResource(R.drawable.loading_1);
                    break;
                case 1:
                    ((ImageView) findViewById( R.id.imgLoading )).setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    ((ImageView) findViewById( R.id.imgLoading )).setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    ((ImageView) findViewById( R.id.imgLoading )).setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    ((ImageView) findViewById( R.id.imgLoading )).setImageResource(R.drawable.loading_5);
                    break;
            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
