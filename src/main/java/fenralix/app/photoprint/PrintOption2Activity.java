/*
 * Batch print-option screen for a cart of photos. The user picks print type, paper, compensation,
 * border, taken-date stamp, page count and print size, and those choices are written onto the
 * shared CartInfo and onto each PrintPhoto in its photoList. Each choice is held in a field where
 * -1 (0 for the count) means leave photos as they are, and SetButtonStyle redraws every toggle
 * group from those fields after a change. Apply writes the choices and stays on the screen. Next
 * writes them and then either saves or runs a face-detection pass that walks the photo list
 * through chained dialogs and gotoNext.
 */
package fenralix.app.photoprint;

import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import fenralix.app.R;
import fenralix.app.data.CartInfo;
import fenralix.app.data.PrintPhoto;
import fenralix.app.dialog.Alert1Dlg;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.Confirm2Dlg;
import fenralix.app.dialog.PhotoFaceAlertDlg;
import fenralix.app.dialog.PhotoPrintFaceDetectDlg;
import fenralix.app.dialog.PhotoPrintFaceGuideDlg;
import fenralix.app.dialog.PhotoPrintHelpDlg;
import fenralix.app.dialog.PhotoPrintSizeDlg;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.ViewFlipperAction;

/**
 * Handles the click for every control on the screen itself, and forwards view-flipper callbacks to
 * the face guide dialog opened from Next.
 */
