/*
 * Lays out every sticker copy on a scaled sheet for review, then on save captures that sheet as a
 * PNG and adds the template to the cart. initActivity fits the sheet frame to the screen width and
 * places one image per copy at the template's slot positions, while a background task downloads an
 * index image into iv_preview. TaskSaveCard snapshots the frame on the UI thread, does the file
 * write and database insert off it, then opens the cart, closes the editing screens and clears the
 * edit activity's static template.
 */
package fenralix.app.namesticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import fenralix.app.BaseActivity;
import fenralix.app.CartActivity;
import fenralix.app.R;
import fenralix.app.db.DbAdapter;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.OnTaskCompleted;
import fenralix.app.utils.Utils;

public class NameStickerPreviewActivity extends BaseActivity implements View.OnClickListener, OnTaskCompleted {
    private FrameLayout fl;
    private RelativeLayout rl;

    public Bitmap myImage;
    private NameStickerTemplate nameStickerTemplate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_namesticker_preview);

        nameStickerTemplate = (NameStickerTemplate) getIntent().getSerializableExtra("namestickertemplate");

        rl = (RelativeLayout)findViewById(R.id.rl_preview);
        fl = (FrameLayout)findViewById(R.id.fl_preview);
        initActivity();
    }

    private void initActivity() {
        int WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

        final float scale = getResources().getDisplayMetrics().density;
        // One scale for the whole sheet: 90% of the window width over the sheet's base width. A
        // 1080 px window gives scaleX about 2.449, a 972 x 1388 frame and margins of 61 and 48.
        final float scaleX = WINDOW_WIDTH/396.8504f * 0.9f;
        float targetWidth = 396.8504f * scaleX;
        float targetHeight = 566.92914f * scaleX;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)targetWidth, (int)targetHeight);
        params.leftMargin = (int)(25.f * scaleX);
        params.topMargin = (int)(20.f * scaleX);
        params.rightMargin = 0;
        fl.setLayoutParams(params);

        // From here targetWidth and targetHeight hold one sticker's size, reused for every copy.
        targetWidth = nameStickerTemplate.getImageWidth() * scaleX;
        targetHeight = nameStickerTemplate.getImageHeight() * scaleX;

        new TaskSetBackground(this).execute(
                Utils.getServer(this) + "download/namesticker_s2/icon/140x200_sticker_index.png");

        // idx counts copies across all stickers so each copy takes the next slot; stickers with
        // counts 2 and 3 fill slots 0-1 and 2-4.
        int idx = 0;
        for(int i = 0; i < nameStickerTemplate.m_listNameSticker.size(); i++) {
            for(int j = 0; j < nameStickerTemplate.m_listNameSticker.get(i).m_nCount; j++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)targetWidth, (int)targetHeight);
                lp.leftMargin = (int)(nameStickerTemplate.getPosition(idx).x * scaleX);
                lp.topMargin = (int)(nameStickerTemplate.getPosition(idx).y * scaleX);

                ImageView iv = new ImageView(this);
                // A sticker without a preview name still gets an empty ImageView, keeping the
                // slots of later copies in place.
                if(nameStickerTemplate.m_listNameSticker.get(i).m_strPreview != null && !nameStickerTemplate.m_listNameSticker.get(i).m_strPreview.equals(""))
                    iv.setImageBitmap(BitmapFactory.decodeFile(GlobalConst.NAMESTICKER_PREVIEW_DIR + nameStickerTemplate.m_listNameSticker.get(i).m_strPreview));
                rl.addView(iv, lp);
                idx++;
            }
        }

        findViewById(R.id.imagePrev).setOnClickListener(this);
        findViewById(R.id.imgNext).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Next and Save run the same save task; back only closes this screen.
        switch(v.getId()) {
            case R.id.imagePrev : {
                finish();
            }
            break;
            case R.id.imgNext : {
                new TaskSaveCard().execute();
            }
            break;
            case R.id.btnSave : {
                new TaskSaveCard().execute();
            }
            break;
        }
    }

    @Override
    public void onTaskCompleted() {
        ((ImageView)findViewById(R.id.iv_preview)).setImageBitmap(myImage);

        rl.invalidate();
        rl.requestLayout();
    }


    private class TaskSetBackground extends AsyncTask<String, Void, Bitmap> {
        private OnTaskCompleted listener;

        public TaskSetBackground(OnTaskCompleted listener){
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            String myUrl = strings[0];

            try {
                URL url = new URL(myUrl);
                InputStream in = url.openStream();
                // The stream is closed whether or not decoding succeeds, and any URL or I/O error
                // ends in null.
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            myImage = bitmap;
            listener.onTaskCompleted();
        }
    }

    private class TaskSaveCard extends AsyncTask<Void, Void, Void> {
        private Bitmap b;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread, where the frame can be drawn; the cache is copied into a
            // separate bitmap for the background step.
            fl.setDrawingCacheEnabled(true);
            fl.buildDrawingCache();
            Bitmap cache = fl.getDrawingCache();
            if(cache != null) b = Bitmap.createBitmap(cache);

            if(waitDlg != null) {
                if(!waitDlg.isShowing()) waitDlg.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fixed output of 556 x 795 regardless of screen size. If no snapshot was taken, b
                // is null and the exception lands in the catch below.
                Bitmap compressedImage = Bitmap.createScaledBitmap(b, 556, 795, true);

                // The sheet file is named from the template's number under the delegate prefix,
                // and the path is mirrored into the edit activity's static template.
                nameStickerTemplate.m_strAllPreview = String.format("%s%s.png", GlobalConst.NAMESTICKER_DELEGATE_PATH_PREFIX, String.valueOf(nameStickerTemplate.m_nBookNo));
                NameStickerEditActivity.m_nameStickerTemplate.m_strAllPreview = nameStickerTemplate.m_strAllPreview;

                File f = new File(nameStickerTemplate.m_strAllPreview);
                FileOutputStream stream = new FileOutputStream(f);
                try {
                    compressedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    // Both bitmaps are recycled only after compress has written the file.
                    b.recycle();
                    compressedImage.recycle();

                    stream.flush();
                } finally {
                    stream.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Outside the try, so the cart row is added even when the file step threw.
            DbAdapter adapter = new DbAdapter(NameStickerPreviewActivity.this);
            adapter.open();
            adapter.addNameStickerCart(nameStickerTemplate);
            adapter.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(waitDlg != null) {
                if(waitDlg.isShowing())
                    waitDlg.dismiss();
            }

            // A cancelled task only dismisses the dialog and stays on this screen.
            if(isCancelled()) return;

            Intent intent = new Intent(NameStickerPreviewActivity.this, CartActivity.class);
            startActivity(intent);

            // Finishes the earlier editing screens and clears the static state this order used.
            if(NameStickerSizeLayoutActivity.fa != null) NameStickerSizeLayoutActivity.fa.finish();
            NameStickerEditActivity.m_nameStickerTemplate = null;
            NameStickerEditActivity.nameSticker = null;
            if(NameStickerEditActivity.fa != null) NameStickerEditActivity.fa.finish();
            finish();
            // Zero animation ids close this screen without a transition.
            overridePendingTransition(0,0);
        }
    }
}
