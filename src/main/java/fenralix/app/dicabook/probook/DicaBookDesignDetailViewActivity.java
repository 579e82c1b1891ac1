/*
 * Shows one design's main preview and its page thumbnails, and reports whether the user accepts
 * that design. The caller passes the design under "Design" and a product number under "Product";
 * the product number decides which cover thumbnails are listed. Either use button returns the same
 * DesignInfo under "Design" with RESULT_OK. Back returns RESULT_CANCELED with no data, which
 * DicaBookDesignSelectActivity.onActivityResult ignores.
 */
package fenralix.app.dicabook.probook;

import android.app.Activity;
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

public class DicaBookDesignDetailViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String SCREEN_LABEL = "프로포토북 디자인상세보기";
    LinearLayout layoutImage;
    DesignInfo designInfo;
    int m_nProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_design_detail);

        Intent data = getIntent();
        // Falls back to 22 when the caller sends no "Product" extra; in this screen the value only
        // feeds GlobalFunction.getDicaBookCode in the thumbnail loop.
        m_nProduct = getIntent().getIntExtra("Product", 22);
        // The "Design" extra must be present, because designInfo is dereferenced below without a
        // null check.
        designInfo = (DesignInfo)data.getSerializableExtra("Design");

        ((Button)findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnUse)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnBottomUse)).setOnClickListener(this);
        String imgUrl = designInfo.leather_img;
        ImageView imgPreview = (ImageView) findViewById(R.id.imgMain);
        // imageLoader and options are not declared here, so they come from BaseActivity; the main
        // preview uses the design's leather_img URL.
        imageLoader.displayImage(imgUrl, imgPreview, options);
        imgPreview.setAdjustViewBounds(true);
        imgPreview.setPadding(50,30,50,30);

        ((TextView)findViewById(R.id.txtTitle)).setText(designInfo.name);
        ((TextView)findViewById(R.id.txtImgCnt)).setText(designInfo.need_img);
        ((TextView)findViewById(R.id.txtSize)).setText("파일크기 " + designInfo.size + "MB");
        ((TextView)findViewById(R.id.txtDetail)).setText("");

        layoutImage = (LinearLayout)findViewById(R.id.layoutImage);
        // Thumbnails are appended in list order. A "cover" item is shown only when its size string
        // equals the product's code, so covers for other book sizes are skipped, while every
        // non-cover item is always shown.
        for(int loop = 0; loop < designInfo.items.size(); loop++){
            if(designInfo.items.get(loop).type.equals("cover")){//커버일 경우에 커버크기가 동일한것만 보여주자.
                if(designInfo.items.get(loop).size.equals(GlobalFunction.getDicaBookCode(m_nProduct))){
                    // The thumbnail URL is the server base, a fixed preview path and the item's
                    // thumb name joined as plain strings.
                    String itemUrl = Utils.getServer(this) + "download/probook_v2/preview/"+designInfo.items.get(loop).thumb;
                    ImageView i = new ImageView(DicaBookDesignDetailViewActivity.this);
                    imageLoader.displayImage(itemUrl, i, options);
                    i.setAdjustViewBounds(true);
                    i.setPadding(50,30,50,30);

                    layoutImage.addView(i);
                }
            }else {
                String itemUrl = Utils.getServer(this) + "download/probook_v2/preview/"+designInfo.items.get(loop).thumb;
                ImageView i = new ImageView(DicaBookDesignDetailViewActivity.this);
                imageLoader.displayImage(itemUrl, i, options);
                i.setAdjustViewBounds(true);
                i.setPadding(50,30,50,30);

                layoutImage.addView(i);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:{
                onBackPressed();
                break;
            }
            // Both use buttons fall through to one handler, so they behave the same way.
            case R.id.btnBottomUse:
            case R.id.btnUse:{

                Intent ret = new Intent();
                ret.putExtra("Design", designInfo);
                setResult(Activity.RESULT_OK, ret);
                finish();
                // Called right after finish so the screen closes without a transition animation.
                overridePendingTransition(0, 0);
                break;
            }
        }
    }
    @Override
    public void onBackPressed() {

        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
