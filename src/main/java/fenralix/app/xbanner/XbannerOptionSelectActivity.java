/*
 * Shows a chosen x-banner design with its thumbnail, size code and prices, lets the user pick one
 * of two output options that reprices it, then loads the design's layout XML and moves on to image
 * selection. onCreate reads the DesignInfo from the intent and fills the views, onClick routes the
 * buttons and the option dialog, and TaskSetInfo builds an XbannerPhotoInfo in the background and
 * hands it with the design to SinglePageSelectImageActivity. The option index m_nSelOption and the
 * design's sale_price are shared between the dialog callback and the task.
 */
package fenralix.app.xbanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.text.DecimalFormat;

import fenralix.app.BaseActivity;
import fenralix.app.R;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.XbannerPhotoInfo;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.SinglePageSelectImageActivity;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class XbannerOptionSelectActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Option labels; the position of a label is the option code passed to getPriceInfoBySize, and
     * the label text is stored in photoInfo.m_sOutput.
     */
    private String[] m_lstOption;
    private int m_nSelOption = 0;

    private XbannerPhotoInfo photoInfo;
    private DesignInfo mSelDesignInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbanner_option_select);

        Intent intent = getIntent();
        // The design must arrive with at least one item, since items.get(0) is read for the
        // thumbnail and later for the layout XML.
        mSelDesignInfo = (DesignInfo) intent.getSerializableExtra("designInfo");

        findViewById(R.id.btnMake).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.txtOption).setOnClickListener(this);

        Picasso.get()
                .load(mSelDesignInfo.items.get(0).thumb)
                .transform(transformation)
                .into((ImageView) findViewById(R.id.imgDesign));

        ((TextView) findViewById(R.id.txtDesign)).setText(mSelDesignInfo.name);
        ((TextView) findViewById(R.id.txtSize)).setText(mSelDesignInfo.category_code);

        m_lstOption = new String[2];
        m_lstOption[0] = "출력 + 거치대";
        m_lstOption[1] = "출력만";

        // Priced with option 0 to match the initial value of m_nSelOption.
        mSelDesignInfo.sale_price = XbannerServerXML.getPriceInfoBySize(this, mSelDesignInfo.book_size, 0);
        // Groups thousands with no decimals, so 25000 is shown as "25,000원".
        DecimalFormat m_Formatter = new DecimalFormat("#,##0");
        ((TextView) findViewById(R.id.txtDiscountPrice)).setText(m_Formatter.format(mSelDesignInfo.sale_price) + "원");
        ((TextView) findViewById(R.id.txtOriginPrice)).setText(m_Formatter.format(mSelDesignInfo.origin_price) + "원");
        ((TextView) findViewById(R.id.txtOriginPrice)).setPaintFlags(((TextView) findViewById(R.id.txtOriginPrice)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Reopens design selection and then leaves this screen through onBackPressed.
                startActivity(new Intent(this, XbannerDesignSelectActivity.class));
                onBackPressed();
                break;
            // Make and Next run the same task.
            case R.id.btnMake:
                new TaskSetInfo().execute();
                break;
            case R.id.txtOption:
                SelStartMonthDlg dlg = new SelStartMonthDlg(XbannerOptionSelectActivity.this, m_lstOption, m_nSelOption);
                dlg.title = "옵션 선택";
                dlg.show();
                // The listener runs after any dismissal, so it acts only when mIsDirty marks a new
                // choice; mSelMonth then holds the chosen index into m_lstOption.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelStartMonthDlg dlg = (SelStartMonthDlg) dialog;
                        if (dlg.mIsDirty) {
                            m_nSelOption = dlg.mSelMonth;
                            ((TextView) findViewById(R.id.txtOption)).setText(m_lstOption[m_nSelOption]);

                            // Only the sale price is refreshed; the struck-through origin price
                            // stays as set in onCreate.
                            mSelDesignInfo.sale_price = XbannerServerXML.getPriceInfoBySize(XbannerOptionSelectActivity.this, mSelDesignInfo.book_size, m_nSelOption);
                            DecimalFormat m_Formatter = new DecimalFormat("#,##0");
                            ((TextView) findViewById(R.id.txtDiscountPrice)).setText(m_Formatter.format(mSelDesignInfo.sale_price) + "원");
                        }
                    }
                });
                break;
            case R.id.btnNext:
                new TaskSetInfo().execute();
                break;
        }
    }

    /**
     * Scales the thumbnail to the screen width minus 20dp while keeping its aspect ratio, e.g. a
     * target width of 1000 with a 500x750 source gives 1000 / 500 * 750 = 1500 high.
     */
    Transformation transformation = new Transformation() {
        @Override public Bitmap transform(Bitmap source) {
            int targetWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(XbannerOptionSelectActivity.this, 20.0F);
            int targetHeight = (int) ((float) targetWidth / source.getWidth() * source.getHeight());
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // The key carries the screen width so Picasso's cache keeps results for different widths
        // apart.
        @Override public String key() {
            return "transformation" + " desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

    private class TaskSetInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // waitDlg comes from BaseActivity and may be null, so it is checked before use.
            if (waitDlg != null) waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The layout is downloaded only when its local copy is missing, so a previously
                // fetched file is reused.
                String cacheDir = XbannerServerXML.getXmlLocalPath(mSelDesignInfo.items.get(0).layout_xml);
                if (!new File(cacheDir).exists())
                    Utils.downloadFile(mSelDesignInfo.items.get(0).layout_xml, cacheDir);

                photoInfo = new XbannerPhotoInfo(cacheDir, XbannerOptionSelectActivity.this);
                photoInfo.m_sOutput = m_lstOption[m_nSelOption];
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (waitDlg != null) waitDlg.dismiss();

            // Loading the layout failed; stay on this screen. A layout that failed to download
            // leaves photoInfo with no frames, as its error is only printed.
            if (photoInfo == null || photoInfo.getFrameArray().size() == 0) return;

            // Clears thumbnail selections from any earlier session so the image picker starts
            // empty.
            PhotoImageContents.selectedThumbIds.clear();
            photoInfo.m_Design = mSelDesignInfo;
            Intent intent = new Intent(XbannerOptionSelectActivity.this, SinglePageSelectImageActivity.class);
            intent.putExtra("product_name", "xbanner");
            intent.putExtra("xbanner", photoInfo);
            startActivity(intent);
            // Finishing keeps this screen off the back stack once the image picker opens.
            finish();
        }
    }

}
