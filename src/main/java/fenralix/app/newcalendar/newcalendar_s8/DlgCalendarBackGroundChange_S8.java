/*
 * Shows a dialog where the user picks a background for a calendar page, from two sources:
 * backgrounds taken from the design lists in mDesignCategoryInfos and mDesignByCategory, and
 * background groups loaded from CalendarS8_SubBackXmlServer. onCreate picks a layout and a column
 * count from the orientation. A handler then waits until the list has been laid out, runs
 * TaskBackgroundListLoad, and calls initView, which builds one tab per category or group and fills
 * the thumbnail grid. Tapping a thumbnail records the selection and runs a download task, which
 * fetches the xml and its thumbnail when they are not on disk, stores the xml name in mSelectedXml
 * and dismisses the dialog.
 */
package fenralix.app.newcalendar.newcalendar_s8;

import android.app.Dialog;
import android.content.Context;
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
import fenralix.app.general.LayoutInfo;
import fenralix.app.newcalendar.DesignCategoryInfo;
import fenralix.app.newcalendar.DesignInfo;
import fenralix.app.newcalendar.NewCalPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarBackGroundChange_S8 extends Dialog {

    LinearLayout layoutList;
    LinearLayout layoutTop;

    /**
     * The current selection. The thumbnail click listeners set these, and the matching download
     * task reads them on its worker thread.
     */
    public DesignInfo selectDesign;
    public DesignInfo.ConfigItemInfo selectItem;
    public LayoutInfo.item selectItemBack;

    /**
     * Replaced on a worker thread by TaskBackgroundListLoad. initView reads it only after that
     * task has posted message 1, so the grid never sees this initial empty instance.
     */
    public LayoutInfo mBackInfo = new LayoutInfo();

    /**
     * These two lists run in parallel and are not filled here, so callers must fill them first:
     * the tab at index i shows mDesignCategoryInfos.get(i), and InsertTable(i) reads
     * mDesignByCategory.get(i). A shorter second list throws IndexOutOfBoundsException.
     */
    public ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<DesignCategoryInfo>();
    public ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<ArrayList<DesignInfo>>();
    /**
     * Number of thumbnail columns per row. onCreate overwrites it with 2 for portrait and 4
     * otherwise.
     */
    int itemWidthCount = 4;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    Context mContext;

    int mProduct;
    public NewCalPageTemplate mPageTemplate;
    public String mOrientation;

    /**
     * The xml file name of the chosen background. It stays empty when the dialog is closed without
     * a pick, because only the download tasks' onPostExecute assigns it.
     */
    public String mSelectedXml = "";
    /**
     * orientation must not be null, since onCreate calls equals on it. The image options show a
     * stub while a thumbnail loads and a placeholder when the uri is empty or loading fails, and
     * they cache thumbnails in memory and on disk.
     */
    public DlgCalendarBackGroundChange_S8(Context context, int product, NewCalPageTemplate pageTemplate, String orientation) {
        super(context);
        mContext = context;
        mProduct = product;
        mPageTemplate = pageTemplate;
        mOrientation= orientation;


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

        // The title feature has to be requested before setContentView. The transparent window
        // background lets the layout's own shape show through.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the exact string "portrait" selects the portrait layout with 2 columns; any other
        // value gives the landscape layout with 4.
        if(mOrientation.equals("portrait")) {
            setContentView(R.layout.dlg_portrait_layout_change);
            itemWidthCount = 2;
        } else {
            setContentView(R.layout.dlg_background_change);
            itemWidthCount = 4;
        }

        setCanceledOnTouchOutside(true);

        ((TextView)findViewById(R.id.txtTitle)).setText("배경변경");


        ((TextView)findViewById(R.id.txtLoading)).setText("포토달력 배경목록을 불러오는 중입니다");

        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
        // Starts the width poll. The handler ignores the message code, so the value 1 has no
        // meaning here.
        mGetWidHandler.sendEmptyMessage(1);
    }

    // Waits until the list layout has been measured before loading
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Before the first layout pass the width is 0, so the message is posted again every 50
            // ms. Message 0 to mShowGridView, which starts loading, is sent only once layoutList
            // has a size.
            if (layoutList.getWidth() <= 0)
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            else {
                mShowGridView.sendEmptyMessage(0);
            }
            return true;
        }
    });

    private final Handler mShowGridView = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Message codes: 0 starts the list load with the grid hidden, 1 builds tabs and grid
            // once the load is done, and 2 reveals the grid and hides the loading view. They
            // arrive in that order: 0 from the width poll, 1 from TaskBackgroundListLoad, 2 from
            // initView.
            if(msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                new TaskBackgroundListLoad().execute();
            } else if(msg.what == 1) {
                initView();
            } else if(msg.what == 2) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
            return true;
        }
    });

    private void initView() {
        // The reveal is posted instead of done directly. It runs on the same looper after initView
        // returns, so the views appear already filled.
        mShowGridView.sendEmptyMessage(2);
        layoutTop.removeAllViews();
        layoutList.removeAllViews();

        // One tab for each design category, tagged with its index. The first tab is highlighted
        // and its grid is filled at once. With no design categories, the grid stays empty until a
        // background tab is tapped.
        for(int i=0; i<mDesignCategoryInfos.size(); i++) {
            View topView = new View(mContext);

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            topView = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);
            ((TextView)topView.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);

            if(i==0) {
                ((TextView)topView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                ((RelativeLayout)topView.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                InsertTable(i);
            } else {
                ((TextView) topView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout)topView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }

            layoutTop.addView(topView);
            topView.setTag(i);
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = (int)v.getTag();
                    ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                    ((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                    ((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
                    InsertTable(i);
                }
            });


        }

        // Maps the page type to the caltype letter of the background groups: 1→C, 3→E, 8→A, 9→B.
        // Any other type leaves the string empty, and then only groups whose caltype is empty can
        // match.
        String back_caltype = "";
        if(mPageTemplate.mPageType == 1){
            back_caltype = "C";
        } else if(mPageTemplate.mPageType == 3){
            back_caltype = "E";
        } else if(mPageTemplate.mPageType == 8){
            back_caltype = "A";
        } else if(mPageTemplate.mPageType == 9){
            back_caltype = "B";
        }

        // A background group gets a tab only when its display flag is set, its size list contains
        // this product's size string, and its caltype matches the page type.
        for(int i=0; i<mBackInfo.group.size(); i++) {
            if(mBackInfo.group.get(i).display &&
                    mBackInfo.group.get(i).size.contains(fenralix.app.utils.GlobalFunction.getNewCalendarS8SizeStr(mProduct)) &&
                    mBackInfo.group.get(i).caltype.equals(back_caltype)) {
                View topView = new View(mContext);

                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                topView = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);
                ((TextView)topView.findViewById(R.id.txtCategoryName)).setText(mBackInfo.group.get(i).name);
                ((TextView)topView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout)topView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                layoutTop.addView(topView);
                // The tag is offset by the number of design categories, so both kinds of tab share
                // one numbering. With 3 design categories, group 2 is tagged 5, and the listener
                // subtracts 3 to get back 2. Groups that are skipped leave gaps in the tags, which
                // the subtraction tolerates.
                topView.setTag(mDesignCategoryInfos.size()+i);
                topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int)v.getTag();
                        ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                        ((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                        ((ScrollView)findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
                        InsertTableBack(i-mDesignCategoryInfos.size());
                    }
                });
            }
        }

        // Product 33 in portrait hides the tab bar, while other products in portrait show it. In
        // landscape the visibility from the layout file is left as it is.
        if(mProduct == 33) {
            if (mOrientation.equals("portrait")) {
                findViewById(R.id.layoutTab).setVisibility(View.GONE);
            }
        }else {
            if (mOrientation.equals("portrait")) {
                findViewById(R.id.layoutTab).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the grid with the thumbnails of background group i, showing each distinct xml name
     * once and a placeholder text when the group has no items.
     */
    void InsertTableBack(int i) {

        ArrayList<String> exceptionList = new ArrayList<String>();
        exceptionList.clear();

        // Un-highlights every tab whose tag differs from this group's tag. The tapped tab was
        // highlighted by its own listener before this call.
        for(int j=0; j<layoutTop.getChildCount(); j++) {
            if((int)(layoutTop.getChildAt(j).getTag()) != mDesignCategoryInfos.size()+i) {
                View v = layoutTop.getChildAt(j);
                ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }
        }

        layoutList.removeAllViews();
        int count =0;
        LinearLayout rowView = null;

        //배경 추가

        if(mBackInfo.group.get(i).items.size() == 0) {
            TextView tv =  new TextView(mContext);
            // The placeholder's height is fixed at 480 dp in portrait and 280 dp otherwise.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunction.dip2px(mContext,mOrientation.equals("portrait")? 480 : 280));
            lp.gravity = Gravity.CENTER;
            tv.setLayoutParams(lp);
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setTextSize(20);
            tv.setText("준비중입니다.");
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setGravity(Gravity.CENTER);
            this.layoutList.addView(tv);
            tv.setVisibility(View.VISIBLE);
        }

        for(int j=0; j<mBackInfo.group.get(i).items.size(); j++) {


            // A new row starts whenever count, the number of cells placed so far, is a multiple of
            // the column count. With 4 columns, cells 0, 4 and 8 each open a row. Skipped items do
            // not advance count.
            if (count % itemWidthCount == 0) {
                //row 추가
                rowView = new LinearLayout(mContext);
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(rowView);
            }

            LayoutInfo.item design = mBackInfo.group.get(i).items.get(j);
            String sXmlName = design.xml;
            boolean duplicate = false;

            // Items with a null or empty xml name are skipped, and so is any later item whose xml
            // name matches one already placed in this group.
            if(sXmlName != null && !sXmlName.equals("")) {
                for(String s : exceptionList) {
                    if(s.equals(sXmlName)) {
                        duplicate = true;
                        break;
                    }
                }
                if(duplicate)
                    continue;
                exceptionList.add(sXmlName);

                // The group and item indexes are passed so the cell's click listener can look up
                // the item again.
                InsertItemBack(i,j,design.thumb,rowView, count);
                count++;
            }


        }
    }

    /**
     * Fills the grid for design category i. Each item's background_xml is shown when the item type
     * fits the page type, and its thumbnail name is built by replacing ".xml", so "bg01.xml"
     * becomes "bg01_thumb.jpg".
     */
    void InsertTable(int i) {
        ArrayList<String> exceptionList = new ArrayList<String>();
        exceptionList.clear();

        for(int j=0; j<layoutTop.getChildCount(); j++) {
            // Compares the child's position with the category index. This works because initView
            // adds the design-category tabs first, so for those children the position equals the
            // tag.
            if(j != i) {
                View v = layoutTop.getChildAt(j);
                ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }
        }
        layoutList.removeAllViews();
        int count =0;
        LinearLayout rowView = null;
        if(mDesignByCategory.get(i).size() == 0) {
            TextView tv =  new TextView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalFunction.dip2px(mContext,mOrientation.equals("portrait")? 480 : 280));
            lp.gravity = Gravity.CENTER;
            tv.setLayoutParams(lp);
            tv.setTextColor(Color.parseColor("#000000"));
            tv.setTextSize(20);
            tv.setText("준비중입니다.");
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setGravity(Gravity.CENTER);
            this.layoutList.addView(tv);
            tv.setVisibility(View.VISIBLE);
        }
        for(int j=0; j<mDesignByCategory.get(i).size(); j++) {

            String sBackXml = "";

            for(int k=0; k<mDesignByCategory.get(i).get(j).items.size(); k++) {
                if (count % itemWidthCount == 0) {
                    //row 추가
                    rowView = new LinearLayout(mContext);
                    rowView.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(rowView);
                }

                DesignInfo.ConfigItemInfo design = mDesignByCategory.get(i).get(j).items.get(k);

                // Page type 1 uses "cover" items, type 3 uses "epilog" items, and types 8 and 9
                // use "page" items. Every other combination yields an empty name, and the item is
                // skipped below.
                if(mPageTemplate.mPageType == 1 && design.type.equals("cover")) {
                    sBackXml = design.background_xml;
                } else if(mPageTemplate.mPageType == 3 && design.type.equals("epilog")) {
                    sBackXml = design.background_xml;
                } else if(mPageTemplate.mPageType == 8 && design.type.equals("page")) {
                    sBackXml = design.background_xml;
                } else if(mPageTemplate.mPageType == 9 && design.type.equals("page")) {
                    sBackXml = design.background_xml;
                } else {
                    sBackXml = "";
                }

                boolean duplicate = false;
                // Names are deduplicated across every design in the category, not per design, so a
                // background shared by two designs appears once.
                if(sBackXml != null && !sBackXml.equals("")) {
                    for(String s : exceptionList) {
                        if(s.equals(sBackXml)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if(duplicate)
                        continue;
                    exceptionList.add(sBackXml);

                    InsertItem(i,j,k,sBackXml.replace(".xml", "_thumb.jpg"),rowView, count);
                    count++;
                }

            }
        }
    }



    /**
     * Builds one grey-framed thumbnail cell for a background-group item and appends it to rowView.
     * A tap selects that item and starts downloadXmlBack.
     */
    void InsertItemBack(int i, int j, String sImageName, LinearLayout rowView, int count) {
        // Column width is the screen width minus 60 dp, split evenly. On a 1080 px screen where 60
        // dp is 180 px, with 4 columns: (1080 - 180) / 4 = 225.
        int w = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / itemWidthCount;
        String[] sSize = GlobalFunction.getNewCalendarSize(mProduct).split("x");
        int h = w;
        // A size string like "300x200" is split into width and height, and h keeps that aspect
        // ratio: 225 * 200 / 300 = 150. Square sizes keep h equal to w.
        if(!sSize[0].equals(sSize[1])) {
            h = (int)(w*(Float.parseFloat(sSize[1])/Float.parseFloat(sSize[0])));
        }
        String path;
        // A thumbnail already in the background folder is loaded from disk; otherwise it is loaded
        // from the server's background download folder under the same name.
        if(new File(GlobalConst.CALENDAR_BACKGROUND_PATH + sImageName).exists()) {
            path = "file://" + GlobalConst.CALENDAR_BACKGROUND_PATH + sImageName;
        } else {
            path = Utils.getServer(mContext) + "download/calendar_s9/background/" + sImageName;
        }


        ImageView imgView = new ImageView(mContext);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // displayImage loads asynchronously, and the stub image is shown until the thumbnail
        // arrives.
        imageLoader.displayImage(path, imgView, options);
        imgView.setAdjustViewBounds(true);
        imgView.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext,w), GlobalFunction.dip2px(mContext,h)));
        // The indexes are stored on the view so one listener can look up the right item. The loop
        // variables cannot be captured because they are not final.
        imgView.setTag(R.string.KEY_PARAM_1, i);
        imgView.setTag(R.string.KEY_PARAM_2, j);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int category_index = (int)v.getTag(R.string.KEY_PARAM_1);
                final int design_index = (int)v.getTag(R.string.KEY_PARAM_2);

                selectItemBack = mBackInfo.group.get(category_index).items.get(design_index);
                new downloadXmlBack().execute();
            }
        });
        // Every cell except the first in a row gets a 10 dp left gap, and every cell gets a 10 dp
        // bottom gap.
        TableRow.LayoutParams itemParam = new TableRow.LayoutParams(w,h);
        if(count % itemWidthCount != 0)
            itemParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
        itemParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);
        RelativeLayout layout = new RelativeLayout(mContext);

        layout.setBackgroundColor(Color.parseColor("#dddddd"));
        // The image is inset 4 px on every side, and the 8 covers both sides, so a 4 px grey
        // border of the frame stays visible.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w-8, h-8);
        lp.setMargins(4, 4, 4, 4);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(imgView, lp);


        rowView.addView(layout, itemParam);
    }


    /**
     * Same cell as InsertItemBack, but for a design item. A third index finds the item inside its
     * design, and a tap runs downloadXml.
     */
    void InsertItem(int i, int j, int k, String sImageName, LinearLayout rowView, int count) {
        int w = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / itemWidthCount;
        String[] sSize = GlobalFunction.getNewCalendarSize(mProduct).split("x");
        int h = w;
        if(!sSize[0].equals(sSize[1])) {
            h = (int)(w*(Float.parseFloat(sSize[1])/Float.parseFloat(sSize[0])));
        }
        String path;
        if(new File(GlobalConst.CALENDAR_BACKGROUND_PATH + sImageName).exists()) {
            path = "file://" + GlobalConst.CALENDAR_BACKGROUND_PATH + sImageName;
        } else {
            path = Utils.getServer(mContext) + "download/calendar_s9/background/" + sImageName;
        }


        ImageView imgView = new ImageView(mContext);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(path, imgView, options);
        imgView.setAdjustViewBounds(true);
        imgView.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext,w), GlobalFunction.dip2px(mContext,h)));
        imgView.setTag(R.string.KEY_PARAM_1, i);
        imgView.setTag(R.string.KEY_PARAM_2, j);
        imgView.setTag(R.string.KEY_PARAM_3, k);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int category_index = (int)v.getTag(R.string.KEY_PARAM_1);
                final int design_index = (int)v.getTag(R.string.KEY_PARAM_2);
                final int item_index = (int)v.getTag(R.string.KEY_PARAM_3);

                // Both the design and the item are recorded, although downloadXml reads only the
                // item's background_xml.
                selectDesign = mDesignByCategory.get(category_index).get(design_index);
                selectItem = mDesignByCategory.get(category_index).get(design_index).items.get(item_index);
                new downloadXml().execute();
            }
        });
        TableRow.LayoutParams itemParam = new TableRow.LayoutParams(w,h);
        if(count % itemWidthCount != 0)
            itemParam.leftMargin = GlobalFunction.dip2px(mContext, 10);
        itemParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);
        RelativeLayout layout = new RelativeLayout(mContext);

        layout.setBackgroundColor(Color.parseColor("#dddddd"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w-8, h-8);
        lp.setMargins(4, 4, 4, 4);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(imgView, lp);


        rowView.addView(layout, itemParam);
    }


    /**
     * Shows a loading dialog the user cannot cancel. On a worker thread it downloads the selected
     * item's background xml and its derived thumbnail if they are missing, then records the xml
     * name and closes the picker.
     */
    private class downloadXml extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            //show waiting for downloading
            m_dlgWait = new LoadingDialog(mContext);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String path = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String sXmlName = selectItem.background_xml;
            File file = new File(path + sXmlName);

            // An empty name skips the download, and so does a file that already exists. Nothing is
            // fetched again when the background was chosen before.
            if(!sXmlName.isEmpty() && !file.exists()) {
                String src = Utils.getServer(mContext) + "download/calendar_s9/background/" + sXmlName;
                String target = path + sXmlName;
                Utils.downloadFile(src, target);
            }

            // The thumbnail name is derived the same way InsertTable derives it, so it matches the
            // file the grid tried to show.
            File thumbFile = new File(path + sXmlName.replace(".xml", "_thumb.jpg"));
            if(!sXmlName.replace(".xml", "_thumb.jpg").isEmpty() && !thumbFile.exists()) {
                String src = Utils.getServer(mContext) + "download/calendar_s9/background/" + sXmlName.replace(".xml", "_thumb.jpg");
                String target = path + sXmlName.replace(".xml", "_thumb.jpg");
                Utils.downloadFile(src, target);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // dismiss can throw IllegalArgumentException when the loading dialog's window is no
            // longer attached. It is ignored so the selection still completes.
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {

                }
            }

            // Set before dismiss, so anything reacting to the dismissal already sees the chosen
            // name.
            mSelectedXml = selectItem.background_xml;
            dismiss();
        }
    }

    /**
     * Same flow as downloadXml for a background-group item, except that the thumbnail name comes
     * from the item's thumb field instead of being derived from the xml name.
     */
    private class downloadXmlBack extends AsyncTask<Void, Void, Void> {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            //show waiting for downloading
            m_dlgWait = new LoadingDialog(mContext);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String path = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String sXmlName = selectItemBack.xml;
            File file = new File(path + sXmlName);

            if(!sXmlName.isEmpty() && !file.exists()) {
                String src = Utils.getServer(mContext) + "download/calendar_s9/background/" + sXmlName;
                String target = path + sXmlName;
                Utils.downloadFile(src, target);
            }

            File thumbFile = new File(path + selectItemBack.thumb);
            // Unlike the xml check, this one reads thumb directly, so an item whose thumb is null
            // would throw here on the worker thread.
            if(!selectItemBack.thumb.isEmpty() && !thumbFile.exists()) {
                String src = Utils.getServer(mContext) + "download/calendar_s9/background/" + selectItemBack.thumb;
                String target = path + selectItemBack.thumb;
                Utils.downloadFile(src, target);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (m_dlgWait != null && m_dlgWait.isShowing()) {
                try {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                } catch (IllegalArgumentException e) {

                }
            }

            // Records the group item's xml name before closing, as downloadXml does for design
            // items.
            mSelectedXml = selectItemBack.xml;
            dismiss();
        }
    }

    /**
     * Loads the background group list. The server object is built in doInBackground, off the main
     * thread, and only its mBackgroundInfo is kept.
     */
    private class TaskBackgroundListLoad extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        public TaskBackgroundListLoad() {

        }


        @Override
        public void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... unused) {


            CalendarS8_SubBackXmlServer mXmlConfig = new CalendarS8_SubBackXmlServer(mContext);
            // mBackInfo is written here on the worker thread. It is read only after onPostExecute
            // runs on the main thread.
            mBackInfo = mXmlConfig.mBackgroundInfo;
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // Posts message 1 so initView builds the tabs and grid on the main thread, now that
            // mBackInfo is filled.
            mShowGridView.sendEmptyMessage(1);
        }
    }
}
