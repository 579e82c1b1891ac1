/*
 * Loads layout groups for a magnet design on a worker thread, then shows one tab per matching
 * group and a grid of thumbnails, and closes once a thumbnail is tapped. onCreate starts the
 * getLayoutList task. Its onPreExecute starts the loading animation, and doInBackground replaces
 * mLayoutInfo. onPostExecute then starts mGetWidHandler, which polls until layoutList has a width
 * and then drives mShowGridView through steps 0, 1 and 2: hide the content, build it with
 * initView, then reveal it and stop the animation. A tapped thumbnail leaves its xml in
 * mSelectedXml and sets dirty before the dialog is dismissed.
 */
package fenralix.app.magnet;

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
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.LayoutInfo;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

//캔버스레이아웃정보를 얻어서 표시해주는 다이알로그
public class DlgMagnetLayoutChange extends Dialog {
    Context mContext;
    LinearLayout layoutList, layoutTop;
    /**
     * Stays empty until a thumbnail is tapped, and is always set together with dirty = true.
     */
    public String mSelectedXml = "";
    /**
     * Thumbnails per row. It must be positive, since InsertTable divides by it and uses it as a
     * modulus.
     */
    private int rowCount = 2;
    /**
     * Starts empty and is replaced by doInBackground; initView reads its group list only after the
     * task has finished.
     */
    public LayoutInfo mLayoutInfo = new LayoutInfo();
    public DesignInfo mMagnetInfo;
    public StickerPageTemplate mCurPageTemplate;
    public Boolean dirty = false;
    /**
     * Stays null until a category tab is tapped, and then holds the index into mLayoutInfo.group,
     * not the tab's position.
     */
    public Integer pageIndex;

