/*
 * Edits the photos of one print order one at a time, with each photo shown large in a crop view.
 * The order arrives as a CartInfo intent extra. Its photoList entry at mCurImageIndex is the
 * current PrintPhoto, and every button edits that object in place. Settings flow to the crop view
 * through mhandler, and the view reports crop changes back through mImageSizeChanged, which writes
 * image-space coordinates into the photo. Back returns the same CartInfo to PrintSettingActivity.
 * Next runs an optional chain of face-detection dialogs, which ends in DoSave, in a network error
 * toast, or in jumping to a flagged photo.
 */
package fenralix.app.photoprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.PrintPhoto;
import fenralix.app.dialog.Alert1Dlg;
import fenralix.app.dialog.Confirm4Dlg;
import fenralix.app.dialog.PhotoFaceAlertDlg;
import fenralix.app.dialog.PhotoPrintFaceDetectDlg;
import fenralix.app.dialog.PhotoPrintFaceGuideDlg;
import fenralix.app.dialog.PrintCountDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.ViewFlipperAction;

public class PrintOption1Activity extends PhotoPrintBaseActivity
        implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback
{
    public static final int REQ_CODE_LOGIN = 3;
    private static final String SCREEN_LABEL = "사진인화 크게보기";

    /**
     * Crop view for the current photo, filled by mhandler once it has a non-zero size; its
     * m_hdSizeChanged is set in onCreate so that crop edits come back to this activity.
     */
    CropImageView mCropImageView;
    LinearLayout    mBtnCountDown;
    LinearLayout    mBtnCountUp;
    TextView mEditPageCount;
    TextView        mTxtPageNo;
    TextView        mTxtPrintSize;

    /**
     * Order being edited, passed unchanged into every outgoing intent under "PRINT_INFO", so edits
     * made here travel with it.
     */
    CartInfo     mPrintInfo;
    /**
     * Index into mPrintInfo.photoList; every path that changes it reloads mCurPhotoFile from the
     * list, so the two always point at the same entry.
     */
    int mCurImageIndex = 0;
    /**
     * The photoList entry being edited; changes made through it land directly in mPrintInfo.
     */
    PrintPhoto      mCurPhotoFile;
    PrintOptionImageAdapter imageAdapter;
    /**
     * Passed on as the "fromcart" extra to whichever screen opens next.
     */
    Boolean mFromCart;
    /**
     * Created only on the Next path when the guide has not been shown yet; onFlipperActionCallback
     * forwards to it.
     */
    PhotoPrintFaceGuideDlg  mPhotoPrintFaceGuideDlg;

