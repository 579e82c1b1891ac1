/*
 * Shows one design's details and returns it to the caller if the user takes it. onCreate reads the
 * "Product" and "Design" extras, fills the main image and text fields, and adds one preview
 * ImageView per design item to layoutImage. Either use button returns the same DesignInfo with
 * RESULT_OK, while back returns RESULT_CANCELED. Both paths finish with no transition animation.
 */
package fenralix.app.dicabook.simplebook;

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
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class DicaBookDesignDetailViewActivity extends BaseActivity implements View.OnClickListener
{
	DesignInfo designInfo = null;
	int m_nProduct;
  	private static final String SCREEN_LABEL = "인화포토북 디자인상세보기";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simplebook_design_detail);
		
  		Intent intent = getIntent();
		// Product defaults to 1 when the extra is absent; its dica book code decides which cover
		// previews are listed below.
		m_nProduct = getIntent().getIntExtra("Product", 1);
		designInfo = (DesignInfo) intent.getSerializableExtra("Design");
		
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) findViewById(R.id.btnUse)).setOnClickListener(this);
		((Button) findViewById(R.id.btnBottomUse)).setOnClickListener(this);
		
		String strMainImgUrl = designInfo.soft_img;
		ImageView imgThumb = (ImageView) findViewById(R.id.imgMain);

        this.imageLoader.displayImage(strMainImgUrl, imgThumb, options);
        imgThumb.setAdjustViewBounds(true);
        
		((TextView) findViewById(R.id.txtTitle)).setText(designInfo.name);
		((TextView) findViewById(R.id.txtImgCnt)).setText(designInfo.need_img);
		((TextView) findViewById(R.id.txtSize)).setText("파일크기 "+designInfo.size+"MB");
		((TextView) findViewById(R.id.txtDetail)).setText("");
		
		layoutImage = (LinearLayout) findViewById(R.id.layoutImage);
		
		// Items keep their list order; every non-cover item is shown, and a cover item only when
		// its size equals GlobalFunction.getDicaBookCode(m_nProduct).
		for(int i=0; i<designInfo.items.size(); i++)
		{
			// Skip cover previews that belong to another product size
			if(designInfo.items.get(i).type.equals("cover") && !designInfo.items.get(i).size.equals(GlobalFunction.getDicaBookCode(m_nProduct)))
				continue;
			
			// The preview URL is the server base, a fixed preview path and the item's thumb file
			// name.
			String strImgUrl = Utils.getServer(this)+"download/simplebook_v2/preview/" + designInfo.items.get(i).thumb;

			ImageView imgDesign = new ImageView(this);
			imageLoader.displayImage(strImgUrl, imgDesign, options);
			imgDesign.setAdjustViewBounds(true);
			imgDesign.setPadding(50, 30, 50, 30);
			
			layoutImage.addView(imgDesign);
		}
	}
	LinearLayout layoutImage;

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnBack:
			onBackPressed();
			break;

			case R.id.btnUse:
			case R.id.btnBottomUse:
			{
				// The caller reads the chosen design back from the "Design" extra in its
				// onActivityResult.
				Intent intent = new Intent();
       			intent.putExtra("Design", designInfo);
				setResult(RESULT_OK, intent);
				finish();
				
				overridePendingTransition (0, 0);
			}
			break;
			
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// RESULT_CANCELED makes the caller's onActivityResult skip its RESULT_OK branch, so the
		// design list stays open.
		setResult(RESULT_CANCELED);
	    finish();
	    overridePendingTransition (0, 0);
	}
}
