/*
 * Shows a dialog that fetches an icon catalog off the UI thread, then lets the user pick one icon
 * from a tabbed grid. The background task fills mIconInfo. Chained Handler messages then wait for
 * the list layout to be measured, hide the content, build one tab per group and the first group's
 * grid, and reveal the content while stopping the frame-cycling loading animation. Grid cells load
 * thumbnails with Picasso through a shared width-fitting Transformation. Tapping a cell stores its
 * filename in mIconFileName, sets dirty and dismisses, so the choice is left in those public
 * fields.
 */
package fenralix.app.magnet;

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
import android.view.ViewGroup;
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
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.IconInfo;
import fenralix.app.sticker.StickerPageTemplate;
import fenralix.app.utils.GlobalFunction;

public class DlgMagnetIconAdd extends Dialog {
    Context mContext;
    public DesignInfo mMagnetInfo;
    public StickerPageTemplate mCurPageTemplate;
    LinearLayout layoutList, layoutTop;
    public Integer pageIndex;
    public String mIconFileName = "";
    /**
     * Icons per grid row; it divides the available width in both InsertTable and the
     * Transformation, so it must be positive.
     */
    private int rowCount = 4;

    /**
     * Replaced wholesale by the background task, and read by every tab and cell click through
     * group and item indexes.
     */
    public IconInfo mIconInfo = new IconInfo();
    /**
     * Stays false when the dialog is closed by the close button, back or an outside touch; only an
     * icon tap sets it.
     */
    public Boolean dirty = false;

