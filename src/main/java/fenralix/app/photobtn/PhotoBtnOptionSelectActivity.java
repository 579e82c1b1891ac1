/*
 * Shows the chosen design's thumbnail, name, category name and price, and lets the user pick an
 * option. The list holds two options, or three when book_size_name equals "대형". Every option
 * change re-queries the price by size and option index. Make and Next run TaskSetInfo. That task
 * keeps the design's layout XML on disk current against a version stored in preferences, parses it
 * into a PhotoBtnPhotoInfo that carries the option, and hands it to SinglePageSelectImageActivity.
 */
package fenralix.app.photobtn;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import fenralix.app.data.PhotoBtnPhotoInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.dialog.SelStartMonthDlg;
import fenralix.app.dicabook.DesignInfo;
import fenralix.app.general.SinglePageSelectImageActivity;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;

public class PhotoBtnOptionSelectActivity extends BaseActivity implements View.OnClickListener {

    private DesignInfo      mSelDesignInfo;
    private String[]        m_lstOption;
    /**
     * Index into m_lstOption; it is also passed as the option argument for price lookups and
     * copied into photoInfo.m_nOption.
     */
    private int             m_nSelOption = 0;

    public static int REQ_CODE_SELECT_IMAGE_FILE = 0x0a;

    private PhotoBtnPhotoInfo photoInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_btn_option_select);

        mSelDesignInfo = (DesignInfo) getIntent().getSerializableExtra("designInfo");

        findViewById(R.id.btnMake).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.txtOption).setOnClickListener(this);

        Picasso.get().load(mSelDesignInfo.items.get(0).thumb).transform(transformation).into((ImageView) findViewById(R.id.imgDesign));
        ((TextView)findViewById(R.id.txtDesign)).setText(mSelDesignInfo.name);
        ((TextView)findViewById(R.id.txtSize)).setText(mSelDesignInfo.category_code);


        // Only the size named "대형" gets the third option, so the array length matches the entries
        // filled below.
        if(mSelDesignInfo.book_size_name.equals("대형")){
            m_lstOption = new String[3];
        }else{
            m_lstOption = new String[2];
        }

        m_lstOption[0] = GlobalConst.PHOTOBTN_OPTION_NAMES[0];
        m_lstOption[1] = GlobalConst.PHOTOBTN_OPTION_NAMES[1];
        if(mSelDesignInfo.book_size_name.equals("대형")){
            m_lstOption[2] = GlobalConst.PHOTOBTN_OPTION_NAMES[2];
        }
        // The starting price is for option 0, matching the default m_nSelOption.
        mSelDesignInfo.sale_price = PhotoBtnServerXML.getPriceInfoBySize(PhotoBtnOptionSelectActivity.this, mSelDesignInfo.book_size, 0);
        DecimalFormat decFormat = new DecimalFormat("#,##0");
        ((TextView)findViewById(R.id.txtDiscountPrice)).setText(decFormat.format(mSelDesignInfo.sale_price) + "원");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btnMake:
                new TaskSetInfo().execute();
                break;
            case R.id.btnBack:
                // The design list finished itself when it opened this screen, so it is started
                // again before this one closes.
                startActivity(new Intent(PhotoBtnOptionSelectActivity.this, PhotoBtnDesignSelectActivity.class));
                onBackPressed();
                break;
            case R.id.btnNext:
                new TaskSetInfo().execute();
                break;
            case R.id.txtOption:{
                // 옵션 선택 대화창을 띄운다.
                final SelStartMonthDlg dlg = new SelStartMonthDlg(PhotoBtnOptionSelectActivity.this, m_lstOption, m_nSelOption);
                dlg.title = "옵션 선택";
                dlg.show();

                dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SelStartMonthDlg d = (SelStartMonthDlg) dialog;
                        // The label and price are updated only when the dialog reports a change.
                        // mSelMonth is used as the option index.
                        if (d.mIsDirty) {
                            m_nSelOption = d.mSelMonth;
                            ((TextView) findViewById(R.id.txtOption)).setText(m_lstOption[m_nSelOption]);
                            mSelDesignInfo.sale_price = PhotoBtnServerXML.getPriceInfoBySize(PhotoBtnOptionSelectActivity.this, mSelDesignInfo.book_size, m_nSelOption);
                            DecimalFormat decFormat = new DecimalFormat("#,##0");
                            ((TextView)findViewById(R.id.txtDiscountPrice)).setText(decFormat.format(mSelDesignInfo.sale_price) + "원");
                        }
                    }
                });
            }   break;
        }
    }

    private class TaskSetInfo extends AsyncTask<Void, Void, Void>
    {
        public TaskSetInfo(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(waitDlg != null)                 waitDlg.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try {
                SharedPreferences pref = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                SharedPreferences.Editor spedit = pref.edit();

                // The preference key combines content and size, and it stores the XML version last
                // downloaded for that pair.
                String strXMLKey = mSelDesignInfo.book_content + "_" +mSelDesignInfo.book_size;
                String strXMLFileName = PhotoBtnServerXML.getXmlLocalPath(mSelDesignInfo.items.get(0).layout_xml);
                File xmlFilePath = new File(strXMLFileName);
                // The XML is fetched when the file is missing or the design's version is newer
                // than the stored one. For example, a stored 3 against version 4 triggers a
                // download and stores 4, while a stored 4 against version 4 with the file present
                // skips it.
                if(!xmlFilePath.exists() || mSelDesignInfo.version > pref.getInt(strXMLKey, 0)){
                    if(mSelDesignInfo.version > pref.getInt(strXMLKey, 0)){ //삭제처리
                        // On a version bump, the XML still on disk is parsed to list its
                        // background and icon files, which are deleted before the new XML is
                        // downloaded.
                        photoInfo = new PhotoBtnPhotoInfo(strXMLFileName, PhotoBtnOptionSelectActivity.this);
                        for(int i = 0; i < photoInfo.arrBg.size(); i++){
                            PhotoBtnPhotoInfo.BgInfo bg_info = photoInfo.arrBg.get(i);
                            File imageFilePath = new File(bg_info.getBgPath());
                            if(imageFilePath.exists()){
                                imageFilePath.delete();
                            }
                        }
                        for(int i = 0; i < photoInfo.arrIcon.size(); i++){
                            PhotoBtnPhotoInfo.IconInfo icon_info = photoInfo.arrIcon.get(i);
                            File imageFilePath = new File(icon_info.getIconPath());
                            if(imageFilePath.exists()){
                                imageFilePath.delete();
                            }
                        }
                    }


                    Utils.downloadFile(mSelDesignInfo.items.get(0).layout_xml, strXMLFileName);
                    // The version is stored only after downloadFile returns; if it throws, the
                    // catch below skips this step.
                    spedit.putInt(strXMLKey, mSelDesignInfo.version);
                    spedit.commit();
                }

                // The parse always runs, whether or not a download took place, and its result
                // carries the chosen option.
                photoInfo = new PhotoBtnPhotoInfo(strXMLFileName, PhotoBtnOptionSelectActivity.this);
                photoInfo.m_nOption = m_nSelOption;



            } catch (Exception e) {
                // Any exception or out-of-memory error leaves photoInfo null, which stops the flow
                // in onPostExecute.
                e.printStackTrace();
                photoInfo = null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                photoInfo = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(waitDlg != null) waitDlg.dismiss();
            // After a failure, the wait dialog closes and the user stays on this screen.
            if(photoInfo == null) return;
            // The shared selectedThumbIds list is cleared before the image picker opens.
            PhotoImageContents.selectedThumbIds.clear();

            photoInfo.m_Design = mSelDesignInfo;

            Intent intent = new Intent(PhotoBtnOptionSelectActivity.this, SinglePageSelectImageActivity.class);
            intent.putExtra("product_name", "photobtn");
            intent.putExtra("photobtn", photoInfo);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same scaling as the design list: display width minus 20dp, aspect ratio kept, cache key
     * with the display width.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int desiredWidth = getWindowManager().getDefaultDisplay().getWidth() - GlobalFunction.dip2px(PhotoBtnOptionSelectActivity.this, 20);
            // The same width and height arithmetic as the design list. The source is recycled only
            // when a new bitmap was created.
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, (int) (((float) desiredWidth / source.getWidth()) * source.getHeight()), false);
            if (result != source)
            {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "transformation desiredWidth" + getWindowManager().getDefaultDisplay().getWidth();
        }
    };

}
