/*
 * Shows a notice of a push-consent change: the sender, today's date as the consent date, and
 * whether consent was granted or refused, as chosen by enableFlag. Its only button dismisses it,
 * and it records no result for the caller.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;

import fenralix.app.R;

public class ConfirmPushEnable extends Dialog {
    Context mContext;
    Boolean enableFlag;

    public ConfirmPushEnable(Context mContext, Boolean enableFlag) {
        super(mContext);
        this.mContext = mContext;
        this.enableFlag = enableFlag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dlg_confirm_pushenable);

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, which is why month+1 is used below; in March it returns
        // 2 and the text shows 3.
        Integer month = cal.get(Calendar.MONTH);
        // Taken from the device clock when the dialog is created, in year, month, day order with
        // unit suffixes.
        String currentDate = cal.get(Calendar.YEAR)+"년 " + (month+1) + "월 "+ cal.get(Calendar.DAY_OF_MONTH) + "일 ";

        ((TextView)findViewById(R.id.textPushInfo1)).setText("1. 전송자 : 퍼블로그");
        ((TextView)findViewById(R.id.textPushInfo2)).setText("2. 수신 동의 일자 : "+currentDate);

        // True selects the granted text and false the refused one.
        if(enableFlag){
            ((TextView)findViewById(R.id.textPushInfo3)).setText("3. 처리내용 : 수신동의 처리 완료");
        } else{
            ((TextView)findViewById(R.id.textPushInfo3)).setText("3. 처리내용 : 수신거부 처리 완료");
        }


        findViewById(R.id.textConfirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
