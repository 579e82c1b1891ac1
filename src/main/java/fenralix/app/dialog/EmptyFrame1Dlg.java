package fenralix.app.dialog;

import android.content.Context;

/**
 * Tells that the product cannot be saved while a photo frame is empty.
 */
public class EmptyFrame1Dlg extends AlertDlg {
    public EmptyFrame1Dlg(Context context) {
        super(context, "빈 사진틀이 있으면 저장할 수 없습니다.\n사진을 모두 채운 후 다시 저장해 주세요.");
    }
}