    public DlgMagnetIconAdd(Context context, DesignInfo _magnetInfo, StickerPageTemplate pageTemplate, int _rowCount) {
        super(context);
        this.mContext = context;
        this.mCurPageTemplate = pageTemplate;
        mMagnetInfo = _magnetInfo;
        mCurPageTemplate = pageTemplate;
        rowCount = _rowCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_portrait_layout_change_designid);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.layoutTab).setVisibility(View.VISIBLE);


        ((TextView) findViewById(R.id.txtLoading)).setText("아이콘을 불러오는 중입니다");
        ((TextView) findViewById(R.id.txtTitle)).setText("아이콘");


        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        layoutList = findViewById(R.id.layoutList);
        layoutTop = findViewById(R.id.layoutTop);
        // Starting the fetch here means onPreExecute runs on the UI thread before the layout-width
        // polling begins.
        getIconList iconList = new getIconList();
        iconList.execute();

    }

    private class getIconList extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kicks off the self-rescheduling animation loop; it keeps running until the grid is
            // revealed.
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Control returns to the UI thread here and hands off to the width polling, which
            // leads to the grid being built.
            mGetWidHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MagnetIconServerXML magnetIconServerXML = new MagnetIconServerXML(mContext);
            // Reads the catalog that the MagnetIconServerXML constructor produced and assigns the
            // shared field from the background thread; the UI reads it only after onPostExecute.
            mIconInfo = magnetIconServerXML.mIconInfo;

            return null;
        }
    }

    // Polls until the list layout has been measured, then builds the grid
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // There is no retry limit, so if layoutList never gets a positive width this keeps
            // re-posting every 50 ms.
            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mShowGridView.sendEmptyMessage(0);
            }
            return true;
        }
    });


    /**
     * Runs a three-step sequence by message code: 0 hides the content, 1 builds it, and 2 shows it
     * and stops the loading animation.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);
                // Posting code 1 instead of calling initView directly lets initView run in a later
                // message on the same queue, after the hide.
                mShowGridView.sendEmptyMessage(1);
            } else if (msg.what == 1) {
                initView();
            } else if (msg.what == 2) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // Drops the pending delayed frame message, which is the only thing keeping the
                // animation loop alive.
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private void initView() {

        // The code-2 message is queued, so it runs only after initView returns; the grid is built
        // while hidden and revealed in one step.
        mShowLoadingNumber.sendEmptyMessage(0);
        layoutTop.removeAllViews();
        layoutList.removeAllViews();


        // One tab per group; with zero groups no tabs or grid are created, but the content is
        // still revealed.
        for (int i = 0; i < mIconInfo.group.size(); i++) {
            View animView = new View(mContext);
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dlg_icon_category_item, null);
            ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
            ((TextView) v.findViewById(R.id.txtCategoryName)).setText(mIconInfo.group.get(i).name);
            ((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
            layoutTop.addView(v);

            // The tab's position in layoutTop equals its group index, which the click handler
            // relies on when it restyles the other tabs.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int idx = (int) view.getTag();

                    ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                    ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);

                    for (int i = 0; i < layoutTop.getChildCount(); i++) {
                        if (i != idx) {
                            View headerView = layoutTop.getChildAt(i);
                            ((TextView) headerView.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                            ((RelativeLayout) headerView.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                        }
                    }
                    // Clears the previous group's rows before building the new one; without this,
                    // grids would stack.
                    layoutList.removeAllViews();
                    InsertTable(idx);
                    pageIndex = idx;

                }
            });

            // The first group is highlighted and its grid is built up front, so the dialog opens
            // on group 0.
            if (i == 0) {
                ((TextView) v.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#222450"));
                ((RelativeLayout) v.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                InsertTable(i);
            }


        }
    }

    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap bitmap) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            // Converts the screen width to dp, so the same formula as InsertTable's imageSize
            // applies; for example, 411 dp with 3 per row gives (411 - 46 - 30) / 3 = 111 dp.
            int widthDp = Math.round(displayMetrics.widthPixels / displayMetrics.density);

            // Example: 360 dp wide with 4 per row gives (360 - 46 - 40) / 4 = 68 dp, then converted to pixels.
            int desiredWidth = GlobalFunction.dip2px(mContext, (widthDp - 46 - (rowCount * 10)) / rowCount);

            // Keeps the aspect ratio: a 200x100 bitmap scaled to 136 px wide becomes 136 / 200 *
            // 100 = 68 px high.
            int desiredHeight = (int) (desiredWidth / (float) bitmap.getWidth() * bitmap.getHeight());
            // Zero sizes are raised to 1, because createScaledBitmap rejects a zero width or
            // height.
            Bitmap result = Bitmap.createScaledBitmap(bitmap, desiredWidth == 0 ? 1 : desiredWidth, desiredHeight == 0 ? 1 : desiredHeight, false);

            // The source is recycled only when a new bitmap was returned, since recycling the
            // returned bitmap would hand Picasso an unusable image.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The screen width is part of the cache key, so scaled results cached at one width are
            // not reused at another.
            return "transformation" + " desiredWidth" + ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
    };

    void InsertTable(int page) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int widthDp = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        // Integer division truncates: 360 dp with 4 per row gives 274 / 4 = 68 dp per cell.
        int imageSize = (widthDp - 46 - (rowCount * 10)) / rowCount;

        LinearLayout rowLayout = null;

        for (int i = 0; i < mIconInfo.group.get(page).items.size(); i++) {
            // A new row starts at every multiple of rowCount, so 10 items with rowCount 4 make
            // rows at items 0, 4 and 8, and the last row holds two. Item 0 always creates a row,
            // so rowLayout is set before use.
            if (i % rowCount == 0) {
                rowLayout = new LinearLayout(mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setBackgroundColor(Color.WHITE);
                layoutList.addView(rowLayout);
            }
            String filename = mIconInfo.group.get(page).items.get(i).filename;

            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mContext);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            // The thumbnail loads asynchronously, with a spinner drawable shown until the scaled
            // bitmap arrives.
            Picasso.get()
                    .load("https://assets.example/resource/placard/icon_s2/" + filename)
                    .transform(transformation)
                    .placeholder(circularProgressDrawable)
                    .into(imageView);
            // KEY_PARAM_1 holds the group index and KEY_PARAM_2 the item index; the click handlers
            // read them back in that order.
            imageView.setTag(R.string.KEY_PARAM_1, page);
            imageView.setTag(R.string.KEY_PARAM_2, i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int idx = (int) view.getTag(R.string.KEY_PARAM_1);
                    int page = (int) view.getTag(R.string.KEY_PARAM_2);
                    // Selecting an icon records its filename, marks the dialog dirty and closes it
                    // in one step.
                    mIconFileName = mIconInfo.group.get(idx).items.get(page).filename;
                    dirty = true;
                    dismiss();

                }
            });

            // Each cell is a fixed imageSize dp square; these params extend LinearLayout's, so the
            // horizontal row accepts them.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, (float) imageSize), GlobalFunction.dip2px(mContext, (float) imageSize));
            lp.topMargin = GlobalFunction.dip2px(mContext, 10f);
            // Only cells after the first in a row get a left gap, so a row spans rowCount cells
            // plus (rowCount - 1) gaps of 10 dp.
            if (i % rowCount != 0)
                lp.leftMargin = GlobalFunction.dip2px(mContext, 10f);

            RelativeLayout imgBack = new RelativeLayout(mContext);
            imgBack.setBackgroundColor(Color.parseColor("#E1E1E1E1"));
            imgBack.setTag(R.string.KEY_PARAM_1, page);
            imgBack.setTag(R.string.KEY_PARAM_2, i);
            // The background gets the same tags and selection behavior as the image, so a tap
            // anywhere in the cell picks the icon.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int idx = (int) view.getTag(R.string.KEY_PARAM_1);
                    int page = (int) view.getTag(R.string.KEY_PARAM_2);
                    mIconFileName = mIconInfo.group.get(idx).items.get(page).filename;
                    dirty = true;
                    dismiss();
                }
            });
            RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpImg.addRule(RelativeLayout.CENTER_IN_PARENT);
            imgBack.addView(imageView, lpImg);
            rowLayout.addView(imgBack, lp);
        }

    }


    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "아이콘을 불러오는 중입니다 ";

        @Override
        public boolean handleMessage(Message msg) {
            // Its only job is to queue the reveal step; strLoading is not read here.
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    public android.os.Handler mloadingImageHandler = new android.os.Handler() {
        // Bound to the looper of the thread that creates the dialog; it starts at 0 and is
        // incremented before use, so the first frame shown is loading_2 and the sequence then
        // cycles 1, 2, 3, 4, 0.
        int index = 0;

        @Override
        public void handleMessage(Message msg) {
            index++;
            if (index == 5)
                index = 0;
            switch (index) {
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
            }
            Log.e("LoadingImageHandler", "Cur Image index = " + index);
            // Re-posts itself every 100 ms, giving about ten frames a second until the reveal step
            // removes the pending message.
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };


    @Override
    public void onBackPressed() {
        // Closes without touching mIconFileName or dirty, so backing out leaves any earlier values
        // in place.
        dismiss();
    }
}
