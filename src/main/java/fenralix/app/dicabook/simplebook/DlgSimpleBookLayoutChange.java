/*
 * Shows a dialog that loads layout groups in the background, then lists the groups matching the
 * current page type and book size as tabs, with the chosen group's layouts shown as a grid of
 * thumbnails. onCreate starts getLayoutList. Its onPreExecute starts the loading animation,
 * doInBackground fills mLayoutInfo, and onPostExecute starts mGetWidHandler. That handler waits
 * until layoutList has a width and then hands over to mShowGridView, which hides the content,
 * builds it with initView, reveals it and stops the animation. Tapping a thumbnail makes sure its
 * layout XML exists under the layout path, downloading it if needed, then stores its name in
 * mSelectedXml and closes the dialog.
 */
package fenralix.app.dicabook.simplebook;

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
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.general.LayoutInfo;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DlgSimpleBookLayoutChange extends Dialog {
    Context mContext;

    /**
     * Name of the chosen layout XML, relative to GlobalConst.DICABOOK_LAYOUT_PATH; empty unless a
     * thumbnail was tapped.
     */
    public String mSelectedXml = "";
    /**
     * layoutList receives the thumbnail rows, layoutTop one tab per shown group; both are rebuilt
     * by initView.
     */
    LinearLayout layoutList;
    LinearLayout layoutTop;
    /**
     * Thumbnails per row; it also sets the thumbnail width and decides which cells get right and
     * bottom margins.
     */
    private int rowCount = 3;

    public DicaBookPageTemplate mCurPageTemplate;
    /**
     * Replaced by the background task and read on the main thread only after onPostExecute has
     * run.
     */
    public LayoutInfo mLayoutInfo = new LayoutInfo();
    /**
     * Reposts itself every 50 ms until layoutList has been laid out with a positive width, so the
     * grid is built only after the dialog is on screen.
     */
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mShowGridView.sendEmptyMessage(0);
            }
            return true;
        }
    });

    /**
     * Runs in stages by message code: 0 hides the scroll view and header, then queues 1. Stage 1
     * builds tabs and grid. Stage 2 shows them, hides the loading panel and stops the animation by
     * removing its pending message.
     */
    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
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
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    /**
     * Forwards stage 2 to mShowGridView for any message; because initView posts here at its start,
     * the reveal is handled only after initView has returned on the same looper.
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
     * The template supplies the product type used for loading and sizing, the page type used for
     * filtering groups, and the frame list used for preselection.
     */
    public DlgSimpleBookLayoutChange(Context _context, DicaBookPageTemplate curPageTemplate) {
        super(_context);
        mContext = _context;
        mCurPageTemplate = curPageTemplate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_layout_change);

        setCanceledOnTouchOutside(true);
        TextView tvLoading = (TextView) findViewById(R.id.txtLoading);
        tvLoading.setText("포토북 레이아웃을 불러오는 중입니다");
        // 닫기버튼 클릭
        View cancel = findViewById(R.id.btnClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        // The views above must be looked up first, since the handlers triggered by this task use
        // layoutList and layoutTop.
        new getLayoutList().execute();
    }

    /**
     * Loads the layout groups off the main thread and drives the dialog's loading and display
     * stages around that work.
     */
    private class getLayoutList extends AsyncTask<Void, Integer, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The animation reposts itself every 100 ms until stage 2 of mShowGridView removes its
            // message.
            mloadingImageHandler.sendEmptyMessage(0);
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            mGetWidHandler.sendEmptyMessage(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // category 정보를 가져옴
            DicaBookSubXmlServer subXmlServer = new DicaBookSubXmlServer(mContext, mCurPageTemplate.mProductType, "10");
            // Runs on the worker thread; the field is not read until onPostExecute starts the
            // display stages.
            mLayoutInfo = subXmlServer.mLayoutInfo;
            return null;
        }
    }

    /**
     * Rebuilds the tab strip from groups that are displayed, whose type fits the page type and
     * whose size list contains this book's size. It then fills the grid for the preselected group.
     */
    private void initView() {
        // Queued first but handled only after this method returns, so the content is revealed once
        // it is fully built.
        mShowLoadingNumber.sendEmptyMessage(0);

        layoutTop.removeAllViews();
        layoutList.removeAllViews();

        for (int iLoopA = 0; iLoopA < mLayoutInfo.group.size(); iLoopA++) {
            if (mLayoutInfo.group.get(iLoopA).display == true) { // 화면에 display
                // Page type 1 shows only "cover" groups and page type 7 only "page" groups; any
                // other page type shows no tabs at all.
                if ((mCurPageTemplate.mPageType == 1 && mLayoutInfo.group.get(iLoopA).type.equals("cover")) || (mCurPageTemplate.mPageType == 7 && mLayoutInfo.group.get(iLoopA).type.equals("page"))) {
                    if (mLayoutInfo.group.get(iLoopA).size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) { // 사이즈 체크
                        View v = new View(mContext);
                        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.dlg_layout_change_category_item_s8, null);

                        TextView txtCategoryName = (TextView) v.findViewById(R.id.txtCategoryName);
                        txtCategoryName.setTextColor(Color.parseColor("#000000"));
                        txtCategoryName.setText(mLayoutInfo.group.get(iLoopA).name);
                        RelativeLayout layoutSelect = (RelativeLayout) v.findViewById(R.id.layoutSelect);
                        layoutSelect.setVisibility(View.INVISIBLE);

                        layoutTop.addView(v);

                        // The tag is the index in mLayoutInfo.group, not the tab position, because
                        // skipped groups leave gaps between shown tabs.
                        v.setTag(iLoopA);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Highlights the tapped tab, resets every other tab, then replaces
                                // the grid with this group's items.
                                int tagPos = (int) v.getTag();
                                TextView txtCategoryName = ((TextView) v.findViewById(R.id.txtCategoryName));
                                txtCategoryName.setTextColor(Color.parseColor("#222450"));
                                RelativeLayout layoutSelect = (RelativeLayout) v.findViewById(R.id.layoutSelect);
                                layoutSelect.setVisibility(View.VISIBLE);
                                for (int iLoop = 0; iLoop < layoutTop.getChildCount(); iLoop++) {
                                    if (layoutTop.getChildAt(iLoop) != v) {
                                        View tmpView = layoutTop.getChildAt(iLoop);
                                        txtCategoryName = (TextView) tmpView.findViewById(R.id.txtCategoryName);
                                        txtCategoryName.setTextColor(Color.parseColor("#000000"));
                                        layoutSelect = (RelativeLayout) tmpView.findViewById(R.id.layoutSelect);
                                        layoutSelect.setVisibility(View.INVISIBLE);
                                    }
                                }
                                layoutList.removeAllViews();
                                InsertTable(tagPos);
                            }
                        });

                        // Preselects the group whose index is the frame count minus one, or index
                        // 5 alone whenever there are six or more frames. For example, 3 frames
                        // select group 2.
                        if ((mCurPageTemplate.mListImageFrame.size() < 6 && mCurPageTemplate.mListImageFrame.size() == iLoopA + 1) || ((mCurPageTemplate.mListImageFrame.size() >= 6 && iLoopA == 5))) {
                            txtCategoryName = (TextView) v.findViewById(R.id.txtCategoryName);
                            txtCategoryName.setTextColor(Color.parseColor("#222450"));
                            layoutSelect = (RelativeLayout) v.findViewById(R.id.layoutSelect);
                            layoutSelect.setVisibility(View.VISIBLE);
                            // The index compared above counts all groups, including filtered ones.
                            // If that group is not shown, no tab is preselected and the grid stays
                            // empty until a tab is tapped.
                            InsertTable(iLoopA);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the items of group caId to layoutList as rows of rowCount framed thumbnails. Each
     * thumbnail is decoded from the layout path and selects its layout when tapped.
     */
    void InsertTable(int caId) {
        LinearLayout rowLayout = null;
        for (int iLoopB = 0; iLoopB < mLayoutInfo.group.get(caId).items.size(); iLoopB++) {
            // A new row starts at each multiple of rowCount; for example, 7 items open rows at 0,
            // 3 and 6, and the last row holds one thumbnail.
            if ((iLoopB % rowCount) == 0) {
                rowLayout = new LinearLayout(mContext);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(rowLayout);
            }
            // 이미지 수에 맞춰서 preview 표시
            String url = mLayoutInfo.group.get(caId).items.get(iLoopB).thumb;
            int tagId = iLoopB;
            final ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A missing or undecodable thumbnail file yields null and shows the placeholder image
            // instead.
            Bitmap bitmap = BitmapFactory.decodeFile(GlobalConst.DICABOOK_LAYOUT_PATH + url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
            }

            // Group and item indices travel on the view so the click handler can look the entry up
            // again.
            imageView.setTag(R.string.KEY_PARAM_1, caId);
            imageView.setTag(R.string.KEY_PARAM_2, tagId);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int key1 = (int) imageView.getTag(R.string.KEY_PARAM_1);
                    int key2 = (int) imageView.getTag(R.string.KEY_PARAM_2);

                    final String selectedXml = mLayoutInfo.group.get(key1).items.get(key2).xml;

                    String filePath = GlobalConst.DICABOOK_LAYOUT_PATH + selectedXml;
                    File targetFile = new File(filePath);
                    // An empty file counts as missing. The dialog closes only once the layout file
                    // is present or the download call has returned, with the choice left in
                    // mSelectedXml then; a dialog closed during the download holds none.
                    if (targetFile.exists() && targetFile.length() != 0) {
                        mSelectedXml = selectedXml;
                        dismiss();
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                // Saved under the same relative name that the existence check
                                // above reads, so a later tap on this layout skips the download.
                                Utils.downloadFile(Utils.getServer(mContext) + "download/simplebook_v2/layout/" + selectedXml, GlobalConst.DICABOOK_LAYOUT_PATH + selectedXml);
                                mSelectedXml = selectedXml;
                                dismiss();
                            }
                        }).start();
                    }
                }
            });

            DisplayMetrics dis = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dis);
            // Screen width in dp, rounded; for example, 1080 px at density 3 gives 360.
            float screen_width = Math.round(dis.widthPixels / dis.density);

            // 60 dp is reserved and the rest is split across rowCount columns: (360 - 60) / 3
            // gives 100 dp wide and 50 dp as the base height.
            int widthThumb = (int) ((screen_width - 60) / rowCount);
            int heightThumb = widthThumb / 2;

            // B5 and A4 are mapped to width-by-height figures; every size must end up in "WxH"
            // form for the split below.
            String productsize = GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType);
            if (productsize.equals("B5")) {
                productsize = "6.9x9.8";
            } else if (productsize.equals("A4")) {
                productsize = "8.3x11.7";
            }
            String sizeStr[] = productsize.split("x");
            String productWidth = sizeStr[0];
            String productHeight = sizeStr[1];
            // For non-square books the height scales by height over width; for example, 6.9x9.8
            // turns 50 dp into about 71 dp.
            if (!productWidth.equals(productHeight)) {  // 정사각형이 아니면 비율계산
                float heightRatio = (float) Float.parseFloat(productHeight) / (float) Float.parseFloat(productWidth);
                heightThumb = (int) ((float) heightThumb * heightRatio);
            }

            TableRow.LayoutParams TBparams = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, widthThumb), GlobalFunction.dip2px(mContext, heightThumb));
            // Every column but the last gets a 10 dp gap on its right.
            if ((iLoopB % rowCount) != rowCount - 1) {
                TBparams.rightMargin = GlobalFunction.dip2px(mContext, 10.0F);
            }
            // Only the last row gets no bottom gap. With 7 items, item 6 is in row 2 = 7 / 3. With
            // 6 items, row 1 qualifies because row 2 would be empty and 6 % 3 is 0.
            if ((iLoopB / rowCount) == (mLayoutInfo.group.get(caId).items.size() / rowCount) || ((iLoopB / rowCount) + 1) == (mLayoutInfo.group.get(caId).items.size() / rowCount) && ((mLayoutInfo.group.get(caId).items.size() % rowCount) == 0)) {
                TBparams.bottomMargin = GlobalFunction.dip2px(mContext, 0.0F);
            } else {
                TBparams.bottomMargin = GlobalFunction.dip2px(mContext, 10.0F);
            }

            // The gray background shows as a 2 dp border, because the image is 4 dp smaller than
            // the cell and inset 2 dp on each side.
            RelativeLayout layout = new RelativeLayout(mContext); // 이미지테두리
            layout.setBackgroundColor(Color.parseColor("#dddddd"));

            RelativeLayout.LayoutParams Ballparams = new RelativeLayout.LayoutParams(GlobalFunction.dip2px(mContext, widthThumb - 4), GlobalFunction.dip2px(mContext, heightThumb - 4));
            Ballparams.setMargins(GlobalFunction.dip2px(mContext, 2.0F), GlobalFunction.dip2px(mContext, 2.0F), GlobalFunction.dip2px(mContext, 2.0F), GlobalFunction.dip2px(mContext, 2.0F));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            layout.addView(imageView, Ballparams);
            rowLayout.addView(layout, TBparams);
        }
    }

    /**
     * Closes without setting mSelectedXml.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    // 로딩 이미지 애니메이션
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;

        @Override
        public void handleMessage(Message msg) {
            imageIdx++;
            if (imageIdx == 5) {
                imageIdx = 0;
            }
            switch (imageIdx) {
                case 0:
                    ImageView ivCurImage = (ImageView) findViewById(R.id.imgLoading);
                    ivCurImage.setImageResource(R.drawable.loading_1);
                    break;
                case 1:
                    ivCurImage = (ImageView) findViewById(R.id.imgLoading);
                    ivCurImage.setImageResource(R.drawable.loading_2);
                    break;
                case 2:
                    ivCurImage = (ImageView) findViewById(R.id.imgLoading);
                    ivCurImage.setImageResource(R.drawable.loading_3);
                    break;
                case 3:
                    ivCurImage = (ImageView) findViewById(R.id.imgLoading);
                    ivCurImage.setImageResource(R.drawable.loading_4);
                    break;
                case 4:
                    ivCurImage = (ImageView) findViewById(R.id.imgLoading);
                    ivCurImage.setImageResource(R.drawable.loading_5);
                    break;

            }
            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100); // 100msec
        }
    };
}