public class PrintOption2Activity extends PhotoPrintBaseActivity
        implements View.OnClickListener, ViewFlipperAction.ViewFlipperCallback {

    public static final int REQ_ADD_PHOTO = 30;
    private static final String SCREEN_LABEL = "사진인화 일괄설정";
    /**
     * Two-button toggle groups. SetButtonStyle redraws each pair together, so at most one button
     * of a pair looks selected and is made unclickable.
     */
    LinearLayout mBtnPrintType1;
    LinearLayout mBtnPrintType2;
    LinearLayout mBtnPaperType1;
    LinearLayout mBtnPaperType2;
    LinearLayout mBtnCompenType1;
    LinearLayout mBtnCompenType2;
    LinearLayout mBtnTakenDate1;
    LinearLayout mBtnTakenDate2;
    LinearLayout mBtnSetBorder1;
    LinearLayout mBtnSetBorder2;
    /**
     * One button per print size. onClick maps them to size codes 0 to 10 in the order 34, 35, D4,
     * 46, 57, 68, 810, 1014, 1114, 1217, with A4 on code 10 rather than in field order.
     */
    Button mBtnPrintSize34;
    Button mBtnPrintSize35;
    Button mBtnPrintSizeD4;
    Button mBtnPrintSize46;
    Button mBtnPrintSize57;
    Button mBtnPrintSize68;
    Button mBtnPrintSizeA4;
    Button mBtnPrintSize810;
    Button mBtnPrintSize1014;
    Button mBtnPrintSize1114;
    Button mBtnPrintSize1217;

    /**
     * Steppers around mEditPageCount. The text field only displays mPageCount; the value itself
     * changes only through these two buttons.
     */
    Button mBtnCountDown;
    Button mBtnCountUp;
    EditText mEditPageCount;

    /**
     * CartInfo received through the PRINT_INFO extra. Apply and Next write into it and into every
     * photo of its photoList, and each navigation passes this same object on in the extra.
     */
    CartInfo mPrintInfo;
    /**
     * -1 until the user picks 1 or 2. While it stays -1, neither the CartInfo nor any photo gets a
     * new print type.
     */
    int mPrintType = -1;
    /**
     * Seeded from the CartInfo in onCreate and always written back, so paper type is never "no
     * change".
     */
    int mPaperType;
    /**
     * 0 means no change. The field then shows the placeholder text and photos keep their own
     * count, though CartInfo.m_nPageCount is still set to 0.
     */
    int mPageCount;
    /**
     * Size code from 0 to 11, or -1 for no change. Photos whose resolution fails isCanPrintImage
     * for the code keep their own size.
     */
    int mPrintSize = -1;
    /**
     * Overwritten from the CartInfo in onCreate, so this -1 only holds before that. 1 stamps the
     * taken date, 0 does not.
     */
    int mTakenDate = -1;
    /**
     * -1 keeps each photo's own border. 0 and 1 belong to btnSetBorder1 and btnSetBorder2.
     */
    int mSetBorder = -1;
    /**
     * Seeded from the CartInfo and always written back, like mPaperType.
     */
    int mCompenType;
    /**
     * Read from the "fromcart" extra and passed unchanged to every screen this one opens.
     */
    Boolean mFromCart;

    /**
     * Kept in a field so that onFlipperActionCallback can reach the guide dialog while it is
     * showing.
     */
    PhotoPrintFaceGuideDlg mPhotoPrintFaceGuideDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printoption2);
        // PRINT_INFO is required. Without it mPrintInfo is null, and reading m_nPaperType further
        // down throws.
        mPrintInfo = (CartInfo)getIntent().getSerializableExtra("PRINT_INFO");
        // A missing "fromcart" extra counts as false.
        mFromCart = getIntent().getBooleanExtra("fromcart", false);
        mBtnPrintType1 = (LinearLayout)findViewById(R.id.printType1);
        mBtnPrintType2 = (LinearLayout)findViewById(R.id.printType2);
        mBtnPaperType1 = (LinearLayout)findViewById(R.id.btnPaperType1);
        mBtnPaperType2 = (LinearLayout)findViewById(R.id.btnPaperType2);
        mBtnCompenType1 = (LinearLayout)findViewById(R.id.btnCompenType1);
        mBtnCompenType2 = (LinearLayout)findViewById(R.id.btnCompenType2);
        mBtnSetBorder1 = (LinearLayout)findViewById(R.id.btnSetBorder1);
        mBtnSetBorder2 = (LinearLayout)findViewById(R.id.btnSetBorder2);
        mBtnCountDown = (Button)findViewById(R.id.btnCountDown);
        mBtnCountUp = (Button)findViewById(R.id.btnCountUp);
        mEditPageCount = (EditText)findViewById(R.id.editCount);
        mBtnPrintSize34 = (Button)findViewById(R.id.btnPhotoSize34);
        mBtnPrintSize35 = (Button)findViewById(R.id.btnPhotoSize35);
        mBtnPrintSizeD4 = (Button)findViewById(R.id.btnPhotoSizeD4);
        mBtnPrintSize46 = (Button)findViewById(R.id.btnPhotoSize46);
        mBtnPrintSize57 = (Button)findViewById(R.id.btnPhotoSize57);
        mBtnPrintSize68 = (Button)findViewById(R.id.btnPhotoSize68);
        mBtnPrintSizeA4 = (Button)findViewById(R.id.btnPhotoSizeA4);
        mBtnPrintSize810 = (Button)findViewById(R.id.btnPhotoSize810);
        mBtnPrintSize1014 = (Button)findViewById(R.id.btnPhotoSize1014);
        mBtnPrintSize1114 = (Button)findViewById(R.id.btnPhotoSize1114);
        mBtnPrintSize1217 = (Button)findViewById(R.id.btnPhotoSize1217);

        // Every control sends its click to this activity's onClick, which tells them apart by view
        // id.
        mBtnPrintType1.setOnClickListener(this);
        mBtnPrintType2.setOnClickListener(this);
        mBtnPaperType1.setOnClickListener(this);
        mBtnPaperType2.setOnClickListener(this);
        mBtnCompenType1.setOnClickListener(this);
        mBtnCompenType2.setOnClickListener(this);
        mBtnSetBorder1.setOnClickListener(this);
        mBtnSetBorder2.setOnClickListener(this);
        mBtnCountDown.setOnClickListener(this);
        mBtnCountUp.setOnClickListener(this);

        mBtnPrintSize34.setOnClickListener(this);
        mBtnPrintSize35.setOnClickListener(this);
        mBtnPrintSizeD4.setOnClickListener(this);
        mBtnPrintSize46.setOnClickListener(this);
        mBtnPrintSize57.setOnClickListener(this);
        mBtnPrintSize68.setOnClickListener(this);
        mBtnPrintSizeA4.setOnClickListener(this);
        mBtnPrintSize810.setOnClickListener(this);
        mBtnPrintSize1014.setOnClickListener(this);
        mBtnPrintSize1114.setOnClickListener(this);
        mBtnPrintSize1217.setOnClickListener(this);

        // The fixed action buttons and the size controls are wired by id only, since no field
        // keeps a reference to them.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnApply).setOnClickListener(this);
        findViewById(R.id.btnGoOption1).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.sizeLayout).setOnClickListener(this);
        findViewById(R.id.btnPrintSizeUp).setOnClickListener(this);
        findViewById(R.id.btnPrintSizeDown).setOnClickListener(this);

        // Paper and compensation start preselected from the cart's current values. Print type,
        // size and border start as no change.
        mPaperType = mPrintInfo.m_nPaperType;
        mCompenType = mPrintInfo.m_nCompenType;

        // The count starts at no change and shows the placeholder instead of a number.
        mPageCount = 0;
        mEditPageCount.setText("변경없음");

        // These lookups must run before SetButtonStyle, because it dereferences mBtnTakenDate1 and
        // mBtnTakenDate2.
        mBtnTakenDate1 = (LinearLayout)findViewById(R.id.btnTakenDate1);
        mBtnTakenDate2 = (LinearLayout)findViewById(R.id.btnTakenDate2);
        mBtnTakenDate1.setOnClickListener(this);
        mBtnTakenDate2.setOnClickListener(this);
        // The taken-date toggle shows the cart's current value. Because it is no longer -1, Apply
        // and Next rewrite every photo's taken-date flag.
        mTakenDate = mPrintInfo.m_nTakenDate;

        // First draw of every toggle group from the fields set above.
        SetButtonStyle();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when the screen is no longer visible. The
        // "edit_auto_save_check" preference defaults to true, so the cart is autosaved unless the
        // user turned it off.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean autosave = spf_photo.getBoolean("edit_auto_save_check", true);
            if (autosave) {
                DoAutoSave(mPrintInfo);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Selects print type 1 or 2, showing a help dialog first while the
     * "photoprint_printtype_guide" preference is still true. The type number doubles as the help
     * page index.
     */
    private void setPrintType(final int finalType) {
        SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        Boolean printtypeguide = spf_photo.getBoolean("photoprint_printtype_guide", true);
        if (printtypeguide) {
            PhotoPrintHelpDlg dlg = new PhotoPrintHelpDlg(this);
            dlg.mHelpCount = finalType;
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoPrintHelpDlg dd = (PhotoPrintHelpDlg) dialog;
                    // mIsDirty on the help dialog turns the guide off for good: the preference is
                    // written as false and committed synchronously.
                    if (dd.mIsDirty) {
                        SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf_photo.edit();
                        editor.putBoolean("photoprint_printtype_guide", false);
                        editor.commit();
                    }
                    // The type is applied only once the help closes, so the toggles keep their old
                    // look while the dialog is open.
                    mPrintType = finalType;
                    SetButtonStyle();
                }
            });
            dlg.show();
        } else {
            mPrintType = finalType;
            SetButtonStyle();
        }
    }

    /**
     * Shows help page 3 for the taken-date option once, using the "photoprint_taken_date"
     * preference. The caller has already set mTakenDate, so this method only redraws.
     */
    private void setTakenDate() {
        SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        Boolean printtypeguide = spf_photo.getBoolean("photoprint_taken_date", true);
        if (printtypeguide) {
            PhotoPrintHelpDlg dlg = new PhotoPrintHelpDlg(this);
            dlg.mHelpCount = 3;
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoPrintHelpDlg dd = (PhotoPrintHelpDlg) dialog;
                    if (dd.mIsDirty) {
                        SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = spf_photo.edit();
                        editor.putBoolean("photoprint_taken_date", false);
                        editor.commit();
                    }
                    SetButtonStyle();
                }
            });
            dlg.show();
        } else {
            SetButtonStyle();
        }
    }

    /**
     * Dispatches on the clicked view's id. Toggle branches change one selection field and redraw,
     * size branches also check resolution, and the remaining branches write the selections or
     * navigate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            // Returns to PrintSettingActivity with the same CartInfo and cart flag. Finishing this
            // screen and passing 0, 0 replaces it without a transition animation.
            Intent intent = new Intent(this, PrintSettingActivity.class);
            intent.putExtra("PRINT_INFO", mPrintInfo);
            intent.putExtra("fromcart", mFromCart);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.printType1) {
            // Print type goes through setPrintType so that its one-time help can appear first.
            setPrintType(1);
        } else if (v.getId() == R.id.printType2) {
            setPrintType(2);
        } else if (v.getId() == R.id.btnPaperType1) {
            // Paper and compensation take effect immediately, with no dialog.
            mPaperType = 1;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPaperType2) {
            mPaperType = 2;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnCompenType1) {
            mCompenType = 1;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnCompenType2) {
            mCompenType = 2;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnSetBorder1) {
            // The first border button stores 0 and the second stores 1, so the field values are
            // off by one from the button numbers.
            mSetBorder = 0;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnSetBorder2) {
            mSetBorder = 1;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnCountDown) {
            // The count never drops below 0. For example, from 1 a press gives 0 and brings back
            // the placeholder, and a further press at 0 returns early.
            if (mPageCount == 0) {
                return;
            }
            mPageCount -= 1;
            if (mPageCount == 0) {
                mEditPageCount.setText("변경없음");
            } else {
                mEditPageCount.setText("" + mPageCount);
            }
        } else if (v.getId() == R.id.btnCountUp) {
            // There is no upper bound here: each press adds one and shows the number.
            mPageCount += 1;
            mEditPageCount.setText("" + mPageCount);
        } else if (v.getId() == R.id.btnPhotoSize34) {
            // CheckPrintSize may open a resolution prompt that closes later. SetButtonStyle
            // therefore highlights the new size right away, and a cancel in that prompt resets
            // mPrintSize to -1 and redraws.
            mPrintSize = 0;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize35) {
            mPrintSize = 1;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSizeD4) {
            mPrintSize = 2;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize46) {
            mPrintSize = 3;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize57) {
            mPrintSize = 4;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize68) {
            mPrintSize = 5;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize810) {
            mPrintSize = 6;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSizeA4) {
            // A4 takes code 10, out of sequence with the other buttons; the same code is matched
            // in SetButtonStyle.
            mPrintSize = 10;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize1014) {
            mPrintSize = 7;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize1114) {
            mPrintSize = 8;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnPhotoSize1217) {
            mPrintSize = 9;
            CheckPrintSize();
            SetButtonStyle();
        } else if (v.getId() == R.id.btnTakenDate1) {
            // Taken date 1 is stored first and then possibly cut back to 0 by the confirm dialog
            // below.
            mTakenDate = 1;
            boolean isnotin = false;
            // Stops at the first photo whose EXIF taken date is null or empty; one such photo is
            // enough to ask.
            for (PrintPhoto photo : mPrintInfo.photoList) {
                if (photo.m_strTakenDate == null || photo.m_strTakenDate.equals("")) {
                    isnotin = true;
                    break;
                }
            }
            if (isnotin) {
                Confirm2Dlg dlg;
                dlg = new Confirm2Dlg(
                        this,
                        "EXIF 정보에  촬영일이 없어\n입력할 수 없는 사진이 있습니다.\n입력이 가능한 사진만에만 촬영일을 적용할까요?\n",
                        "가능 사진만", "적용취소");
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Confirm2Dlg dd = (Confirm2Dlg)dialog;
                        // Confirming keeps 1 (later only photos that have a date get the stamp);
                        // cancelling falls back to 0. Either way setTakenDate then shows its help
                        // or redraws.
                        if (dd.mIsDirty) {
                            mTakenDate = 1;
                        } else{
                            mTakenDate = 0;
                        }
                        setTakenDate();
                    }
                });
            }
            else{
                setTakenDate();
            }
        } else if (v.getId() == R.id.btnTakenDate2) {
            // Turning the stamp off needs no check, so it redraws straight away.
            mTakenDate = 0;
            SetButtonStyle();
        } else if (v.getId() == R.id.btnApply) {
            // Apply writes the selections into the cart and every photo, but first asks for
            // confirmation if any photo is too small for the chosen size.
            boolean ischeck = true;

            // Checks every photo against the chosen size, and only when a size is chosen. With
            // mPrintSize at -1, ischeck stays true and the prompt is skipped.
            for (PrintPhoto photo : mPrintInfo.photoList) {
                if (mPrintSize > -1) {
                    if (PrintOptionImageUtils.isCanPrintImage(0f, 0f, photo.m_nWidth,
                            photo.m_nHeight, mPrintSize) == false) {
                        ischeck = false;
                    }
                }
            }
            if (!ischeck) {
                Confirm2Dlg dlg1;
                dlg1 = new Confirm2Dlg(
                        this,
                        "선택하신 사이즈를 인화하는데 충분하지 않은 해상도의 사진이 있습니다. 출력물이 흐리거나 깨져 보이는 등의 문제가 발생할 수 있습니다.",
                        "가능 사진만", "취소");
                dlg1.show();
                dlg1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Confirm2Dlg dd = (Confirm2Dlg)dialog;
                        // Only the confirm button applies. Cancel leaves the cart and all photos
                        // untouched, and the selections stay on screen.
                        if (dd.mIsDirty) {
                            // The cart-level fields are written without the no-change tests used
                            // per photo, so an untouched size stores -1 and an untouched count
                            // stores 0 on mPrintInfo.
                            if (mPrintType > 0) {
                                mPrintInfo.m_nPrintType = mPrintType;
                            }
                            mPrintInfo.m_nPageCount = mPageCount;
                            mPrintInfo.m_nPaperType = mPaperType;
                            mPrintInfo.m_nCompenType = mCompenType;
                            mPrintInfo.m_nPrintSize = mPrintSize;
                            for (PrintPhoto photo : mPrintInfo.photoList) {
                                if (mPrintType > 0) {
                                    photo.m_nPrintType = mPrintType;
                                }
                                // A count of 0 means no change, so each photo keeps its own page
                                // count.
                                if (mPageCount > 0) {
                                    photo.m_nPageCount = mPageCount;
                                }
                                photo.m_nPaperType = mPaperType;
                                photo.m_nCompenType = mCompenType;
                                // Photos that fail the resolution check keep their old size.
                                // Photos that take the new size have mFaceChecked cleared so the
                                // face pass looks at them again.
                                if (mPrintSize > -1) {
                                    if (PrintOptionImageUtils.isCanPrintImage(0f, 0f,
                                            photo.m_nWidth, photo.m_nHeight,
                                            mPrintSize)) {
                                        photo.mFaceChecked = false;
                                        photo.m_nPrintSize = mPrintSize;
                                    }
                                }
                                if (mSetBorder > -1) {
                                    photo.m_nBorder = mSetBorder;
                                }
                                // A photo with no taken-date string always gets 0, even when 1 was
                                // chosen. For example, with mTakenDate 1, a photo with an empty
                                // date is stored as 0.
                                if (mTakenDate > -1) {
                                    if (photo.m_strTakenDate != null && !photo.m_strTakenDate.equals(""))
                                        photo.m_nTakenDate = mTakenDate;
                                    else
                                        photo.m_nTakenDate = 0;
                                }
                                // mPrintType only ever holds -1, 1 or 2, so this runs whenever a
                                // type or size was picked. The rates come from the photo's own
                                // m_nPrintSize, which stays old for photos that failed the check,
                                // and the crop is then recomputed.
                                if (mPrintType > -1 || mPrintSize > -1) {
                                    photo.m_fXRate = GlobalFunction
                                            .getImageXRate(photo.m_nPrintSize);
                                    photo.m_fYRate = GlobalFunction
                                            .getImageYRate(photo.m_nPrintSize);
                                    PrintOptionImageUtils.setCropCoordinate(photo);
                                }
                            }

                            // Reports that the options were applied to all photos; the screen
                            // stays open.
                            new AlertDlg(PrintOption2Activity.this,
                                    "선택하신 옵션이 사진 전체에 적용 되었습니다.").show();
                        }
                    }
                });
            } else {
                // Same writes as the confirmed branch, reached when every photo passed the
                // resolution check or no size was chosen.
                if (mPrintType > 0) {
                    mPrintInfo.m_nPrintType = mPrintType;
                }
                mPrintInfo.m_nPageCount = mPageCount;
                mPrintInfo.m_nPaperType = mPaperType;
                mPrintInfo.m_nCompenType = mCompenType;
                mPrintInfo.m_nPrintSize = mPrintSize;
                for (PrintPhoto photo : mPrintInfo.photoList) {
                    if (mPrintType > 0) {
                        photo.m_nPrintType = mPrintType;
                    }
                    if (mPageCount > 0) {
                        photo.m_nPageCount = mPageCount;
                    }
                    photo.m_nPaperType = mPaperType;
                    photo.m_nCompenType = mCompenType;
                    if (mPrintSize > -1) {
                        if (PrintOptionImageUtils.isCanPrintImage(0f, 0f,
                                photo.m_nWidth, photo.m_nHeight, mPrintSize)) {
                            photo.mFaceChecked = false;
                            photo.m_nPrintSize = mPrintSize;
                        }
                    }
                    if (mSetBorder > -1) {
                        photo.m_nBorder = mSetBorder;
                    }
                    if (mTakenDate > -1) {
                        if (photo.m_strTakenDate != null && !photo.m_strTakenDate.equals(""))
                            photo.m_nTakenDate = mTakenDate;
                        else
                            photo.m_nTakenDate = 0;
                    }
                    if (mPrintType > -1 || mPrintSize > -1) {
                        photo.m_fXRate = GlobalFunction.getImageXRate(photo.m_nPrintSize);
                        photo.m_fYRate = GlobalFunction.getImageYRate(photo.m_nPrintSize);
                        PrintOptionImageUtils.setCropCoordinate(photo);
                    }
                }

                new AlertDlg(PrintOption2Activity.this, "선택하신 옵션이 사진 전체에 적용 되었습니다.").show();
            }
        } else if (v.getId() == R.id.btnGoOption1) {
            // Opens the per-photo option screen with the same CartInfo. Apply is not run first, so
            // unapplied selections here are not carried over.
            finish();
            Intent intent = new Intent(this, PrintOption1Activity.class);
            intent.putExtra("PRINT_INFO", mPrintInfo);
            intent.putExtra("fromcart", mFromCart);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (v.getId() == R.id.btnNext) {
            // Next writes the selections just as Apply does, but with no resolution prompt: photos
            // too small for the size silently keep their old size.
            if (mPrintType > 0) {
                mPrintInfo.m_nPrintType = mPrintType;
            }
            mPrintInfo.m_nPageCount = mPageCount;
            mPrintInfo.m_nPaperType = mPaperType;
            mPrintInfo.m_nCompenType = mCompenType;
            mPrintInfo.m_nPrintSize = mPrintSize;
            for (PrintPhoto photo : mPrintInfo.photoList) {
                if (mPrintType > 0) {
                    photo.m_nPrintType = mPrintType;
                }
                if (mPageCount > 0) {
                    photo.m_nPageCount = mPageCount;
                }
                photo.m_nPaperType = mPaperType;
                photo.m_nCompenType = mCompenType;
                if (mPrintSize > -1) {
                    if (PrintOptionImageUtils.isCanPrintImage(0f, 0f,
                            photo.m_nWidth, photo.m_nHeight, mPrintSize)) {
                        photo.m_nPrintSize = mPrintSize;
                    }
                }
                if (mSetBorder > -1) {
                    photo.m_nBorder = mSetBorder;
                }
                if (mTakenDate > -1) {
                    if (photo.m_strTakenDate != null && !photo.m_strTakenDate.equals(""))
                        photo.m_nTakenDate = mTakenDate;
                    else
                        photo.m_nTakenDate = 0;
                }
                if (mPrintType > -1 || mPrintSize > -1) {
                    photo.m_fXRate = GlobalFunction.getImageXRate(photo.m_nPrintSize);
                    photo.m_fYRate = GlobalFunction.getImageYRate(photo.m_nPrintSize);
                    PrintOptionImageUtils.setCropCoordinate(photo);
                }
            }

            // The "photoprint_face_check" preference defaults to true. When it is false, the face
            // pass is skipped and the cart is saved at once.
            SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean autofacedetect = spf_photo.getBoolean("photoprint_face_check", true);
            if (autofacedetect == false) {
                DoSave(mPrintInfo);
            }
            else{
                // mFaceDetectionGuide on the CartInfo records that the guide was already shown, so
                // detection starts directly.
                if (mPrintInfo.mFaceDetectionGuide) {
                    final PhotoPrintFaceDetectDlg dlg = new PhotoPrintFaceDetectDlg(
                            PrintOption2Activity.this, mPrintInfo);
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PhotoPrintFaceDetectDlg dlg2 = (PhotoPrintFaceDetectDlg) dialog;
                            // isUnshow means the user opted out of face checks. An alert is shown,
                            // and only after it closes is the preference turned off and the cart
                            // saved.
                            if (dlg2.isUnshow) {
                                Alert1Dlg dd = new Alert1Dlg(PrintOption2Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
                                dd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = spf_photo.edit();
                                        editor.putBoolean("photoprint_face_check", false);
                                        editor.commit();
                                        DoSave(mPrintInfo);
                                    }
                                });
                                dd.show();
                            } else if (dlg2.isError) {
                                Toast.makeText(PrintOption2Activity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                            } else {
                                if (dlg2.mIsDetected) {
                                    // The dialog reports in mCompletedCount the index of the photo
                                    // it stopped on. It is kept in mCheckedCount so the later
                                    // dialogs and gotoNext know which photo is meant.
                                    mCheckedCount = dlg2.mCompletedCount;
                                    // Result 1 asks the user about the photo at that index. Result
                                    // 2 saves. With any other result while mIsDetected is set, the
                                    // handler does nothing more.
                                    if (dlg2.mResult == 1) {
                                        PrintPhoto photo = mPrintInfo.photoList
                                                .get(mCheckedCount);

                                        PhotoFaceAlertDlg pp = new PhotoFaceAlertDlg(
                                                PrintOption2Activity.this, photo);
                                        pp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                PhotoFaceAlertDlg dd = (PhotoFaceAlertDlg) dialog;
                                                if (dd.mResult) {
                                                    // Accepting with apply-all saves the whole cart.
                                                    // Accepting for this photo only marks it
                                                    // face-checked and resumes detection after it
                                                    // through gotoNext.
                                                    if (dd.mCheckedAllApply) {
                                                        //Apply
                                                        DoSave(mPrintInfo);
                                                    } else {
                                                        mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;

                                                        // Schedules gotoNext on the UI thread so the next
                                                        // detection dialog opens from the main thread.
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                gotoNext();
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    // Declining opens the per-photo option screen at
                                                    // curIndex, so the user can edit the flagged photo.
                                                    // This screen is finished.
                                                    Intent intent = new Intent(PrintOption2Activity.this, PrintOption1Activity.class);
                                                    intent.putExtra("PRINT_INFO", mPrintInfo);
                                                    intent.putExtra("fromcart", mFromCart);
                                                    intent.putExtra("curIndex", mCheckedCount);
                                                    startActivity(intent);
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                }
                                            }
                                        });
                                        pp.show();
                                    } else if (dlg2.mResult == 2) {
                                        DoSave(mPrintInfo);
                                    }
                                } else {
                                    // When no face problem is detected, the cart is saved
                                    // directly.
                                    DoSave(mPrintInfo);
                                }
                            }
                        }
                    });
                    dlg.show();
                } else {
                    // First run of the face pass on this cart: the guide dialog is shown before
                    // any detection.
                    mPhotoPrintFaceGuideDlg = new PhotoPrintFaceGuideDlg(PrintOption2Activity.this);
                    mPhotoPrintFaceGuideDlg.setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Set on every dismiss, whatever the user chose, so the guide
                                    // appears only once per CartInfo.
                                    mPrintInfo.mFaceDetectionGuide = true;

                                    PhotoPrintFaceGuideDlg dd = (PhotoPrintFaceGuideDlg) dialog;
                                    // Confirming the guide starts detection. Its dismiss handling
                                    // repeats the steps of the branch above.
                                    if (dd.isConfirm){
                                        final PhotoPrintFaceDetectDlg pp = new PhotoPrintFaceDetectDlg(PrintOption2Activity.this, mPrintInfo);
                                        pp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                PhotoPrintFaceDetectDlg dlg = (PhotoPrintFaceDetectDlg) dialog;
                                                if (dlg.isUnshow) {
                                                    Alert1Dlg dd = new Alert1Dlg(PrintOption2Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
                                                    dd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = spf_photo.edit();
                                                            editor.putBoolean("photoprint_face_check", false);
                                                            editor.commit();

                                                            DoSave(mPrintInfo);
                                                        }
                                                    });
                                                    dd.show();
                                                } else if (dlg.isError) {
                                                    Toast.makeText(PrintOption2Activity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                                                } else {
                                                    if (dlg.mIsDetected) {
                                                        // Stored for the face alert and for gotoNext, which
                                                        // resumes at this index plus one.
                                                        mCheckedCount = dlg.mCompletedCount;
                                                        if (dlg.mResult == 1) {
                                                            PhotoFaceAlertDlg pp1 = new PhotoFaceAlertDlg(PrintOption2Activity.this, mPrintInfo.photoList.get(mCheckedCount));
                                                            pp1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    PhotoFaceAlertDlg dd = (PhotoFaceAlertDlg) dialog;
                                                                    if (dd.mResult) {
                                                                        if (dd.mCheckedAllApply) {
                                                                            //Apply All
                                                                            DoSave(mPrintInfo);
                                                                        } else {
                                                                            mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;
                                                                            runOnUiThread(new Runnable() {
                                                                                public void run() {
                                                                                    gotoNext();
                                                                                }
                                                                            });
                                                                        }
                                                                    } else {
                                                                        Intent intent = new Intent(PrintOption2Activity.this, PrintOption1Activity.class);
                                                                        intent.putExtra("PRINT_INFO", mPrintInfo);
                                                                        intent.putExtra("fromcart", mFromCart);
                                                                        intent.putExtra("curIndex", mCheckedCount);
                                                                        startActivity(intent);
                                                                        finish();
                                                                        overridePendingTransition(0, 0);
                                                                    }
                                                                }
                                                            });
                                                            pp1.show();
                                                        } else if (dlg.mResult == 2) {
                                                            DoSave(mPrintInfo);
                                                        }
                                                    } else {
                                                        DoSave(mPrintInfo);
                                                    }
                                                }
                                            }
                                        });
                                        pp.show();
                                    } else if (dd.isUnShow) {
                                        Alert1Dlg dlg = new Alert1Dlg(PrintOption2Activity.this, "알림", "메인 페이지에서 메뉴버튼을 누르신후\n설정/SNS메뉴에서 다시 켤수 있습니다.");
                                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = spf_photo.edit();
                                                editor.putBoolean("photoprint_face_check", false);
                                                editor.commit();
                                                DoSave(mPrintInfo);
                                            }
                                        });
                                        dlg.show();
                                    } else {
                                        // Closing the guide any other way skips detection and
                                        // saves.
                                        DoSave(mPrintInfo);
                                    }
                                }
                            }
                    );
                    mPhotoPrintFaceGuideDlg.show();
                }
            }
        } else if (v.getId() == R.id.sizeLayout) {
            // Lets the user pick a size from a list; the dialog reports the chosen index in
            // mSelectedSize.
            PhotoPrintSizeDlg dlg = new PhotoPrintSizeDlg(PrintOption2Activity.this);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PhotoPrintSizeDlg dd = (PhotoPrintSizeDlg)dialog;
                    // The dialog's value is stored even when it is negative. Only a value of 0 or
                    // more updates the size label, which comes from
                    // GlobalFunction.getPrintSizeString.
                    mPrintSize = dd.mSelectedSize;
                    if (mPrintSize >= 0) {
                        String size = dd.mSizeInchList[mPrintSize];

                        String strTitle = GlobalFunction.getPrintSizeString(mPrintSize);
                        ((TextView)findViewById(R.id.txtPrintSize)).setText(strTitle);
                    }
                }
            });
            dlg.show();
        } else if (v.getId() == R.id.btnPrintSizeUp) {
            // Steps the size code up and clamps it at 11. For example, from -1 a press gives 0,
            // and from 11 it stays 11.
            mPrintSize++;
            if (mPrintSize > 11) {
                mPrintSize = 11;
            }
        } else if (v.getId() == R.id.btnPrintSizeDown) {
            // Steps down and clamps at 0, so from -1 or 0 a press gives 0; this control cannot
            // return to no change.
            mPrintSize--;
            if (mPrintSize < 0) {
                mPrintSize = 0;
            }
        }
    }

    /**
     * Warns when any photo in the cart lacks the resolution for mPrintSize. A cancel in the
     * warning resets the size choice to no change.
     */
    private void CheckPrintSize() {
        boolean ischeck = false;
        // One failing photo is enough to warn, so the loop stops at the first. With none failing,
        // no dialog opens and the size stands.
        for (PrintPhoto photo : mPrintInfo.photoList) {
            if (PrintOptionImageUtils.isCanPrintImage(0f, 0f, photo.m_nWidth,
                    photo.m_nHeight, mPrintSize) == false) {
                ischeck = true;
                break;
            }
        }
        if(ischeck) {
            Confirm2Dlg dlg1;
            dlg1 = new Confirm2Dlg(
                    this,
                    "선택하신 사이즈를 인화하는데 충분하지 않은 해상도의 사진이 있습니다. 출력물이 흐리거나 깨져 보이는 등의 문제가 발생할 수 있습니다.",
                    "가능 사진만", "취소");
            dlg1.show();
            dlg1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Confirm2Dlg dd = (Confirm2Dlg)dialog;
                    // Cancel (mIsDirty false) drops the size choice back to -1. Confirm keeps it,
                    // and Apply or Next later skip only the failing photos.
                    if (!dd.mIsDirty) {
                        mPrintSize = -1;
                    }
                    SetButtonStyle();
                }
            });
        }
    }

    /**
     * System back does the same as the on-screen back button: it returns to PrintSettingActivity
     * with the current CartInfo.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PrintSettingActivity.class);
        intent.putExtra("PRINT_INFO", mPrintInfo);
        intent.putExtra("fromcart", mFromCart);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Redraws every toggle group from the selection fields. Each group is first reset to its
     * unselected look, then the selected button gets the dark background, white text and tint, and
     * stops taking clicks so it cannot be chosen twice.
     */
    public void SetButtonStyle() {
        // Both print-type buttons start unselected, so with mPrintType at -1 neither is
        // highlighted.
        mBtnPrintType1.setBackgroundResource(R.color.white);
        mBtnPrintType1.setClickable(true);
        ((TextView)findViewById(R.id.txtPrintType1)).setTextColor(Color.parseColor("#FF000000"));
        ((ImageView)findViewById(R.id.imgPrintType1)).setImageResource(R.drawable.fit_black_on);
        DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPrintType1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));

        mBtnPrintType2.setBackgroundResource(R.color.white);
        mBtnPrintType2.setClickable(true);
        ((TextView)findViewById(R.id.txtPrintType2)).setTextColor(Color.parseColor("#FF000000"));
        ((ImageView)findViewById(R.id.imgPrintType2)).setImageResource(R.drawable.fit_black_off);
        DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPrintType2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));

        if (mPrintType == 1)
        {
            mBtnPrintType1.setBackgroundResource(R.color.primary_black);
            mBtnPrintType1.setClickable(false);
            ((TextView)findViewById(R.id.txtPrintType1)).setTextColor(Color.parseColor("#FFFFFFFF"));
            ((ImageView)findViewById(R.id.imgPrintType1)).setImageResource(R.drawable.fit_black_on);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPrintType1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));

        }
        else if (mPrintType == 2)
        {
            mBtnPrintType2.setBackgroundResource(R.color.primary_black);
            mBtnPrintType2.setClickable(false);
            ((TextView)findViewById(R.id.txtPrintType2)).setTextColor(Color.parseColor("#FFFFFFFF"));
            ((ImageView)findViewById(R.id.imgPrintType2)).setImageResource(R.drawable.fit_black_off);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPrintType2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));
        }

        // Paper type has no neutral state: any value other than 1, including 0, highlights the
        // second button.
        if(mPaperType == 1)
        {
            mBtnPaperType1.setBackgroundResource(R.color.primary_black);
            mBtnPaperType1.setClickable(false);
            mBtnPaperType2.setBackgroundResource(R.color.white);
            mBtnPaperType2.setClickable(true);

            ((TextView)findViewById(R.id.txtPaperType1)).setTextColor(0xFFFFFFFF);
            ((TextView)findViewById(R.id.txtPaperType2)).setTextColor(Color.parseColor("#FF000000"));

            ((ImageView)findViewById(R.id.imgPaperType1)).setImageResource(R.drawable.light_black_on);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPaperType1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));

            ((ImageView)findViewById(R.id.imgPaperType2)).setImageResource(R.drawable.light_back_off);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPaperType2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
        else
        {
            mBtnPaperType1.setBackgroundResource(R.color.white);
            mBtnPaperType1.setClickable(true);
            mBtnPaperType2.setBackgroundResource(R.color.primary_black);
            mBtnPaperType2.setClickable(false);

            ((TextView)findViewById(R.id.txtPaperType2)).setTextColor(0xFFFFFFFF);
            ((TextView)findViewById(R.id.txtPaperType1)).setTextColor(Color.parseColor("#FF000000"));

            ((ImageView)findViewById(R.id.imgPaperType1)).setImageResource(R.drawable.light_black_on);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPaperType1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));

            ((ImageView)findViewById(R.id.imgPaperType2)).setImageResource(R.drawable.light_back_off);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgPaperType2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));
        }

        // Compensation works like paper type: any value other than 1 highlights the second button.
        if(mCompenType == 1)
        {
            mBtnCompenType1.setBackgroundResource(R.color.primary_black);
            mBtnCompenType1.setClickable(false);
            mBtnCompenType2.setBackgroundResource(R.color.white);
            mBtnCompenType2.setClickable(true);

            ((TextView)findViewById(R.id.txtCompenType1)).setTextColor(0xFFFFFFFF);
            ((TextView)findViewById(R.id.txtCompenType2)).setTextColor(Color.parseColor("#FF000000"));

            ((ImageView)findViewById(R.id.imgCompenType1)).setImageResource(R.drawable.brightness_black_on);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgCompenType1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));

            ((ImageView)findViewById(R.id.imgCompenType2)).setImageResource(R.drawable.brightness_black_off);
        }
        else
        {
            mBtnCompenType1.setBackgroundResource(R.color.white);
            mBtnCompenType1.setClickable(true);
            mBtnCompenType2.setBackgroundResource(R.color.primary_black);
            mBtnCompenType2.setClickable(false);

            ((TextView)findViewById(R.id.txtCompenType1)).setTextColor(Color.parseColor("#FF000000"));
            ((TextView)findViewById(R.id.txtCompenType2)).setTextColor(0xFFFFFFFF);

            ((ImageView)findViewById(R.id.imgCompenType1)).setImageResource(R.drawable.brightness_black_on);
            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgCompenType1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));

            ((ImageView)findViewById(R.id.imgCompenType2)).setImageResource(R.drawable.brightness_white_off);
        }

        // Both border buttons are reset first, so with mSetBorder at -1 neither is highlighted.
        mBtnSetBorder1.setBackgroundResource(R.color.white);
        mBtnSetBorder1.setClickable(true);

        mBtnSetBorder2.setBackgroundResource(R.color.white);
        mBtnSetBorder2.setClickable(true);

        ((ImageView)findViewById(R.id.imgSetBorder1)).setImageResource(R.drawable.border_black_off);
        DrawableCompat.setTint(((ImageView)findViewById(R.id.imgSetBorder1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));

        ((ImageView)findViewById(R.id.imgSetBorder2)).setImageResource(R.drawable.border_black_on);
        DrawableCompat.setTint(((ImageView)findViewById(R.id.imgSetBorder2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.black));

        ((TextView)findViewById(R.id.txtSetBorder1)).setTextColor(Color.parseColor("#FF000000"));
        ((TextView)findViewById(R.id.txtSetBorder2)).setTextColor(Color.parseColor("#FF000000"));

        // Value 0 highlights the first border button and 1 the second, matching the values set in
        // onClick.
        if (mSetBorder == 0) {
            mBtnSetBorder1.setBackgroundResource(R.color.primary_black);
            mBtnSetBorder1.setClickable(false);
            ((ImageView)findViewById(R.id.imgSetBorder1)).setImageResource(R.drawable.border_black_off);
            ((TextView)findViewById(R.id.txtSetBorder1)).setTextColor(0xFFFFFFFF);

            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgSetBorder1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else if (mSetBorder == 1) {
            mBtnSetBorder2.setBackgroundResource(R.color.primary_black);
            mBtnSetBorder2.setClickable(false);
            ((ImageView)findViewById(R.id.imgSetBorder2)).setImageResource(R.drawable.border_black_on);
            ((TextView)findViewById(R.id.txtSetBorder2)).setTextColor(0xFFFFFFFF);

            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgSetBorder2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));
        }

        // All size buttons are reset to their unselected backgrounds, left, middle or right by
        // their place in the top or bottom row.
        mBtnPrintSize34.setBackgroundResource(R.drawable.btn_up_scope_left);
        mBtnPrintSize34.setClickable(true);
        mBtnPrintSize34.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize35.setBackgroundResource(R.drawable.btn_up_scope_middle);
        mBtnPrintSize35.setClickable(true);
        mBtnPrintSize35.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSizeD4.setBackgroundResource(R.drawable.btn_up_scope_middle);
        mBtnPrintSizeD4.setClickable(true);
        mBtnPrintSizeD4.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize46.setBackgroundResource(R.drawable.btn_up_scope_middle);
        mBtnPrintSize46.setClickable(true);
        mBtnPrintSize46.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize57.setBackgroundResource(R.drawable.btn_up_scope_middle);
        mBtnPrintSize57.setClickable(true);
        mBtnPrintSize57.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize68.setBackgroundResource(R.drawable.btn_up_scope_right);
        mBtnPrintSize68.setClickable(true);
        mBtnPrintSize68.setTextColor(Color.parseColor("#FF555555"));

        mBtnPrintSizeA4.setBackgroundResource(R.drawable.btn_down_scope_left);
        mBtnPrintSizeA4.setClickable(true);
        mBtnPrintSizeA4.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize810.setBackgroundResource(R.drawable.btn_down_scope_middle);
        mBtnPrintSize810.setClickable(true);
        mBtnPrintSize810.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize1014.setBackgroundResource(R.drawable.btn_down_scope_middle);
        mBtnPrintSize1014.setClickable(true);
        mBtnPrintSize1014.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize1114.setBackgroundResource(R.drawable.btn_down_scope_middle);
        mBtnPrintSize1114.setClickable(true);
        mBtnPrintSize1114.setTextColor(Color.parseColor("#FF555555"));
        mBtnPrintSize1217.setBackgroundResource(R.drawable.btn_down_scope_middle);
        mBtnPrintSize1217.setClickable(true);
        mBtnPrintSize1217.setTextColor(Color.parseColor("#FF555555"));

        // Highlights the button for the current code. With -1, or 11 from the up arrow, no button
        // matches and none is highlighted.
        if (mPrintSize == 0) {
            mBtnPrintSize34.setBackgroundResource(R.color.primary_black);
            mBtnPrintSize34.setClickable(false);
            mBtnPrintSize34.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 1) {
            mBtnPrintSize35.setBackgroundResource(R.color.primary_black);
            mBtnPrintSize35.setClickable(false);
            mBtnPrintSize35.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 2) {
            mBtnPrintSizeD4.setBackgroundResource(R.drawable.scope_up_middle_btn_h);
            mBtnPrintSizeD4.setClickable(false);
            mBtnPrintSizeD4.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 3) {

            mBtnPrintSize46.setBackgroundResource(R.drawable.scope_up_middle_btn_h);
            mBtnPrintSize46.setClickable(false);
            mBtnPrintSize46.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 4) {

            mBtnPrintSize57.setBackgroundResource(R.drawable.scope_up_middle_btn_h);
            mBtnPrintSize57.setClickable(false);
            mBtnPrintSize57.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 5) {

            mBtnPrintSize68.setBackgroundResource(R.drawable.scope_up_right_btn_h);
            mBtnPrintSize68.setClickable(false);
            mBtnPrintSize68.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 10) {

            // Code 10 is A4, the left end of the bottom row, hence the left-hand highlight
            // background.
            mBtnPrintSizeA4.setBackgroundResource(R.drawable.scope_down_left_btn_h);
            mBtnPrintSizeA4.setClickable(false);
            mBtnPrintSizeA4.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 6) {

            mBtnPrintSize810.setBackgroundResource(R.drawable.scope_down_middle_btn_h);
            mBtnPrintSize810.setClickable(false);
            mBtnPrintSize810.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 7) {

            mBtnPrintSize1014.setBackgroundResource(R.drawable.scope_down_middle_btn_h);
            mBtnPrintSize1014.setClickable(false);
            mBtnPrintSize1014.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 8) {

            mBtnPrintSize1114.setBackgroundResource(R.drawable.scope_down_middle_btn_h);
            mBtnPrintSize1114.setClickable(false);
            mBtnPrintSize1114.setTextColor(0xFFFFFFFF);

        } else if (mPrintSize == 9) {

            mBtnPrintSize1217.setBackgroundResource(R.drawable.scope_down_middle_btn_h);
            mBtnPrintSize1217.setClickable(false);
            mBtnPrintSize1217.setTextColor(0xFFFFFFFF);

        }

        // Both taken-date buttons are reset first, so with -1 neither shows as selected.
        mBtnTakenDate1.setBackgroundResource(R.color.white);
        mBtnTakenDate1.setClickable(true);
        mBtnTakenDate2.setBackgroundResource(R.color.white);
        mBtnTakenDate2.setClickable(true);

        ((ImageView)findViewById(R.id.imgTakenDate1)).setImageResource(R.drawable.date_black_on);
        ((ImageView)findViewById(R.id.imgTakenDate2)).setImageResource(R.drawable.date_black_off);
        ((TextView)findViewById(R.id.txtTakenDate1)).setTextColor(Color.parseColor("#FF000000"));
        ((TextView)findViewById(R.id.txtTakenDate2)).setTextColor(Color.parseColor("#FF000000"));

        // 1 highlights the stamp-on button and 0 the stamp-off button.
        if (mTakenDate == 1) {
            mBtnTakenDate1.setBackgroundResource(R.color.primary_black);
            mBtnTakenDate1.setClickable(false);
            ((ImageView)findViewById(R.id.imgTakenDate1)).setImageResource(R.drawable.date_black_on);
            ((TextView)findViewById(R.id.txtTakenDate1)).setTextColor(0xFFFFFFFF);

            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgTakenDate1)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));

        } else if (mTakenDate == 0) {
            mBtnTakenDate2.setBackgroundResource(R.color.primary_black);
            mBtnTakenDate2.setClickable(false);
            ((ImageView)findViewById(R.id.imgTakenDate2)).setImageResource(R.drawable.date_black_off);
            ((TextView)findViewById(R.id.txtTakenDate2)).setTextColor(0xFFFFFFFF);

            DrawableCompat.setTint(((ImageView)findViewById(R.id.imgTakenDate2)).getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.white));
        }
    }

    /**
     * Resumes face detection at the photo after mCheckedCount. It is called again from its own
     * handler after each accepted photo, so the pass walks the list one flagged photo at a time.
     */
    private void gotoNext(){
        final PhotoPrintFaceDetectDlg dlg = new PhotoPrintFaceDetectDlg(PrintOption2Activity.this, mPrintInfo);
        // For example, after the user accepts photo 2, detection restarts with mCompletedCount 3.
        dlg.mCompletedCount = mCheckedCount + 1;
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                final PhotoPrintFaceDetectDlg dlg = (PhotoPrintFaceDetectDlg) dialog;
                // Unlike the first detection step, opting out here turns face checks off and saves
                // right away, with no alert.
                if (dlg.isUnshow) {
                    SharedPreferences spf_photo = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spf_photo.edit();
                    editor.putBoolean("photoprint_face_check", false);
                    editor.commit();
                    DoSave(mPrintInfo);
                } else if (dlg.isError) {
                    // An error stops the pass without saving; the photos accepted so far keep
                    // mFaceChecked set.
                    Toast.makeText(PrintOption2Activity.this, "네트워크가 불안정합니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                } else {
                    if (dlg.mIsDetected) {
                        // The new stop index replaces mCheckedCount, so a further gotoNext call
                        // starts after it.
                        mCheckedCount = dlg.mCompletedCount;

                        if (dlg.mResult == 1) {
                            PrintPhoto photo = mPrintInfo.photoList.get(mCheckedCount);

                            PhotoFaceAlertDlg pp = new PhotoFaceAlertDlg(PrintOption2Activity.this, photo);
                            pp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    PhotoFaceAlertDlg dd = (PhotoFaceAlertDlg)dialog;
                                    if (dd.mResult) {
                                        if (dd.mCheckedAllApply){
                                            //Apply All
                                            DoSave(mPrintInfo);
                                        } else {
                                            // Marks only this photo as checked before moving on to
                                            // the next.
                                            mPrintInfo.photoList.get(mCheckedCount).mFaceChecked = true;

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    gotoNext();
                                                }
                                            });
                                        }
                                    } else {
                                        // Declining sends the user to edit the flagged photo at
                                        // curIndex, and this screen is finished.
                                        Intent intent = new Intent(PrintOption2Activity.this, PrintOption1Activity.class);
                                        intent.putExtra("PRINT_INFO", mPrintInfo);
                                        intent.putExtra("fromcart", mFromCart);
                                        intent.putExtra("curIndex", mCheckedCount);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }
                            });
                            pp.show();
                        } else if (dlg.mResult == 2) {
                            // Result 2 saves; any other result while a face is detected leaves the
                            // screen as is.
                            DoSave(mPrintInfo);
                        }
                    } else
                        DoSave(mPrintInfo);
                }
            }
        });
        dlg.show();
    }

    @Override
    public void onFlipperActionCallback(int index) {
        // Forwards the flipper index to the face guide dialog. mPhotoPrintFaceGuideDlg is only
        // created on Next's first-run path, so this relies on that guide having been shown.
        mPhotoPrintFaceGuideDlg.onFlipperActionCallback(index);
    }

}
