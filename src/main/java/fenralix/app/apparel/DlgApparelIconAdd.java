/*
 * Shows a dialog of downloadable icons, grouped into category tabs, and records which icon the
 * user picks. onCreate sets up the layout and starts getIconList, which runs the loading
 * animation, fills mIconInfo on a background thread, and then hands control to mGetWidHandler.
 * That handler waits until the list has a real width, then drives mShowGridView: hide the content,
 * build the tabs and the first grid in initView, then reveal the content and stop the animation.
 * Tapping a tab rebuilds the grid through InsertTable, and tapping an icon stores its filename in
 * mIconFileName, sets dirty and dismisses.
 */
package fenralix.app.apparel;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import fenralix.app.R;
import fenralix.app.general.IconInfo;
import fenralix.app.utils.GlobalFunction;

public class DlgApparelIconAdd extends Dialog {

    /**
     * Filename of the chosen icon. It stays empty unless an icon tile was tapped before dismissal.
     */
    public String mIconFileName = "";
    /**
     * Number of icon tiles per row, replaced by the constructor argument. It is used as a divisor
     * in the width formulas, so it must be above zero.
     */
    private int rowCount = 4;
    /**
     * Replaced in doInBackground by the parser's result and read on the main thread only after
     * onPostExecute has run.
     */
    public IconInfo mIconInfo = new IconInfo();
    LinearLayout layoutTop;
    LinearLayout layoutList;
    /**
     * Index of the last tab the user tapped. It stays null if only the initially selected first
     * tab was shown.
     */
    public Integer pageIndex;

    /**
     * Becomes true only when an icon is chosen, so a close or back press leaves it false.
     */
    public Boolean dirty = false;

    /** 화면폭을 얻을 때까지 기다린다. */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The width is zero until the first layout pass, so this re-checks every 50 ms and
            // only then starts building the grid, whose sizes depend on the screen.
            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mShowGridView.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /** 목록을 숨기고 아이콘 목록을 구성한 뒤 다시 보여준다. */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Steps run in order: 0 hides the content, 1 builds it, 2 shows it again. Posting step
            // 1 as its own message makes the build run on a later pass of the main looper, after
            // the hide.
            if (msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);

