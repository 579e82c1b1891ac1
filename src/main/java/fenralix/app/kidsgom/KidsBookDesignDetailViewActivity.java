/*
 * Shows one kids-book design passed in by the caller, with its main image, title, required image
 * count, file size and preview images. The main image is the soft-cover picture when the product's
 * book type is "S" and the hard-cover picture otherwise. Either use button returns the design with
 * RESULT_OK, while back returns RESULT_CANCELED, in both cases without an exit animation.
 */
package fenralix.app.kidsgom;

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

public class KidsBookDesignDetailViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String SCREEN_LABEL = "키즈곰곰북 디자인상세보기";
	
	int m_nProduct;
	
	DesignInfo designInfo;
	LinearLayout layoutImage; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_design_detail);

        // A missing Product extra defaults to 1.
        m_nProduct = getIntent().getIntExtra("Product", 1);
        // The intent must carry a Design; its fields are read below without a null check.
        designInfo = (DesignInfo) getIntent().getSerializableExtra("Design");

        ((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnUse)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnBottomUse)).setOnClickListener(this);

        String url = designInfo.hard_img;
        if (GlobalFunction.getKidsBookType(m_nProduct).equals("S"))
        	url = designInfo.soft_img;
    	ImageView imageView = (ImageView)findViewById(R.id.imgMain);	

		String thumbs_link = url;
		imageLoader.displayImage(thumbs_link, imageView, options);
		imageView.setAdjustViewBounds(true);
		((TextView)findViewById(R.id.txtTitle)).setText(designInfo.name);
		((TextView)findViewById(R.id.txtImgCnt)).setText(designInfo.need_img);
		((TextView)findViewById(R.id.txtSize)).setText("파일크기 " + designInfo.size + "MB");
		((TextView)findViewById(R.id.txtDetail)).setText("");
		layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
		// Cover items are shown only when their size matches the product's code; other item types
		// always pass, and items with an empty thumb are skipped.
		for (int i=0; i<designInfo.items.size(); i++) {
			if (designInfo.items.get(i).type.equals("cover") && 
					!designInfo.items.get(i).size.equals(GlobalFunction.getKidsBookCode(m_nProduct)))
				continue;
			if (!designInfo.items.get(i).thumb.equals("")) {
				// The preview address joins the server base, the fixed preview path and the item's
				// thumb file name.
				String preview_link = Utils.getServer(this) + "/download/kidsbook/preview/" + designInfo.items.get(i).thumb;
				ImageView iv = new ImageView(this);
				imageLoader.displayImage(preview_link, iv, options);
				iv.setAdjustViewBounds(true);
				iv.setPadding(50, 30, 50, 30);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				layoutImage.addView(iv);
			}
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				onBackPressed();
				break;
			// Both buttons return the same design to the caller, which reads it from the Design
			// extra.
			case R.id.btnUse:
			case R.id.btnBottomUse:
				Intent intent = new Intent();
				intent.putExtra("Design", designInfo);
				setResult(RESULT_OK, intent);
		        finish();
		        overridePendingTransition(0,0);
				break;
		}
	}
    
    @Override
    public void onBackPressed() {
    	setResult(RESULT_CANCELED);
    	finish();
		overridePendingTransition(0,0);
    }
}
