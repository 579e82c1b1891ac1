/*
 * Shows a dialog that lists design thumbnails in a grid. When one is tapped, it records the chosen
 * design and item, fetches any of that item's three resource files not yet stored locally, and
 * then closes. Construction stores the current design, page template and column count. onCreate
 * sets up the window and starts a chain of handler messages: wait for the list layout to get a
 * width, hide the content, build the grid from mDesignList, then reveal it. The public list must
 * be filled before the dialog is shown, because the grid is built once from it.
 */
package fenralix.app.magnet;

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
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgMagnetDesignChange extends Dialog {

    Context mContext;
    DisplayImageOptions options;
    LinearLayout layoutList, layoutTop;
    ImageLoader imageLoader = ImageLoader.getInstance();
    public DesignInfo selectDesign;
    /**
     * Both are set together in the thumbnail click handler just before the download task starts,
     * stay null until a thumbnail is tapped, and keep their values after the dialog closes.
     */
    public DesignInfo.ConfigItemInfo selectItem;

    /**
     * Flattened into the grid in list order, design by design and item by item; later changes are
     * not shown because the grid is built only once.
     */
    public ArrayList<DesignInfo> mDesignList = new ArrayList<DesignInfo>();

    /**
     * Its category_code, in the form width x height such as "60x90", sets the aspect ratio of
     * every thumbnail cell.
     */
    DesignInfo mCurDesign;
    /**
     * Number of cells per grid row; it divides both the cell index and the usable width, so it
     * must be at least 1.
     */
    private int rowCount = 1;
    StickerPageTemplate mCurPageTemplate;

    public DlgMagnetDesignChange(Context context, DesignInfo design, StickerPageTemplate page, int _rowCount) {
        super(context);
        mContext = context;
        mCurPageTemplate = page;
        mCurDesign = design;
        rowCount = _rowCount;

        // Empty or failing image URIs show the no-image drawable; thumbnails are cached in memory
        // and on disk and decoded to the target size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image_camera)
                .showImageOnFail(R.drawable.no_image_camera)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default dialog window background so only the inflated layout is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_portrait_layout_change_designid);
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.txtTitle)).setText("디자인변경");
        ((TextView) findViewById(R.id.txtLoading)).setText("디자인목록을 불러오는 중입니다");
        // Only the image close control is shown; both controls dismiss the dialog, as does the
        // back key.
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

        // Starts the width poll; the grid is not built here because layoutList has no width until
        // it has been laid out.
        mGetWidHandler.sendEmptyMessage(0);
    }

    // Polls until the list layout has been measured, then builds the grid.
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Re-posts itself every 50 ms until the width is positive, with no retry limit.
            if (layoutList.getWidth() <= 0)
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            else
                mShowGridView.sendEmptyMessage(0);

            return true;
        }
    });

    /**
     * Message steps: 0 hides the scroll view and header and queues 1; 1 builds the grid; 2 shows
     * the content again, hides the loading panel and stops the loading-image animation. Because
     * each step is a queued message, the step 2 queued from initView runs only after InsertTable
     * has added every cell.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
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

                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "디자인목록을 불러오는 중입니다 ";

        @Override
        public boolean handleMessage(Message msg) {
            mShowGridView.sendEmptyMessage(2);

            return false;
        }
    });

    private void initView() {
        // Queued before the grid is built but handled afterwards, since InsertTable runs
        // synchronously within this same message.
        mShowLoadingNumber.sendEmptyMessage(0);

        layoutList.removeAllViews();

        InsertTable();
    }

    void InsertTable() {
        layoutList.removeAllViews();

        LinearLayout rowLayout = null;
        // idx counts only cells actually added, so items with an empty thumb take no grid slot. A
        // new row starts whenever idx is a multiple of rowCount; with rowCount 3, cells 0 to 2
        // fill the first row and cell 3 starts the second.
        int idx = 0;
        for (int i = 0; i < mDesignList.size(); i++) {
            for (int j = 0; j < mDesignList.get(i).items.size(); j++) {
                if (idx % rowCount == 0) {
                    rowLayout = new LinearLayout(mContext);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(rowLayout);
                }

                String design_thumb = mDesignList.get(i).items.get(j).thumb;
                if (design_thumb != null && !design_thumb.equals("")) {
                    // pageIdx and itemIdx locate the item in mDesignList for the click handler,
                    // while idx gives its grid position for the column margins.
                    InsertItem(i, j, design_thumb, rowLayout, idx++);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    void InsertItem(final int pageIdx, final int itemIdx, String design_thumb, LinearLayout layout, final int itemPosition) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(displayMetrics);

        // Screen width converted from pixels to dp.
        int pageWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);

        // For example, a 1080-pixel screen at density 3 is 360 dp, and with rowCount 3 each cell
        // is (360 - 80) / 3 = 93 dp wide.
        int width = (pageWidth - 80) / rowCount;
        int height = width;

        // category_code must hold an "x" with a number on each side. With "60x90", the 93 dp cell
        // becomes 93 × 90 / 60 = 139.5, truncated to 139 dp tall; equal sides keep the cell
        // square.
        String[] wh = mCurDesign.category_code.split("x");
        if (!wh[0].equals(wh[1]))
            height = (int) ((float) width * (Float.parseFloat(wh[1]) / Float.parseFloat(wh[0])));

        String url = Utils.getServer(mContext) + "/download/magnet_s1/preview/" + design_thumb;
        ImageView previewImage = new ImageView(mContext);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLoader.displayImage(url, previewImage, options);
        // The indices travel on the view's tags so the listener reads them back from the clicked
        // view.
        previewImage.setTag(R.string.KEY_PARAM_1, pageIdx);
        previewImage.setTag(R.string.KEY_PARAM_2, itemIdx);
        previewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int page = (int) v.getTag(R.string.KEY_PARAM_1);
                int item = (int) v.getTag(R.string.KEY_PARAM_2);

                selectDesign = mDesignList.get(page);
                selectItem = mDesignList.get(page).items.get(item);
                // Each tap starts a new download task; the dialog closes when that task finishes.
                new downloadXml().execute();
            }
        });

        // Sizes are given in dp and converted to pixels. Every cell gets a 10 dp top gap, and
        // every cell except the first in its row also gets a 10 dp left gap.
        TableRow.LayoutParams params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(mContext, height));

        params.topMargin = GlobalFunction.dip2px(mContext, 10);
        if (itemPosition % rowCount != 0)
            params.leftMargin = GlobalFunction.dip2px(mContext, 10);

        // The black container shows as an edge around the white-backed preview because the image
        // is inset by raw 1-pixel margins.
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setBackgroundColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, width), GlobalFunction.dip2px(mContext, height));
        params1.setMargins(1, 1, 1, 1);
        previewImage.setBackgroundColor(Color.WHITE);
        rl.addView(previewImage, params1);

        layout.addView(rl, params);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    private class downloadXml extends AsyncTask<Void, Void, Void> {
        /**
         * Shown as a non-cancelable spinner while the files download, blocking other input.
         */
        LoadingDialog m_dlgWait = null;

        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new LoadingDialog(mContext);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String background_xml, xml, deco;
            File fTemp;

            String xml_path = GlobalConst.LOCAL_MAGNET_BACKGROUND_DIR;
            String backup_path = GlobalConst.LOCAL_MAGNET_XML_DIR;
            String deco_path = GlobalConst.LOCAL_MAGNET_ICON_DIR;

            // Each target directory is made before any download is attempted.
            GlobalFunction.MakeDirectory(xml_path);
            GlobalFunction.MakeDirectory(backup_path);
            GlobalFunction.MakeDirectory(deco_path);

            background_xml = selectItem.background_xml;
            // Local paths are built by appending the name directly to the directory string, so the
            // directory constants supply any separator.
            fTemp = new File(xml_path + background_xml);
            // A file is fetched when its name is non-empty and it is missing. A name that resolves
            // outside the target directory is never fetched.
            if (background_xml != null
                    && ((!background_xml.isEmpty()) && (!fTemp.exists()))
                    && isInsideDir(xml_path, background_xml))
                Utils.downloadFile(Utils.getServer(mContext) + "/download/magnet_s1/background/" + background_xml, xml_path
                        + background_xml);

            // Same rule as the background file, fetched from the server's xml folder into the
            // layout directory.
            xml = selectItem.layout_xml;
            fTemp = new File(backup_path + xml);
            if (xml != null && ((!xml.isEmpty()) && (!fTemp.exists()))
                    && isInsideDir(backup_path, xml))
                Utils.downloadFile(Utils.getServer(mContext) + "/download/magnet_s1/xml/" + xml, backup_path
                        + xml);

            // Same rule again, fetched from the server's icon folder into the icon directory.
            deco = selectItem.deco_xml;
            fTemp = new File(deco_path + deco);
            if (deco != null && ((!deco.isEmpty()) && (!fTemp.exists()))
                    && isInsideDir(deco_path, deco))
                Utils.downloadFile(Utils.getServer(mContext) + "/download/magnet_s1/icon/" + deco, deco_path
                        + deco);

            // Download results are not checked; onPostExecute closes both dialogs regardless.
            return null;
        }

        /**
         * Resolves both paths canonically so "..", "." and links collapse before comparing, and
         * gives the base a trailing separator so a sibling such as "/a/bc" does not pass as inside
         * "/a/b". Example: dir "/a/b/" and name "../c.xml" resolve to "/a/c.xml", which does not
         * start with "/a/b/", so the result is false. An IOException also gives false.
         */
        private boolean isInsideDir(String dir, String name) {
            try {
                String base = new File(dir.isEmpty() ? "." : dir).getCanonicalPath();
                String target = new File(dir + name).getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                }
            }
            dismiss();
        }
    }

    /**
     * Animates the loading image through five frames, re-posting itself every 100 ms until step 2
     * of mShowGridView removes its pending message. The counter is incremented before use, so the
     * sequence runs 1, 2, 3, 4, 0 and loading_2 is shown first.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            if (++imageIdx == 5)
                imageIdx = 0;

            ImageView img = (ImageView) findViewById(R.id.imgLoading);
            switch (imageIdx) {
                case 0:
                    img.setImageResource(R.drawable.loading_1);
                    break;
                case 1:
                    img.setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    img.setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    img.setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    img.setImageResource(R.drawable.loading_5);
                    break;
            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }

    };


}
