/*
 * Shows one design passed in the "Design" extra: its main image, name, needed image count, file
 * size in MB, and a vertical column of preview images, one per design item. Either use button
 * returns the same DesignInfo to the caller with RESULT_OK. The back button and the system back
 * key both return RESULT_CANCELED. Each path finishes without a transition animation.
 */
package fenralix.app.newphotoframe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.utils.Utils;

public class PhotoFrameDesignDetailViewActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String SCREEN_LABEL = "액자 디자인상세보기";
	
	DesignInfo designInfo;
	int m_nProduct;
	
	LinearLayout layoutImage;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_design_detail);
		Intent intent = getIntent(); 
		// Defaults to 1 when the caller sets no "Product" extra.
		m_nProduct = intent.getIntExtra("Product", 1);
		// The caller must supply this extra, since the lines below read its fields without a null
		// check.
		designInfo = (DesignInfo) getIntent().getSerializableExtra("Design");
		
		Button btnTemp = (Button)findViewById(R.id.btnBack);
		btnTemp.setOnClickListener(this);
		
		((Button)findViewById(R.id.btnUse)).setOnClickListener(this);
		((Button)findViewById(R.id.btnBottomUse)).setOnClickListener(this);
		
		String url = designInfo.delegate_img;
		ImageView imgTheme = (ImageView)findViewById(R.id.imgMain);
		imageLoader.displayImage(url, imgTheme, options);
		imgTheme.setAdjustViewBounds(true);
		
		((TextView)findViewById(R.id.txtTitle)).setText(designInfo.name);
		((TextView)findViewById(R.id.txtImgCnt)).setText(designInfo.need_img);
		((TextView)findViewById(R.id.txtSize)).setText("파일크기 " + designInfo.size + "MB");
		((TextView)findViewById(R.id.txtDetail)).setText("");
		
		layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
		
		// One ImageView per item, loaded from the server's preview folder plus the item's thumb
		// name and padded 50 px on the sides and 30 px top and bottom.
		for (int i=0 ; i<designInfo.items.size() ; i++) {
			url = Utils.getServer(this) + "/download/lineframe_s1/preview/" + designInfo.items.get(i).thumb;
			
			ImageView img = new ImageView(this);
			imageLoader.displayImage(url, img, options);
			
			img.setAdjustViewBounds(true);
			img.setPadding(50, 30, 50, 30);
			
			layoutImage.addView(img);
		}
		
	}
	
	public void onClick(View v)
	{
		int nID = v.getId();
		if (nID == R.id.btnBack) {
			onBackPressed();
		} else if (nID == R.id.btnUse || nID == R.id.btnBottomUse) {
			// The design goes back as a Serializable extra under the same "Design" key it arrived
			// with.
			Intent intent = new Intent();
			intent.putExtra("Design", designInfo);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	
	/**
	 * The header back button also comes here through onBackPressed, so both paths report a cancel.
	 */
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}

}
