/*
 * Shows one design passed in the "Design" extra: its hard cover image, title, needed image count,
 * file size and a column of preview images built from its configuration items. Either use button
 * returns the design unchanged with RESULT_OK. The back key or back button returns RESULT_CANCELED
 * with no data, and both paths close without a transition animation.
 */
package fenralix.app.dicabook;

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

public class DicaBookDesignDetailViewActivity extends BaseActivity implements View.OnClickListener
{
    private static final String SCREEN_LABEL = "인화포토북 디자인상세보기";
    
    LinearLayout layoutImage;
    DesignInfo designInfo = null;

    int m_nProduct = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_design_detail);

        // Defaults to 1 when absent; it picks the cover size code that cover items must match
        // below.
        m_nProduct = getIntent().getIntExtra("Product", 1);
        // The intent must carry a DesignInfo, otherwise reading hard_img below throws a
        // NullPointerException.
        designInfo = (DesignInfo)getIntent().getSerializableExtra("Design");

        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        Button btnUse = (Button)findViewById(R.id.btnUse);
        btnUse.setOnClickListener(this);

        Button btnBottomUse = (Button)findViewById(R.id.btnBottomUse);
        btnBottomUse.setOnClickListener(this);

        // Main Image
        String mainImage = designInfo.hard_img;
        ImageView main = (ImageView)findViewById(R.id.imgMain);
        imageLoader.displayImage(mainImage, main, options);
        main.setAdjustViewBounds(true);


        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(designInfo.name);

        TextView txtImg = (TextView)findViewById(R.id.txtImgCnt);
        txtImg.setText(designInfo.need_img);

        TextView txtSize = (TextView)findViewById(R.id.txtSize);
        // size is a float, so a value of 12 is printed as 12.0.
        String strSize = "파일크기 " + designInfo.size + "MB";
        txtSize.setText(strSize);

        TextView txtDetail = (TextView)findViewById(R.id.txtDetail);
        txtDetail.setText("");

        layoutImage = (LinearLayout) findViewById(R.id.layoutImage);

        // Non-cover items are always added, but a cover item whose size differs from the product's
        // code is skipped, so only that product's covers appear. Each item's type must be
        // non-null, or equals throws.
        for (int i = 0; i < designInfo.items.size(); i++) {
            if (designInfo.items.get(i).type.equals("cover")) {
                if (designInfo.items.get(i).size.equals(GlobalFunction.getDicaBookCode(m_nProduct)) == false)
                    continue;
            }

            String thumb = designInfo.items.get(i).thumb;

            // For thumb "p1.jpg" this yields the server base followed by
            // "download/dicabook_v2/preview/p1.jpg".
            String realUrl = Utils.getServer(this) + "download/dicabook_v2/preview/" + thumb;

            ImageView image = new ImageView(this);
            imageLoader.displayImage(realUrl, image, options);
            image.setAdjustViewBounds(true);

            // setPadding takes pixels, so this spacing does not scale with screen density.
            image.setPadding(50, 30, 50, 30);

            layoutImage.addView(image);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                onBackPressed();
            } break;
            case R.id.btnBottomUse:
            case R.id.btnUse:
            {
                Intent data = new Intent();
                data.putExtra("Design", this.designInfo);
                setResult(RESULT_OK, data);
                finish();
                // Called right after finish, it turns off the exit animation.
                overridePendingTransition(0, 0);
            } break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
