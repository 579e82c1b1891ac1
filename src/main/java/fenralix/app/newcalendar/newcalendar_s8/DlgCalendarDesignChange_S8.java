/*
 * Shows a dialog where the user picks a calendar design for one page, then fetches the XML files
 * that design needs. The public category and design lists must be filled before initView runs.
 * onCreate picks a portrait or landscape layout and starts a handler chain that waits until the
 * list view is laid out. initView then builds the category and type pickers, and InsertTable fills
 * a thumbnail grid through InsertItem. Tapping a thumbnail stores the choice in selectDesign and
 * selectItem and starts downloadXml, which fetches missing background, layout and grid XML off the
 * main thread and then closes the dialog.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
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
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarDesignChange_S8 extends Dialog {

    /**
     * Category headers, kept in the same index order as mDesignByCategory. InsertTable reads the
     * name at categoryIndex here and the designs at the same index there, so both lists must cover
     * every index used, including 0.
     */
    public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    /**
     * Designs grouped per category: entry i holds the designs of mDesignCategoryInfos entry i.
     * Thumbnail tags store indexes into this list, so it must not be reordered while the dialog is
     * open.
     */
    public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
    /**
     * Set only by a thumbnail click, just before downloadXml runs; closing by back, the close
     * button or an outside touch leaves it unchanged.
     */
    public DesignInfo selectDesign;
    /**
     * The config item whose thumbnail was tapped; downloadXml reads its background_xml, layout_xml
     * and grid_xml names.
     */
    public DesignInfo.ConfigItemInfo selectItem;

    Context mContext;
    int mProduct;
    LinearLayout layoutList;
    LinearLayout layoutTop;
    /**
     * Number of thumbnails per grid row: 2 in portrait and 4 in landscape. It divides the usable
     * screen width and decides where a new row starts.
     */
    int itemWidthCount;
    NewCalPageTemplate mPageTemplate;
    String mOrientation = "";

    /**
     * Calendar type names shown by the type picker: one entry for cover and year pages, two
     * (small, large) for page types 8 and 9.
     */
    String[] mAryType;
    /**
     * Category names in mDesignCategoryInfos order, passed to the category picker so that a picked
     * index maps straight back to a category.
     */
    String[] mAryCategory;
    int mSelTypeIndex;
    int mSelCategoryIndex;
    /**
     * Page type code that InsertTable filters thumbnails by (1 cover, 3 epilog, 8 small, 9 large).
     * The type picker switches it between 8 and 9, and it stays readable after the dialog closes.
     */
    public int mSelType;

    /**
     * Runs after a thumbnail tap: shows a blocking wait dialog, downloads the selected item's XML
     * files on a worker thread, then dismisses both dialogs.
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
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "";
            String xmlPath = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String layoutPath = GlobalConst.CALENDAR_LAYOUT_PATH;
            String gridPath = GlobalConst.CALENDAR_GRID_PATH;

            // The same steps repeat for the background, layout and grid files, each with its own
            // folder and server path. A file is fetched only when its name is non-empty, it is not
            // already on disk and it resolves inside its folder, so a cached copy is never
            // refreshed.
            String name = selectItem.background_xml;

            File fileXml = new File(xmlPath+name);

            if((!name.isEmpty() && !fileXml.exists()) && isWithinFolder(xmlPath, name)){
                // The server URL and the local target are both built by appending the raw name,
                // the same string isWithinFolder checked.
                url = Utils.getServer(mContext) + "download/calendar_s9/background/"+name;
                Utils.downloadFile(url, xmlPath+name);
            }//if

            name = selectItem.layout_xml;
            fileXml = new File(layoutPath+name);
            if((!name.isEmpty() && !fileXml.exists()) && isWithinFolder(layoutPath, name)){
                url = Utils.getServer(mContext) + "download/calendar_s9/layout/"+name;
                Utils.downloadFile(url, layoutPath+name);
            }//if

            name = selectItem.grid_xml;
            fileXml = new File(gridPath+name);
            if((!name.isEmpty() && !fileXml.exists()) && isWithinFolder(gridPath, name)){
                url = Utils.getServer(mContext) + "download/calendar_s9/grid/"+name;
                Utils.downloadFile(url, gridPath+name);
            }//if

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss can throw IllegalArgumentException when the wait dialog's window is no
            // longer attached; that is ignored so the design dialog still closes below.
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
            // Closes the design dialog itself, so selectDesign and selectItem already hold the
            // choice when dismiss listeners run.
            dismiss();
        }
    }

    /**
     * Returns whether the folder string plus the name resolves, after canonicalizing both, to the
     * folder or something under it. Example: folder /a/bg/ with name x.xml gives /a/bg/x.xml,
     * accepted; name ../x.xml gives /a/x.xml, rejected.
     */
    private static boolean isWithinFolder(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling such as /a/bgx
            // does not pass as a child of /a/bg.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // If the path cannot be resolved the name is treated as outside the folder, so that
            // file is skipped rather than downloaded.
            return false;
        }
    }

    public DlgCalendarDesignChange_S8(Context context, int nProductID, NewCalPageTemplate pageTemplate, String orientation) {
        super(context);
        mContext = context;
        mProduct = nProductID;
        mPageTemplate = pageTemplate;
        mOrientation = orientation;

        // Thumbnails show the stub image while loading and the camera placeholder for an empty URI
        // or a failed load. They are cached in memory and on disk, rotated by EXIF data, and
        // cleared before each reuse.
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
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Any orientation other than "portrait" uses the landscape layout with four columns; the
        // portrait layout hides the horizontal tab strip.
        if(mOrientation.equals("portrait")){
            setContentView(R.layout.dlg_portrait_layout_change_s8);
            itemWidthCount = 2;
            ((HorizontalScrollView)findViewById(R.id.layoutTab)).setVisibility(View.GONE);
        }else {
            setContentView(R.layout.dlg_layout_change_s8);
            itemWidthCount = 4;
        }
        setCanceledOnTouchOutside(true);

        ((TextView)findViewById(R.id.txtTitle)).setText("디자인변경");
        ((TextView)findViewById(R.id.txtLoading)).setText("포토달력 디자인목록을 불러오는 중입니다");

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

        // Starts the startup chain: mGetWidHandler waits for layout, mShowGridView message 0 shows
        // the header, message 1 runs initView, and message 2 reveals the list.
        mGetWidHandler.sendEmptyMessage(1);
    }

    private void initView(){

        // Queued rather than run at once, so the loading panel is hidden only after initView has
        // returned and the grid is built.
        mShowGridView.sendEmptyMessage(2);

        layoutList.removeAllViews();

        mAryCategory = new String[mDesignCategoryInfos.size()];

        // Inflates one header view per category, records its name in mAryCategory and tags it with
        // its index so the click listener can find the category.
        for (int i=0; i < mDesignCategoryInfos.size(); i++) {
            View v = new View(mContext);
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dlg_layout_change_category_item, null);

            TextView txtCategoryName = (TextView) v.findViewById(R.id.txtCategoryName);
            txtCategoryName.setText(mDesignCategoryInfos.get(i).name);

            mAryCategory[i] = mDesignCategoryInfos.get(i).name;

            // Only the first category starts highlighted, with the red text and its select marker
            // shown.
            if(i == 0){
                txtCategoryName.setTextColor(Color.parseColor("#f04124"));
                RelativeLayout layoutSelect = (RelativeLayout)v.findViewById(R.id.layoutSelect);
                layoutSelect.setVisibility(View.VISIBLE);

                InsertTable(i);
            }else{
                txtCategoryName.setTextColor(Color.parseColor("#000000"));
                RelativeLayout layoutSelect = (RelativeLayout)v.findViewById(R.id.layoutSelect);
                layoutSelect.setVisibility(View.INVISIBLE);
            }

            v.setTag(i);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Highlights the tapped header and scrolls the list back to the top before
                    // refilling it; the previously highlighted header keeps its colour.
                    final int index = (Integer) v.getTag();

                    TextView txtCategoryName = (TextView) v.findViewById(R.id.txtCategoryName);
                    txtCategoryName.setTextColor(Color.parseColor("#f04124"));
                    RelativeLayout layoutSelect = (RelativeLayout)v.findViewById(R.id.layoutSelect);
                    layoutSelect.setVisibility(View.VISIBLE);

                    ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                    scrollView.fullScroll(View.FOCUS_UP);

                    InsertTable(index);
                }
            });
        }

        // Product 33 is the only product whose portrait layout hides the category picker; in
        // landscape it is left as the layout defines it.
        if(mProduct == 33){
            if(mOrientation.equals("portrait")){
                findViewById(R.id.layoutCategory).setVisibility(View.INVISIBLE);
            }//if
        }else{
            if(mOrientation.equals("portrait")){
                findViewById(R.id.layoutCategory).setVisibility(View.VISIBLE);
            }//if
        }//if

        // Sets the type label and picker entries from the page being edited. mPageType must be 1,
        // 3, 8 or 9, because mAryType is read right after this switch. Only the small/large page
        // types show the dropdown arrow and get a two-entry picker.
        switch(mPageTemplate.mPageType){
            case 1://커버
                ((TextView)findViewById(R.id.txtType)).setText("커버");
                ((ImageView)findViewById(R.id.imgTypeDropdown)).setVisibility(View.INVISIBLE);
                mAryType = new String[1];
                mAryType[0] = "커버";
                mSelTypeIndex = 0;
                mSelCategoryIndex = 0;
                break;

            case 3://에필로그달력
                ((TextView)findViewById(R.id.txtType)).setText("연달력");
                ((ImageView)findViewById(R.id.imgTypeDropdown)).setVisibility(View.INVISIBLE);
                mAryType = new String[1];
                mAryType[0] = "연달력";
                mSelTypeIndex = 0;
                mSelCategoryIndex = 0;
                break;

            case 8:
                ((TextView)findViewById(R.id.txtType)).setText("소달력");
                ((ImageView)findViewById(R.id.imgTypeDropdown)).setVisibility(View.VISIBLE);
                mAryType = new String[2];
                mAryType[0] = "소달력";
                mAryType[1] = "대달력";
                mSelTypeIndex = 0;
                mSelCategoryIndex = 0;
                break;

            case 9:// 큰달력
                ((TextView)findViewById(R.id.txtType)).setText("대달력");
                ((ImageView)findViewById(R.id.imgTypeDropdown)).setVisibility(View.VISIBLE);
                mAryType = new String[2];
                mAryType[0] = "소달력";
                mAryType[1] = "대달력";
                mSelTypeIndex = 1;
                mSelCategoryIndex = 0;
                break;
        }//switch

        mSelCategoryIndex = 0;
        if(mAryCategory.length > 0){
            RelativeLayout layoutCategory = (RelativeLayout)findViewById(R.id.layoutCategory);
            layoutCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reuses the month selection dialog as a generic list picker; its mSelMonth
                    // field returns the chosen list index.
                    SelStartMonthDlg dlgSelMonth = new SelStartMonthDlg(getContext(), mAryCategory, mSelCategoryIndex);
                    dlgSelMonth.title = "카테고리 선택";
                    dlgSelMonth.show();

                    dlgSelMonth.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
                            // Nothing changes unless the picker reports a new selection.
                            if (!dlg.mIsDirty) return;

                            mSelCategoryIndex = dlg.mSelMonth;
                            InsertTable(mSelCategoryIndex);

                            // Guards the label update; the grid above is refilled with the
                            // returned index in any case.
                            if(mSelCategoryIndex < mAryCategory.length){
                                ((TextView) findViewById(R.id.txtCategory)).setText(mAryCategory[mSelCategoryIndex]);
                            }//if
                        }
                    });
                }
            });
        }//if

        // A single-entry type list gets no click listener, so cover and year pages cannot switch
        // type.
        if(mAryType.length > 1) {
            RelativeLayout layoutType = (RelativeLayout) findViewById(R.id.layoutType);
            layoutType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelStartMonthDlg dlgSelMonth = new SelStartMonthDlg(getContext(), mAryType,
                            mSelTypeIndex);
                    dlgSelMonth.title = "달력 선택";
                    dlgSelMonth.show();

                    dlgSelMonth.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
                            if (dlg.mIsDirty) {
                                mSelTypeIndex = dlg.mSelMonth;

                                // Picker index 1 maps to large calendar type 9 and anything else
                                // to small type 8, matching the order of mAryType.
                                if (mSelTypeIndex == 1) {
                                    mSelType = 9;
                                    ((TextView) findViewById(R.id.txtType)).setText("대달력");
                                } else {
                                    mSelType = 8;
                                    ((TextView) findViewById(R.id.txtType)).setText("소달력");
                                }//if
                            }//if

                            // The grid is rebuilt for the current category even when the picker
                            // closed without a change.
                            InsertTable(mSelCategoryIndex);
                        }
                    });
                }
            });
        }
        // The grid built inside the category loop above ran before mSelType was set, so this call
        // rebuilds category 0 using the page's own type.
        mSelType = mPageTemplate.mPageType;
        InsertTable(0);
    }

    /**
     * Rebuilds the thumbnail grid for one category. Each design adds at most one thumbnail, taken
     * from its first item that fits mSelType and the current month, and designs with no such item
     * are left out.
     */
    void InsertTable(int categoryIndex){

        layoutList.removeAllViews();

        // An empty category shows a centred "in preparation" message, 480 dp tall in portrait and
        // 280 dp otherwise.
        if(mDesignByCategory.get(categoryIndex).size() == 0){
            TextView txtms = new TextView(mContext);
            int nHeight = 280;
            if(mOrientation.equals("portrait")){
                nHeight = 480;
            }//if
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunction.dip2px(mContext, nHeight));
            lp.gravity = Gravity.CENTER;
            txtms.setLayoutParams(lp);
            txtms.setTextColor(Color.parseColor("#000000"));
            txtms.setTextSize(20);

            txtms.setText("준비중입니다.");

            txtms.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtms.setGravity(Gravity.CENTER);

            layoutList.addView(txtms);

            txtms.setVisibility(View.VISIBLE);
        }//if

        LinearLayout layoutLine = null;
        int nCount = 0;
        for (int i=0; i < mDesignByCategory.get(categoryIndex).size(); i++) {
            String imgCenter = "";

            View v = new View(mContext);
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dlg_layout_change_category_item, null);

            TextView txtCategoryName = (TextView) v.findViewById(R.id.txtCategoryName);
            txtCategoryName.setText(mDesignCategoryInfos.get(categoryIndex).name);

            // A new horizontal row starts whenever the count of placed thumbnails is a multiple of
            // itemWidthCount. This check runs before the design's items are scanned, so it counts
            // only cells already placed.
            if(nCount%itemWidthCount == 0){
                layoutLine = new LinearLayout(mContext);
                layoutLine.setOrientation(LinearLayout.HORIZONTAL);

                layoutList.addView(layoutLine);
            }//if

            // the first item of the design that matches the selected page type supplies the thumbnail
            for(int k = 0; k < mDesignByCategory.get(categoryIndex).get(i).items.size(); k++){
                // The current month as two digits: month 3 becomes "03", so a page item matches
                // when its caltype holds both the size letter and "03", as in "A03".
                String strMonth = String.format("%02d", mPageTemplate.mCurMonth);
                DesignInfo.ConfigItemInfo configInfo = mDesignByCategory.get(categoryIndex).get(i).items.get(k);
                if(mSelType == 1){
                    if(configInfo.type.equals("cover")){
                        imgCenter = configInfo.thumb;
                    }//if
                }else if(mSelType == 3){
                    if(configInfo.type.equals("epilog")){
                        imgCenter = configInfo.thumb;
                    }//if
                }else if(mSelType == 8){
                    if(configInfo.type.equals("page")){
                        if(configInfo.caltype.contains("A") && configInfo.caltype.contains(strMonth)) {
                            imgCenter = configInfo.thumb;
                        }//if
                    }//if
                }else if(mSelType == 9){
                    if(configInfo.type.equals("page")){
                        if(configInfo.caltype.contains("B") && configInfo.caltype.contains(strMonth)) {
                            imgCenter = configInfo.thumb;
                        }//if
                    }//if
                }//if

                // Only a found thumbnail adds a cell and advances nCount; the break keeps later
                // matching items of the same design out of the grid.
                if(imgCenter != null && !imgCenter.equals("")){
                    InsertItem(categoryIndex, i, k, imgCenter, layoutLine, nCount);
                    nCount++;
                    break;
                }//if
            }//for
        }//for
    }

    /**
     * Builds one bordered thumbnail cell in the given row. The view tags carry the category,
     * design and item indexes that the click handler reads to select that exact item.
     */
    void InsertItem(final int categoryIndex, final int index, final int itemIndex, String imgCenter, LinearLayout layout, int nCount){
        int realWidth = 0, realHeight = 0;

        // Cell width is the screen width minus 60 dp, split evenly: a 1080 px screen at density 3
        // leaves 900 px, so four columns get 225 px each.
        realWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / itemWidthCount;
        // The product size string is split on "x" into width and height. Square pages get a fixed
        // height of 95. Otherwise the height keeps the page's aspect ratio, so "200x300" gives a
        // ratio of 1.5 and a 225 px cell becomes 337 px tall.
        String[] sizePage = GlobalFunction.getNewCalendarSize(mProduct).split("x");
        if(sizePage[0].equals(sizePage[1])){
            realHeight = 95;
        }else{
            float ratio = Float.parseFloat(sizePage[1]) / Float.parseFloat(sizePage[0]);
            realHeight = (int)(realWidth * ratio);
        }//if

        // Thumbnails are loaded from the server's preview folder under the item's thumb name and
        // filled into the view by the shared image loader.
        String imgUrl = Utils.getServer(mContext) + "download/calendar_s9/preview/" + imgCenter;

        ImageView img = new ImageView(mContext);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(imgUrl, img, options);

        img.setAdjustViewBounds(true);
        img.setLayoutParams(new Gallery.LayoutParams(
                GlobalFunction.dip2px(mContext, realWidth),
                GlobalFunction.dip2px(mContext, realHeight))
        );

        img.setTag(R.string.KEY_PARAM_1, categoryIndex);
        img.setTag(R.string.KEY_PARAM_2, index);
        img.setTag(R.string.KEY_PARAM_3, itemIndex);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int categoryPos = (Integer) v.getTag(R.string.KEY_PARAM_1);
                int designIdx = (Integer) v.getTag(R.string.KEY_PARAM_2);
                int itemIdx = (Integer)v.getTag(R.string.KEY_PARAM_3);

                // The indexes are read back from the tags instead of the enclosing parameters, so
                // selection follows whatever was stored on the tapped view.
                selectDesign = mDesignByCategory.get(categoryPos).get(designIdx);
                selectItem = mDesignByCategory.get(categoryPos).get(designIdx).items.get(itemIdx);

                new downloadXml().execute();
            }
        });

        TableRow.LayoutParams lpTable = new TableRow.LayoutParams(realWidth, realHeight);
        // Every cell except the first in its row gets a 10 dp left gap, and all cells get a 10 dp
        // bottom gap; with four columns, counts 0, 4 and 8 start rows with no gap.
        if(nCount%itemWidthCount != 0){
            lpTable.leftMargin = GlobalFunction.dip2px(mContext, 10);
        }//if
        lpTable.bottomMargin = GlobalFunction.dip2px(mContext, 10);

        RelativeLayout lineLayout = new RelativeLayout(mContext);
        lineLayout.setBackgroundColor(Color.parseColor("#dddddd"));
        // The image is inset by 4 px on each side, so the grey background shows as a 4 px frame
        // around the thumbnail.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realWidth - 4 * 2, realHeight - 4 * 2);
        lp.setMargins(4, 4, 4, 4);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        lineLayout.addView(img, lp);


        layout.addView(lineLayout, lpTable);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the dialog, so the
     * dialog must be built on a looper thread. The handler re-posts itself every 50 ms until
     * layoutList reports a width above zero; the message code is not examined.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(layoutList.getWidth() <= 0){
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            }else{
                mShowGridView.sendEmptyMessage(0);
            }//if

            return true;
        }
    });

    /**
     * Dispatches startup steps by message code: 0 shows the header and queues 1, 1 runs initView,
     * and 2 shows the scroll list and hides the loading panel.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);

                mShowGridView.sendEmptyMessage(1);
            }else if(msg.what == 1) {
                initView();
            }else if(msg.what == 2){
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }//if

            return true;
        }
    });

    @Override
    public void onBackPressed(){
        // Back simply closes the dialog, leaving selectDesign and selectItem as they were.
        dismiss();
    }

    /**
     * Shared library-wide image loader instance, used with the options built in the constructor.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
}
