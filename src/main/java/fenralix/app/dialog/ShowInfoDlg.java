/*
 * Shows a text message that closes itself after 5 seconds or on a touch outside it. When it
 * closes, it sends one empty message to the caller's handler. The overridden `dismiss` sends that
 * message and then nulls the handler, so the timer and a manual close together still notify only
 * once.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import fenralix.app.R;

public class ShowInfoDlg extends Dialog {
    Context mContext;
    String mStrAlarm;
    private Handler mExitListenerHandler = null;
    /**
     * Without an explicit looper, this handler is bound to the thread that constructs the dialog.
     * It fires from the 5-second timer set in `onCreate`.
     */
    private final Handler mExitDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //호출 부모 Handler에게 종료 알림
            if(mExitListenerHandler != null) {
                mExitListenerHandler.sendEmptyMessage(0);
            }
            //Clear
            mExitListenerHandler = null;
            // This runs the overridden `dismiss`, which finds the listener already null and sends
            // nothing more.
            dismiss();
            return true;
        }
    });

    public ShowInfoDlg(Context context, String strAlarm, Handler handler) {
        super(context);
        mContext = context;
        mStrAlarm = strAlarm;
        mExitListenerHandler = handler;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_showinfo); //화면과 연동

        TextView tv = findViewById(R.id.txtContent);
        tv.setText(mStrAlarm);

        // The timer is not cancelled when the dialog is closed earlier, so it still fires later.
        // By then the listener has been cleared.
        mExitDialogHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void dismiss() {
        // Any exception from notifying or dismissing, for example when the window is already gone,
        // is ignored.
        try {
            //호출 부모 Handler에게 종료 알림
            if(mExitListenerHandler != null) {
                mExitListenerHandler.sendEmptyMessage(0);
            }
            //Clear
            mExitListenerHandler = null;
            super.dismiss();
        }
        catch(Exception ignored) {

        }
    }
}
