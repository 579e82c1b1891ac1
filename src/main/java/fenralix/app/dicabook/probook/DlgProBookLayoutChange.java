/*
 * Shows a dialog that loads the photo book layout catalog in the background, then lists the
 * categories that fit the current page's type and book size as tabs, each with a three-column grid
 * of thumbnails, and records the layout XML the user taps before closing. Control passes through a
 * chain of handlers: the background task starts a frame animation, then polls until the list is
 * laid out, hides the content, builds the tabs and grid, and finally reveals the content and stops
 * the animation. The task fills mLayoutInfo, and each later step reads it; mSelectedXml holds the
 * result.
 */
package fenralix.app.dicabook.probook;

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

import java.io.File;
import java.io.IOException;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

/**
 * ProBookLayoutChange dialog
 */
public class DlgProBookLayoutChange extends Dialog {
    Context mContext;
    /**
     * Set only just before dismiss after a thumbnail tap, so an empty value after the dialog
     * closes means no layout was chosen.
     */
    public String mSelectedXml = "";
    LinearLayout layoutList;
    LinearLayout layoutTop;
    public DicaBookPageTemplate mCurPageTemplate;
    /**
     * Columns per grid row; it also divides the usable screen width and decides which cells get
     * right and bottom margins.
     */
    private int rowCount = 3;
    /**
     * Starts as an empty catalog and is replaced by the background task before any handler reads
     * it.
     */
    public LayoutInfo mLayoutInfo = new LayoutInfo();

