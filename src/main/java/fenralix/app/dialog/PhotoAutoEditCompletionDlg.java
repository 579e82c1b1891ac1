package fenralix.app.dialog;

import android.content.Context;

/**
 * Tells that the photo auto edit has finished.
 */
public class PhotoAutoEditCompletionDlg extends AlertDlg {
    public PhotoAutoEditCompletionDlg(Context context) {
        super(context, "사진 자동편집이 완료되었습니다.\n편집된 사진을 확인해 주세요.");
    }
}
