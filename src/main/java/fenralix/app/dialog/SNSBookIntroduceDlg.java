/*
 * Shows a read-only summary of a social-media photo book: the owner's name and profile picture,
 * the period, the cover, the page count and two prices. All values arrive through the constructor
 * and are written to the views once, in onCreate. The only control is a confirm button, which just
 * closes the dialog.
 */
package fenralix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import fenralix.app.R;

public class SNSBookIntroduceDlg extends Dialog {

    String m_sUsername;
    String m_sProfilePicture;

    int m_nSnsType;
    String m_sPeriod;
    String m_sCover;
    int m_nPage;
    int m_nPrice;
    int m_nDisCountPrice;


    ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options;

    public SNSBookIntroduceDlg(Context context, String sUserName, String sProfile, int nSnsType, String sPeriod, String sCover, int nPage, int nPrice, int nDisCountPrice) {
        super(context);

        this.m_sUsername = sUserName;
        this.m_sProfilePicture = sProfile;

        this.m_nSnsType = nSnsType;
        this.m_sPeriod = sPeriod;
        this.m_sCover = sCover;
        this.m_nPage = nPage;
        this.m_nPrice = nPrice;
        this.m_nDisCountPrice = nDisCountPrice;

        // Built once per dialog. While the profile picture loads, a stub image is shown. Results
        // are cached in memory and on disk, EXIF orientation is applied, and the view is reset
        // before each load.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dlg_sns_introduce);

        // Groups thousands with no decimals, so 25000 becomes "25,000" and 0 stays "0".
        DecimalFormat formatter = new DecimalFormat("#,##0");

        // A name longer than 8 characters is cut to its first 7 characters plus a fixed marker and
        // suffix. For example, "abcdefghi" keeps "abcdefg". A name of exactly 8 characters is kept
        // whole. The field itself is overwritten, and a null name would throw at this check.
        if (m_sUsername.length() > 8) {
            m_sUsername = m_sUsername.substring(0, 7) + "..님";
            ((TextView) findViewById(R.id.txtUserName)).setText(m_sUsername);
        } else
            ((TextView) findViewById(R.id.txtUserName)).setText(m_sUsername + "님");

        // Only type 4 replaces the book-type label. Every other type keeps the text from the
        // layout.
        if (m_nSnsType == 4)
            ((TextView) findViewById(R.id.txtSNSBookType)).setText("인스타그램북");

        // The list price is shown struck through and the discounted price plain. Both use the
        // grouping format and a fixed suffix.
        imageLoader.displayImage(m_sProfilePicture, (ImageView) findViewById(R.id.user_picture), options, null);
        ((TextView) findViewById(R.id.txtPeriod)).setText(m_sPeriod);
        ((TextView) findViewById(R.id.txtCoverType)).setText(m_sCover);
        ((TextView) findViewById(R.id.txtPageNumber)).setText(m_nPage + " page");
        ((TextView) findViewById(R.id.txtCountPrice)).setText(formatter.format(m_nPrice) + "원");
        ((TextView) findViewById(R.id.txtCountPrice)).setPaintFlags(((TextView) findViewById(R.id.txtCountPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.txtDisCountPrice)).setText(formatter.format(m_nDisCountPrice) + "원");

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
