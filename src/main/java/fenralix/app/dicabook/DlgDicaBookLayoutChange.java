/*
 * Lets the user pick a page layout from fetched layout data, playing a looping loading animation
 * while that data is fetched on a background task. When the task ends, a chain of handler messages
 * waits for the list area to be measured, builds category tabs from fetched groups matching the
 * page's type and product size, and fills a three-column thumbnail grid for the preselected or
 * tapped category. Tapping a thumbnail stores its layout xml name in mSelectedXml and closes the
 * dialog, first downloading the xml when no non-empty local copy exists. Closing any other way
 * leaves mSelectedXml unchanged.
 */
package fenralix.app.dicabook;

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

import fenralix.app.R;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgDicaBookLayoutChange extends Dialog {

    /**
     * Empty until a thumbnail is chosen; the close button, the back key and a touch outside all
     * dismiss without setting it.
     */
    public String mSelectedXml = "";
    Context mContext;
    LinearLayout layoutList;
    LinearLayout layoutTop;
    /**
     * Page being edited: its product type drives the fetch and the size filter, its page type
     * picks cover or page groups, and its frame count picks the default category.
     */
    public DicaBookPageTemplate mCurPageTemplate;

    /**
     * Thumbnails per grid row; it sets both where new rows start and the divisor for the cell
     * width.
     */
    private int rowCount = 3;
    /**
     * Replaced on the background thread by the fetched data and read afterwards on the UI thread
     * when tabs and grid are built.
     */
    public LayoutInfo mLayoutInfo = new LayoutInfo();

    public DlgDicaBookLayoutChange(Context context, DicaBookPageTemplate cur) {
        super(context);
        mContext = context;
        mCurPageTemplate = cur;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_layout_change);

        // A touch outside dismisses like the close button, with no selection stored.
        setCanceledOnTouchOutside(true);

        ((TextView) findViewById(R.id.txtLoading)).setText("인화포토북 레이아웃을 불러오는 중입니다");
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layoutList = findViewById(R.id.layoutList);
        layoutTop = findViewById(R.id.layoutTop);

        // Starts the fetch; everything after it is driven by the task's pre- and post-execute
        // hooks.
        new getLayoutList().execute();
    }

    private class getLayoutList extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the self-rescheduling loading animation, which keeps running until
            // mShowGridView handles message 2.
            mloadingImageHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground has set mLayoutInfo, so the handlers that
            // follow see the fetched groups.
            mGetWidHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread; the server object's mLayoutInfo replaces the empty default,
            // and if its group list is empty initView adds no tabs.
            DicaBookSubXmlServer server = new DicaBookSubXmlServer(mContext, mCurPageTemplate.mProductType, "10");
            mLayoutInfo = server.mLayoutInfo;

            return null;
        }
    }

    // Waits until the list layout has been measured before building the grid
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (layoutList.getWidth() > 0) {
                mShowGridView.sendEmptyMessage(0);
            } else {
                // Retries every 50 ms with no limit, so the grid is built only once the list has a
                // positive width.
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            }
            return true;
        }
    });

    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 0 hides the scroll view and header, 1 builds tabs and grid, and 2 reveals
            // them and hides the loading view. 0 queues 1 rather than calling initView directly,
            // so initView runs in a later message.
            if (message.what == 0) {
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.dlg_header).setVisibility(View.GONE);
                mShowGridView.sendEmptyMessage(1);
            } else if (message.what == 1) {
                initView();
            } else if (message.what == 2) {
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.dlg_header).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                // Removing the pending frame message stops the animation, since each frame
                // continues only by posting the next one.
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            // The index advances before drawing, so the first frame shown is loading_2, then 3, 4
            // and 5. From index 4 it reaches 5, wraps to 0 and shows loading_1, then the cycle
            // repeats.
            imageIdx++;
            if (imageIdx == 5) {
                imageIdx = 0;
            }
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
            // Next frame after 100 ms; this repeats until removeMessages(0) clears the queued
            // message.
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    private void initView() {
        // Queued, not run now: it is handled after initView returns, and it then asks
        // mShowGridView to reveal the finished grid.
        mShowLoadingNumber.sendEmptyMessage(0);

        // Both containers are cleared so that a repeated call does not duplicate tabs or rows.
        layoutTop.removeAllViews();
        layoutList.removeAllViews();

        // Tabs are added only for displayed groups whose type fits the page (page type 1 takes
        // "cover", 7 takes "page", any other type gets none) and whose size text contains the
        // product's size string.
        for (int i = 0; i < mLayoutInfo.group.size(); i++) {
            if (mLayoutInfo.group.get(i).display) {
                if ((mCurPageTemplate.mPageType == 1 && mLayoutInfo.group.get(i).type.equals("cover")) ||
                        (mCurPageTemplate.mPageType == 7 && mLayoutInfo.group.get(i).type.equals("page"))) {
                    if (mLayoutInfo.group.get(i).size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) {
                        View layout = new View(mContext);//콘텐츠 미리보기 상단 레이아웃 분류 영역
                        layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_layout_change_category_item, null);
                        ((TextView) layout.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                        ((TextView) layout.findViewById(R.id.txtCategoryName)).setText(mLayoutInfo.group.get(i).name);
                        ((RelativeLayout) layout.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                        layoutTop.addView(layout);

                        // The tag is the index into mLayoutInfo.group, not the tab's position
                        // among the tabs shown, so the click handler can pass it straight to
                        // InsertTable.
                        layout.setTag(i);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int cur = (int) view.getTag();

                                ((TextView) view.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                                ((RelativeLayout) view.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                                // Resets every other tab to black text with its marker hidden, so
                                // only the tapped tab stays highlighted.
                                for (int i = 0; i < layoutTop.getChildCount(); i++) {
                                    if (layoutTop.getChildAt(i) != view) {
                                        View temp = layoutTop.getChildAt(i);
                                        ((TextView) temp.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#000000"));
                                        ((RelativeLayout) temp.findViewById(R.id.layoutSelect)).setVisibility(View.INVISIBLE);
                                    }
                                }

                                layoutList.removeAllViews();
                                InsertTable(cur);
                            }
                        });

                        // The default choice compares the page's frame count n with the unfiltered
                        // group index: n below 6 picks group n-1, and 6 or more picks group 5. For
                        // example, 3 frames selects group 2. If that group is filtered out, no tab
                        // is highlighted and the grid stays empty until a tab is tapped.
                        if (mCurPageTemplate.mListImageFrame.size() < 6 && mCurPageTemplate.mListImageFrame.size() == i + 1) {
                            ((TextView) layout.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                            ((RelativeLayout) layout.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                            InsertTable(i);
                        } else if (mCurPageTemplate.mListImageFrame.size() >= 6 && i == 5) {
                            ((TextView) layout.findViewById(R.id.txtCategoryName)).setTextColor(Color.parseColor("#f04124"));
                            ((RelativeLayout) layout.findViewById(R.id.layoutSelect)).setVisibility(View.VISIBLE);
                            InsertTable(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one cell per item of group arr to layoutList and expects the caller to have cleared
     * it. layoutRow is created at index 0, so it is never null when a cell is added.
     */
    void InsertTable(int arr) {
        LinearLayout layoutRow = null;
        for (int i = 0; i < mLayoutInfo.group.get(arr).items.size(); i++) {
            // Starts a new horizontal row at items 0, 3, 6 and so on.
            if (i % rowCount == 0) {
                layoutRow = new LinearLayout(mContext);
                layoutRow.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(layoutRow);
            }

            String strURL = mLayoutInfo.group.get(arr).items.get(i).thumb;
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Thumbnails are read from local storage only; decodeFile returns null for a missing
            // or undecodable file, and the placeholder image is shown instead.
            Bitmap bitmap = BitmapFactory.decodeFile(GlobalConst.DICABOOK_LAYOUT_PATH + strURL);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
            }
            // Group and item indices travel on the view, so one listener shape serves every cell.
            iv.setTag(R.string.KEY_PARAM_1, arr);
            iv.setTag(R.string.KEY_PARAM_2, i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int cur = (int) view.getTag(R.string.KEY_PARAM_1);
                    int item = (int) view.getTag(R.string.KEY_PARAM_2);
                    // Set just before dismiss, once the file is in place, so it holds the choice
                    // once the dialog closes, and a dialog closed during the download holds none.
                    final String selectedXml = mLayoutInfo.group.get(cur).items.get(item).xml;
                    File file = new File(GlobalConst.DICABOOK_LAYOUT_PATH + selectedXml);
                    // A zero-length file counts as missing and leads to a new download.
                    if (file.exists() && file.length() != 0) {
                        mSelectedXml = selectedXml;
                        dismiss();
                    } else {
                        // Layout xml is missing locally, download it before closing
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.downloadFile(Utils.getServer(mContext) + "download/dicabook_v2/layout/" + selectedXml,
                                        GlobalConst.DICABOOK_LAYOUT_PATH + selectedXml);
                                mSelectedXml = selectedXml;
                                dismiss();
                            }
                        }).start();
                    }
                }
            });

            DisplayMetrics disp = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(disp);
            // Screen width in dp, minus 60 dp, split three ways. For example, a screen 360 dp wide
            // gives w = (360 - 60) / 3 = 100 and h = 50.
            float maxWidth = disp.widthPixels / disp.density;
            int w = (Math.round(maxWidth) - 60) / rowCount;
            int h = w / 2;

            String[] temp = GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType).split("x");
            // For a non-square "WxH" size, the height scales by H/W: with 8x10 and h = 50, h
            // becomes (int)(50 * 1.25) = 62. Square sizes keep h at half the width.
            if (!temp[0].equals(temp[1])) {
                h = (int) (h * (Float.parseFloat(temp[1]) / Float.parseFloat(temp[0])));
            }

            TableRow.LayoutParams params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, w), GlobalFunction.dip2px(mContext, h));
            // Every column but the last gets a 10 dp right gap.
            if (i % rowCount != (rowCount - 1)) {
                params.rightMargin = GlobalFunction.dip2px(mContext, 10f);
            }
            // Gives a 10 dp bottom gap to every row but the last. With 7 items, rows 0 and 1 get
            // it and row 2 (i/3 == 7/3) does not. With 6 items, row 1 fails both tests, since 2 ==
            // 6/3 and 6 % 3 == 0.
            if (i / rowCount != mLayoutInfo.group.get(arr).items.size() / rowCount &&
                    (i / rowCount + 1 != mLayoutInfo.group.get(arr).items.size() / rowCount ||
                            mLayoutInfo.group.get(arr).items.size() % rowCount != 0)) {
                params.bottomMargin = GlobalFunction.dip2px(mContext, 10f);
            } else {
                params.bottomMargin = GlobalFunction.dip2px(mContext, 0f);
            }

            RelativeLayout rl = new RelativeLayout(mContext);
            rl.setBackgroundColor(Color.parseColor("#dddddd"));
            // The image is 4 dp smaller than its cell and inset 2 dp on each side, so the grey
            // background shows as a 2 dp border; the cell keeps the size already set in params.
            w -= 4;
            h -= 4;
            RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, w),
                    GlobalFunction.dip2px(mContext, h));
            pa.setMargins(GlobalFunction.dip2px(mContext, 2f), GlobalFunction.dip2px(mContext, 2f), GlobalFunction.dip2px(mContext, 2f), GlobalFunction.dip2px(mContext, 2f));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            rl.addView(iv, pa);

            layoutRow.addView(rl, params);
        }
    }

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "인화포토북 레이아웃을 불러오는 중입니다 ";

        @Override
        public boolean handleMessage(Message message) {
            // It only forwards message 2, so the grid is revealed after initView has finished
            // building it.
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    @Override
    public void onBackPressed() {
        // Back simply dismisses, leaving mSelectedXml as it was.
        dismiss();
    }
}
