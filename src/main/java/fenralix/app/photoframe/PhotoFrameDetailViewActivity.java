/*
 * Shows the detail screen for one frame product. The product is either a photo frame or a standard
 * frame, chosen by the FRAME_TYPE intent extra. onCreate reads the matching frame object from the
 * intent, closes the screen when none is present, and then starts TaskLoadData. That task shows a
 * loading dialog and requests the product details from the server on a background thread. Back on
 * the main thread it fills the text views and loads up to six images through Picasso, each scaled
 * by the shared transformation.
 */
package fenralix.app.photoframe;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoFrameInfo;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoFrameDetailViewActivity extends BaseActivity {
    // 액티비티에 들어오는 프레임타입(포토액자: "PhotoFrame", 규격액자:"OutsideFrame")
    String frameTypeStr;

    // 포토액자의 프레임 정보
    PhotoFrameInfo mFrameInfo;

    // 규격액자의 프레임 정보
    DesignInfo designInfo;

    // 이미지의 해상도를 조절하기 위한 전환자
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // Target width is half the display width minus 10 dp of margin. For example, a
            // 1080-pixel-wide display where 10 dp converts to 30 pixels gives 540 - 30 = 510.
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth()/2-GlobalFunction.dip2px(PhotoFrameDetailViewActivity.this, 10.0F);
            // Height keeps the source aspect ratio: a 1000x800 source scaled to width 510 gives
            // 510 / 1000 * 800 = 408. The division is done in float so the ratio is not truncated
            // to zero.
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso expects a transformation to recycle its input when it returns a different
            // bitmap. createScaledBitmap can return the same object when the size is unchanged,
            // and recycling it then would destroy the result.
            if (result != source) {
                source.recycle();
            }
            return result;
        }
        @Override
        public String key() {
            // Picasso caches the transformed result under this key, and the key changes
            // with the display width.
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.photoframe_framedetail);

        // 액티비티 종료
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // 현재 들어온 프레임의 타입
        frameTypeStr = (String) getIntent().getSerializableExtra("FRAME_TYPE");
        // 선택한 포토액자의 프레임정보
        if (frameTypeStr.equals("PhotoFrame")) {
            mFrameInfo = (PhotoFrameInfo) getIntent().getSerializableExtra("FRAME_INFO");
        }
        // 선택한 규격액자의 프레임정보
        else if (frameTypeStr.equals("OutsideFrame")) {
            designInfo = (DesignInfo) getIntent().getSerializableExtra("DESIGN_INFO");
        }

        // Both fields are null when the type matches neither value or the matching extra is
        // missing. Returning here means doInBackground can rely on the field for its type being
        // set.
        if (mFrameInfo == null && designInfo == null) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // showFrameInfo has an empty body, so all visible content comes from TaskLoadData.
        showFrameInfo();
        // 서버로부터 프레임의 자세한 정보를 불러온다.
        new TaskLoadData().execute();
    }

    public void showFrameInfo() {
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Cancels the transition animation whenever the screen comes back to the foreground,
        // matching the zero transitions used when it finishes.
        overridePendingTransition(0, 0);
    }

    /**
     * 액자의 자세한 정보를 불러온다.
     */
    private class TaskLoadData extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed on every exit path of onPostExecute.
         */
        LoadingDialog loadingDlg;
        /**
         * Stays "" when the request throws, so onPostExecute tells the user and closes the screen.
         */
        String result = "";

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(PhotoFrameDetailViewActivity.this);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void args) {
            if (result.equals("")) {
                loadingDlg.dismiss();
                Toast.makeText(PhotoFrameDetailViewActivity.this, "상품정보를 불러오지 못했습니다. 네트워크 연결을 확인해 주세요.", Toast.LENGTH_SHORT).show();
                finish();
            	return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // Any value of result other than success is treated as no product being
                // registered, and the screen closes.
                if (json.getString("result").equals("success")) {
                    ((TextView) findViewById(R.id.txtTitle)).setText(json.getString("product_name"));
                    TextView txtOriginalPrice = (TextView) findViewById(R.id.txtOriginalPrice);
                    txtOriginalPrice.setText(json.getString("product_price"));
                    // Setting the strike-through bit with OR keeps the existing paint flags, so
                    // the original price shows crossed out next to the discounted price.
                    txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) findViewById(R.id.txtSellingPrice)).setText("→" + json.getString("product_discount_price"));
                    ((TextView) findViewById(R.id.txtProductSize)).setText(json.getString("product_size"));
                    ((TextView) findViewById(R.id.txtPhotoSize)).setText(json.getString("photo_size").replace("^",", "));
                    ((TextView) findViewById(R.id.txtProductColor)).setText(json.getString("product_color"));
                    ((TextView) findViewById(R.id.txtProductQuanlity)).setText(json.getString("product_quality"));
                    ((TextView) findViewById(R.id.txtProductFrontView)).setText(json.getString("product_front_view"));
                    ((TextView) findViewById(R.id.txtBackView)).setText(json.getString("product_back_view"));
                    ((TextView) findViewById(R.id.txtProductMakeDay)).setText(json.getString("product_make_day"));
                    ((TextView) findViewById(R.id.txtDeliveryPrice)).setText(json.getString("delivery_price"));

                    // Images 0 to 2 are removed from the layout when absent (GONE), while 3 to 5
                    // become INVISIBLE and keep their space. Each present URL is loaded
                    // asynchronously and scaled by the transformation.
                    if (json.has("product_img_0"))
                        Picasso.get().load(json.getString("product_img_0")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail1));
                    else
                        findViewById(R.id.imgDetail1).setVisibility(View.GONE);

                    if (json.has("product_img_1"))
                        Picasso.get().load(json.getString("product_img_1")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail2));
                    else
                        findViewById(R.id.imgDetail2).setVisibility(View.GONE);

                    if (json.has("product_img_2"))
                        Picasso.get().load(json.getString("product_img_2")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail3));
                    else
                        findViewById(R.id.imgDetail3).setVisibility(View.GONE);

                    if (json.has("product_img_3"))
                        Picasso.get().load(json.getString("product_img_3")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail4));
                    else
                        findViewById(R.id.imgDetail4).setVisibility(View.INVISIBLE);

                    if (json.has("product_img_4"))
                        Picasso.get().load(json.getString("product_img_4")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail5));
                    else
                        findViewById(R.id.imgDetail5).setVisibility(View.INVISIBLE);

                    if (json.has("product_img_5"))
                        Picasso.get().load(json.getString("product_img_5")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail6));
                    else
                        findViewById(R.id.imgDetail6).setVisibility(View.INVISIBLE);

                    // Returning here skips the dismiss at the end of the method, which serves the
                    // JSON-error path.
                    loadingDlg.dismiss();
                    return;
                } else {
                    Toast.makeText(PhotoFrameDetailViewActivity.this, "포토액자 상품정보가 등록되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                    loadingDlg.dismiss();
                    finish();
                }
            } catch (JSONException e) {
                // A malformed response only logs the error. The dialog is dismissed below and the
                // screen stays open with whatever views were filled before the failure.
                e.printStackTrace();
            }
            loadingDlg.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // detailUrl always gets one of the two branches below, because onCreate finishes
            // before starting the task unless the field for a known type was set.
            String detailUrl = "";
            // 포토액자의 자세한 정보를 가져옴
            if (frameTypeStr.equals("PhotoFrame")) {
                // For photo frames the size is sent both as book_size and as the start of
                // book_content, joined to the path with "_i". For example, size S1 and path 01
                // give book_content S1_i01.
                detailUrl = Utils.getServer(PhotoFrameDetailViewActivity.this) + "/api/preview.class.asp?mode=photo_frame_information&book_type=I&book_size="+mFrameInfo.size+"&book_content=" + mFrameInfo.size + "_i" + mFrameInfo.path;
                Log.e("PhotoFrameDetailUrl:",detailUrl);
            } else if (frameTypeStr.equals("OutsideFrame")) {
                // Standard frames send the design's own size and content, with fixed book_type WA
                // and book_cover S.
                detailUrl = Utils.getServer(PhotoFrameDetailViewActivity.this) + "/api/preview.class.asp?mode=cp_frame_information&book_type=WA&book_size=" + designInfo.book_size + "&book_content=" + designInfo.book_content + "&book_cover=S";
                Log.e("DiasecPreviewUrl:",detailUrl);
            }
            try {
                // Runs off the main thread. result is read in onPostExecute, which AsyncTask runs
                // after this method returns.
                result = Utils.getHttp(PhotoFrameDetailViewActivity.this,detailUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