    /**
     * Draws the current photo once the crop view has been laid out; any message re-queues itself
     * every 100 ms while the view is missing or still has zero width or height.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mCropImageView != null){
                if(mCropImageView.getWidth() > 0 && mCropImageView.getHeight() > 0){
                    // Copies the photo's aspect rates, fit type and stored crop edges into the
                    // view before init, so init starts from the saved crop rather than a default
                    // one.
                    mCropImageView.X_ASPECT = mCurPhotoFile.m_fXRate;
                    mCropImageView.Y_ASPECT = mCurPhotoFile.m_fYRate;
                    mCropImageView.m_PrintType = mCurPhotoFile.m_nPrintType;
                    mCropImageView.m_fCropLeft = mCurPhotoFile.m_cropLeft;
                    mCropImageView.m_fCropRight = mCurPhotoFile.m_cropRight;
                    mCropImageView.m_fCropTop = mCurPhotoFile.m_cropTop;
                    mCropImageView.m_fCropBottom = mCurPhotoFile.m_cropBottom;

                    // Border is stored as an int; 0 means off and any other value means on.
                    if(mCurPhotoFile.m_nBorder == 0)
                        mCropImageView.m_bBorder = false;
                    else
                        mCropImageView.m_bBorder = true;

                    if(mCurPhotoFile.m_nTakenDate == 1)
                        mCropImageView.m_strTakenDate = mCurPhotoFile.m_strTakenDate;

                    // The date stamp text goes to init only when the photo's flag is 1; otherwise
                    // an empty string is passed.
                    String strTakenDate = (mCurPhotoFile.m_nTakenDate == 1) ? mCurPhotoFile.m_strTakenDate : "";
                    mCropImageView.init(PrintOption1Activity.this, mCurPhotoFile.m_strFullPath, mCurPhotoFile.m_nWidth, mCurPhotoFile.m_nHeight, false, strTakenDate);
                    mCropImageView.invalidate();
                }
                else {
                    mhandler.sendEmptyMessageDelayed(0, 100);
                }
            }
            else {
                mhandler.sendEmptyMessageDelayed(0, 100);
            }

        }
    };

    /**
     * Called by the crop view when the user moves or resizes the crop box; it stores the box in
     * image pixel coordinates on the current photo.
     */
    private final Handler mImageSizeChanged = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            if(mCropImageView != null){
                // Converts each view-space edge into image space: subtract the image's on-screen
                // offset, then multiply by the view-to-image scale. Example: crop left 150, image
                // left 50 and scale 4.0 give 400.
                mCurPhotoFile.m_cropLeft = (mCropImageView.m_fCropLeft - mCropImageView.m_fImageLeft) * mCropImageView.m_fScaleRateX;
                mCurPhotoFile.m_cropRight = (mCropImageView.m_fCropRight - mCropImageView.m_fImageLeft) * mCropImageView.m_fScaleRateX;
                mCurPhotoFile.m_cropTop = (mCropImageView.m_fCropTop - mCropImageView.m_fImageTop) * mCropImageView.m_fScaleRateY;
                mCurPhotoFile.m_cropBottom = (mCropImageView.m_fCropBottom - mCropImageView.m_fImageTop) * mCropImageView.m_fScaleRateY;

                // A changed crop invalidates any earlier face-check approval, so the Next chain
                // checks this photo again.
                mCurPhotoFile.mFaceChecked = false;

                PrintOptionImageUtils.isValidPrintImage(mCurPhotoFile.m_cropLeft, mCurPhotoFile.m_cropTop,
                        mCurPhotoFile.m_cropRight, mCurPhotoFile.m_cropBottom, mCurPhotoFile.m_nPrintSize);
            }

