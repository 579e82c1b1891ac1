/*
 * Presents a dialog that loads the cover choices for the current page template's product type and
 * lets the user pick one by tapping its thumbnail. A background task fetches the cover list, then
 * a chain of handlers on the main thread waits for the list container to get a width, hides the
 * content, builds the thumbnail grid, shows the content again and stops the loading animation. A
 * tap copies that cover's fields into the public mSelected* fields and dismisses the dialog. The
 * caller reads those fields after dismissal; if the dialog closes any other way, they keep their
 * previous values, initially empty strings.
 */
package fenralix.app.olddicabook;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import fenralix.app.R;
import fenralix.app.dicabook.DicaBookDesignServerXML;
import fenralix.app.dicabook.DicaBookPageTemplate;
import fenralix.app.dicabook.LeatherCover;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;

public class DlgDicaBookCoverChange extends Dialog {
    Context mContext;
    public DicaBookPageTemplate mCurPageTemplate;

    /**
     * Selection results are public so the code that opened the dialog can read them once it is
     * dismissed.
     */
    public String mSelectedCode = "";
    public String mSelectedCompose = "";
    public String mSelectedName = "";
    /**
     * Holds the tapped cover's index in cover_infos, not a type code.
     */
    public int mSelectedType;
    public String mSelectedXmlThumb = "";
    public String mSelectedXml = "";

    /**
     * Replaced on the background thread in doInBackground and only read on the main thread after
     * onPostExecute.
     */
    public LeatherCover mLeatherCoverInfo = new LeatherCover();

    LinearLayout layoutList;
    LinearLayout layoutTop;

    public DlgDicaBookCoverChange(Context context, DicaBookPageTemplate pageTemplate) {
        super(context);
        mContext = context;
        mCurPageTemplate = pageTemplate;
    }

    // Polls until the list layout has been measured, then builds the cover grid
    private final Handler mGetWidHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // A width of zero means layout has not run yet, so retry every 50 ms instead of
            // building the grid against an unmeasured container.
            if (layoutList.getWidth() <= 0) {
                mGetWidHandler.sendEmptyMessageDelayed(0, 50);
            } else {
                mShowGridView.sendEmptyMessage(0);
            }

