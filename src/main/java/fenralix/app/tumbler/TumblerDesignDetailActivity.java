/*
 * Shows the details of one tumbler design, received as the "designInfo" intent extra, and lets the
 * user start making that design. On creation, TaskGetDetailInfo posts a request built from the
 * design's size and content codes. It parses the JSON reply into image URLs and spec texts, then
 * setDetailInfo fills in prices, title, specs and up to ten images. The use button runs
 * TaskSetInfo, which downloads the design's layout XML, builds a TumblerInfo from it, passes it to
 * the image-picking screen and closes this one. setDetailInfo reads the fields TaskGetDetailInfo
 * stores, so it runs only after a successful reply.
 */
package fenralix.app.tumbler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.TumblerInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.SinglePageSelectImageActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class TumblerDesignDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Design chosen on the previous screen. Both tasks read it: the detail request uses its size
     * and content, and TaskSetInfo uses its layout XML URL.
     */
    private DesignInfo mDesignInfo;

    /**
     * Spec texts copied from the server reply. A key missing from the reply leaves its field null.
     */
    private String mSize, mDistinction, mQuality, mMakeDay, mDeliveryMethod;
    /**
     * Image URLs in product_img_0 order. The list is created anew in
     * TaskGetDetailInfo.onPreExecute, so it exists before setDetailInfo reads it.
     */
    private ArrayList<String> mProductImageList;

    /**
     * Built by TaskSetInfo in the background and read in its onPostExecute. It stays null if
     * building threw.
     */
    private TumblerInfo photoInfo;

    /**
     * Image slots. URL i goes into view i, so at most ten images show, and slots past the URL
     * count keep their layout contents.
     */
    private int[] mImgViewList = {R.id.imgDetail1, R.id.imgDetail2, R.id.imgDetail3, R.id.imgDetail4, R.id.imgDetail5,
            R.id.imgDetail6, R.id.imgDetail7, R.id.imgDetail8, R.id.imgDetail9, R.id.imgDetail10};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tumbler_design_detail);

        initActivity();
    }

    private void initActivity() {

        // Read before TaskGetDetailInfo starts, because its request URL is built from this design.
        mDesignInfo = (DesignInfo) getIntent().getSerializableExtra("designInfo");

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnBottomUse).setOnClickListener(this);

        new TaskGetDetailInfo().execute();
    }

    private void setDetailInfo() {

        TextView txtOriginalPrice = (TextView) findViewById(R.id.txtOriginalPrice);
        // "#,##0" groups thousands and drops decimals: 25000 becomes "25,000", then "25,000원"
        // after the suffix.
        DecimalFormat format = new DecimalFormat("#,##0");
        String sOriginPrice = format.format(mDesignInfo.origin_price);
        sOriginPrice = sOriginPrice + "원";

        txtOriginalPrice.setText(sOriginPrice);
        // OR-ing the flag adds strike-through while keeping the paint flags already set, so the
        // original price shows crossed out beside the sale price.
        txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView txtSellingPrice = (TextView) findViewById(R.id.txtSellingPrice);
        String sSellingPrice = format.format(mDesignInfo.sale_price);
        sSellingPrice = sSellingPrice + "원";
        txtSellingPrice.setText(sSellingPrice);

        // TUMBLER_SIZE_STR and TUMBLER_NAME_STR are read as parallel arrays: the index where the
        // size code matches picks the display name. If nothing matches, the title keeps its layout
        // text.
        for (int i = 0; i < GlobalConst.TUMBLER_SIZE_STR.length; i++) {
            if (mDesignInfo.book_size.equals(GlobalConst.TUMBLER_SIZE_STR[i])) {
                String sTume = "텀블러 " + GlobalConst.TUMBLER_NAME_STR[i];
                ((TextView) findViewById(R.id.txtTitle)).setText(sTume);
                break;
            }
        }

        findViewById(R.id.txtPriceInterval).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.txtProductSize)).setText(mSize);
        ((TextView) findViewById(R.id.txtProductQuanlity)).setText(mQuality);

        ((TextView) findViewById(R.id.txtProductMakeDay)).setText(mMakeDay);
        ((TextView) findViewById(R.id.txtProductOption)).setText(mDistinction);
        ((TextView) findViewById(R.id.txtDeliveryPrice)).setText(mDeliveryMethod);


        // Fills slots only up to the URL count: 3 URLs fill views 0 to 2 and leave views 3 to 9
        // untouched.
        for (int i = 0; i < mImgViewList.length; i++) {
            if (i < mProductImageList.size()) {
                Picasso.get().load(mProductImageList.get(i)).transform(transformation).into((ImageView) findViewById(mImgViewList[i]));
            }
        }
    }

    // Scales images to the screen width minus margins, keeping the aspect ratio.
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Target width is the display width less 20dp. Height keeps the source ratio, so
            // target 1000 with a 500x750 source gives 1000 / 500 * 750 = 1500. The float cast
            // keeps the ratio from truncating to an integer.
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(TumblerDesignDetailActivity.this, 20);
            Bitmap bitmap = null;
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            bitmap = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // createScaledBitmap can return the source itself when the size already matches.
            // Recycling only a separate source keeps the returned bitmap usable.
            if (bitmap != source) {
                source.recycle();
            }
            return bitmap;
        }

        @Override
        public String key() {
            // Putting the display width in the key makes Picasso cache one scaled result per
            // width.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                finish();
                // Passing 0, 0 turns off the exit animation.
                overridePendingTransition(0, 0);
            }
            break;
            case R.id.btnBottomUse: {
                new TaskSetInfo().execute();
            }
            break;
        }
    }

    /**
     * Downloads the layout XML each time it runs, without looking for a local copy, then parses it
     * into photoInfo.
     */
    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {

        public TaskSetInfo() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // waitDlg is inherited from BaseActivity. The null check lets the task run without a
            // dialog.
            if (waitDlg != null)
                waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only the first item's layout is used.
                String url = mDesignInfo.items.get(0).layout_xml;
                String localXmlPath = TumblerServerXML.getXmlLocalPath(url);
                Utils.downloadFile(url, localXmlPath);

                photoInfo = new TumblerInfo(localXmlPath, TumblerDesignDetailActivity.this);

            } catch (Exception e) {
                // Failures are only printed, so onPostExecute detects them from the state of
                // photoInfo.
                e.printStackTrace();
            } catch (OutOfMemoryError o) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
                o.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (waitDlg != null)
                waitDlg.dismiss();

            // A layout that failed to download leaves photoInfo with no frames, as its error is only
            // printed.
            if (photoInfo == null || photoInfo.getFrameArray().size() == 0) {
                Toast.makeText(TumblerDesignDetailActivity.this, "포토북 서비스 접속에 실패하였습니다.\n" +
                        "인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
                return;
            }

            // Clears the shared static thumbnail selection so the picker starts with nothing
            // selected.
            PhotoImageContents.selectedThumbIds.clear();
            // Set before startActivity so the TumblerInfo passed on carries its design.
            photoInfo.m_Design = mDesignInfo;
            Intent intent = new Intent(TumblerDesignDetailActivity.this, SinglePageSelectImageActivity.class);
            intent.putExtra("product_name", "tumbler");
            intent.putExtra("tumbler", photoInfo);
            startActivity(intent);

            // Finishing removes this screen, so going back from the picker skips it.
            TumblerDesignDetailActivity.this.finish();
        }
    }

    /**
     * Posts the detail request in the background and keeps the raw reply in result for
     * onPostExecute.
     */
    private class TaskGetDetailInfo extends AsyncTask<Void, Void, Void> {
        LoadingDialog loadingDlg;

        String result;
        String url = null;

        @Override
        public void onPreExecute() {
            // Created on the UI thread before the background step, so onPostExecute always has a
            // list to add to.
            mProductImageList = new ArrayList<>();

            loadingDlg = new LoadingDialog(TumblerDesignDetailActivity.this);
            // A non-cancelable dialog blocks the screen until the reply is handled.
            loadingDlg.setCancelable(false);
            loadingDlg.show();

        }

        @Override
        public void onPostExecute(Void result) {

            if (isCancelled())
                return;
            loadingDlg.dismiss();

            // result is null when the request threw an IOException.
            if (this.result != null) {
                try {
                    JSONObject oJson = new JSONObject(this.result);
                    // Read before the success check so it is ready for the failure toast. A
                    // missing key throws, and the catch below closes the screen.
                    String msg = oJson.getString("result_msg");

                    // Success needs both result equal to "success" and result_no equal to "0".
                    if (oJson.getString("result").equals("success") == true && oJson.getString("result_no").equals("0") == true) {

                        // Keys are read from product_img_0 upward. The first missing key ends the
                        // loop, so if product_img_2 is absent, keys 3 and later are ignored even
                        // if present.
                        for (int i = 0; i < 10; i++) {
                            String strKey = "product_img_" + i;
                            if (oJson.has(strKey) == false)
                                break;

                            mProductImageList.add(oJson.getString(strKey));
                        }

                        // Each spec field is optional and is set only when its key is present.
                        if (oJson.has("product_size"))
                            mSize = oJson.getString("product_size");
                        if (oJson.has("product_distinction"))
                            mDistinction = oJson.getString("product_distinction");
                        if (oJson.has("product_quality"))
                            mQuality = oJson.getString("product_quality");
                        if (oJson.has("product_make_day"))
                            mMakeDay = oJson.getString("product_make_day");
                        if (oJson.has("delivery_method"))
                            mDeliveryMethod = oJson.getString("delivery_method");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                setDetailInfo();
                            }
                        });

                    } else {
                        // A failure reported by the server shows its message and keeps the screen
                        // open. Parse and network failures below close it instead.
                        Toast.makeText(TumblerDesignDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TumblerDesignDetailActivity.this, "포토북 서비스 접속에 실패하였습니다.\n" +
                            "인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
                    TumblerDesignDetailActivity.this.finish();
                }
            } else {
                Toast.makeText(TumblerDesignDetailActivity.this, "포토북 서비스 접속에 실패하였습니다.\n" +
                        "인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
                TumblerDesignDetailActivity.this.finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            url = "https://app.photobook.example/api/preview.class.asp?mode=tumbler_information";
            url += "&book_type=" + "NU";
            url += "&book_size=" + mDesignInfo.book_size;
            url += "&book_content=" + mDesignInfo.book_content;

            // An empty parameter list: every value travels in the query string built above.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            try {
                // An IOException leaves result null, which onPostExecute reports as a connection
                // failure and then closes the screen.
                this.result = Utils.postHttpSSL_euckr(TumblerDesignDetailActivity.this, url, nameValuePairs);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
