/*
 * Lets the user reposition, rotate, zoom or reformat one photo inside a frame and returns it to
 * the caller. onCreate reads the photo file, frame rectangle, image mode, minimum size and
 * optional title from the intent, derives the zoom cap and passes everything to the
 * DicaBookImageTouchView. Button taps call into that view. Saving applies the view's changes and
 * returns the photo under STICKER_FILE with RESULT_OK, while back, or a photo file that no longer
 * exists, ends with RESULT_CANCELED.
 */
package fenralix.app.apparel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.dicabook.DicaBookFile;
import fenralix.app.dicabook.DicaBookImageTouchView;
import fenralix.app.photobook.DlgBorderColor;
import fenralix.app.utils.GlobalFunction;

public class ApparelPhotoEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String SCREEN_LABEL = "출력 사진편집";

    DicaBookFile mPhotoFile;
    DicaBookImageTouchView mImgView;

    float m_nFrameWidth = 0.0f;
    float m_nFrameHeigh = 0.0f;
    float m_nFrameLeft = 0.0f;
    float m_nFrameTop = 0.0f;

    int mImageMode = 0;
    Bitmap hBmp;
    int MIN_WIDTH;
    int MIN_HEIGHT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dicabook_photo_edit);

        // The caller must put a DicaBookFile under STICKER_FILE; the same key carries it back on
        // save.
        mPhotoFile = (DicaBookFile)getIntent().getSerializableExtra("STICKER_FILE");
        // The return stops onCreate here, so no view is set up for a missing file once finish has
        // been called.
        if (mPhotoFile.isFileExist() == false)
        {
            Toast.makeText(this, "원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Frame position and size default to 0 when the caller leaves them out.
        m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0.0f);
        m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0.0f);
        m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0.0f);
        m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0.0f);
        mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
        // MIN_WIDTH and MIN_HEIGHT default to 0. Callers must pass non-zero values, or the zoom
        // limit below is not a finite number.
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
        String title = getIntent().getStringExtra("TITLE");

        float max_zoom = 0;

        // The axis ratios are compared as floats, and the smaller ratio is used as max_zoom. For a
        // 4000x3000 photo with 1000x1000 minimums, 4 > 3 gives max_zoom 3.0. For 3500x3000,
        // 3.5 > 3 also gives max_zoom 3.0.
        if(((float) mPhotoFile.m_Width / MIN_WIDTH) > ((float) mPhotoFile.m_Height / MIN_HEIGHT)) {
            max_zoom = (float) mPhotoFile.m_Height / MIN_HEIGHT;
        }else{
            max_zoom = (float) mPhotoFile.m_Width / MIN_WIDTH;
        }

        mImgView = (DicaBookImageTouchView)findViewById(R.id.image_view);
        // The cap and the image mode are assigned on the view before setImageInfo hands it the
        // frame and the photo.
        mImgView.Max_Zoom = max_zoom;
        mImgView.mImageMode = mImageMode;
        mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.btn_zoomin).setOnClickListener(this);
        findViewById(R.id.btn_zoomout).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_format).setOnClickListener(this);

        findViewById(R.id.layoutbtnSetBorder).setOnClickListener(this) ;
        // The border control and imageView12 start hidden, and the border listener stays
        // registered in case the control is shown.
        findViewById(R.id.layoutbtnSetBorder).setVisibility(View.GONE) ;
        findViewById(R.id.imageView12).setVisibility(View.GONE) ;

        Button btn = (Button)findViewById(R.id.btn_save);
        btn.setText("적용");

        // An absent or empty title keeps the header text from the layout.
        if(title != null && !title.equals("")) {
            TextView head = (TextView) findViewById(R.id.txtDetailTitle);
            head.setText(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id; only save and back finish the activity.
        if (v.getId() == R.id.btn_back)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else if(v.getId() == R.id.btn_rotate_right)
        {
            mImgView.doRotateImage();
        }
        else if(v.getId() == R.id.btn_zoomin)
        {
            mImgView.doZoomIn();
        }
        else if(v.getId() == R.id.btn_zoomout)
        {
            mImgView.doZoomOut();
        }
        else if(v.getId() == R.id.btn_save)
        {
            // The view applies its pending edits before the photo file is packed into the result.
            mImgView.doSaveChange();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("STICKER_FILE", mPhotoFile);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        else if(v.getId() == R.id.btn_format)
        {
            mImgView.doFormat();
        }
        else if(v.getId() == R.id.layoutbtnSetBorder)
        {
            final DlgBorderColor dlg = new DlgBorderColor(this);
            Window wd = dlg.getWindow(); // 다이얼로그의 참조 구함
            // The dialog is anchored bottom-left, lifted 40 dp, and shifted to the border
            // control's x minus twice 35 dp, so it opens near that control.
            wd.setGravity(Gravity.BOTTOM|Gravity.LEFT);

            WindowManager.LayoutParams lp = wd.getAttributes();

            lp.y = GlobalFunction.dip2px(this, 40);
            lp.x = (int) (((RelativeLayout)findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(this, 35) * 2);

            wd.setAttributes(lp); // 다시 세팅해줌
            dlg.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DlgBorderColor dlg = (DlgBorderColor)dialog;
                    // A negative index means no choice and leaves the file untouched. Index 100 is
                    // stored as -1 on the file and any other index is stored as is, while the view
                    // always gets the raw index.
                    if (dlg.mSelectedIndex > -1)
                    {
                        if (dlg.mSelectedIndex == 100)
                            mPhotoFile.m_nBorderColorIdx = -1;
                        else
                            mPhotoFile.m_nBorderColorIdx = dlg.mSelectedIndex;

                        mImgView.doSetBorder(dlg.mSelectedIndex);
                    }
                }
            });

        }
    }
}
