/*
 * Shows a fixed notice with the maximum page count for the given paper option, plus a close
 * button. It takes no input: closing only dismisses, and `mIsDirty` and `mSelIdx` are not changed
 * here.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fenralix.app.R;
import fenralix.app.newphotobook.BookConfig;

public class SelPhotobookCountDlg extends Dialog {

    Context mContext;


    public boolean mIsDirty = false;
    public int mSelIdx = 0;

    public BookConfig.PaperInfo mSelPaperInfo;

    public ArrayList<String> list;

    public BookConfig mBookConfig;


    ArrayList<View> optionList = new ArrayList<View>();


    public SelPhotobookCountDlg() {
        super(null);
    }

    public SelPhotobookCountDlg(Context context, BookConfig.PaperInfo paperInfo) {
        super(context);

        this.mContext = context;
        this.mSelPaperInfo = paperInfo;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_photobook_pagecount);    //화면과 연동


        TextView txtInfo = findViewById(R.id.tvInfo);

        // `max` is converted with `Integer.valueOf`; if it is a string, it must be numeric or the
        // conversion throws.
        int max = Integer.valueOf(mSelPaperInfo.max);


        // The message says a lay-flat book can be made with at most `max`+2 pages; for example, a
        // `max` of 48 shows 50.
        String info = String.format("레이플랫은 최대 %d페이지까지 \n제작이 가능합니다.", max+2);

        txtInfo.setText(info);

        RelativeLayout btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing records no choice; callers get nothing back from this dialog.
                dismiss();
            }
        });

    }



}
