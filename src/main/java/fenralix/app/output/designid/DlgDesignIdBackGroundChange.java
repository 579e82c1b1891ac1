/*
 * Shows a picker dialog of output backgrounds. A background task loads the background groups into
 * mBackInfo, then the main thread builds rows of thumbnails; tapping one stores its xml in
 * mSelectedXml and dismisses the dialog. Control runs through chained handler messages:
 * onPreExecute starts the frame animation, and onPostExecute starts polling for the list width.
 * mShowGridView then hides the list (message 0), builds it through initView (1), and finally
 * reveals it and stops the animation (2); initView queues that last step through
 * mShowLoadingNumber. Callers read mSelectedXml after dismissal, and it stays "" if the dialog was
 * closed without a choice.
 */
package fenralix.app.output.designid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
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

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.output.OutputInfo;
import fenralix.app.output.OutputPageTemplate;
import fenralix.app.output.OutputSubXmlServer;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgDesignIdBackGroundChange extends Dialog {

    Context mContext;
    public String mSelectedXml = "";
    OutputInfo mCurOutput;
    OutputPageTemplate mCurPageTemplate;
    Integer pageIndex;
    LinearLayout layoutList;
    /**
     * Number of thumbnails placed side by side in one horizontal row: 1 for the slogan product
     * code and 2 for every other code.
     */
    private int rowCount = 1;

    /**
     * Replaced whole by the background task. The grid reads its groups and items, so initView must
     * not run before the task finishes.
     */
    public LayoutInfo mBackInfo = new LayoutInfo();

    public DlgDesignIdBackGroundChange(Context context, OutputInfo output, OutputPageTemplate curPageTemplate, Integer integer) {
        super(context);
        mContext = context;
        mCurOutput = output;
        mCurPageTemplate = curPageTemplate;
        pageIndex = integer;
        String strKind = GlobalFunction.getOutputProductCode(output.m_nProductType);
        if (strKind.equals("slogan")) {
            rowCount = 1;
        } else {
            rowCount = 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_background_change_designid);
        setCanceledOnTouchOutside(true);

        layoutList = (LinearLayout) findViewById(R.id.layoutList);

        ((ImageView) findViewById(R.id.btnClose)).setVisibility(View.VISIBLE);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.txtLoading)).setText("출력 배경을 불러오는 중입니다");
        // The task's callbacks drive the rest of the setup, and nothing from mBackInfo is shown
        // until onPostExecute has run.
        new getBackgroundList().execute();
    }

    private class getBackgroundList extends AsyncTask<Void, Integer, Void> {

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
        protected Void doInBackground(Void... voids) {
            // Product type 22 reads its backgrounds by the design's book size through
            // DesignIdSubXmlServer. Every other type takes the background info parsed by an
            // OutputSubXmlServer built for the page template's product type. This runs off the
            // main thread, so only mBackInfo is touched here.
            if (mCurOutput.m_nProductType == 22) {
                mBackInfo = DesignIdSubXmlServer.getBackgroundInfos(mContext, mCurOutput.m_Design.book_size, false);
            } else {
                OutputSubXmlServer subXml = new OutputSubXmlServer(mContext, mCurPageTemplate.mProductType, "100");
                mBackInfo = subXml.mBackgroundInfo;
            }

            return null;
        }
    }

    // Waits until the list layout has been measured before building the grid
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Polls every 50 ms, with no retry limit, while the list still has no width.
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

            // Hiding the list in step 0 keeps the half-built rows out of view while initView adds
            // them in step 1.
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
                // Removing the pending self-scheduled message ends the animation loop in
                // mloadingImageHandler. Without it, the frames keep changing every 100 ms after
                // the panel is gone.
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "출력 배경을 불러오는 중입니다 ";

        @Override
        public boolean handleMessage(Message msg) {

            // Forwarding step 2 through another queued message makes it run only after the current
            // initView call has returned, since both handlers post to the same looper.
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    /**
     * Frame animation: each message advances imageIdx and reschedules itself 100 ms later, so it
     * loops until its message 0 is removed.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            imageIdx++;

            // imageIdx cycles 1, 2, 3, 4, 0, so the first frame shown is loading_2, and loading_1
            // appears on every fifth tick.
            if (imageIdx == 5) imageIdx = 0;
            switch (imageIdx) {
                case 0:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;
                case 1:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;
                default:
                    break;
            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    private void initView() {
        // The queued message is handled after this method returns, so the reveal happens only once
        // every row has been added.
        mShowLoadingNumber.sendEmptyMessage(0);

        // Clears earlier rows so that a repeated build does not duplicate thumbnails.
        layoutList.removeAllViews();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        // Converts the screen width from pixels to dp. For example, 1080 px at density 3 gives 360
        // dp, and with two per row itemWidth = (360 - 60) / 2 = 150 dp.
        int fixedWidth = Math.round(width / metrics.density);
        int itemWidth = (fixedWidth - 60) / rowCount;

        String bookSize = GlobalFunction.getOutputRealSize(mCurPageTemplate.mProductType);

        if (mCurPageTemplate.mProductType == 22)
            bookSize = mCurOutput.m_Design.book_size.replaceAll("did", "");

        // bookSize must have the form "WxH"; a value without "x" leaves one element, and
        // strBookSize[1] throws. Equal sides keep the item square. Otherwise the height scales by
        // H/W, so "8x10" with a 150 dp width gives 187 dp.
        String[] strBookSize = bookSize.split("x");
        int itemHeight = itemWidth;
        if (strBookSize[0].equals(strBookSize[1])) {
        } else {
            itemHeight = (int) ((float) itemWidth * (Float.parseFloat(strBookSize[1]) / Float.parseFloat(strBookSize[0])));
        }

        // For product type 22, the page template's height/width ratio replaces the size taken from
        // book_size.
        if (mCurPageTemplate.mProductType == 22)
            itemHeight = (int) ((float) itemWidth * (mCurPageTemplate.getPageHeight() / mCurPageTemplate.getPageWidth()));

        LinearLayout tableRow = null;
        for (int i = 0; i < mBackInfo.group.size(); i++) {
            // Groups whose display flag is false add no rows.
            if (!mBackInfo.group.get(i).display)
                continue;

            for (int j = 0; j < mBackInfo.group.get(i).items.size(); j++) {
                // j restarts at 0 for each group, so every visible group begins on a new row. With
                // two per row, items 0 and 1 share a row and item 2 starts the next one.
                if (j % rowCount == 0) {
                    tableRow = new LinearLayout(mContext);
                    tableRow.setOrientation(LinearLayout.HORIZONTAL);
                    layoutList.addView(tableRow);
                }
                String strUrl = mBackInfo.group.get(i).items.get(j).thumb;

                ImageView imgView = new ImageView(mContext);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap bmp = null;
                if (mCurPageTemplate.mProductType == 22) {
                    String filename = mBackInfo.group.get(i).items.get(j).edit_thumb;
                    String xmlPath = GlobalConst.DESIGNID_BACKGROUND_PATH;
                    // Bitmaps are requested at twice the item dp values. Product type 22 loads the
                    // edit_thumb file from the design background folder, and other types load the
                    // thumb file from the output background folder. If loading returns null, a
                    // placeholder is shown.
                    bmp = GlobalFunction.loadImageFromFile(xmlPath + filename, itemWidth * 2, itemHeight * 2);
                } else {
                    bmp = GlobalFunction.loadImageFromFile(GlobalConst.OUTPUT_BACKGROUND_PATH + strUrl, itemWidth * 2, itemHeight * 2);
                }
                if (bmp != null)
                    imgView.setImageBitmap(bmp);
                else
                    imgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));

                // The group and item indexes are stored on the view so the click handler can find
                // the chosen entry in mBackInfo.
                imgView.setTag(R.string.KEY_PARAM_1, i);
                imgView.setTag(R.string.KEY_PARAM_2, j);

                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (Integer) v.getTag(R.string.KEY_PARAM_1);
                        int j = (Integer) v.getTag(R.string.KEY_PARAM_2);
                        mSelectedXml = mBackInfo.group.get(i).items.get(j).xml;
                        dismiss();
                    }
                });

                TableRow.LayoutParams params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, itemWidth), GlobalFunction.dip2px(mContext, itemHeight));
                params.topMargin = GlobalFunction.dip2px(mContext, 10);
                // Only the second and later items in a row get a left gap, so the first item sits
                // flush with the start of the row.
                if (j % rowCount != 0)
                    params.leftMargin = GlobalFunction.dip2px(mContext, 10);

                // The black container, with the image inset by 1 px, gives each thumbnail a thin
                // black edge.
                RelativeLayout layout = new RelativeLayout(mContext);
                layout.setBackgroundColor(Color.parseColor("#000000"));
                RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, itemWidth), GlobalFunction.dip2px(mContext, itemHeight));
                imgViewParams.setMargins(1, 1, 1, 1);
                layout.addView(imgView, imgViewParams);

                tableRow.addView(layout, params);
            }
        }
    }
}
