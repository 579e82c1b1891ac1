/*
 * Lets the user adjust the photos placed on a phone case design before returning them to the
 * caller. onCreate takes a PhoneCaseInfo and a list of PhoneCaseFile from the intent, then starts
 * a looping loading animation and polls until the preview container has a size. Once it does, the
 * container is fitted to the case's aspect ratio and init inflates the layout for the image count,
 * sizes each cell with layout weights, binds the files to drag-enabled image cells and stacks the
 * background and overlay images. Rotate, zoom and reset buttons act on the one selected cell. Save
 * collects each cell's edited file into the list and returns it with RESULT_OK.
 */
package fenralix.app.phonecase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.FrameInfo;
import fenralix.app.data.PhoneCaseFile;
import fenralix.app.data.PhoneCaseInfo;
import fenralix.app.db.FrameDbAdapter;
import fenralix.app.drag.DragController;
import fenralix.app.drag.PhoneCaseDragLayer;
import fenralix.app.drag.PhoneCaseImageCell;

public class PhoneCaseEditActivity extends BaseActivity {
    private static final String SCREEN_LABEL = "폰케이스 편집";

    /**
     * All four arrays are read by the same index j, so entry j of each belongs to the same cell.
     * With eight entries each, at most eight images can be laid out.
     */
    public final static int[] IMAGECELL_IDS = {
        R.id.image_cell1, R.id.image_cell2, R.id.image_cell3, R.id.image_cell4, R.id.image_cell5, R.id.image_cell6, R.id.image_cell7,
        R.id.image_cell8
    };
    public final static int[] IMAGECELL_LEFT_IDS = {
        R.id.imgLeft1, R.id.imgLeft2, R.id.imgLeft3, R.id.imgLeft4, R.id.imgLeft5, R.id.imgLeft6, R.id.imgLeft7, R.id.imgLeft8
    };
    public final static int[] IMAGECELL_TOP_IDS = {
        R.id.imgTop1, R.id.imgTop2, R.id.imgTop3, R.id.imgTop4, R.id.imgTop5, R.id.imgTop6, R.id.imgTop7, R.id.imgTop8
    };
    public final static int[] IMAGECELL_RIGHT_IDS = {
        R.id.layoutRight1, R.id.layoutRight2, R.id.layoutRight3, R.id.layoutRight4, R.id.layoutRight5, R.id.layoutRight6,
        R.id.layoutRight7, R.id.layoutRight8
    };

    private RelativeLayout lyBg, lyMk;
    public FrameLayout mCapturedImageLayout;
    private DragController mDragController;
    private PhoneCaseDragLayer mDragLayer;
    public int mPreviousBgId = -999;
    public int mPreviousBgPatternId = -999;
    public int previousRes = -999;
    boolean m_bSaved = false;
    boolean m_bFirstInit = true;
    /**
     * Size of the container at its first successful measurement, or 0 before then; later fits
     * reuse it so the ratio is applied to the original size rather than an already shrunk one.
     */
    float mOrgWidth = 0;
    float mOrgHeight = 0;
    private ArrayList<PhoneCaseFile> arrPhoneCaseFileList = new ArrayList<PhoneCaseFile>();

    int m_nSelBackImage;
    ArrayList<FrameInfo> mFrameList;
    PhoneCaseInfo mPhoneCaseInfo;

