/*
 * Shows one calendar design passed in by the selecting screen and lets the user take it or go
 * back. onCreate reads the product number and the serialized DesignInfo from the intent. It loads
 * the main image and one thumbnail per design page into a vertical layout, and connects three
 * buttons to onClick. Either use button returns the same DesignInfo with RESULT_OK. Back returns
 * RESULT_CANCELED, and both close without a transition animation.
 */
package fenralix.app.newcalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class CalendarDesignDetailViewActivity extends BaseActivity implements View.OnClickListener{
	private final static String SCREEN_LABEL = "포토달력 디자인상세보기";

	/**
	 * Product number; 21 is the fallback when the intent has no "Product" extra, and it chooses
	 * the page type used to skip thumbnails.
	 */
	int m_nProduct = 21; 
	DesignInfo designInfo;
	
	LinearLayout layoutImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_design_detail);
        m_nProduct = getIntent().getIntExtra("Product", 21);
        // Every view filled below reads from this design object.
        designInfo = (DesignInfo)getIntent().getSerializableExtra("Design");

        ((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnUse)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnBottomUse)).setOnClickListener(this);

        ImageView imageView = (ImageView)findViewById(R.id.imgMain);
        imageLoader.displayImage(designInfo.delegate_img, imageView,options);
        imageView.setAdjustViewBounds(true);
 
        ((TextView)findViewById(R.id.txtTitle)).setText(designInfo.name);
        ((TextView)findViewById(R.id.txtImgCnt)).setText(designInfo.need_img);
        ((TextView)findViewById(R.id.txtSize)).setText("파일크기 "+designInfo.size+"MB");
        ((TextView)findViewById(R.id.txtDetail)).setText("");
        layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
    	
        String pageType = GlobalFunction.getCalendarEditPage(this, m_nProduct);
    	for(int i=0;i<designInfo.items.size();i++) {
    		// For page types containing "S", odd pages are skipped except the first and last: with
    		// six items (0 to 5), thumbnails 0, 2, 4 and 5 are shown.
    		if(pageType.contains("S") && i!=0 && i!=designInfo.items.size()-1 && i%2==1) continue; 
    		// Each thumbnail URL is the server base plus a fixed preview folder plus the item's
    		// thumb file name.
    		String url = Utils.getServer(this)+"download/2018_carlendar_s2/preview/"+designInfo.items.get(i).thumb;
    		ImageView itemImg = new ImageView(this);
    		imageLoader.displayImage(url, itemImg, options);
    		itemImg.setAdjustViewBounds(true);
    		itemImg.setPadding(50,30,50,30);
    		layoutImage.addView(itemImg);
    	}
    	
    	
    	((View)findViewById(R.id.txtSize)).setVisibility(View.GONE);//파일사이즈 
    	((View)findViewById(R.id.txtWifidesc)).setVisibility(View.GONE);//WiFi 환경에서 다운로드 
	}
	
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.btnBack:
			// The header back button goes through onBackPressed, so it returns the same
			// RESULT_CANCELED as the system back key.
			onBackPressed();
			break;
		case R.id.btnUse:
		case R.id.btnBottomUse:
			Intent intent = new Intent();
			intent.putExtra("Design", designInfo);
			setResult(RESULT_OK,intent);
			finish();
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

}
