/*
 * Base activity holding setup and helpers for subclasses. onCreate fetches the application object,
 * builds two image-loading option sets, creates the waiting dialog and keeps the screen on. Two
 * Handlers animate frame images by rescheduling themselves every 100 ms for as long as their
 * target view exists. onDestroy drops their pending messages and recycles the view tree. Other
 * helpers restart the home screen as a fresh task, show cart counts read from the local database,
 * broadcast a launcher badge update and show alert dialogs.
 */
package fenralix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import fenralix.app.db.DbAdapter;
import fenralix.app.dialog.AlertCancelDlg;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.WaitingDlg;
import fenralix.app.utils.RecycleUtils;

public class BaseActivity extends Activity {

    public MainApplication mApp;
    public String TAG = "FenralixPhoto";

    /**
     * Created in onCreate only when still null; protected so subclasses can show and dismiss it.
     */
    protected WaitingDlg waitDlg;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * options shows a stub image while loading and no_image_camera for an empty URI or a failure.
     * options_no_image has no placeholders. Both cache in memory and on disk, honour EXIF
     * orientation and reset the view before loading.
     */
    public DisplayImageOptions options, options_no_image;

    // 로딩 애니메이션 핸들러
    public Handler mloadingImageHandler = new Handler()
    {
        // Frame counter kept across messages for this handler instance.
        int imageIdx = 0;
        // The message content is ignored; every message advances one frame.
        public void handleMessage(Message msg)
        {

            // With no imgLoading in the current layout it returns without rescheduling, which ends
            // the animation chain.
            if(BaseActivity.this.findViewById(R.id.imgLoading) == null )
            {
                return;
            }
            // The index is advanced before it is drawn. From 4 it becomes 5 and wraps to 0, so the
            // first message shows loading_2, and a full 5-frame cycle takes 500 ms.
            imageIdx++;

            if( imageIdx >= 5)
                imageIdx = 0;
            switch(imageIdx)
            {
                case 0:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;

                case 1:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;

                case 2:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;

                case 3:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;

                case 4:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;
            }

            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            // Each handled message posts exactly one more, so sending a start message while a
            // chain is running adds a second, parallel chain.
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    // 이미지 복사중 애니메이션 핸들러
    public Handler mCopyingImageHandler = new Handler()
    {
        // Independent counter for the copying animation.
        int imageIdx = 0;
        public void handleMessage(Message msg) {
            if(BaseActivity.this.findViewById(R.id.imgCopying) == null )
                return;

            imageIdx++;

            // Index 11 advances to 12 and wraps to 0, giving 12 frames and a 1.2 s cycle.
            if( imageIdx == 12)
                imageIdx = 0;

            switch(imageIdx)
            {
                case 0:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_01);
                    break;

                case 1:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_02);
                    break;

                case 2:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_03);
                    break;

                case 3:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_04);
                    break;

                case 4:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_05);
                    break;

                case 5:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_06);
                    break;

                case 6:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_07);
                    break;

                case 7:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_08);
                    break;

                case 8:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_09);
                    break;

                case 9:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_10);
                    break;

                case 10:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_11);
                    break;

                case 11:
                    ((ImageView)BaseActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_12);
                    break;
            }
            Log.e("CopyingImageHandler", "Cur Image index = " + imageIdx);
            // Self-rescheduling at 100 ms, continuing until imgCopying is absent or onDestroy
            // clears the queue.
            mCopyingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = MainApplication.getFenralixApplication();

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.no_image_camera)
                .showImageOnFail(R.drawable.no_image_camera)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        options_no_image = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();

        // The guard keeps an existing dialog instead of replacing it.
        if (waitDlg == null)
            waitDlg = new WaitingDlg(this);

        // Holds the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isDestroyed(){
        return super.isDestroyed();
    }

    /**
     * Finishes this activity, then starts MainHomeActivity with NEW_TASK and CLEAR_TASK. That
     * clears the existing task, so home becomes its root. overridePendingTransition(0, 0)
     * suppresses the switch animation.
     */
    public void GoMainHome() {
        finish();
        Intent mainIntent = new Intent(this, MainHomeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * Runs the same steps as GoMainHome().
     */
    public void GoMainHome(int index) {
        finish();
        Intent mainIntent = new Intent(this, MainHomeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);

        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // A null token removes every pending message, so neither animation touches the window
        // after destruction.
        mloadingImageHandler.removeCallbacksAndMessages(null);
        mCopyingImageHandler.removeCallbacksAndMessages(null);
        // Runs before super.onDestroy, while the decor view tree is still attached.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }
    /**
     * Blocking network read, so on Android it must run off the main thread. The cast fails with
     * ClassCastException if the URL content is not a stream. The finally block closes the stream
     * even when decoding throws, and createFromStream returns null for undecodable data.
     */
    public static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException {
        InputStream is = (InputStream)new URL(url).getContent();
        try {
            return Drawable.createFromStream(is, "name");
        } finally {
            is.close();
        }
    }



    /**
     * Reads the cart count and closes the database before touching views. Both count labels become
     * visible for a count above 0 and gone otherwise. The current layout must contain both ids, or
     * findViewById returns null.
     */
    public void showCartCnt(){
        DbAdapter dba = new DbAdapter(this);
        dba.open();
        int cnt = dba.getCartCount();
        dba.close();

        if (cnt > 0) {
            findViewById(R.id.txtTabCartCnt).setVisibility(View.VISIBLE);
            findViewById(R.id.txtSubMenuCartCnt).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtTabCartCnt).setVisibility(View.GONE);
            findViewById(R.id.txtSubMenuCartCnt).setVisibility(View.GONE);
        }
        showCartCountOnIcon(cnt);
    }

    public void showCartCountOnIcon(int cnt){
        // Sends the count as a broadcast with fixed package and LogoActivity class extras, for
        // launchers that handle this action.
        Intent intentbadge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intentbadge.putExtra("badge_count", cnt);
        intentbadge.putExtra("badge_count_package_name", "fenralix.app");
        intentbadge.putExtra("badge_count_class_name", "fenralix.app.LogoActivity");
        sendBroadcast(intentbadge);
    }

    /**
     * A new dialog is created on every call.
     */
    public void ShowAlertDialog(String msg) {
        AlertDlg dlg = new AlertDlg(this,msg);
        dlg.show();
    }

    public void ShowAlertDialog(String msg, DialogInterface.OnDismissListener dismissListener) {
        AlertDlg dlg = new AlertDlg(this,msg);
        // The listener is attached before show so that it also sees an immediate dismissal.
        dlg.setOnDismissListener(dismissListener);
        dlg.show();
    }

    public void ShowAlertCancelDialog(String msg) {
        AlertCancelDlg dlg = new AlertCancelDlg(this, msg);
        dlg.show();
    }

}