    // Waits until the container is measured, then fits it to the phone case aspect ratio.
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View mainLayout = findViewById(R.id.captured_layout_parent);
            float width = mainLayout.getWidth();
            float height = mainLayout.getHeight();
            // A width of 0 means layout has not run yet, so the else branch re-polls every 100 ms
            // until it has.
            if (width > 0) {
                if (mOrgWidth == 0) {
                    mOrgWidth = width;
                    mOrgHeight = height;
                } else {
                    width = mOrgWidth;
                    height = mOrgHeight;
                }
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();

                // Example: a case of 60 by 120 units gives a rate of 2.0; a 1000 by 1500 container
                // has 1.5, below 2.0, so the height stays 1500 and the width becomes 750.
                float fLayoutRate = mPhoneCaseInfo.hei / mPhoneCaseInfo.wid;
                float fLayoutOrgRate = height / width;

                if (fLayoutOrgRate >= fLayoutRate) {
                    // Keep the width and derive the height.
                    param.width = (int) width;
                    param.height = (int) (width * fLayoutRate);
                } else {
                    // Keep the height and derive the width.
                    param.height = (int) height;
                    param.width = (int) (height / fLayoutRate);
                }

                mainLayout.setLayoutParams(param);
                // Runs only after the container has a size, because init and setBackGroundImage
                // scale by mOrgWidth and mOrgHeight.
                init();
            } else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phonecase_edit);

        mPhoneCaseInfo = (PhoneCaseInfo) getIntent().getSerializableExtra("PHONE_CASE_INFO");
        arrPhoneCaseFileList = (ArrayList<PhoneCaseFile>) getIntent().getSerializableExtra("key_param_array");

        // Every cell index must have a file, since initDrag and saveAllCollage read the list by
        // the cell index.
        if (arrPhoneCaseFileList == null || arrPhoneCaseFileList.size() < 1
                || arrPhoneCaseFileList.size() < mPhoneCaseInfo.imgList.size()) {
            finish();
            return;
        }

        // The loading handler re-posts itself every 100 ms until init removes its message.
        mloadingImageHandler.sendEmptyMessage(0);

        mhandler.sendEmptyMessageDelayed(0, 100);

        ((Button) findViewById(R.id.btn_save)).setText("적용");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The first call reads the frame list, caches views and wires the buttons before building the
     * layout; a later call only rebuilds the layout and background. It then hides the loading view
     * and stops the animation loop.
     */
    private void init() {
        if (m_bFirstInit) {
            FrameDbAdapter helper = new FrameDbAdapter(PhoneCaseEditActivity.this);
            helper.open();
            mFrameList = helper.getLocalFrameList();
            helper.close();

            m_nSelBackImage = 0;

            getComponents();
            initButton();
            changeCollageLayout();
            m_bSaved = false;
        } else {
            changeCollageLayout();
            setBackGroundImage(m_nSelBackImage);
        }

        if (findViewById(R.id.layoutLoading) != null) {
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        }

        mloadingImageHandler.removeMessages(0);
    }

    /**
     * The DragController is created once and reused. The drag layer and the controller point at
     * each other, the controller's listener being the layer. Each cell gets the file and the cell
     * info at its index.
     */
    private void initDrag() {
        if (mDragController == null) {
            mDragController = new DragController(this);
        }

        mDragLayer = (PhoneCaseDragLayer) findViewById(R.id.drag_layer);
        mDragLayer.setDragController(mDragController);

        mDragController.setDragListener(mDragLayer);
        setBackGroundImage(m_nSelBackImage);

        if (arrPhoneCaseFileList == null || arrPhoneCaseFileList.size() < 1) {
            finish();
            return;
        }

        int imagecount = mPhoneCaseInfo.imgList.size();

        for (int i = 0; i < imagecount; i++) {
            FrameLayout frameLayout = (FrameLayout) findViewById(IMAGECELL_IDS[i]);
            PhoneCaseImageCell imgCell = (PhoneCaseImageCell) frameLayout.getChildAt(0);
            imgCell.setDragController(mDragController);
            imgCell.setImageFile(arrPhoneCaseFileList.get(i), mPhoneCaseInfo.imgList.get(i));

            // On the first build the first cell starts selected so the toolbar buttons have a
            // target.
            if (m_bFirstInit && i == 0 && mSelImageCell == null) {
                mSelImageCell = imgCell;
                FrameLayout imageCellLayout = (FrameLayout) imgCell.getParent();
                imageCellLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
    }

    private void getComponents() {
        mCapturedImageLayout = (FrameLayout) findViewById(R.id.captured_layout);
        lyBg = (RelativeLayout) findViewById(R.id.ly_bg);
        lyMk = (RelativeLayout) findViewById(R.id.ly_mk);
    }

    private void initButton() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSave();
            }
        });

        findViewById(R.id.btn_rotate_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelImageCell != null) {
                    imgRotate(90);
                }
            }
        });

        findViewById(R.id.btn_zoomin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelImageCell != null) {
                    mSelImageCell.doZoomIn();
                }
            }
        });
        findViewById(R.id.btn_zoomout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelImageCell != null) {
                    mSelImageCell.doZoomOut();
                }
            }
        });

        // Reset: if the cell has turned, rotate it back; otherwise just restore its fit.
        findViewById(R.id.btn_format).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelImageCell != null) {
                    if (mSelImageCell.mRotate != 0) {
                        // Example: with mRotate 90 and m_nRotation 0 this rotates by 270, bringing
                        // the accumulated turn to a full 360.
                        imgRotate(360 - mSelImageCell.mRotate + mSelImageCell.photoFrameFile.m_nRotation);
                    } else {
                        mSelImageCell.Format();
                    }
                }
            }
        });
    }

    /**
     * Replaces the selected cell's bitmap with a copy turned by nRotate degrees. The cell must be
     * selected and hold a BitmapDrawable, or the cast fails.
     */
    public void imgRotate(int nRotate) {
        BitmapDrawable drawable = (BitmapDrawable) mSelImageCell.getDrawable();
        Bitmap bmp = drawable.getBitmap();
        if (bmp != null) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            Matrix mtx = new Matrix();
            mtx.postRotate(nRotate);
            try {
                // The old bitmap is recycled only after the rotated copy exists, so an
                // OutOfMemoryError leaves the cell showing its old image.
                bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        bitmapDrawable.getBitmap().recycle();
                    }
                }
                drawable.setCallback(null);

                mSelImageCell.updateImageBitmap(bmp);
            } catch (OutOfMemoryError ex) {
                Toast.makeText(this, "메모리 부족으로 인해 사진을 회전할수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Refits the new bitmap and adds nRotate to the cell's running rotation, which the
            // reset button reads.
            mSelImageCell.Format();
            mSelImageCell.plusRotate(nRotate);
        }
    }

    /**
     * Results go back under the same extra key that onCreate read. Leaving by the back button or
     * btn_back sets no result, so the caller gets RESULT_CANCELED.
     */
    private void changeSave() {
        saveAllCollage();

        Intent intent = new Intent();

        intent.putExtra("key_param_array", arrPhoneCaseFileList);

        setResult(RESULT_OK, intent);

        finish();
    }

    private void saveAllCollage() {
        for (int i = 0; i < mPhoneCaseInfo.imgList.size(); i++) {
            FrameLayout frameLayout = (FrameLayout) findViewById(IMAGECELL_IDS[i]);
            PhoneCaseImageCell imgCell = (PhoneCaseImageCell) frameLayout.getChildAt(0);
            PhoneCaseFile file = imgCell.doSaveChange();
            // Each slot is replaced with a new PhoneCaseFile built from the cell's result, keeping
            // the index order that initDrag used.
            arrPhoneCaseFileList.set(i, new PhoneCaseFile(file));
        }
    }

    /**
     * Takes out any earlier drag layer so re-inflating the collage does not stack a second one in
     * the container.
     */
    private void resetLayout() {
        final int childCnt = mCapturedImageLayout.getChildCount();
        for (int i = 0; i < childCnt; i++) {
            View view = mCapturedImageLayout.getChildAt(i);
            if (view.getId() == R.id.drag_layer) {
                mCapturedImageLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Picks the layout for the image count and converts each image's position and size into
     * LinearLayout weights. An image count outside 1 to 8 leaves the container empty and skips
     * initDrag.
     */
    private void changeCollageLayout() {
        resetLayout();
        int imagecount = mPhoneCaseInfo.imgList.size();
        int nLayoutResId = -999;

        switch (imagecount) {
            case 1:
                nLayoutResId = R.layout.phonecase_1_1; break;
            case 2:
                nLayoutResId = R.layout.phonecase_2_1; break;
            case 3:
                nLayoutResId = R.layout.phonecase_3_1; break;
            case 4:
                nLayoutResId = R.layout.phonecase_4_1; break;
            case 5:
                nLayoutResId = R.layout.phonecase_5_1; break;
            case 6:
                nLayoutResId = R.layout.phonecase_6_1; break;
            case 7:
                nLayoutResId = R.layout.phonecase_7_1; break;
            case 8:
                nLayoutResId = R.layout.phonecase_8_1; break;
        }


        if (nLayoutResId == -999) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Because a root is passed, the layout is attached to mCapturedImageLayout and inflate
        // returns that container, so later lookups search the whole container.
        View parentView = inflater.inflate(nLayoutResId, mCapturedImageLayout);
        parentView.setVisibility(View.VISIBLE);
        for (int j = 0; j < imagecount; j++) {
            View imgLeft = parentView.findViewById(IMAGECELL_LEFT_IDS[j]);
            View imgRight = parentView.findViewById(IMAGECELL_RIGHT_IDS[j]);
            View imgTop = parentView.findViewById(IMAGECELL_TOP_IDS[j]);
            View imgCell = parentView.findViewById(IMAGECELL_IDS[j]);

            // Horizontal values are scaled to 1200 parts of the case width and vertical ones to
            // 1800 parts of its height. Example: case width 60 and image x 15 give a left weight
            // of 300, and an image width of 30 gives 600.
            setViewWeight(imgLeft, mPhoneCaseInfo.imgList.get(j).x / mPhoneCaseInfo.wid * 1200.0F);
            setViewWeight(imgRight, mPhoneCaseInfo.imgList.get(j).wid / mPhoneCaseInfo.wid * 1200.0F);
            setViewWeight(imgTop, mPhoneCaseInfo.imgList.get(j).y / mPhoneCaseInfo.hei * 1800.0F);
            setViewWeight(imgCell, mPhoneCaseInfo.imgList.get(j).hei / mPhoneCaseInfo.hei * 1800.0F);

        }
        initDrag();
    }

    /**
     * The view must sit in a LinearLayout, or the cast to LinearLayout.LayoutParams fails.
     */
    private void setViewWeight(View v, float nWeight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.weight = nWeight;
        v.setLayoutParams(params);
    }

    public void setBackGroundImage(int selectedImageIndex) {
        // Converts case units to pixels through the fitted size of the first measurement. Before
        // measurement mOrgHeight is 0 and every layer would have zero size.
        float rate = Math.min(mOrgHeight / mPhoneCaseInfo.hei, mOrgWidth / mPhoneCaseInfo.wid);

        // Example: a first measurement of 1000 by 1500 with a 60 by 120 case gives min(12.5,
        // 16.67) = 12.5 pixels per unit, which matches the fitted width of 750 / 60.
        try {
            String bgPath = null;
            FileInputStream inputStream = null;
            BitmapDrawable bm = null;
            ImageView iv = null;
            for (PhoneCaseInfo.PhoneCaseBgInfo bgInfo : mPhoneCaseInfo.bgList) {
                bgPath = bgInfo.getBgPath();
                // A missing file is skipped so the other layers still show.
                if (!new File(bgPath).exists()) {
                    continue;
                }
                inputStream = new FileInputStream(bgPath);
                bm = new BitmapDrawable(inputStream);
                inputStream.close();

                iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The view spans from the layer's origin to its far edge, width (bgX + bgWid)
                // times rate, so its offset comes from its own size rather than from a layout
                // position.
                iv.setLayoutParams(new LinearLayout.LayoutParams((int) (bgInfo.bgWid * rate + (bgInfo.bgX * rate)),
                        (int) (bgInfo.bgHei * rate + (bgInfo.bgY * rate))));

                iv.setPadding((int) (bgInfo.bgX * rate), (int) (bgInfo.bgY * rate), 0, 0);
                iv.setBackgroundDrawable(bm);

                lyBg.addView(iv);
            }

            String mkPath = null;
            FileInputStream inputStream2 = null;
            BitmapDrawable bm2 = null;
            ImageView iv2 = null;
            for (PhoneCaseInfo.PhoneCaseMkInfo bgInfo : mPhoneCaseInfo.mkList) {
                mkPath = bgInfo.getMkPath();
                if (!new File(mkPath).exists()) {
                    continue;
                }
                inputStream2 = new FileInputStream(mkPath);
                bm2 = new BitmapDrawable(inputStream2);
                inputStream2.close();

                iv2 = new ImageView(this);
                iv2.setScaleType(ImageView.ScaleType.FIT_XY);
                iv2.setLayoutParams(new LinearLayout.LayoutParams((int) (bgInfo.mkWid * rate + (bgInfo.mkX * rate)),
                        (int) (bgInfo.mkHei * rate + (bgInfo.mkY * rate))));

                // With FIT_XY the image fills the area inside the padding, so it is drawn at mkX,
                // mkY scaled by rate and mkWid by mkHei in size.
                iv2.setPadding((int) (bgInfo.mkX * rate), (int) (bgInfo.mkY * rate), 0, 0);
                iv2.setImageDrawable(bm2);

                lyMk.addView(iv2);
            }

        } catch (IOException e) {
            // An IOException ends both loops, so layers after the failing file are not added.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing pending messages stops both polling loops from running after the activity is
        // gone.
        mhandler.removeMessages(0);
        mloadingImageHandler.removeMessages(0);
        super.onDestroy();
    }

    PhoneCaseImageCell mSelImageCell = null;

    /**
     * Toggles selection. Tapping the selected cell deselects it, and tapping another cell moves
     * the selection. The parent frame's second child is shown only for the selected cell.
     */
    public void showSelImage(PhoneCaseImageCell imageCell) {
        if (mSelImageCell == null) {
            mSelImageCell = imageCell;
            FrameLayout imageCellLayout = (FrameLayout) imageCell.getParent();
            imageCellLayout.getChildAt(1).setVisibility(View.VISIBLE);

        } else {
            FrameLayout imageCellLayout = (FrameLayout) mSelImageCell.getParent();
            imageCellLayout.getChildAt(1).setVisibility(View.GONE);

            // Uses equals, so the same cell clears the selection rather than reselecting it.
            if (mSelImageCell.equals(imageCell)) {
                mSelImageCell = null;
            } else {
                mSelImageCell = imageCell;
                imageCellLayout = (FrameLayout) imageCell.getParent();
                imageCellLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike showSelImage, always leaves imageCell selected even if it already was.
     */
    public void selectImageCell(PhoneCaseImageCell imageCell) {
        if (mSelImageCell != null) {
            FrameLayout imageCellLayout = (FrameLayout) mSelImageCell.getParent();
            imageCellLayout.getChildAt(1).setVisibility(View.GONE);
        }

        mSelImageCell = imageCell;
        FrameLayout imageCellLayout = (FrameLayout) imageCell.getParent();
        imageCellLayout.getChildAt(1).setVisibility(View.VISIBLE);
    }

    /**
     * imageIdx is kept between messages, so each message advances one animation frame.
     */
    public Handler mloadingImageHandler = new Handler() {
        int imageIdx = 0;
        @Override
        public void handleMessage(Message msg) {
            if (findViewById(R.id.imgLoading) == null) return;

            // The index is advanced before the switch, so the frames run loading_2, loading_3,
            // loading_4, loading_5, loading_1 and then repeat.
            if (++imageIdx == 5) {
                imageIdx = 0;
            }

            switch (imageIdx) {
            case 0 :
                ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                break;
            case 1 :
                ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                break;
            case 2 :
                ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                break;
            case 3 :
                ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                break;
            case 4 :
                ((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                break;
            }

            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            // Each message schedules the next one, so the loop ends only when the message is
            // removed or imgLoading can no longer be found.
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };
}
