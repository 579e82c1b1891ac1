/*
 * Shows calendar background choices as a grid of thumbnails under category tabs. When one is
 * tapped, it downloads that background's XML and thumbnail, stores the XML name in mSelectedXml
 * and closes. onCreate picks a two-column portrait layout or a four-column one, then
 * mGetWidHandler polls until layoutList has a width. mShowGridView then hides the list, builds the
 * tabs and the first grid through initView, and shows the list again. InsertTable fills the rows
 * for a category, and each cell from InsertItem starts downloadXml on tap.
 */
package fenralix.app.newcalendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgCalendarBackGroundChange extends Dialog
{
    Context mContext;
    int mProduct;
    LinearLayout layoutList;
    LinearLayout layoutTop;
    /**
     * Parallel lists: tab i shows mDesignCategoryInfos.get(i).name and gets its grid from
     * mDesignByCategory.get(i), so both must share one order and the second must cover every tab
     * index.
     */
    ArrayList<DesignCategoryInfo> mDesignCategoryInfos = new ArrayList<>();
    ArrayList<ArrayList<DesignInfo>> mDesignByCategory = new ArrayList<>();
    /**
     * Columns per grid row. onCreate sets it to 2 for portrait and 4 otherwise, and InsertTable
     * and InsertItem use it for row breaks, cell width and margins.
     */
    int itemWidthCount = 4;
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by downloadXml once a choice has been fetched, just before the dialog dismisses. It
     * stays empty if the user closes without choosing.
     */
    public String mSelectedXml = "";
    public NewCalPageTemplate mPageTemplate;
    public String mOrientation;
    /**
     * Set on a thumbnail tap before the download starts, and read by downloadXml.
     */
    public DesignInfo selectDesign;
    public DesignInfo.ConfigItemInfo selectItem;
    /**
     * Re-posts itself every 50 ms until layoutList reports a positive width, then starts
     * mShowGridView at step 0. The incoming message value is ignored.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (layoutList.getWidth() <= 0)
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            else mShowGridView.sendEmptyMessage(0);
            return true;
        }
    });
    /**
     * Steps by msg.what: 0 hides the list and header and queues 1, 1 runs initView, and 2 reveals
     * the list and header and hides the loading view. initView queues 2 at its start, but on the
     * same queue it runs only after initView has returned.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);
                mShowGridView.sendEmptyMessage(1);
            }
            else if (msg.what == 1)
            {
                initView();
            }
            else if (msg.what == 2)
            {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
            return true;
        }
    });

    /**
     * Only stores the arguments and builds image options, because the views exist only after
     * onCreate. mOrientation must be non-null, since onCreate calls equals on it.
     */
    public DlgCalendarBackGroundChange(Context context, int product, NewCalPageTemplate pageTemplate, String mOrientation)
    {
        super(context);
        mContext = context;
        mProduct = product;
        mPageTemplate = pageTemplate;
        this.mOrientation = mOrientation;

        // Thumbnails are cached in memory and on disk. A stub shows while loading, and a
        // placeholder shows for an empty URL or a failed load.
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
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Any orientation other than "portrait" gets the wide layout with four columns.
        if (mOrientation.equals("portrait"))
        {
            setContentView(R.layout.dlg_portrait_layout_change);
            itemWidthCount = 2;
        }
        else
        {
            setContentView(R.layout.dlg_background_change);
            itemWidthCount = 4;
        }
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.txtTitle)).setText("배경변경");
        ((TextView) findViewById(R.id.txtLoading)).setText("포토달력 배경목록을 불러오는 중입니다");
        layoutList = findViewById(R.id.layoutList);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

        // Starts the width poll that leads to initView.
        mGetWidHandler.sendEmptyMessage(1);
    }

    /**
     * Clears both the tab strip and the grid first, so it can run again without duplicating views.
     * With no categories, no tabs are added and the grid stays empty.
     */
    private void initView()
    {
        mShowGridView.sendEmptyMessage(2);
        layoutTop.removeAllViews();
        layoutList.removeAllViews();

        for (int i = 0; i < mDesignCategoryInfos.size(); i++)
        {
            View v = new View(mContext);
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.dlg_layout_change_category_item, null);
            ((TextView) v.findViewById(R.id.txtCategoryName)).setText(mDesignCategoryInfos.get(i).name);
            // The first tab starts selected and its grid is built at once. InsertTable runs before
            // this tab is added to layoutTop, so its reset loop finds no tabs yet.
            if (i == 0)
            {
                ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                (v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                InsertTable(0);
            }
            else
            {
                ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                (v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            }

            layoutTop.addView(v);
            // The tag holds the category index, which the click handler reads back.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Highlights the tapped tab and scrolls to the top. InsertTable then resets
                    // every other tab, so the selection needs no separate state.
                    int type = (Integer) v.getTag();
                    ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                    (v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                    ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
                    InsertTable(type);
                }
            });
        }

        // Product 33 hides the tab strip in portrait, while other products show it in portrait. In
        // landscape, its visibility is whatever the layout file sets.
        if (mProduct == 33)
        {
            if (mOrientation.equals("portrait"))
                (findViewById(R.id.layoutTab)).setVisibility(View.GONE);
        }
        else
        {
            if (mOrientation.equals("portrait"))
            {
                (findViewById(R.id.layoutTab)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the grid for one category, so index must be a valid position in mDesignByCategory.
     * Items are walked across every design in the category, so one row can mix items from
     * different designs.
     */
    void InsertTable(int index)
    {
        boolean exist = false;
        // Holds the background XML names already shown in this call, so a background shared by
        // several items appears once. For example, two items both naming bg.xml give one
        // thumbnail, carrying the first item's indices.
        ArrayList<String> allreadyXml = new ArrayList<>();
        allreadyXml.clear();

        for (int i = 0; i < layoutTop.getChildCount(); i++)
        {
            if (i == index) continue;
            View v = layoutTop.getChildAt(i);
            ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
            (v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
        }

        layoutList.removeAllViews();
        LinearLayout tableRow = null;
        int itemCount = 0;

        for (int i = 0; i < mDesignByCategory.get(index).size(); i++)
        {
            for (int j = 0; j < mDesignByCategory.get(index).get(i).items.size(); j++)
            {
                // Opens a new row whenever itemCount, which counts only inserted thumbnails, is a
                // multiple of the column count. With 4 columns, thumbnails 0 to 3 share a row and
                // thumbnail 4 starts the next.
                if (itemCount % itemWidthCount == 0)
                {
                    tableRow = new LinearLayout(mContext);
                    tableRow.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(tableRow);
                }
                String url = "";
                DesignInfo.ConfigItemInfo item = mDesignByCategory.get(index).get(i).items.get(j);

                // The page type decides which items count: 1 takes cover items, 3 takes epilog
                // items, and 8 and 9 take page items. Any other type or mismatch leaves url empty,
                // and the item is skipped.
                if (mPageTemplate.mPageType == 1 && item.type.equals("cover"))
                    url = item.background_xml;
                else if (mPageTemplate.mPageType == 3 && item.type.equals("epilog"))
                    url = item.background_xml;
                else if (mPageTemplate.mPageType == 8 && item.type.equals("page"))
                    url = item.background_xml;
                else if (mPageTemplate.mPageType == 9 && item.type.equals("page"))
                    url = item.background_xml;

                if (url != null && !url.equals(""))
                {
                    exist = false;

                    for (String xmlString : allreadyXml)
                    {
                        if (xmlString.equals(url)) exist = true;
                    }
                    if (!exist)
                    {
                        allreadyXml.add(url);

                        // The thumbnail name swaps every ".xml" for "_thumb.jpg", so a.xml becomes
                        // a_thumb.jpg. The indices i and j travel with it so a tap can find the
                        // item again.
                        url = url.replace(".xml", "_thumb.jpg");
                        InsertItem(index, i, j, url, tableRow, itemCount);
                        itemCount++;
                    }
                }
            }
        }
    }

    void InsertItem(final int index, final int d_index, final int c_index, String item, LinearLayout ll, int count)
    {
        int iCount = itemWidthCount;
        // Cell width is the screen width, minus dip2px(mContext, 60), split among the columns. If
        // that is 1080 - 180 with 4 columns, each cell is 225 px wide.
        int iWidth = (Utils.getScreenWidth(mContext) - GlobalFunction.dip2px(mContext, 60)) / iCount;
        int iHeight;
        // The size string must hold a number on each side of an x, since both parts are parsed.
        // Unequal sides scale the height by the second over the first: "10x8" with width 225 gives
        // 180. Equal sides use a fixed 95.
        String size = GlobalFunction.getNewCalendarSize(mProduct);
        String[] aryStr = size.split("x");

        if (!aryStr[0].equals(aryStr[1]))
            iHeight = (int) ((Float.parseFloat(aryStr[1]) / Float.parseFloat(aryStr[0])) * iWidth);
        else
        {
            iHeight = 95;
        }

        String imageUrl = GlobalConst.CALENDAR_BACKGROUND_PATH + item;

        if (!new File(imageUrl).exists())
            imageUrl = Utils.getServer(mContext) + "download/2018_carlendar_s2/background/" + item;
        else imageUrl = "file://" + imageUrl;

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(imageUrl, imageView, options);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(GlobalFunction.dip2px(mContext, iWidth), GlobalFunction.dip2px(mContext, iHeight)));
        // The three indices are the category, the design within it and the item within the design.
        // The click handler reads them back to fill selectDesign and selectItem.
        imageView.setTag(R.string.KEY_PARAM_1, index);
        imageView.setTag(R.string.KEY_PARAM_2, d_index);
        imageView.setTag(R.string.KEY_PARAM_3, c_index);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int tag_1 = (Integer) v.getTag(R.string.KEY_PARAM_1);
                int tag_2 = (Integer) v.getTag(R.string.KEY_PARAM_2);
                int tag_3 = (Integer) v.getTag(R.string.KEY_PARAM_3);

                selectDesign = mDesignByCategory.get(tag_1).get(tag_2);
                selectItem = mDesignByCategory.get(tag_1).get(tag_2).items.get(tag_3);
                new downloadXml().execute();
            }
        });
        TableRow.LayoutParams params;

        params = new TableRow.LayoutParams(iWidth, iHeight);

        // Every cell except the first in a row gets a left gap, and all cells get a bottom gap.
        if (count % itemWidthCount != 0)
            params.leftMargin = GlobalFunction.dip2px(mContext, 10);

        params.bottomMargin = GlobalFunction.dip2px(mContext, 10);

        // Builds a grey frame: the image is 8 px smaller in each dimension and inset 4 px on each
        // side. A 225 by 180 cell therefore shows a 217 by 172 image with a 4 px border.
        RelativeLayout rl = new RelativeLayout(mContext);
        rl.setBackgroundColor(Color.parseColor("#dddddd"));

        iWidth = iWidth - 8;
        iHeight = iHeight - 8;

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(iWidth, iHeight);
        rParams.setMargins(4, 4, 4, 4);

        {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        rl.addView(imageView, rParams);
        ll.addView(rl, params);
    }

    /**
     * Fetches the chosen background's XML and thumbnail while a non-cancelable loading dialog is
     * shown, then publishes mSelectedXml and closes this dialog. Each tap creates a new task, so
     * m_dlgWait starts null in onPreExecute.
     */
    private class downloadXml extends AsyncTask<Void, Void, Void>
    {
        LoadingDialog m_dlgWait = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if ((m_dlgWait != null))
                m_dlgWait.dismiss();
            m_dlgWait = new LoadingDialog(mContext);
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Both files go to the local background folder under their server names, so later
            // InsertItem calls can find the thumbnail locally.
            String calender_path = GlobalConst.CALENDAR_BACKGROUND_PATH;
            String strSrc;
            File checkFile;

            strSrc = selectItem.background_xml;
            checkFile = new File(calender_path + strSrc);
            // The download runs whenever the name is non-empty or no local copy exists.
            if (strSrc.isEmpty() == false || checkFile.exists() == false)
            {
                strSrc = Utils.getServer(mContext) + "download/2018_carlendar_s2/background/" + strSrc;
                String strDest;
                strDest = calender_path + selectItem.background_xml;
                Utils.downloadFile(strSrc, strDest);
            }

            // The thumbnail follows the same rule, using the same .xml to _thumb.jpg swap as
            // InsertTable.
            strSrc = selectItem.background_xml.replace(".xml", "_thumb.jpg");
            checkFile = new File(calender_path + strSrc);
            if (strSrc.isEmpty() == false || checkFile.exists() == false)
            {
                strSrc = Utils.getServer(mContext) + "download/2018_carlendar_s2/background/" + strSrc;
                String strDest;
                strDest = calender_path + selectItem.background_xml.replace(".xml", "_thumb.jpg");
                Utils.downloadFile(strSrc, strDest);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // IllegalArgumentException from dismiss is ignored; Android throws it when the loading
            // dialog's window is no longer attached.
            if (m_dlgWait != null && m_dlgWait.isShowing())
            {
                try
                {
                    m_dlgWait.dismiss();
                    m_dlgWait = null;
                }
                catch (IllegalArgumentException ignore)
                {
                }
            }
            // mSelectedXml is set only here, after the download step and right before the dialog
            // closes.
            mSelectedXml = selectItem.background_xml;
            dismiss();
        }
    }
}
