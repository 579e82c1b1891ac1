/*
 * Steps through the selected photos one at a time and shows each one scaled to the screen with its
 * recommended and actual resolution. Before the dialog is shown, the caller must fill
 * mSelThumsArray and the four size lists, index-aligned and with at least one entry, and set
 * ALLOW_LOW, because onCreate reads them. ALLOW_LOW chooses between a confirm mode with an OK
 * button and a mode with only a help button. mIsDirty ends true only when OK is pressed on the
 * last photo, or with select-all ticked.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.LoginActivity;
import fenralix.app.R;

public class PhotoLayoutCheckDlg extends Dialog {
    Context mContext;
    /**
     * Set by the select-all check box. When it is true, OK accepts the remaining photos at once
     * instead of stepping through them.
     */
    public boolean ALL_Select = false;
    public boolean ALLOW_LOW = true;

    public ArrayList<String> mSelThumsArray = new ArrayList<String>();
    public boolean mIsDirty = false;

    /**
     * Index into mSelThumsArray and the four size lists for the photo on screen; it only ever
     * moves forward.
     */
    int mCurIdx = 0;

    /**
     * Parallel to mSelThumsArray: entry i holds the value shown for photo i.
     */
    public ArrayList<Integer> recommand_width = new ArrayList<Integer>();
    public ArrayList<Integer> recommand_height = new ArrayList<Integer>();
    public ArrayList<Integer> photo_width = new ArrayList<Integer>();
    public ArrayList<Integer> photo_height = new ArrayList<Integer>();

    public PhotoLayoutCheckDlg(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_photo_check);
        setCanceledOnTouchOutside(false);

        CheckBox check = (CheckBox) findViewById(R.id.check_All);

        // With a single photo there is nothing to apply to the rest, so the select-all row is
        // hidden.
        if (mSelThumsArray.size() == 1) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCheck);
            layout.setVisibility(View.GONE);
        }

        // When low resolution is allowed, the user can confirm with OK. Otherwise OK is hidden and
        // only the bottom help button remains, so mIsDirty cannot become true.
        if (ALLOW_LOW) {
            findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
            findViewById(R.id.btnHelpBottom).setVisibility(View.GONE);
            TextView txtView = (TextView) findViewById(R.id.txtComment);
            txtView.setText("그래도 선택하시겠습니까?");
        } else {
            findViewById(R.id.btnOK).setVisibility(View.GONE);
            findViewById(R.id.btnHelpBottom).setVisibility(View.VISIBLE);
            TextView txtView = (TextView) findViewById(R.id.txtComment);
            txtView.setText("출력할수 없는 파일입니다.");
        }

        // Both help buttons open the same activity with the same extra.
        findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, LoginActivity.class);
                i.putExtra("Where", 4);
                mContext.startActivity(i);
            }
        });

        findViewById(R.id.btnHelpBottom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, LoginActivity.class);
                i.putExtra("Where", 4);
                mContext.startActivity(i);
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;
                if (ALL_Select) {
                    ALL_Select = false;
                } else {
                    ALL_Select = true;
                }
                // Sets the box from the flag after the click's own toggle, so the box and the flag
                // stay in step.
                check.setChecked(ALL_Select);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel skips the current photo. On the last photo it closes the dialog without
                // setting mIsDirty.
                if (mCurIdx == mSelThumsArray.size() - 1)
                    dismiss();
                else {
                    mCurIdx++;
                    ShowCurImage();
                }
            }
        });

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ALL_Select) {
                    mIsDirty = true;
                    dismiss();
                } else {
                    if (mCurIdx == mSelThumsArray.size() - 1) {
                        mIsDirty = true;
                        dismiss();
                    } else {
                        mCurIdx++;
                        ShowCurImage();
                    }
                }

            }
        });

        // Shows the first photo, since mCurIdx starts at 0.
        ShowCurImage();
    }

    public void ShowCurImage() {
        String strFileName;

        strFileName = mSelThumsArray.get(mCurIdx);
        ImageView imgTest = (ImageView) findViewById(R.id.imgPhoto);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strFileName, opts);
        int maxSide = Math.max(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide) opts.inSampleSize *= 2;
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(strFileName, opts);
        imgTest.setImageBitmap(bmp);
        TextView txtView = (TextView) findViewById(R.id.txtTitle);
        txtView.setText("권장 해상도 안내");

        txtView = (TextView) findViewById(R.id.txtRecommendsize);
        // The size lists are read at mCurIdx, so each one needs an entry for every selected photo.
        txtView.setText("권장 사이즈 : " + String.valueOf(recommand_width.get(mCurIdx)) + "X" + String.valueOf(recommand_height.get(mCurIdx)) + " 이상");

        txtView = (TextView) findViewById(R.id.txtPhotosize);
        txtView.setText("파일 사이즈 : " + String.valueOf(photo_width.get(mCurIdx)) + "X" + String.valueOf(photo_height.get(mCurIdx)));

        txtView = (TextView) findViewById(R.id.txtComment);
        txtView.setVisibility(View.VISIBLE);
    }
}