                mShowGridView.sendEmptyMessage(1);

            } else if(msg.what == 1) {

                initView();

            } else if(msg.what == 2) {

                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // Ends the frame loop started in onPreExecute, which otherwise reschedules itself
                // every 100 ms indefinitely.
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            int width = Math.round(metrics.widthPixels / metrics.density);
            // Both sides are in dp, and rowCount must be above zero. Example: a 360 dp screen with
            // rowCount 4 gives (360 - 46 - 40) / 4 = 68 dp, then converted to pixels.
            int desiredWidth = GlobalFunction.dip2px(mContext, (width - 46 - (rowCount*10)) / rowCount);

            // Keeps the source aspect ratio. For example, a desired width of 136 px and a 200x100
            // source gives a height of 136 / 200 * 100 = 68 px.
            int desiredHeight = (int) (desiredWidth / (float) source.getWidth() * source.getHeight());

            // createScaledBitmap rejects zero sizes, so a result of 0, such as from a very wide
            // source, is raised to 1.
            int width_ = (desiredWidth == 0) ? 1 : desiredWidth;
            int height_ = (desiredHeight == 0) ? 1 : desiredHeight;

            Bitmap result = Bitmap.createScaledBitmap(source, width_, height_, false);

            // Picasso's Transformation contract requires recycling the source whenever a different
            // bitmap is returned.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }

            return result;
        }

        @Override
        public String key() {
            // The key changes with the display width, so Picasso caches transformed bitmaps
            // separately for each screen width.
            return "transformation desiredWidth" + ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
    };

    /**
     * Its only effect is to queue step 2 of mShowGridView. Because initView posts it first, the
     * reveal runs after initView returns.
     */
    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "아이콘을 불러오는 중입니다 ";

        @Override
        public boolean handleMessage(Message msg) {

            mShowGridView.sendEmptyMessage(2);

            return false;
        }
    });

    /**
     * Animates the loading image by cycling five frames, one every 100 ms, until message 0 is
     * removed.
     */
    public Handler mloadingImageHandler = new Handler() {

        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            // The index is incremented before use and wraps 5 to 0. Starting from 0, the first
            // message shows loading_2, then loading_3, loading_4, loading_5, loading_1 and so on.
            imageIdx++;
            if(imageIdx == 5) imageIdx = 0;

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
            }

            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);

            mloadingImageHandler.sendEmptyMessageDelayed(0,100);
        }
    };

    Context mContext;
    public String mIconPath;

    public DlgApparelIconAdd(Context context, String iconPath, int rowCount){
        super(context);
        mContext = context;
        mIconPath = iconPath;
        this.rowCount = rowCount;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // set custom view
        setContentView(R.layout.dlg_portrait_layout_change_designid);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.layoutTab).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.txtLoading)).setText("아이콘을 불러오는 중입니다");
        ((TextView) findViewById(R.id.txtTitle)).setText("아이콘");
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);

        // Loading starts here; the dialog content is built only after the background parse
        // finishes.
        new getIconList().execute();
    }

    /**
     * Builds one tab per icon group, in group order, and marks the first tab as selected with its
     * grid filled. Message 0 is posted before the build, but it is handled only after this method
     * returns.
     */
    private void initView() {
        mShowLoadingNumber.sendEmptyMessage(0);

        layoutTop.removeAllViews();
        layoutList.removeAllViews();
        for(int i=0; i<this.mIconInfo.group.size(); i++) {

            View v = new View(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.dlg_icon_category_item, null);

            ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
            ((TextView)v.findViewById(R.id.txtCategoryName)).setText(this.mIconInfo.group.get(i).name);
            (v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);

            layoutTop.addView(v);
            // The tag holds the group index. The click handler compares it with child positions in
            // layoutTop, which match because tabs are added in group order.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag_idx = (int) view.getTag();

                    ((TextView)view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                    (view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                    for(int j=0; j<layoutTop.getChildCount(); j++) {
                        if(j != tag_idx) {
                            View v1 = layoutTop.getChildAt(j);
                            ((TextView)v1.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                            (v1.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                        }
                    }

                    layoutList.removeAllViews();
                    InsertTable(tag_idx);
                    pageIndex = tag_idx;
                }
            });

            if(i == 0) {
                ((TextView)v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                (v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                InsertTable(i);
            }
        }
    }

    /**
     * Lays out one group's items in rows of rowCount square tiles. For example, 10 items with
     * rowCount 4 give rows of 4, 4 and 2. A new row starts when i % rowCount == 0, so i = 0 always
     * creates rowLayout before it is first used.
     */
    void InsertTable(int category){
        LinearLayout rowLayout = null;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = Math.round(metrics.widthPixels / metrics.density);
        // Same formula as in the transformation, but kept in dp here and converted to pixels for
        // the tile size below. The 46 and the rowCount * 10 subtract the outer padding and the 10
        // dp gaps.
        int desiredWidth = (width - 46 - (rowCount*10)) / rowCount;

        for(int i=0; i<this.mIconInfo.group.get(category).items.size(); i++) {
            if(i%rowCount == 0){
                //create table row
                rowLayout = new LinearLayout(mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setBackgroundColor(Color.WHITE);
                layoutList.addView(rowLayout);
            }

            final String iconUrl = this.mIconInfo.group.get(category).items.get(i).filename;

            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setAdjustViewBounds(true);

            // 이미지 로딩 중 표시용
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mContext);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);

            // Shows a spinning progress drawable until the image arrives, and the shared
            // transformation scales it to the tile width.
            Picasso.get().load("https://cdn.example/poz30/resource/placard/icon_s2/" + iconUrl).transform(transformation).placeholder(circularProgressDrawable).into(iv);

            // Category and index travel with the view, so the click handler can look up the
            // filename without capturing loop variables.
            iv.setTag(R.string.KEY_PARAM_1, category);
            iv.setTag(R.string.KEY_PARAM_2, i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int category = (int)view.getTag(R.string.KEY_PARAM_1);
                    int idx = (int)view.getTag(R.string.KEY_PARAM_2);

                    mIconFileName = mIconInfo.group.get(category).items.get(idx).filename;
                    dirty = true;
                    dismiss();
                }
            });

            TableRow.LayoutParams lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, desiredWidth), GlobalFunction.dip2px(mContext, desiredWidth));
            lp.topMargin = GlobalFunction.dip2px(mContext, 10);
            // Only tiles after the first in a row get a left gap, giving rowCount - 1 gaps per row
            // plus a top margin.
            if(i%rowCount != 0) lp.leftMargin = GlobalFunction.dip2px(mContext, 10);

            RelativeLayout item = new RelativeLayout(mContext);
            // An eight-digit colour string is parsed by Color.parseColor as ARGB.
            item.setBackgroundColor(Color.parseColor("#E1E1E1E1"));
            item.setTag(R.string.KEY_PARAM_1, category);
            item.setTag(R.string.KEY_PARAM_2, i);
            // The grey container is clickable too, so taps beside the image also select the icon.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int category = (int)view.getTag(R.string.KEY_PARAM_1);
                    int idx = (int)view.getTag(R.string.KEY_PARAM_2);

                    mIconFileName = mIconInfo.group.get(category).items.get(idx).filename;
                    dirty = true;
                    dismiss();
                }
            });
            RelativeLayout.LayoutParams centerPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            centerPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
            item.addView(iv, centerPrams);

            rowLayout.addView(item, lp);
        }
    }


    /**
     * onPreExecute starts the animation on the UI thread. doInBackground builds the parser off the
     * main thread and takes its mIconInfo. onPostExecute then starts the width polling that leads
     * to initView.
     */
    private class getIconList extends AsyncTask<Void, Integer, Void> {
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
        protected Void doInBackground(Void... pParam) {
            ApparelIconServerXML parser = new ApparelIconServerXML(mContext);
            // Assigned before onPostExecute is called, so code scheduled from there sees the
            // parsed groups.
            mIconInfo = parser.mIconInfo;
            return null;
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the dialog without changing mIconFileName or dirty.
        dismiss();
    }

}
