/*
 * Gives AppCompatActivity subclasses the same shared setup and helpers. onCreate obtains the
 * application object, builds two sets of image-loading options, creates the waiting dialog and
 * keeps the screen on. Two Handlers step through frame images, each reposting itself every 100 ms
 * until its ImageView is missing from the layout. onDestroy clears their queues and recycles the
 * view tree before the superclass teardown. Helpers relaunch the home screen as a fresh task,
 * display the cart count from the local database with a launcher badge broadcast, and show alert
 * dialogs.
 */
package fenralix.app;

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

import androidx.appcompat.app.AppCompatActivity;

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

public class BaseAppCompactActivity extends AppCompatActivity {

    public MainApplication mApp;
    public String TAG = "FenralixPhoto";

    /**
     * Built in onCreate unless already set; subclasses use it to show and hide a waiting state.
     */
    protected WaitingDlg waitDlg;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * options uses the stub image during loading and no_image_camera for empty URIs and failures.
     * options_no_image omits placeholders. Both use memory and disk caching, EXIF orientation and
     * view reset before each load.
     */
    public DisplayImageOptions options, options_no_image;

    // 로딩 애니메이션 핸들러
    public Handler mloadingImageHandler = new Handler()
    {
        // Persists between messages, so the frame position survives across reposts.
        int imageIdx = 0;
        // Any message, whatever its what value, moves the animation one frame.
        public void handleMessage(Message msg)
        {

            // A missing imgLoading view stops the chain, because nothing is reposted.
            if(BaseAppCompactActivity.this.findViewById(R.id.imgLoading) == null )
            {
                return;
            }
            // Incremented before display, with a wrap at 5. Index 4 goes to 5 and then 0, so the
            // first frame shown is loading_2, and the cycle repeats every 500 ms.
            imageIdx++;

            if( imageIdx >= 5)
                imageIdx = 0;
            switch(imageIdx)
            {
                case 0:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
                    break;

                case 1:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
                    break;

                case 2:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
                    break;

                case 3:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
                    break;

                case 4:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
                    break;
            }

            Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
            // One repost per handled message. A second start message while the chain is running
            // doubles the chains, and with it the frame rate.
            mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    // 이미지 복사중 애니메이션 핸들러
    public Handler mCopyingImageHandler = new Handler()
    {
        // Separate position for the copying frames.
        int imageIdx = 0;
        public void handleMessage(Message msg) {
            if(BaseAppCompactActivity.this.findViewById(R.id.imgCopying) == null )
                return;

            imageIdx++;

            // Twelve frames, indices 0 to 11, with 11 advancing to 12 and resetting to 0, for a
            // 1.2 s loop.
            if( imageIdx == 12)
                imageIdx = 0;

            switch(imageIdx)
            {
                case 0:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_01);
                    break;

                case 1:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_02);
                    break;

                case 2:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_03);
                    break;

                case 3:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_04);
                    break;

                case 4:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_05);
                    break;

                case 5:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_06);
                    break;

                case 6:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_07);
                    break;

                case 7:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_08);
                    break;

                case 8:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_09);
                    break;

                case 9:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_10);
                    break;

                case 10:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_11);
                    break;

                case 11:
                    ((ImageView)BaseAppCompactActivity.this.findViewById(R.id.imgCopying)).setImageResource(R.drawable.copying_12);
                    break;
            }
            Log.e("CopyingImageHandler", "Cur Image index = " + imageIdx);
            // Keeps reposting until imgCopying disappears or onDestroy empties the queue.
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

        // An already created dialog is reused.
        if (waitDlg == null)
            waitDlg = new WaitingDlg(this);

        // The screen stays on while this window is shown.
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
     * The current activity finishes before MainHomeActivity starts. NEW_TASK with CLEAR_TASK
     * empties the task so home is its only activity, and the zero transition removes the
     * animation.
     */
    public void GoMainHome() {
        finish();
        Intent mainIntent = new Intent(this, MainHomeActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * Runs the same sequence as GoMainHome().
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
        // Passing null clears all callbacks and messages, stopping both animation chains before
        // the window goes away.
        mloadingImageHandler.removeCallbacksAndMessages(null);
        mCopyingImageHandler.removeCallbacksAndMessages(null);
        // Recycling happens ahead of super.onDestroy, while the views are still reachable from the
        // decor view.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }
    /**
     * Performs network I/O synchronously, which Android disallows on the main thread. A non-stream
     * content object raises ClassCastException. The stream is closed in finally on success or
     * failure, and undecodable data yields a null Drawable.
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
     * The count is read and the database closed before any view changes. A count greater than 0
     * shows both labels, and 0 or below hides them. Both ids must exist in the layout to avoid a
     * null view.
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
        // Broadcasts the count with this app's package and LogoActivity class as extras, for
        // launchers listening to this action.
        Intent intentbadge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intentbadge.putExtra("badge_count", cnt);
        intentbadge.putExtra("badge_count_package_name", "fenralix.app");
        intentbadge.putExtra("badge_count_class_name", "fenralix.app.LogoActivity");
        sendBroadcast(intentbadge);
    }

    /**
     * Each call builds and shows a fresh dialog.
     */
    public void ShowAlertDialog(String msg) {
        AlertDlg dlg = new AlertDlg(this,msg);
        dlg.show();
    }

    public void ShowAlertDialog(String msg, DialogInterface.OnDismissListener dismissListener) {
        AlertDlg dlg = new AlertDlg(this,msg);
        // Setting the listener before show ensures even a dismissal right after showing reaches
        // it.
        dlg.setOnDismissListener(dismissListener);
        dlg.show();
    }

    public void ShowAlertCancelDialog(String msg) {
        AlertCancelDlg dlg = new AlertCancelDlg(this, msg);
        dlg.show();
    }

}