    /**
     * Polls every 50 ms until layoutList has a width, meaning the dialog has been laid out, then
     * starts the build sequence.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(layoutList.getWidth() <= 0){
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            }else{
                mShowGridView.sendEmptyMessage(0);
            }

            return true;
        }

    });
    /**
     * Runs the build in steps chosen by message code: 0 hides the list and header and queues 1, 1
     * builds the tabs and grid, and 2 shows them again, hides the loading view and stops the
     * animation.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if( msg.what == 0 ){
            	findViewById(R.id.scrollView).setVisibility(View.GONE);
            	findViewById(R.id.dlg_header).setVisibility(View.GONE);
                mShowGridView.sendEmptyMessage(1);
            }else if(msg.what ==1){
                initView();
            }else if(msg.what == 2){
            	findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            	findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
            }

            return true;
        }

    });

    /**
     * Only forwards to step 2; because initView queues this message first, step 2 runs after
     * initView has returned and the views are built.
     */
    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "인화포토북 레이아웃을 불러오는 중입니다 ";
        @Override
        public boolean handleMessage(Message msg) {
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });
    /**
     * Cycles the five loading frames every 100 ms; the index is bumped before use, so the first
     * frame shown is loading_2 and the order runs 1, 2, 3, 4, 0. It keeps re-posting itself until
     * step 2 removes its pending message.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;
        @Override
        public void handleMessage(Message msg) {
            ++imageIdx;
            if (imageIdx == 5)imageIdx=0;
            switch(imageIdx){
                case 0 :
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;
                case 1 :
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;
                case 2 :
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;
                case 3 :
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;
                case 4 :
                    ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;

            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Keeps the template whose page type, product type and frame count decide which categories
     * appear and which is preselected.
     */
    public DlgProBookLayoutChange(Context context, DicaBookPageTemplate curTemplate) {
        super(context);
        mContext = context;
        mCurPageTemplate = curTemplate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_layout_change);
        setCanceledOnTouchOutside(true);

        ((TextView)findViewById(R.id.txtLoading)).setText("포토북 레이아웃을 불러오는 중입니다");
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // The containers are looked up before the task starts because its completion handlers use
        // them.
        layoutList = (LinearLayout)findViewById(R.id.layoutList);
        layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
        new getLayoutList().execute();
    }

    /**
     * Only the catalog fetch runs in the background; onPreExecute and onPostExecute run on the
     * main thread and start the UI handlers.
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
            // Fetches the catalog for this product type; the result is taken from the server
            // object's mLayoutInfo field.
            DicaBookSubXmlServer subXmlServer = new DicaBookSubXmlServer(mContext, mCurPageTemplate.mProductType, "10");
            mLayoutInfo = subXmlServer.mLayoutInfo;
            return null;
        }
    }

    /**
     * Rebuilds the tab strip from scratch, adding one tab per displayed group that matches the
     * page type and book size, and fills the grid for the group chosen by the auto-select rule.
     */
    private void initView(){
        mShowLoadingNumber.sendEmptyMessage(0);
        layoutTop.removeAllViews();
        layoutList.removeAllViews();
        boolean autoSelected = false;
        for( int i = 0; i < mLayoutInfo.group.size(); i++ ){
            // Hidden groups are dropped first; then page type 1 keeps cover groups, 7 page groups,
            // 2 prolog groups and 3 epilog groups, so any other page type yields no tabs.
            if(!mLayoutInfo.group.get(i).display)continue;
            //표지, 간지, 내지 구람해서 템플릿 라오
            if(!(mCurPageTemplate.mPageType == 1 && mLayoutInfo.group.get(i).type.equals("cover")
                    || mCurPageTemplate.mPageType == 7 && mLayoutInfo.group.get(i).type.equals("page")
                    || mCurPageTemplate.mPageType == 2 && mLayoutInfo.group.get(i).type.equals("prolog")
                    || mCurPageTemplate.mPageType == 3 && mLayoutInfo.group.get(i).type.equals("epilog")))continue;

            // The group's size list must contain the product's size string, so a category offered
            // only in other sizes gets no tab.
            if( !mLayoutInfo.group.get(i).size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType)))continue;//해당 Size와 맞지 않는 템플릿 제거

            View sub = new View(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sub = inflater.inflate(R.layout.dlg_layout_change_category_item_s8, null);
            ((TextView)sub.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
            ((TextView)sub.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
            ((RelativeLayout)sub.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            layoutTop.addView(sub);
            // The tag holds the index in the full group list, not the tab position, so InsertTable
            // reads the right group even when earlier groups were skipped.
            sub.setTag(i);
            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights this tab, resets every other tab, and rebuilds the grid for its
                    // group.
                    int itemIdx = (Integer)view.getTag();
                    ((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                    ((RelativeLayout)view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                    for(int i =0 ; i < layoutTop.getChildCount();i++){
                        View sub = layoutTop.getChildAt(i);
                        if(sub == view)continue;
                        ((TextView)sub.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                        ((RelativeLayout)sub.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                    }

                    layoutList.removeAllViews();
                    InsertTable(itemIdx);
                }
            });

            // A passing group is preselected when the template's frame count equals its index plus
            // one, when the count is 6 or more and the index is 5, or when the count is 1. The
            // index counts skipped groups too: with 3 frames only group 2 qualifies, and if it was
            // filtered out no tab is preselected and the grid stays empty.
            if(!autoSelected && (mCurPageTemplate.mListImageFrame.size() == i+1 || (mCurPageTemplate.mListImageFrame.size() >= 6 && i == 5) || mCurPageTemplate.mListImageFrame.size() == 1)){/// 선택 된 레이아웃 자동 선택
                autoSelected = true;
                ((TextView)sub.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                ((RelativeLayout)sub.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                InsertTable(i);
            }
        }
    }
    /**
     * Appends the group's items to layoutList as rows of rowCount thumbnails; callers clear
     * layoutList first.
     */
    void InsertTable(int nCategoryIdx){

        LinearLayout layout = null;
        for( int i = 0; i < mLayoutInfo.group.get(nCategoryIdx).items.size(); i++ ){
            // Every rowCount-th item starts a new horizontal row, so layout is never null when a
            // cell is added.
            if( i%rowCount == 0 ){
                layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(layout);
            }
            String mImgPath = mLayoutInfo.group.get(nCategoryIdx).items.get(i).thumb;

            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Thumbnails are read from the local layout folder; an absent or undecodable file
            // shows the placeholder image.
            Bitmap mImage = BitmapFactory.decodeFile(GlobalConst.DICABOOK_LAYOUT_PATH + mImgPath);
            if (mImage != null) {
                imageView.setImageBitmap(mImage);
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
            }

            // Both indexes ride on the view so the shared listener can find the tapped item.
            imageView.setTag(R.string.KEY_PARAM_1, nCategoryIdx);
            imageView.setTag(R.string.KEY_PARAM_2, i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nCategoryIdx = (Integer)view.getTag(R.string.KEY_PARAM_1);
                    int nSelectIdx = (Integer)view.getTag(R.string.KEY_PARAM_2);
                    final String selectedXml = mLayoutInfo.group.get(nCategoryIdx).items.get(nSelectIdx).xml;
                    // Names that resolve outside the layout folder are ignored and the dialog
                    // stays open.
                    if (!isInsideLayoutPath(selectedXml)) {
                        return;
                    }

                    File file = new File(GlobalConst.DICABOOK_LAYOUT_PATH+selectedXml);

                    // A file present with content closes the dialog at once; a missing or empty
                    // one is fetched first. The choice is set only then, so a dialog closed
                    // during the download holds none.
                    if (file.exists() && file.length() != 0) {
                        mSelectedXml = selectedXml;
                        dismiss();
                    } else {
                        // layout xml is missing locally, download it before closing
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                // Runs off the main thread because it performs a network download;
                                // the choice is stored only after downloadFile returns.
                                Utils.downloadFile(Utils.getServer(mContext) + "download/probook_v2/layout/" + selectedXml, GlobalConst.DICABOOK_LAYOUT_PATH + selectedXml);
                                mSelectedXml = selectedXml;
                                dismiss();
                            }
                        });
                        thread.start();
                    }
                }
            });
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int w = 0;
            // Cell width in dp is the screen width in dp minus 60, split over rowCount. Example:
            // 1080 px at density 3 gives 360 dp, minus 60 is 300, so w = 100 and h starts at 50.
            float screenWidth = (float)Math.round(dm.widthPixels/ dm.density)-60;
            w =(int)(screenWidth/rowCount);
            int h = w/2;

            String size = GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType);
            // B5 and A4 are mapped to inch dimensions; any other size string is expected already
            // in WxH form.
            if(size.equals("B5"))size = "6.9x9.8";
            else if(size.equals("A4"))size = "8.3x11.7";
            String[] arraySize = size.split("x");
            if(!arraySize[0].equals(arraySize[1])){//사이즈가 정방형이 아닌경우 Ratio 계산
                // Height is scaled by height over width: B5 gives 9.8 / 6.9 ≈ 1.42, so h = 50
                // becomes 71. Square sizes keep the 2:1 cell.
                float ratio = Float.parseFloat(arraySize[1]) / Float.parseFloat(arraySize[0]);//높이/넓이
                h= (int)(h*ratio);
            }

            TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, w), GlobalFunction.dip2px(mContext, h));
            // Every column but the last gets a 10 dp gap on its right.
            if(i % rowCount != rowCount-1)layoutParam.rightMargin = GlobalFunction.dip2px(mContext, 10);
            // Only the last row loses its bottom gap. With 6 items, n/3 = 2: row 0 gets 10 dp and
            // row 1 fails both tests and gets 0. With 7 items, row 1 still gets 10 dp because 7 %
            // 3 != 0, and row 2 gets 0.
            if(i / rowCount != (mLayoutInfo.group.get(nCategoryIdx).items.size() / rowCount) && ((i/rowCount) + 1 != mLayoutInfo.group.get(nCategoryIdx).items.size() / rowCount || mLayoutInfo.group.get(nCategoryIdx).items.size() % rowCount != 0) )layoutParam.bottomMargin = GlobalFunction.dip2px(mContext, 10);
            else layoutParam.bottomMargin = GlobalFunction.dip2px(mContext, 0);

            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            // The image is 4 dp smaller than the cell and inset 2 dp per side, leaving a 2 dp grey
            // frame from the cell background.
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, w-4), GlobalFunction.dip2px(mContext, h-4));
            imageParam.setMargins(GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2), GlobalFunction.dip2px(mContext, 2));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            relativeLayout.addView(imageView, imageParam);
            layout.addView(relativeLayout, layoutParam);
        }
    }

    /**
     * Accepts a name only if its canonical path lies strictly inside the canonical layout folder;
     * a null name, a name that resolves to the folder itself or outside it (for example through
     * ..), or an I/O error while resolving gives false.
     */
    private static boolean isInsideLayoutPath(String name) {
        if (name == null) return false;
        try {
            File base = new File(GlobalConst.DICABOOK_LAYOUT_PATH).getCanonicalFile();
            File target = new File(GlobalConst.DICABOOK_LAYOUT_PATH + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog directly, leaving mSelectedXml as it was.
        dismiss();
    }
}
