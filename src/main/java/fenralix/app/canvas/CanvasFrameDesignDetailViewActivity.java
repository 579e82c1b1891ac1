/*
 * Shows a canvas frame design's product details and lets the user pick it. The design arrives as
 * the "Design" intent extra, a background task requests product information from the server using
 * the design's type, size and content, and the JSON reply fills the text views and loads up to
 * four detail images through Picasso. Each image is scaled to the screen width minus 20dp with its
 * aspect ratio kept. Choosing the design returns it with RESULT_OK; back returns RESULT_CANCELED.
 */
package fenralix.app.canvas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dialog.LoadingDialog;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CanvasFrameDesignDetailViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "액자 디자인상세보기";
	
	DesignInfo designInfo;
	LinearLayout layoutImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canvas_design_detail);
		
		// The same object is used for the server query and is handed back unchanged as the result.
		designInfo = (DesignInfo)getIntent().getSerializableExtra("Design");
		
		((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)findViewById(R.id.btnBottomUse)).setOnClickListener(this);
		
		// Loading starts at once; the loading dialog stays up until the reply is handled.
		new TaskLoadData().execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnBack:
			onBackPressed();
			break;
		
		case R.id.btnBottomUse:
		case R.id.btnUse:
			// Both use buttons end the same way, returning the design to the caller.
			Intent intent = new Intent();
    		intent.putExtra("Design", designInfo);    		
			
			setResult(RESULT_OK, intent);
			finish();		
			// Closes without a transition animation; onBackPressed does the same.
			overridePendingTransition(0, 0);
			break;
		}
	}
	
	
	@Override
    public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();		
		overridePendingTransition(0, 0);
    }

	
	private class TaskLoadData extends AsyncTask<Void, Void, Void>
	{
		LoadingDialog loadingDlg;
		/**
		 * Stays empty when the request throws IOException, which onPostExecute treats as a failed
		 * load.
		 */
		String result = "";
		
		@Override
		public void onPreExecute() {
			loadingDlg = new LoadingDialog(CanvasFrameDesignDetailViewActivity.this);
			loadingDlg.show();
		}

		@Override
		public void onPostExecute(Void result) {			
			// An empty result means the request threw IOException. A toast is shown, the loading
			// dialog closes and the screen closes.
			if(this.result.equals(""))
			{
				// Shown for a missing reply; the screen then closes.
				Toast.makeText(CanvasFrameDesignDetailViewActivity.this, " 상품정보를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
				loadingDlg.dismiss();
				finish();
				return;
			}
			try {
				JSONObject json = new JSONObject(this.result);
				if(json.getString("result").equals("success"))
				{
					((TextView)findViewById(R.id.txtTitle)).setText(json.getString("product_name"));
					TextView txtOriginal = (TextView)findViewById(R.id.txtOriginalPrice);
					txtOriginal.setText(json.getString("product_price"));
					// The original price is struck through so it reads as replaced by the discount
					// price shown next.
					txtOriginal.setPaintFlags(txtOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					((TextView)findViewById(R.id.txtSellingPrice)).setText("→" + json.getString("product_discount_price"));
					((TextView)findViewById(R.id.txtFrameSize)).setText(json.getString("product_size"));
					((TextView)findViewById(R.id.txtPhotoSize)).setText(json.getString("photo_size"));
					((TextView)findViewById(R.id.txtFrameQuanlity)).setText(json.getString("product_print"));
					((TextView)findViewById(R.id.txtProductMakeDay)).setText(json.getString("product_make_day"));
					((TextView)findViewById(R.id.txtDeliveryPrice)).setText(json.getString("delivery_price") + "(" + json.getString("delivery_method") + ")");
					
					// Each image key is optional; a missing one hides its view. The first three
					// collapse, while the fourth is INVISIBLE and keeps its space.
					if(json.has("product_img_0"))
						Picasso.get().load(json.getString("product_img_0")).transform(transformation).into(((ImageView)findViewById(R.id.imgDetail1)));
					else
						findViewById(R.id.imgDetail1).setVisibility(View.GONE);
					if(json.has("product_img_1"))
						Picasso.get().load(json.getString("product_img_1")).transform(transformation).into(((ImageView)findViewById(R.id.imgDetail2)));
					else
						findViewById(R.id.imgDetail2).setVisibility(View.GONE);
					if(json.has("product_img_2"))
						Picasso.get().load(json.getString("product_img_2")).transform(transformation).into(((ImageView)findViewById(R.id.imgDetail3)));
					else
						findViewById(R.id.imgDetail3).setVisibility(View.GONE);
					if(json.has("product_img_3"))
						Picasso.get().load(json.getString("product_img_3")).transform(transformation).into(((ImageView)findViewById(R.id.imgDetail4)));
					else
						findViewById(R.id.imgDetail4).setVisibility(View.INVISIBLE);
					// Returns here so the success path does not reach the dismiss below.
					loadingDlg.dismiss();
					return;
				}
				else
				{
					// A reply whose result is not "success" closes the screen with a message.
					Toast.makeText(CanvasFrameDesignDetailViewActivity.this, " 상품정보가 등록되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
					loadingDlg.dismiss();
					finish();
				}
					
			} catch (JSONException e) {
				// On malformed JSON the dialog is dismissed below, but the screen stays open.
				e.printStackTrace();
			}
			loadingDlg.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; only the result field is written here and read later in
			// onPostExecute.
			String getUrl = Utils.getServer(CanvasFrameDesignDetailViewActivity.this) + "/api/preview.class.asp?mode=canvas_information"
					+ "&book_type=" + designInfo.book_type 
					+ "&book_size=" + designInfo.book_size
					+ "&book_content=" + designInfo.book_content;		
			
			try {
				result = Utils.getHttp(CanvasFrameDesignDetailViewActivity.this, getUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	Transformation transformation = new Transformation() 
	{

		@Override
		public Bitmap transform(Bitmap source) {
			WindowManager wm = getWindowManager();
	        Display display = wm.getDefaultDisplay();
			int windowWidth = display.getWidth();
			// Target width is the screen width minus a 20dp margin.
			windowWidth -= GlobalFunction.dip2px(CanvasFrameDesignDetailViewActivity.this, 20);

            int desiredWidth = windowWidth;
            // Height keeps the source's aspect ratio. Example: a 1000x500 source with a 700px
            // target gives 700 / 1000 * 500 = 350.
            int desiredHeight = (int) ((float) desiredWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);					
			// Picasso requires the source to be recycled when a new bitmap is returned, and never
			// when the same one is returned.
			if (result != source) {
				source.recycle();
			}		
			return result;
		}

		@Override
		public String key() {
			// Picasso caches results by this key, which includes the width, so a width change
			// scales the images anew; it must change whenever the scaling rule changes.
			return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
		}
	};
}