            return true;
        }
    });

    /**
     * Starts the loading animation before work begins and starts width polling only after the
     * cover list has been assigned.
     */
    private class getCoverList extends AsyncTask<Void, Integer, Void> {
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
        protected Void doInBackground(Void... params) {
            DicaBookDesignServerXML mDicaBookDesignServerXML = new DicaBookDesignServerXML(mContext, mCurPageTemplate.mProductType);
            // Takes the list that DicaBookDesignServerXML holds once its constructor has run on
            // this background thread.
            mLeatherCoverInfo = mDicaBookDesignServerXML.mLeatherCoverInfo;
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_layout_change);
        setCanceledOnTouchOutside(true);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("커버변경");
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        // The top bar stays invisible rather than gone, so it keeps its space in the layout.
        layoutTop.setVisibility(View.INVISIBLE);


        // Runs the cover fetch off the main thread; everything after it continues through
        // onPostExecute and the handlers.
        getCoverList mFrameSkinClass = new getCoverList();
        mFrameSkinClass.execute();
    }


    private final Handler mShowGridView = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Message 0 hides the content, 1 builds the grid, 2 reveals it; each step is posted so
            // the previous one finishes first.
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
                // The loading handler reposts itself every 100 ms, and this removal of its pending
                // message is what ends the animation.
                mloadingImageHandler.removeMessages(0);
            }
            return true;
        }
    });

    private final Handler mShowLoadingNumber = new Handler(new Handler.Callback() {
        String strLoading = "인화포토북 레이아웃을 불러오는 중입니다 ";

        @Override
        public boolean handleMessage(Message msg) {
            // Queued from initView, so the reveal runs only after the whole grid has been added.
            mShowGridView.sendEmptyMessage(2);
            return false;
        }
    });

    /**
     * Cycles five frames by posting message 0 to itself; imageIdx is incremented before the
     * switch, so the first frame shown is loading_2, then loading_3, loading_4, loading_5,
     * loading_1 and again.
     */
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
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    private void initView() {

        // Posting here instead of calling directly defers the reveal until this method returns.
        mShowLoadingNumber.sendEmptyMessage(0);
        layoutList.removeAllViews();

        // The size string is split on "x"; equal halves count as square.
        String[] arrSize = GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType).split("x");
        boolean isSquare = arrSize[0].equals(arrSize[1]);

        int w = 95;
        // Height follows the size's aspect ratio from a base of 95: for "8x10", 95 * (10 / 8) =
        // 118.75, truncated to 118; a square size keeps 95.
        int h = isSquare ? w : (int) (w * (Float.parseFloat(arrSize[1]) / Float.parseFloat(arrSize[0])));

        TableRow.LayoutParams params;
        LinearLayout subLayoutList = null;
        for (int i = 0; i < mLeatherCoverInfo.cover_infos.size(); i++) {

            LeatherCover.Cover_Info mCoverInfo = mLeatherCoverInfo.cover_infos.get(i);
            // Starts a new horizontal row at indexes 0, 3, 6, …, so each row holds up to three
            // thumbnails.
            if (i % 3 == 0) {
                subLayoutList = new LinearLayout(mContext);
                subLayoutList.setOrientation(LinearLayout.HORIZONTAL);
                layoutList.addView(subLayoutList);
            }

            String xml_thumb = "";
            // Uses the first size entry whose size text contains the product's size string; if
            // none matches, xml_thumb stays empty.
            for (LeatherCover.Size_Info itr : mCoverInfo.size_infos) {
                if (itr.size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) {
                    xml_thumb = itr.xml_thumb;
                    break;
                }
            }

            ImageView imageview = new ImageView(mContext);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap map = BitmapFactory.decodeFile(GlobalConst.DICABOOK_BACKGROUND_PATH + xml_thumb);
            // When decodeFile returns null, a placeholder drawable is shown instead.
            if (map != null) {
                imageview.setImageBitmap(map);
            } else {
                imageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_image_camera));
            }
            // The index is stored on the view so the shared listener can tell which cover was
            // tapped.
            imageview.setTag(R.string.KEY_PARAM_1, i);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag(R.string.KEY_PARAM_1);
                    mSelectedType = position;
                    mSelectedCode = mLeatherCoverInfo.cover_infos.get(position).code;
                    mSelectedCompose = mLeatherCoverInfo.cover_infos.get(position).compose;
                    mSelectedName = mLeatherCoverInfo.cover_infos.get(position).name;

                    // Same size match as the thumbnail lookup; with no match, mSelectedXmlThumb
                    // and mSelectedXml keep their previous values while code, compose and name are
                    // already updated.
                    for (LeatherCover.Size_Info itrRr : mLeatherCoverInfo.cover_infos.get(position).size_infos) {
                        if (itrRr.size.contains(GlobalFunction.getDicaBookSize(mCurPageTemplate.mProductType))) {
                            mSelectedXmlThumb = itrRr.xml_thumb;
                            mSelectedXml = itrRr.xml;
                            break;
                        }
                    }

                    // Dismissal is the signal that a selection was made.
                    dismiss();
                }
            });

            // Each branch builds a cell 190 dp wide and h dp high, converted to pixels.
            if (GlobalFunction.isDicaBookSquare(mCurPageTemplate.mProductType)) {
                params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, h));
            } else if (mCurPageTemplate.mProductType == 9 || mCurPageTemplate.mProductType == 10) {
                params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, h));
            } else if (mCurPageTemplate.mProductType == 7 || mCurPageTemplate.mProductType == 8) {
                params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, h));
            } else {
                params = new TableRow.LayoutParams(GlobalFunction.dip2px(mContext, 190), GlobalFunction.dip2px(mContext, h));
            }
            // The 10 dp bottom and right margins separate neighbouring cells.
            params.bottomMargin = GlobalFunction.dip2px(mContext, 10.0F);
            params.rightMargin = GlobalFunction.dip2px(mContext, 10.0F);
            subLayoutList.addView(imageview, params);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
