/*
 * Shows a dialog where the user picks a replacement page layout from a grid of thumbnails grouped
 * under category tabs. onCreate starts a background task that loads the layout catalog into
 * mLayoutInfo while a looping loading animation runs. When the task finishes, a chain of handlers
 * waits for the list container to get a width and hides the content. It then builds the tabs and
 * the first grid through initView and InsertTable, reveals the content and stops the animation.
 * Picking a thumbnail stores its xml in mSelectedXml, sets dirty and dismisses, while picking a
 * tab updates pageIndex.
 */
package fenralix.app.output;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.output.designid.DesignIdSubXmlServer;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgOutputLayoutChange extends Dialog{
    Context mContext;
    public OutputPageTemplate mCurPageTemplate;
    public OutputInfo mCurOutput;
    public Integer pageIndex;
    public String mSelectedXml = "";
    /**
     * Thumbnails per grid row: the constructor sets it to 1 for the "slogan" product code and 2
     * otherwise, and InsertTable divides the usable width by it.
     */
    private int rowCount = 2;

    /**
     * Replaced as a whole by the background task; initView and InsertTable read its groups only
     * after that task has finished.
     */
    public LayoutInfo mLayoutInfo = new LayoutInfo();
    LinearLayout layoutTop, layoutList;

    /**
     * Set to true only when a thumbnail is chosen, which tells a dismissal with a selection apart
     * from one by the close button, back key or outside touch.
     */
    public Boolean dirty=false;
    public DlgOutputLayoutChange(Context context, OutputInfo outputInfo, OutputPageTemplate pageTemplate, Integer pageIndex) {
        super(context);
        mContext = context;
        mCurPageTemplate = pageTemplate;
        mCurOutput = outputInfo;
        mCurPageTemplate = pageTemplate;
        this.pageIndex = pageIndex;

        String strOutputProductCode = GlobalFunction.getOutputProductCode(outputInfo.m_nProductType);

        if(strOutputProductCode.equals("slogan"))
            rowCount = 1;
        else
            rowCount = 2;


    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_portrait_layout_change);
        setCanceledOnTouchOutside(true);

        ((TextView)findViewById(R.id.txtLoading)).setText("출력 레이아웃을 불러오는 중입니다");
        ((TextView)findViewById(R.id.txtLoading)).setText("레이아웃을 불러오는 중입니다");

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutTop = (LinearLayout)findViewById(R.id.layoutTop);

        new getLayoutList().execute();

    }
    /**
     * Loads the catalog off the main thread; onPreExecute and onPostExecute run on the main
     * thread, so the animation start and the grid build are triggered there.
     */
    private class getLayoutList extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mGetWidHandler.sendEmptyMessage(0);
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // Product type 22 takes its catalog from the design's book size; every other type is
            // loaded by product type with the fixed code "010".
            if(mCurOutput.m_nProductType==22) {
                mLayoutInfo = DesignIdSubXmlServer.getLayoutInfo(mContext, mCurOutput.m_Design.book_size, false);
            }else{
                OutputSubXmlServer outSubXml = new OutputSubXmlServer(mContext, mCurPageTemplate.mProductType, "010");
                mLayoutInfo = outSubXml.mLayoutInfo;
            }
            return null;
        }
    }


    /**
     * The grid is built only after layoutList has a nonzero width; until then the same message is
     * re-posted every 50 ms.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // wait until the list has been laid out before building the grid
            if( layoutList.getWidth() <= 0)
                mGetWidHandler.sendEmptyMessageDelayed(0,50);
            else
                mShowGridView.sendEmptyMessage(0);
            return true;
        }
    });

    /**
     * Runs the reveal as a three-step sequence keyed by message code: 0 hides the scroll view and
     * header and queues 1, 1 builds the views in initView, and 2 shows them again, hides the
     * loading panel and removes the pending animation tick so the animation loop stops.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);
                mShowGridView.sendEmptyMessage(1);
            }
            else if(msg.what ==1){
                initView();
            }
            else if(msg.what == 2){
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
            }

            return true;
        }
    });

    /**
     * Only forwards step 2 to mShowGridView; because initView posts here before building, the
     * reveal is queued behind initView's work on the same thread and shows the finished tabs and
     * grid.
     */
    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "레이아웃을 불러오는 중입니다 ";
        @Override
        public boolean handleMessage(Message msg) {

            mShowGridView.sendEmptyMessage(2);

            return false;
        }
    });

    /**
     * Builds one tab for each group that is displayed and offered for the template's output size,
     * then fills the grid for the tab chosen initially.
     */
    private void initView(){
        mShowLoadingNumber.sendEmptyMessage(0);

        layoutTop.removeAllViews();
        layoutList.removeAllViews();


        // The preferred group is chosen by the template's image-frame count, capped at 6: 3 frames
        // give index 2, 9 frames give 5, and 0 frames give -1, which matches no group.
        int nFrameGroup = Math.min(mCurPageTemplate.mListImageFrame.size(), 6) - 1;
        // True only when that index exists and its group gets a tab; in that case pageIndex plays
        // no part in the initial choice.
        boolean bFrameGroupShown = nFrameGroup >= 0 && nFrameGroup < mLayoutInfo.group.size()
                && mLayoutInfo.group.get(nFrameGroup).display
                && mLayoutInfo.group.get(nFrameGroup).size.contains(GlobalFunction.getOutputSize(mCurPageTemplate.mProductType));

        for(int i = 0; i < mLayoutInfo.group.size(); i++){

            if(mLayoutInfo.group.get(i).display && mLayoutInfo.group.get(i).size.contains(GlobalFunction.getOutputSize(mCurPageTemplate.mProductType))){
                View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_layout_change_category_item, null);

                ((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((TextView)view.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
                ((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                layoutTop.addView(view);
                // The tag holds the group's index in mLayoutInfo.group, not the tab's position in
                // layoutTop, since hidden groups get no tab.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        int nPos = (int)v.getTag();


                        ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                        ((RelativeLayout)v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                        // Only one tab stays highlighted: every other child is reset to black text
                        // and a hidden marker.
                        for(int nIndex = 0; nIndex <layoutTop.getChildCount(); nIndex++){
                            if(layoutTop.getChildAt(nIndex) != v){
                                View parent = layoutTop.getChildAt(nIndex);
                                ((TextView)parent.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                                ((RelativeLayout)parent.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                            }
                        }
                        layoutList.removeAllViews();
                        InsertTable(nPos);
                        // pageIndex now holds the group index of the last tab the user touched.
                        pageIndex = nPos;
                    }
                });
                // Initial selection: the frame-count group wins; with no frames, group 0 is
                // chosen; otherwise the group equal to pageIndex is chosen only when the
                // frame-count group has no tab.
                if(i != nFrameGroup){

                    if(mCurPageTemplate.mListImageFrame.size() == 0 && i == 0){
                        ((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                        ((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                        InsertTable(i);
                    }
                    else {
                        if (i == pageIndex && !bFrameGroupShown) {
                            ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                            ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                            InsertTable(i);
                        }

                    }
                    }else {
                    ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                    ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                    InsertTable(i);
                }




            }
        }


    }

    /**
     * Fills layoutList with rows of thumbnails for group nPos, sizing each cell in dp from the
     * screen width and the output's aspect ratio.
     */
    void InsertTable(int nPos){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        // Screen width in dp: 1080 px at density 3 gives 360, so with two cells per row itemWidth
        // is (360 - 60) / 2 = 150.
        int screenWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        int marginWidth = 60;
            int itemWidth = (int)(screenWidth-marginWidth)/ rowCount;
        String strOutSize = GlobalFunction.getOutputRealSize(mCurPageTemplate.mProductType);
        int itemHeight = 0;

        if(mCurPageTemplate.mProductType == 22)
            strOutSize = mCurOutput.m_Design.book_size.replaceAll("did", "");


        // The size string is width x height; for "8x10" with itemWidth 150, fRate is 1.25 and
        // itemHeight is 187, while equal sides give a square cell.
        String[] arrSize = strOutSize.split("x");

        if(!arrSize[0].equals(arrSize[1])) {
            float fRate = (Float.parseFloat(arrSize[1])/Float.parseFloat(arrSize[0]));
            itemHeight = (int)(itemWidth * fRate);
        }else
            itemHeight = itemWidth;

        // For product type 22 the height comes from the page template's height-to-width ratio,
        // overriding the value from the size string.
        if(mCurPageTemplate.mProductType == 22){
            itemHeight = (int)(itemWidth * (mCurPageTemplate.getPageHeight() / mCurPageTemplate.getPageWidth()));

        }

        LinearLayout tableRow = null;


        for(int i = 0; i < mLayoutInfo.group.get(nPos).items.size(); i++){
            // A new horizontal row starts at every multiple of rowCount, so tableRow is already
            // set when the first cell is added.
            if(i%rowCount == 0)	{
                tableRow = new LinearLayout(mContext);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);

                layoutList.addView(tableRow);
            }
            String strImagePath = mLayoutInfo.group.get(nPos).items.get(i).thumb;


            ImageView imgItem = new ImageView(mContext);
            imgItem.setScaleType(ImageView.ScaleType.FIT_XY);


            Bitmap mBitmap;
            // Thumbnails for product type 22 live under a separate base path; a file that fails to
            // decode is shown with a placeholder image.
            if(mCurPageTemplate.mProductType == 22)
                mBitmap = BitmapFactory.decodeFile(GlobalConst.DESIGNID_LAYOUT_PATH + strImagePath);
            else
                mBitmap = BitmapFactory.decodeFile(GlobalConst.OUTPUT_LAYOUT_PATH + strImagePath);

            if(mBitmap != null)
                imgItem.setImageBitmap(mBitmap);
            else
                imgItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));

            // Group and item indices travel on the view's tags, so the shared listener can look up
            // which layout xml was chosen.
            imgItem.setTag(R.string.KEY_PARAM_1, nPos);
            imgItem.setTag(R.string.KEY_PARAM_2, i);
            imgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nCtgPos = (int) v.getTag(R.string.KEY_PARAM_1);
                    int nItemPos = (int) v.getTag(R.string.KEY_PARAM_2);
                    mSelectedXml = mLayoutInfo.group.get(nCtgPos).items.get(nItemPos).xml;

                    dirty = true;
                    dismiss();

                }
            });

            //해당 테이블에 row 정보를 넣어준다.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, itemWidth), GlobalFunction.dip2px(mContext, itemHeight));

            lp.topMargin = GlobalFunction.dip2px(mContext, 10);
            // Only cells after the first in a row get a left gap, so every row starts flush.
            if(i%rowCount != 0)
                lp.leftMargin = GlobalFunction.dip2px(mContext, 10);

            RelativeLayout layoutItem = new RelativeLayout(mContext);
            // The black background shows through the 1 px margins around the image as a thin
            // border.
            layoutItem.setBackgroundColor(Color.parseColor("#000000"));
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, itemWidth), GlobalFunction.dip2px(mContext, itemHeight));
            rp.setMargins(1, 1, 1, 1);
            layoutItem.addView(imgItem, rp);
            tableRow.addView(layoutItem, lp);

        }
    }

    @Override
    public void onBackPressed(){
        dismiss();
    }

    /**
     * Each message advances through five frames and re-posts itself every 100 ms, so the animation
     * runs until step 2 of mShowGridView removes the pending message. The index is incremented
     * before use, so the first frame shown is loading_2.
     */
    public Handler mloadingImageHandler = new Handler(){
        int imageIdx = 0;
        @Override
        public void handleMessage(Message msg) {
            imageIdx++;
            if(imageIdx==5) imageIdx=0;
            switch(imageIdx){
                case 0:
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;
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
                    break;
            }
            Log.e("LoadingImageHandler","Cur Image index = " + imageIdx);

            sendEmptyMessageDelayed(0, 100);
        }
    };
}