    public DlgMagnetLayoutChange(Context context, DesignInfo magnetInfo, StickerPageTemplate pageTemplate, int count) {
        super(context);
        mContext = context;
        mCurPageTemplate = pageTemplate; // 이러면 필요 없을것같다.
        mMagnetInfo = magnetInfo;
        mCurPageTemplate = pageTemplate;
        // The count passed in overrides the default of two thumbnails per row.
        rowCount = count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dlg_portrait_layout_change_designid);
        // Closing by touching outside, the close button or back leaves dirty false and
        // mSelectedXml unchanged.
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.txtLoading)).setText("출력 레이아웃을 불러오는 중입니다");
        ((TextView) findViewById(R.id.txtLoading)).setText("레이아웃을 불러오는 중입니다");

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

        // Only the background load starts here; the views are built later by the handlers below.
        new getLayoutList().execute();
    }

    /**
     * Re-checks every 50 ms until layoutList has a positive width, then starts step 0 of the grid
     * build.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else
                mShowGridView.sendEmptyMessage(0);
            return true;
        }
    });

    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);
                // Step 1 is queued rather than called, so initView runs in a later turn of the
                // main loop, after the hiding above.
                mShowGridView.sendEmptyMessage(1);
            } else if (msg.what == 1)
                initView();

            else if (msg.what == 2) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });
    /**
     * Only forwards step 2 to mShowGridView. initView posts here before building, so the reveal is
     * queued after the whole build.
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
     * Cycles five loading frames every 100 ms. The index is advanced before it is used, so the
     * frames run loading_2, 3, 4, 5, 1 and then repeat.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        public void handleMessage(Message msg) {
            imageIdx++;
            if (imageIdx == 5)
                imageIdx = 0;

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
            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            // Reschedules itself on every call, so the animation only stops when step 2 removes
            // the pending message 0.
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Clears both containers, then for each displayed group whose size list contains the design's
     * category_code it adds a tab and appends that group's thumbnails. On this first build, every
     * matching group's grid is appended to layoutList one after another.
     */
    private void initView() {
        mShowLoadingNumber.sendEmptyMessage(0);
        layoutTop.removeAllViews();
        layoutList.removeAllViews();

        for (int i = 0; i < mLayoutInfo.group.size(); i++) {
            //non-display 처리
            if (mLayoutInfo.group.get(i).display == false)
                continue;

            Boolean isShow = false;

            // size 처리
            String categorySizes[] = mLayoutInfo.group.get(i).size.split("\\^");

            for (String categorySize : categorySizes)
                if (categorySize.equals(mMagnetInfo.category_code))
                    isShow = true;

            if (isShow) {
                View view = new View(mContext);
                LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflate.inflate(R.layout.dlg_layout_change_category_item, null);
                ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                ((TextView) view.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
                ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                layoutTop.addView(view);
                // The tag stores the group index i rather than the tab position, because hidden or
                // non-matching groups are skipped and the two can differ.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                        ((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                        // The other tabs are found by identity comparison and reset to black and
                        // unselected, so only the tapped tab stays highlighted.
                        for (int i = 0; i < layoutTop.getChildCount(); i++) {
                            View otherView = layoutTop.getChildAt(i);
                            // the tag holds the group index, not the tab position
                            if (otherView != v) {
                                ((TextView) otherView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                                ((RelativeLayout) otherView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                            }
                        }
                        // The list is cleared before rebuilding, so after a tab tap only that
                        // group's thumbnails are shown.
                        layoutList.removeAllViews();
                        InsertTable(index);
                        pageIndex = index;
                    }
                });

                InsertTable(i);
            }
        }
    }

    /**
     * Sizes thumbnails in dp from the screen width less 80 dp, split across rowCount columns, with
     * the height taken from the "WxH" ratio in category_code. For example, a 400 dp screen with
     * rowCount 2 gives width 320 and widthImg 160; the code "20x30" then gives height 160 * 30 /
     * 20 = 240.
     */
    void InsertTable(int i) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int width = Math.round(dm.widthPixels / dm.density) - 80;
        int widthImg = width / rowCount;
        // category_code must contain an 'x' with text on both sides, or sizeList[1] throws.
        // Unequal parts must be numeric, or parseFloat throws.
        String sizeList[] = mMagnetInfo.category_code.split("x");
        int height;
        // When both sides are equal the thumbnail is square, and the float ratio is skipped.
        if (sizeList[0].equals(sizeList[1]))
            height = widthImg;
        else
            height = (int) (widthImg * (Float.parseFloat(sizeList[1]) / Float.parseFloat(sizeList[0])));

        LinearLayout table = null;
        for (int j = 0; j < mLayoutInfo.group.get(i).items.size(); j++) {
            // A new horizontal row starts every rowCount items. Since 0 % rowCount is 0, table is
            // already non-null at j = 0.
            if (j % rowCount == 0) {
                table = new LinearLayout(mContext);
                table.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(table);
            }

            String imgUrl = mLayoutInfo.group.get(i).items.get(j).thumb;
            ImageView items = new ImageView(mContext);
            items.setScaleType(ImageView.ScaleType.FIT_XY);
            // The thumb value is a path under the local download directory. A missing or
            // undecodable file shows the placeholder image instead.
            Bitmap bitmap = BitmapFactory.decodeFile(GlobalConst.LOCAL_MAGNET_DOWNLOAD_DIR + imgUrl);
            if (bitmap == null)
                items.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
            else
                items.setImageBitmap(bitmap);

            // The group and item indices ride on the view, so the shared click listener can
            // resolve the chosen entry.
            items.setTag(R.string.KEY_PARAM_1, i);
            items.setTag(R.string.KEY_PARAM_2, j);
            items.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int category = (int) view.getTag(R.string.KEY_PARAM_1);
                    int item = (int) view.getTag(R.string.KEY_PARAM_2);
                    mSelectedXml = mLayoutInfo.group.get(category).items.get(item).xml;
                    dirty = true;

                    dismiss();
                }
            });

            TableRow.LayoutParams itemParam = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, widthImg), GlobalFunction.dip2px(mContext, height));
            itemParam.topMargin = GlobalFunction.dip2px(mContext, 10);
            // Only items after the first in a row get the 10 dp left gap, so each row starts
            // flush.
            if (j % rowCount != 0)
                itemParam.leftMargin = GlobalFunction.dip2px(mContext, 10);

            RelativeLayout wrapper = new RelativeLayout(mContext);
            wrapper.setBackgroundColor(Color.parseColor("#000000"));
            RelativeLayout.LayoutParams childParam = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, widthImg), GlobalFunction.dip2px(mContext, height));
            // These margins are raw pixels, not dp; the image is inset by 1 px on each side inside
            // the black wrapper.
            childParam.setMargins(1, 1, 1, 1);
            wrapper.addView(items, childParam);
            table.addView(wrapper, itemParam);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    private class getLayoutList extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The animation starts on the UI thread before the load begins.
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread after the load, and hands off to the width poll.
            mGetWidHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... values) {
            // The server object is built for this design's category_code, and its mLayoutInfo
            // becomes the dialog's. The field is written on the worker thread and is read only
            // after onPostExecute.
            MagnetSubXmlServer designInfoServer = new MagnetSubXmlServer(mContext, mMagnetInfo.category_code);
            mLayoutInfo = designInfoServer.mLayoutInfo;
            return null;
        }
    }
}
