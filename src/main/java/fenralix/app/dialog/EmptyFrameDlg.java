package fenralix.app.dialog;

import android.content.Context;

/**
 * Tells that a photo frame is still empty; the caller moves to that page on dismissal.
 */
public class EmptyFrameDlg extends AlertDlg {
    public EmptyFrameDlg(Context context) {
        super(context, "빈 사진틀이 있습니다.\n사진을 모두 채워주세요.");
    }
}
