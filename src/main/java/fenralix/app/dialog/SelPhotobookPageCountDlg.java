/*
 * Shows a notice that only a limited number of pages can be made for the given paper option and
 * that pages beyond it will be deleted, with a close button. It takes no input and leaves
 * `mIsDirty` and `mSelIdx` unchanged.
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

public class SelPhotobookPageCountDlg extends Dialog {

    Context mContext;


    public boolean mIsDirty = false;
    public int mSelIdx = 0;

    public BookConfig.PaperInfo mSelPaperInfo;

    public ArrayList<String> list;

    public BookConfig mBookConfig;


    ArrayList<View> optionList = new ArrayList<View>();


    public SelPhotobookPageCountDlg() {
        super(null);
    }

    public SelPhotobookPageCountDlg(Context context, BookConfig.PaperInfo paperInfo) {
        super(context);

        this.mContext = context;
        this.mSelPaperInfo = paperInfo;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_photobook_rayplate_pagecnt);    //화면과 연동


        TextView txtInfo = findViewById(R.id.tvInfo);

        // `max` is converted with `Integer.valueOf`; if it is a string, it must be numeric or the
        // conversion throws.
        int max = Integer.valueOf(mSelPaperInfo.max);


        // The displayed limit is `max`+2, e.g. a `max` of 30 shows 32. The text warns that pages
        // over that count are removed.
        String info = String.format("%d페이지까지만 제작이 가능하며\n초과된 페이지는 삭제됩니다.", max+2);

        txtInfo.setText(info);

        RelativeLayout btnClose = findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing only dismisses; no state is set for the caller.
                dismiss();
            }
        });

    }



}
