/*
 * Screen for adjusting one photo inside its page frame. It reads the PhotoBookFile, the frame
 * geometry, the image mode and the minimum size from the launching intent, sets up
 * PhotoBookImageTouchView with a zoom cap, and wires buttons for rotate, zoom, format, border and
 * apply. Apply calls doSaveChange and returns the same PhotoBookFile object with RESULT_OK. Back
 * returns RESULT_CANCELED. If the photo's file no longer exists, the screen shows a message and
 * finishes cancelled before any view setup.
 */
package fenralix.app.newphotobook;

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
import fenralix.app.data.PhotoBookFile;
import fenralix.app.photobook.DlgBorderColor;
import fenralix.app.utils.GlobalFunction;

public class PhotoBookPhotoEditActivity extends BaseActivity implements View.OnClickListener {

    PhotoBookImageTouchView mImgView;
    PhotoBookFile mPhotoFile;
    Bitmap hBmp;

    float m_nFrameWidth = 0.0f;
    float m_nFrameHeigh = 0.0f;
    float m_nFrameLeft = 0.0f;
    float m_nFrameTop = 0.0f;

    int mImageMode = 0;
    /**
     * Minimum size from the intent, default 0. Used only as the divisor for the zoom cap.
     */
    int MIN_WIDTH, MIN_HEIGHT;

    private static final String SCREEN_LABEL = "포토북 사진편집";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photobook_photo_edit);

        // The PHOTOBOOK_FILE extra must be present, because the next line calls a method on it.
        mPhotoFile = (PhotoBookFile) getIntent().getSerializableExtra("PHOTOBOOK_FILE");
        if (!mPhotoFile.isFileExist()) {
            Toast.makeText(PhotoBookPhotoEditActivity.this, "원본 사진파일을 찾을수 없습니다.\n사진 바꾸기를 사용하여 새 사진을 추가해 주십시오.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            // finish() does not end onCreate, so the return stops the view setup below.
            return;
        }

        m_nFrameWidth = getIntent().getFloatExtra("FRAME_WIDTH", 0.0f);
        m_nFrameHeigh = getIntent().getFloatExtra("FRAME_HEIGHT", 0.0f);
        m_nFrameLeft = getIntent().getFloatExtra("FRAME_LEFT", 0.0f);
        m_nFrameTop = getIntent().getFloatExtra("FRAME_TOP", 0.0f);
        mImageMode = getIntent().getIntExtra("IMAGE_MODE", 0);
        MIN_WIDTH = getIntent().getIntExtra("MIN_WIDTH", 0);
        MIN_HEIGHT = getIntent().getIntExtra("MIN_HEIGHT", 0);
        String photoTitle = getIntent().getStringExtra("TITLE");

        float Max_Zoom = 0.0f;
        // The cap is the smaller of the two ratios. A 4000x3000 photo with a 1000x1000 minimum
        // gives ratios 4 and 3, so Max_Zoom is 3.
        if ((float) mPhotoFile.m_Width / MIN_WIDTH > (float) mPhotoFile.m_Height / MIN_HEIGHT) {
            Max_Zoom = (float) mPhotoFile.m_Height / MIN_HEIGHT;
        } else {
            Max_Zoom = (float) mPhotoFile.m_Width / MIN_WIDTH;
        }

        mImgView = findViewById(R.id.image_view);
        mImgView.Max_Zoom = Max_Zoom;
        mImgView.mImageMode = mImageMode;
        // The zoom cap and image mode are assigned just above, so they are already set when
        // setImageInfo runs.
        mImgView.setImageInfo(m_nFrameLeft, m_nFrameTop, m_nFrameWidth, m_nFrameHeigh, mPhotoFile);

        ((View) findViewById(R.id.btn_back)).setOnClickListener(this);
        ((View) findViewById(R.id.btn_rotate_right)).setOnClickListener(this);
        ((View) findViewById(R.id.btn_zoomin)).setOnClickListener(this);
        ((View) findViewById(R.id.btn_zoomout)).setOnClickListener(this);
        ((View) findViewById(R.id.btn_save)).setOnClickListener(this);
        ((View) findViewById(R.id.btn_format)).setOnClickListener(this);
        ((View) findViewById(R.id.layoutbtnSetBorder)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_save)).setText("적용");

        // The layout's default title stays unless a non-empty TITLE extra is given.
        if (photoTitle != null && !photoTitle.isEmpty())
            ((TextView) findViewById(R.id.txtDetailTitle)).setText(photoTitle);
    }

    public void onStart() {
        super.onStart();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.btn_rotate_right) {
            mImgView.doRotateImage();
        } else if (v.getId() == R.id.btn_zoomin) {
            mImgView.doZoomIn();
        } else if (v.getId() == R.id.btn_zoomout) {
            mImgView.doZoomOut();
        } else if (v.getId() == R.id.btn_save) {
            // Changes from the view are applied before mPhotoFile is returned. A border index set
            // earlier in the dismiss listener is on the same object, so it is returned too.
            mImgView.doSaveChange();
            Intent intent = new Intent();
            intent.putExtra("PHOTOBOOK_FILE", mPhotoFile);
            setResult(RESULT_OK, intent);
            finish();

        } else if (v.getId() == R.id.btn_format) mImgView.doFormat();
        else if (v.getId() == R.id.layoutbtnSetBorder) {
            DlgBorderColor dlgSelBorder = new DlgBorderColor(this);
            Window dialogwindow = dlgSelBorder.getWindow();
            dialogwindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams lp = dialogwindow.getAttributes();
            // The dialog sits at the bottom left, 40dp up, and is shifted 70dp (2 x 35dp) left of
            // the border button's X position.
            lp.y = GlobalFunction.dip2px(this, 40);
            lp.x = (int) (((RelativeLayout) findViewById(R.id.layoutbtnSetBorder)).getX() - GlobalFunction.dip2px(this, 35) * 2);
            dialogwindow.setAttributes(lp);
            dlgSelBorder.show();
            dlgSelBorder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DlgBorderColor dlg = (DlgBorderColor) dialog;
                    // -1 means nothing was chosen, and nothing changes. Choice 100 is stored in
                    // the file as -1, but doSetBorder still receives 100.
                    if (dlg.mSelectedIndex > -1) {
                            if(dlg.mSelectedIndex == 100){
                                mPhotoFile.m_nBorderColorIdx = -1;
                            }else {
                                mPhotoFile.m_nBorderColorIdx = dlg.mSelectedIndex;
                            }
                        mImgView.doSetBorder(dlg.mSelectedIndex);
                    }
                }
            });
        }
    }
}
