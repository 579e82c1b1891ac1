/*
 * Shows the detail page for a chosen design and lets the user start an output order from it.
 * onCreate reads the design, page sets, product type and pet flag from the launching intent. It
 * closes at once if no design came, and otherwise runs TaskLoadData, which fetches product details
 * from the server and fills the text fields and up to four preview images. The use button packs
 * the same intent data into an OutputInfo and hands it to OutputDesignUpdateActivity.
 */
package fenralix.app.output;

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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class OutputDesignDetailViewActivity extends BaseActivity {

    DesignInfo designInfo;
    ArrayList<OutputPageSetInfo> mListPageSet;
    int m_nProduct;
    boolean m_bPet = false;
    /**
     * Scales each downloaded preview to the screen width minus 20 dp while keeping its aspect
     * ratio: a 1080 px screen at density 3 gives 1020 px, so an 800x600 image becomes 1020x765.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(OutputDesignDetailViewActivity.this, 20);
            // scale to the screen width while keeping the aspect ratio
            int targetHeight = (int)((float)targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // The source is recycled only when a new bitmap was made, since a same-size request
            // can return the source itself.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override public String key() {
            // The key includes the screen width, so Picasso keeps separate cached results for each
            // width.
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_design_detail);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0,0);
            }
        });

         designInfo =  (DesignInfo)getIntent().getSerializableExtra("Design");
         mListPageSet = (ArrayList)getIntent().getSerializableExtra("PageSet");
         // The product type defaults to 1 when the extra is absent.
         m_nProduct = getIntent().getIntExtra("Product", 1);
         m_bPet = getIntent().getBooleanExtra("Pet", false);
        findViewById(R.id.btnBottomUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutputInfo mOutputInfo = new OutputInfo();
                mOutputInfo.m_nProductType = m_nProduct;
                mOutputInfo.m_bPet = m_bPet;
                mOutputInfo.m_Design = designInfo;
                mOutputInfo.m_sDesign_BookContent = designInfo.book_content;

                // Picks the page set whose book size matches the product's output size. A pet
                // design uses the set count as the page count and any other design doubles it;
                // with several matches the last one wins.
                for(int i = 0; i < mListPageSet.size(); i++){
                    if(mListPageSet.get(i).mStrBookSize.equals(GlobalFunction.getOutputSize(m_nProduct))){
                        if(m_bPet)
                            mOutputInfo.m_nPageCnt = mListPageSet.get(i).mSetCount;
                        else
                            mOutputInfo.m_nPageCnt = mListPageSet.get(i).mSetCount * 2;
                    }
                }


                Intent intent = new Intent(OutputDesignDetailViewActivity.this, OutputDesignUpdateActivity.class);

                intent.putExtra("Output", mOutputInfo);

                // The selected thumbnail ids shared through PhotoImageContents are cleared after
                // the hand-off.
                startActivity(intent);
                finish();
                PhotoImageContents.selectedThumbIds.clear();
            }
        });

        // The button listener is attached before this check, but a missing design ends the
        // activity before any data is loaded.
        if(designInfo == null){
            finish();
            overridePendingTransition(0,0);
            return;
        }

        showFrameInfo();
        new TaskLoadData().execute();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0,0);
    }

    /**
     * Fetches the product details as JSON; result stays empty when the request throws, and
     * onPostExecute then only closes the loading dialog.
     */
    private class TaskLoadData extends AsyncTask<Void, Void, Void> {
        String result = "";
        LoadingDialog loadingDlg;

        @Override
        public void onPreExecute() {
            loadingDlg = new LoadingDialog(OutputDesignDetailViewActivity.this);
            loadingDlg.show();
        }

        @Override
        public void onPostExecute(Void result2) {
            if(result.equals("")) {
                loadingDlg.dismiss();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Any answer other than "success" shows a toast and closes the activity. A missing
                // key throws JSONException, which leaves the fields partly filled and falls
                // through to the final dismiss.
                if(jsonObject.getString("result").equals("success")) {
                    ((TextView) findViewById(R.id.txtTitle)).setText(jsonObject.getString("product_name"));
                    TextView txtOriginalPrice = ((TextView) findViewById(R.id.txtOriginalPrice));
                    txtOriginalPrice.setText(jsonObject.getString("product_price"));
                    // The list price is drawn struck through beside the discounted price.
                    txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) findViewById(R.id.txtSellingPrice)).setText("→" + jsonObject.getString("product_discount_price"));
                    String tempStr = jsonObject.getString("book_size");
                    ((TextView) findViewById(R.id.txtProductSize)).setText(tempStr);
                    ((TextView) findViewById(R.id.txtProductCount)).setText(jsonObject.getString("product_count"));
                    ((TextView) findViewById(R.id.txtProductQuanlity)).setText(jsonObject.getString("product_print"));
                    ((TextView) findViewById(R.id.txtProductMakeDay)).setText(jsonObject.getString("product_make_day"));
                    ((TextView) findViewById(R.id.txtDeliveryPrice)).setText(jsonObject.getString("delivery_price")+"("+jsonObject.getString("delivery_method")+")");
                    // Each preview image present in the answer is loaded through the scaling
                    // transformation. Missing images 0 to 2 are removed from the layout, while a
                    // missing fourth only becomes invisible and keeps its space.
                    if (jsonObject.has("product_img_0")) {
                        Picasso.get().load(jsonObject.getString("product_img_0")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail1));
                    } else
                        findViewById(R.id.imgDetail1).setVisibility(View.GONE);
                    if (jsonObject.has("product_img_1")) {
                        Picasso.get().load(jsonObject.getString("product_img_1")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail2));
                    } else
                        findViewById(R.id.imgDetail2).setVisibility(View.GONE);
                    if (jsonObject.has("product_img_2")) {
                        Picasso.get().load(jsonObject.getString("product_img_2")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail3));
                    } else
                        findViewById(R.id.imgDetail3).setVisibility(View.GONE);
                    if (jsonObject.has("product_img_3")) {
                        Picasso.get().load(jsonObject.getString("product_img_3")).transform(transformation).into((ImageView) findViewById(R.id.imgDetail4));
                    } else
                        findViewById(R.id.imgDetail4).setVisibility(View.INVISIBLE);

                    loadingDlg.dismiss();
                    return;
                }else{
                    Toast.makeText(OutputDesignDetailViewActivity.this, " 상품정보가 등록되어 있지 않습니다.",Toast.LENGTH_SHORT).show();
                    loadingDlg.dismiss();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadingDlg.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params2) {
            String url="";
            // The query is built from the product's output size code and the design's book
            // content.
            url = Utils.getServer(OutputDesignDetailViewActivity.this) + "/api/preview.class.asp?mode=paper_fancy_information" + "&book_type=NA" + "&book_size=" + GlobalFunction.getOutputSize(m_nProduct) + "&book_content=" + designInfo.book_content;
            try {
                result = Utils.getHttp(OutputDesignDetailViewActivity.this, url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void showFrameInfo(){
    }




}
