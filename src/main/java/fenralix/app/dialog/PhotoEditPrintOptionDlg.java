/*
 * Lets the user toggle automatic brightness correction and pick one of two paper types, then
 * either apply the choice or close and drop it. The constructor stores each starting value twice,
 * once as the working value and once as the value to restore. Each control changes the working
 * state and shows a short toast. refresh redraws both controls from that state and runs at the end
 * of onCreate, so the dialog opens showing the values passed in. After dismissal, dirty is true
 * only when Apply was pressed.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fenralix.app.R;

public class PhotoEditPrintOptionDlg extends Dialog {
    public boolean mBrightStatus = true;
    public boolean mInitBrightStatus = true;
    /**
     * true selects the U paper option and false the M paper option, as refresh draws them.
     */
    public boolean mPaperType = true;
    public boolean mInitPaperType = true;
    public boolean dirty = false;
    Context mContext;
    public PhotoEditPrintOptionDlg(Context context, boolean bright, boolean paperOption) {
        super(context);
        mContext = context;
        mBrightStatus = bright;
        mInitBrightStatus = bright;
        mPaperType = paperOption;
        mInitPaperType = paperOption;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_edit_print_option);
        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing restores both values from the initial copies and leaves dirty false, so
                // the working values again equal what was passed in.
                mBrightStatus = mInitBrightStatus ;
                mPaperType = mInitPaperType;
                dismiss();
            }
        });

        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dirty = true;
                dismiss();
            }
        });

        findViewById(R.id.imageBright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the switch icon depends on this value, so the handler sets the icon
                // directly instead of redrawing everything through refresh.
                mBrightStatus = !mBrightStatus;
                if (mBrightStatus) {
                    ImageView image = (ImageView) findViewById(R.id.imageBright);
                    image.setImageResource(R.drawable.switch_on_calendar);
                    Toast.makeText(mContext, "이미지 특성에 맞춰 자동으로 보정합니다.", Toast.LENGTH_SHORT).show();
                }
                else {
                    ImageView image = (ImageView) findViewById(R.id.imageBright);

                    image.setImageResource(R.drawable.switch_off_calendar);
                    Toast.makeText(mContext, "원본의 명암과 밝기 그대로 출력합니다. 전문가가 아닌 경우 해당 기능을 사용하시는 것이 좋습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.layoutUPaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an option sets it even if it is already chosen, then refresh redraws the
                // border, check mark and text color of both options.
                mPaperType = true;
                refresh();
                Toast.makeText(mContext, "밝고 선명한 느낌을 주며 주로 인물사진에 적합하지만, 만지면 지문이 잘 묻어 나옵니다", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.layoutMPaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPaperType = false;
                refresh();
                Toast.makeText(mContext, "은은하고 부드러운 느낌으로 풍경, 사물 사진에 적합하며, 지문이 묻지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        });
        refresh();
    }

    private void refresh() {
        if (mBrightStatus) {
            ImageView image = (ImageView) findViewById(R.id.imageBright);
            image.setImageResource(R.drawable.switch_on_calendar);
        }
        else {
            ImageView image = (ImageView) findViewById(R.id.imageBright);
            image.setImageResource(R.drawable.switch_off_calendar);
        }
        // Exactly one option shows its border and check mark with the dark text color #222450,
        // while the other is hidden and greyed with #666666.
        if (mPaperType) {
            findViewById(R.id.layoutUPaperBorder).setVisibility(View.VISIBLE);
            findViewById(R.id.imageUCheck).setVisibility(View.VISIBLE);
            TextView txtU = (TextView)findViewById(R.id.txtUPaper);
            txtU.setTextColor(Color.parseColor("#222450"));

            findViewById(R.id.layoutMPaperBorder).setVisibility(View.GONE);
            findViewById(R.id.imageMCheck).setVisibility(View.GONE);
            TextView txtM = (TextView)findViewById(R.id.txtMPaper);
            txtM.setTextColor(Color.parseColor("#666666"));
        }
        else {
            findViewById(R.id.layoutUPaperBorder).setVisibility(View.GONE);
            findViewById(R.id.imageUCheck).setVisibility(View.GONE);
            TextView txtU = (TextView)findViewById(R.id.txtUPaper);
            txtU.setTextColor(Color.parseColor("#666666"));

            findViewById(R.id.layoutMPaperBorder).setVisibility(View.VISIBLE);
            findViewById(R.id.imageMCheck).setVisibility(View.VISIBLE);
            TextView txtM = (TextView)findViewById(R.id.txtMPaper);
            txtM.setTextColor(Color.parseColor("#222450"));
        }
    }
}