            // Returning true marks the message as handled.
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Note that the order is loaded before any view setup; every later step reads mPrintInfo.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.printoption1);
        // The order comes only from the intent; there is no savedInstanceState path, so the
        // activity depends on "PRINT_INFO" being present.
        mPrintInfo 	    = (CartInfo) getIntent().getSerializableExtra("PRINT_INFO");
        mFromCart       = getIntent().getBooleanExtra("fromcart", false);
        mCurImageIndex  = getIntent().getIntExtra("curIndex", 0);

        mBtnCountDown = (LinearLayout)findViewById(R.id.btnCountDown);
        mBtnCountUp = (LinearLayout)findViewById(R.id.btnCountUp);
        mEditPageCount = (TextView)findViewById(R.id.editCount);
        mTxtPageNo = (TextView)findViewById(R.id.txtPageNo);
        mTxtPrintSize = (TextView)findViewById(R.id.txtPrintSize);
        mCropImageView = (CropImageView)findViewById(R.id.crop_view);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPageSizeDown).setOnClickListener(this);
        findViewById(R.id.btnPageSizeUp).setOnClickListener(this);
        findViewById(R.id.btnViewSmall).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnGoPrev).setOnClickListener(this);
        findViewById(R.id.btnGoNext).setOnClickListener(this);
        findViewById(R.id.btnSetPrintType).setOnClickListener(this);
        findViewById(R.id.btnCompenType).setOnClickListener(this);
        findViewById(R.id.btnSetTakenDate).setOnClickListener(this);
        findViewById(R.id.layoutCount).setOnClickListener(this);
        findViewById(R.id.btnBorder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Flips the border between 0 and 1; add tells the crop view whether the border is
            	// now on.
            	boolean add = true;
                if(mCurPhotoFile.m_nBorder == 0)
                	mCurPhotoFile.m_nBorder = 1;
                else{
                	mCurPhotoFile.m_nBorder = 0;
                	add = false;
                }
                    
                ShowSettingValue();

                mCropImageView.setBorder(add);
            }
        });

        // The count buttons have both a click listener and ContinousTouchListener. The touch
        // listener returns false, so clicks still arrive here after each touch.
        mBtnCountDown.setOnClickListener((View.OnClickListener)this);
        mBtnCountUp.setOnClickListener((View.OnClickListener)this);

        mBtnCountDown.setOnTouchListener(ContinousTouchListener);
        mBtnCountUp.setOnTouchListener(ContinousTouchListener);

        // Requires curIndex to be a valid index into photoList; an empty list or an index out of
        // range throws here.
        mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
        mCropImageView.m_hdSizeChanged = mImageSizeChanged;

        ShowSettingValue();
        // The 50 ms delay gives layout a chance to run first; mhandler keeps retrying until the
        // view has a size.
        mhandler.sendEmptyMessageDelayed(0,50);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN is acted on, meaning the UI has left the screen. The order is
        // then auto-saved unless "edit_auto_save_check" has been set to false; the default is
        // true.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                SharedPreferences setup = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                if(setup.getBoolean("edit_auto_save_check", true)) {
                    DoAutoSave(mPrintInfo);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Back and "view small" both return to the settings screen with the current order, and
        // finish this one so it is not kept on the stack.
        if(v.getId() == R.id.btnBack || v.getId() == R.id.btnViewSmall) {
            SetCropRegion();

            Intent intent = new Intent(this, PrintSettingActivity.class);
            intent.putExtra("PRINT_INFO", mPrintInfo);
            intent.putExtra("fromcart", mFromCart);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
        else if(v.getId() == R.id.btnCountDown){
            // countDownUpFlag is set when ContinousTouchListener opened the count dialog on the
            // same press. That click is then swallowed and the flag cleared instead of changing
            // the count.
            if(!countDownUpFlag){
                // The count never goes below 1.
                if(mCurPhotoFile.m_nPageCount == 1)
                    return;

                mCurPhotoFile.m_nPageCount--;
                ShowSettingValue();
            }else{
                countDownUpFlag = false;
            }
        }
        else if(v.getId() == R.id.btnCountUp){
            if(!countDownUpFlag){
                // The count never goes above 9999.
                if(mCurPhotoFile.m_nPageCount == 9999)
                    return;

                mCurPhotoFile.m_nPageCount++;
                ShowSettingValue();
            }else{
                countDownUpFlag = false;
            }
        }
        else if(v.getId() == R.id.btnPageSizeDown) {
            // Size 0 is the lowest step in the order, so there is nothing below it.
            if(mCurPhotoFile.m_nPrintSize == 0)
                return;

            // Size order is 0..6, 10, 7, 8, 9
            int m_nSize = mCurPhotoFile.m_nPrintSize - 1;
            // Steps across the out-of-sequence size 10: 7 goes down to 10, and 10 goes down to 6.
            // Example: 8 becomes 7, then 10, then 6, then 5.
            if(mCurPhotoFile.m_nPrintSize == 7)
                m_nSize = 10;

            if(mCurPhotoFile.m_nPrintSize == 10)
                m_nSize = 6;

            // A new size changes the aspect rates, so the stored face check no longer applies and
            // the rates are read again for the new size.
            mCurPhotoFile.mFaceChecked = false;
            mCurPhotoFile.m_nPrintSize = m_nSize;
            mCurPhotoFile.m_fXRate = GlobalFunction.getImageXRate(mCurPhotoFile.m_nPrintSize);
            mCurPhotoFile.m_fYRate = GlobalFunction.getImageYRate(mCurPhotoFile.m_nPrintSize);
            ShowSettingValue();

            // Passes the new aspect to the crop view so its box is reshaped to match the new
            // ratio.
            mCropImageView.setPrintSize(mCurPhotoFile.m_fXRate, mCurPhotoFile.m_fYRate);
        }
        else if(v.getId() == R.id.btnPageSizeUp) {
            // Size 9 is the top of the order, so there is nothing above it.
            if(mCurPhotoFile.m_nPrintSize == 9)
                return;

            // Mirrors the down path: 6 goes up to 10, and 10 goes up to 7. Example: 5 becomes 6,
            // then 10, then 7.
            int m_nSize = mCurPhotoFile.m_nPrintSize + 1;
            if(mCurPhotoFile.m_nPrintSize == 6)
                m_nSize = 10;

            if(mCurPhotoFile.m_nPrintSize == 10)
                m_nSize = 7;

            // Growing is allowed only if the whole image (0,0 to width,height) can print at the
            // target size; when it cannot, an alert shows and nothing changes. Shrinking has no
            // such check.
            if(!PrintOptionImageUtils.isCanPrintImage(0, 0, mCurPhotoFile.m_nWidth, mCurPhotoFile.m_nHeight, m_nSize)) {
                ShowAlertCancelDialog("사이즈를 조절할 수 없습니다.\n(" + GlobalFunction.getPrintSizeStringAndComment(m_nSize));
                return;
            }

            mCurPhotoFile.mFaceChecked = false;
            mCurPhotoFile.m_nPrintSize = m_nSize;
            mCurPhotoFile.m_fXRate = GlobalFunction.getImageXRate(mCurPhotoFile.m_nPrintSize);
            mCurPhotoFile.m_fYRate = GlobalFunction.getImageYRate(mCurPhotoFile.m_nPrintSize);
            ShowSettingValue();

            mCropImageView.setPrintSize(mCurPhotoFile.m_fXRate, mCurPhotoFile.m_fYRate);
        }
        else if(v.getId() == R.id.btnDelete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("사진을 삭제하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Removing a photo that is not the last keeps the index, so the next
                            // photo slides into place. Removing the last photo moves the index
                            // back one. Example: with 3 photos at index 2, removal leaves index 1.
                            if(mCurImageIndex < mPrintInfo.photoList.size()-1)
                                mPrintInfo.photoList.remove(mCurImageIndex);
                            else {
                                mPrintInfo.photoList.remove(mCurImageIndex);
                                mCurImageIndex--;
                            }

                            // When the list becomes empty, the thumbnail selection is cleared and
                            // the user goes back to photo selection, carrying the now-empty order.
                            if(mPrintInfo.photoList.size() == 0) {
                                PhotoImageContents.selectedThumbIds.clear();
                                Toast.makeText(PrintOption1Activity.this, "인화할 사진을 선택해 주십시오.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PrintOption1Activity.this, PhotoSelectMainActivity.class);
                                intent.putExtra("PRINT_INFO", mPrintInfo);
                                intent.putExtra("fromcart", mFromCart);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                return;
                            }

                            ShowSettingValue();
                            // Reloads the current photo from the new index and redraws it through
                            // mhandler.
                            mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
                            ShowSettingValue();
                            mhandler.sendEmptyMessage(0);
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if(v.getId() == R.id.btnGoPrev) {
            // On the shipped path, SetCropRegion runs before the index moves, including when the
            // move is refused at either end.
            SetCropRegion();

            if(mCurImageIndex == 0)
                return;

            mCurImageIndex--;
            mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
            ShowSettingValue();
            mhandler.sendEmptyMessage(0);
        }
        else if(v.getId() == R.id.btnGoNext) {
            SetCropRegion();

            // Already at the last photo, so the index stays put.
            if(mCurImageIndex == mPrintInfo.photoList.size()-1)
                return;

            mCurImageIndex++;
            mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
            ShowSettingValue();
            mhandler.sendEmptyMessage(0);
        }
        else if(v.getId() == R.id.btnSetPrintType) {
            // Fit type toggles between 1 and 2; any other value becomes 1.
            if(mCurPhotoFile.m_nPrintType == 1)
                mCurPhotoFile.m_nPrintType = 2;
            else
                mCurPhotoFile.m_nPrintType = 1;

            ShowSettingValue();

            mCropImageView.setPrintType(mCurPhotoFile.m_nPrintType);
        }
        else if(v.getId() == R.id.btnCompenType) {
            // Brightness correction toggles the same way: 1 and 2 swap, and any other value
            // becomes 1.
            if(mCurPhotoFile.m_nCompenType == 1)
                mCurPhotoFile.m_nCompenType = 2;
            else
                mCurPhotoFile.m_nCompenType = 1;

            ShowSettingValue();
        }
        else if(v.getId() == R.id.btnSetTakenDate) {
            // Turning the date off sends an empty string to the view. Turning it on sends the
            // photo's stored date. If that date is null or empty, an alert shows and the flag goes
            // back to 0.
            String strDate = "";
            if(mCurPhotoFile.m_nTakenDate == 1)
                mCurPhotoFile.m_nTakenDate = 0;
            else {
                mCurPhotoFile.m_nTakenDate = 1;
                strDate = mCurPhotoFile.m_strTakenDate;
                if(strDate == null || strDate.equals("")) {
                    ShowAlertDialog("사진에 촬영일 정보가 없습니다.");
                    mCurPhotoFile.m_nTakenDate = 0;
                }
            }

            mCropImageView.SetTakenDate(strDate);
            ShowSettingValue();
        }
        else if(v.getId() == R.id.btnNext) {
            // When "photoprint_face_check" is false, the order is saved at once with no face
            // detection.
            SharedPreferences setup = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
            if(!setup.getBoolean("photoprint_face_check", true)) {
                DoSave(mPrintInfo);
                return;
            }

            // Once the guide has been seen in this order (mFaceDetectionGuide), the detection
            // dialog opens directly; otherwise the guide shows first.
            if(mPrintInfo.mFaceDetectionGuide) {
                PhotoPrintFaceDetectDlg    dlg = new PhotoPrintFaceDetectDlg(this, mPrintInfo);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        PhotoPrintFaceDetectDlg dlg = (PhotoPrintFaceDetectDlg) arg0;
                        // isUnshow means the user turned the check off. After the notice closes,
                        // the preference is written as false so later Next presses skip detection,
                        // and then the order is saved.
                        if(dlg.isUnshow) {
                            Alert1Dlg   alertDlg = new Alert1Dlg(PrintOption1Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
                            alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    SharedPreferences setup = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = setup.edit();
                                    editor.putBoolean("photoprint_face_check", false);
                                    editor.commit();

                                    DoSave(mPrintInfo);
                                }
                            });

                            alertDlg.show();
                        }
                        else if(dlg.isError) {
                            Toast.makeText(PrintOption1Activity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                        }
                        else if(dlg.mIsDetected) {
                            // mCompletedCount is the index of the photo the detection stopped on.
                            // It is stored in mCheckedCount so the nested dialogs and gotoNext can
                            // use it.
                            mCheckedCount = dlg.mCompletedCount;
                            // Result 1 asks about the flagged photo, result 2 saves, and any other
                            // detected result does nothing further.
                            if (dlg.mResult == 1) {
                                PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);
                                PhotoFaceAlertDlg   _dlg = new PhotoFaceAlertDlg(PrintOption1Activity.this, photo);
                                _dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface arg0) {
                                        PhotoFaceAlertDlg   dlg = (PhotoFaceAlertDlg)arg0;
                                        if(dlg.mResult) {
                                            // Accepting with "apply to all" saves right away.
                                            // Accepting only this photo marks it face-checked and
                                            // continues detection after it through gotoNext.
                                            if(dlg.mCheckedAllApply) {
                                                DoSave(mPrintInfo);
                                            }
                                            else {
                                                mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gotoNext();
                                                    }
                                                });
                                            }

                                        }
                                        else {
                                            // Declining jumps to the flagged photo so the user can
                                            // fix its crop, and resets mCheckedCount to -1.
                                            SetCropRegion();
                                            mCurImageIndex = mCheckedCount;
                                            mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
                                            ShowSettingValue();
                                            mhandler.sendEmptyMessage(0);
                                            mCheckedCount = -1;
                                        }
                                    }
                                });

                                _dlg.show();
                            } else if (dlg.mResult == 2) {
                                DoSave(mPrintInfo);
                            }
                        }
                        else
                            DoSave(mPrintInfo);
                    }
                });
                dlg.show();
            }
            else {
                mPhotoPrintFaceGuideDlg = new PhotoPrintFaceGuideDlg(this);
                mPhotoPrintFaceGuideDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Set whenever the guide is dismissed, so the next Next press in this
                        // order goes straight to detection.
                        mPrintInfo.mFaceDetectionGuide = true;
                        PhotoPrintFaceGuideDlg  dlg = (PhotoPrintFaceGuideDlg) arg0;
                        // Confirming the guide runs the same detection-dialog chain as the direct
                        // path above.
                        if(dlg.isConfirm) {
                            CartInfo info = mPrintInfo;
                            PhotoPrintFaceDetectDlg	     detectDlg = new PhotoPrintFaceDetectDlg(PrintOption1Activity.this, info);
                            detectDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    PhotoPrintFaceDetectDlg dlg = (PhotoPrintFaceDetectDlg) arg0;
                                    if(dlg.isUnshow) {
                                        Alert1Dlg   alertDlg = new Alert1Dlg(PrintOption1Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
                                        alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                SharedPreferences setup = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = setup.edit();
                                                editor.putBoolean("photoprint_face_check", false);
                                                editor.commit();

                                                DoSave(mPrintInfo);
                                            }
                                        });

                                        alertDlg.show();
                                    }
                                    else if(dlg.isError) {
                                        Toast.makeText(PrintOption1Activity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                                    }
                                    else if(dlg.mIsDetected) {
                                        mCheckedCount = dlg.mCompletedCount;
                                        if (dlg.mResult == 1) {
                                            PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);
                                            PhotoFaceAlertDlg   _dlg = new PhotoFaceAlertDlg(PrintOption1Activity.this, photo);
                                            _dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface arg0) {
                                                    PhotoFaceAlertDlg   dlg = (PhotoFaceAlertDlg)arg0;
                                                    if(dlg.mResult) {
                                                        if(dlg.mCheckedAllApply) {
                                                            DoSave(mPrintInfo);
                                                        }
                                                        else {
                                                            mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;

                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    gotoNext();
                                                                }
                                                            });
                                                        }

                                                    }
                                                    else {
                                                        SetCropRegion();
                                                        mCurImageIndex = mCheckedCount;
                                                        mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
                                                        ShowSettingValue();
                                                        mhandler.sendEmptyMessage(0);
                                                        mCheckedCount = -1;
                                                    }
                                                }
                                            });

                                            _dlg.show();
                                        } else if (dlg.mResult == 2) {
                                            DoSave(mPrintInfo);
                                        }
                                    }
                                    else
                                        DoSave(mPrintInfo);
                                }
                            });
                            detectDlg.show();
                        }
                        else {
                            // Closing the guide without confirming either turns the check off
                            // (with the same notice and preference write) or saves directly.
                            if(dlg.isUnShow) {
                                Alert1Dlg   alertDlg = new Alert1Dlg(PrintOption1Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
                                alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        SharedPreferences setup = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = setup.edit();
                                        editor.putBoolean("photoprint_face_check", false);
                                        editor.commit();

                                        DoSave(mPrintInfo);
                                    }
                                });

                                alertDlg.show();
                            }
                            else
                                DoSave(mPrintInfo);
                        }
                    }
                });
                mPhotoPrintFaceGuideDlg.show();
            }
        }
        else if(v.getId() == R.id.layoutCount) {
            // Tapping the count area opens the count picker; a changed value must still pass a
            // confirmation before it is applied.
            PrintCountDlg dlg = new PrintCountDlg(this, mCurPhotoFile.m_nPageCount);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    PrintCountDlg dlg = (PrintCountDlg) arg0;
                    if(dlg.mIsDirty) {
                        showPrintCountConfirmDlg(dlg.mCount);
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Refreshes every label and option icon from mCurPhotoFile and mCurImageIndex; call it after
     * any change to either. The page number is 1-based, so index 0 of 3 photos shows "(1/3)".
     */
    private void ShowSettingValue() {
        mEditPageCount.setText(""+mCurPhotoFile.m_nPageCount);
        mTxtPrintSize.setText(GlobalFunction.getPrintSizeString(mCurPhotoFile.m_nPrintSize));
        mTxtPageNo.setText("("+(mCurImageIndex+1)+"/"+mPrintInfo.photoList.size()+")");

        // For each option, a value of 1 selects the "on" icon and label, and any other value
        // selects "off".
        if(mCurPhotoFile.m_nPrintType == 1) {
            findViewById(R.id.printTypeImage_option1).setBackgroundResource(R.drawable.icon_fit_black_on);
            ((TextView)findViewById(R.id.printTypeText_option1)).setText("인화지맞춤");
        }
        else {
            findViewById(R.id.printTypeImage_option1).setBackgroundResource(R.drawable.icon_fit_black_off);
            ((TextView)findViewById(R.id.printTypeText_option1)).setText("이미지맞춤");
        }

        if(mCurPhotoFile.m_nCompenType == 1) {
            findViewById(R.id.compenImage_option1).setBackgroundResource(R.drawable.icon_brightness_black_on);
            ((TextView)findViewById(R.id.compenText_option1)).setText("밝게보정");
        }
        else {
            findViewById(R.id.compenImage_option1).setBackgroundResource(R.drawable.icon_brightness_black_off);
            ((TextView)findViewById(R.id.compenText_option1)).setText("보정안함");
        }

        if(mCurPhotoFile.m_nTakenDate == 1) {
            findViewById(R.id.dateImage_option1).setBackgroundResource(R.drawable.icon_date_black_on);
            ((TextView)findViewById(R.id.dateText_option1)).setText("촬영일있음");
        }
        else {
            findViewById(R.id.dateImage_option1).setBackgroundResource(R.drawable.icon_date_black_off);
            ((TextView)findViewById(R.id.dateText_option1)).setText("촬영일없음");
        }

        if(mCurPhotoFile.m_nBorder == 1) {
            findViewById(R.id.borderImage_option1).setBackgroundResource(R.drawable.icon_border_black_on);
            ((TextView)findViewById(R.id.borderText_option1)).setText("테두리있음");
        }
        else {
            findViewById(R.id.borderImage_option1).setBackgroundResource(R.drawable.icon_border_black_off);
            ((TextView)findViewById(R.id.borderText_option1)).setText("테두리없음");
        }
    }

    @Override
    public void onBackPressed() {
        SetCropRegion();

        Intent intent = new Intent(this, PrintSettingActivity.class);
        intent.putExtra("PRINT_INFO", mPrintInfo);
        intent.putExtra("fromcart", mFromCart);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * count is final so the dismiss listener can apply it. Only a confirmed dialog writes it to
     * the photo. The label uses locale grouping, so 1234 shows as "1,234" in an English locale.
     */
    private void showPrintCountConfirmDlg(final int count) {
        Confirm4Dlg dlg = new Confirm4Dlg(this, String.format("%,d장으로 변경하시겠습니까?", count));
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                Confirm4Dlg dlg = (Confirm4Dlg) arg0;
                if(dlg.mIsDirty) {
                    mCurPhotoFile.m_nPageCount = count;
                    mEditPageCount.setText(String.format("%,d", mCurPhotoFile.m_nPageCount));
                }
            }
        });
        dlg.show();
    }

    /**
     * Resumes face detection from the photo after the one just accepted. Example: accepting the
     * photo at index 2 starts the new dialog at 3. Its dismiss handling repeats the Next chain,
     * and accepting again calls gotoNext once more, so detection walks forward photo by photo.
     */
    private void gotoNext() {
        PhotoPrintFaceDetectDlg dlg = new PhotoPrintFaceDetectDlg(PrintOption1Activity.this, mPrintInfo);
        // mCompletedCount is set before show so the dialog starts past the photos already handled.
        dlg.mCompletedCount = mCheckedCount + 1;
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                PhotoPrintFaceDetectDlg dlg = (PhotoPrintFaceDetectDlg) arg0;
                if(dlg.isUnshow) {
                    Alert1Dlg   alertDlg = new Alert1Dlg(PrintOption1Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후 설정/SNS메뉴에서 다시 켤수 있습니다.");
                    alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SharedPreferences setup = getSharedPreferences("fenralix_photo", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = setup.edit();
                            editor.putBoolean("photoprint_face_check", false);
                            editor.commit();

                            DoSave(mPrintInfo);
                        }
                    });

                    alertDlg.show();
                }
                else if(dlg.isError) {
                    Toast.makeText(PrintOption1Activity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                }
                else if(dlg.mIsDetected) {
                    mCheckedCount = dlg.mCompletedCount;
                    if (dlg.mResult == 1) {
                        PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);
                        PhotoFaceAlertDlg   _dlg = new PhotoFaceAlertDlg(PrintOption1Activity.this, photo);
                        _dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                PhotoFaceAlertDlg   dlg = (PhotoFaceAlertDlg)arg0;
                                if(dlg.mResult) {
                                    if(dlg.mCheckedAllApply) {
                                        DoSave(mPrintInfo);
                                    }
                                    else {
                                        mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                gotoNext();
                                            }
                                        });
                                    }

                                }
                                else {
                                    SetCropRegion();
                                    mCurImageIndex = mCheckedCount;
                                    mCurPhotoFile = mPrintInfo.photoList.get(mCurImageIndex);
                                    ShowSettingValue();
                                    mhandler.sendEmptyMessage(0);
                                    mCheckedCount = -1;
                                }
                            }
                        });

                        _dlg.show();
                    } else if (dlg.mResult == 2) {
                        DoSave(mPrintInfo);
                    }
                }
                else
                    DoSave(mPrintInfo);
            }
        });
        dlg.show();
    }

    /**
     * Passes flipper gestures on to the face guide dialog that the Next path creates.
     */
    @Override
    public void onFlipperActionCallback(int action) {
        mPhotoPrintFaceGuideDlg.onFlipperActionCallback(action);
    }

    public void SetCropRegion() {
    }

    /**
     * Tap-counting state shared by both count buttons: touchCount counts presses, touchMaxCount is
     * the press that opens the count dialog, and countDownUpFlag tells onClick to ignore the click
     * from that press.
     */
    private int touchCount = 0;
    private int touchMaxCount = 5;
    private View beforeView = null;
    private boolean countDownUpFlag = false;
    /**
     * Acts only on ACTION_DOWN, where each press adds to touchCount. On the fifth press the
     * counters reset, countDownUpFlag is set and the count dialog opens.
     */
    View.OnTouchListener ContinousTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if(action != MotionEvent.ACTION_DOWN){
                return false;
            }

            beforeView = v;

            if(beforeView == null) {
                touchCount = 1;
            }
            else if(beforeView.getId() == v.getId()){
                touchCount++;

                if(touchCount == touchMaxCount){
                    beforeView = null;
                    touchCount = 0;
                    countDownUpFlag = true;

                    PrintCountDlg dlg = new PrintCountDlg(PrintOption1Activity.this, mCurPhotoFile.m_nPageCount);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            PrintCountDlg dlg = (PrintCountDlg) arg0;
                            if(dlg.mIsDirty) {
                                showPrintCountConfirmDlg(dlg.mCount);
                            }
                        }
                    });
                    dlg.show();
                }

            }else{
                beforeView = v;
                touchCount = 1;
            }

            // Returns false so the event is not consumed and the button's click listener still
            // runs for the same press.
            return false;
        }
    };
}
