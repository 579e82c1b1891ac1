/*
 * Drives the launch screen: a single-play splash GIF with a percentage bar, runtime permission
 * requests, push registration, downloads of catalogues, prices and fonts, and the hand-off to
 * EventActivity or MainHomeActivity. Control passes along a chain: checkPermission, then
 * setPushProcess, whose token callbacks start TaskPushProcess, then getProductPrice, which runs
 * asyncProductPrice and TaskFontDownload side by side. asyncProductPrice.onPostExecute either
 * stops the screen or arms mNextHandler, which calls goEvent after the animation ends. Steps share
 * state through the fenralix_photo preferences and through mCurProgress and mCurLastPercent, which
 * mTimerHandler and mShowPercentHandler turn into the on-screen percentage.
 */
package fenralix.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.v2.core.AdBrixRm;
import com.kakao.ad.tracker.KakaoAdTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import fenralix.app.cardsleeve.CardSleeveServerXML;
import fenralix.app.data.FontInfo;
import fenralix.app.data.PhotoImageContents;
import fenralix.app.data.UserInfo;
import fenralix.app.db.CalenarThemeDbAdapter;
import fenralix.app.db.DbAdapter;
import fenralix.app.db.FontDbAdapter;
import fenralix.app.db.FontDbNewAdapter;
import fenralix.app.db.FrameDbAdapter;
import fenralix.app.db.FrameLibraryDbAdapter;
import fenralix.app.db.InstagramBookThemeDbAdapter;
import fenralix.app.db.LayoutDbAdapter;
import fenralix.app.db.PhotoPackThemeDbAdapter;
import fenralix.app.db.PhotoSelectedDbAdapter;
import fenralix.app.db.StickerDbAdapter;
import fenralix.app.db.ThemeDbAdapter;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.ConfirmVersionUpdateForce;
import fenralix.app.dialog.PermissionDlg;
import fenralix.app.download.FontServerXML;
import fenralix.app.download.PhoneCase9ServerXML;
import fenralix.app.download.PhoneCaseServerXML;
import fenralix.app.longsticker.LongStickerServerXML;
import fenralix.app.magnet.MagnetServerXML;
import fenralix.app.mask.MaskServerXML;
import fenralix.app.metalframe.MetalFrameServerXML;
import fenralix.app.output.designid.DesignIdServerXML;
import fenralix.app.photobook.PhotoBookContents;
import fenralix.app.photobtn.PhotoBtnServerXML;
import fenralix.app.photocard.PhotoCardServerXML;
import fenralix.app.photoprint.GalleryBaseActivity;
import fenralix.app.photoprint.id.PrintIDServerXML;
import fenralix.app.photoprint.partition.PrintPartitionServerXML;
import fenralix.app.photoprint.polaroid.PrintPolaroidServerXML;
import fenralix.app.photoprint.square.PrintSquareServerXML;
import fenralix.app.photoprint.wallet.PrintWalletServerXML;
import fenralix.app.sticker.smattok.SmarttokServerXML;
import fenralix.app.utils.GlobalConst;
import fenralix.app.utils.GlobalFunction;
import fenralix.app.utils.Utils;
import fenralix.app.xbanner.XbannerServerXML;

/**
 * Extends GalleryBaseActivity, which supplies the loadGallery call made from asyncProductPrice and
 * the inherited TAG used by the log calls.
 */
public class LogoActivity extends GalleryBaseActivity {
    String mId;
    TextView mPercent;
    ProgressBar mProgressBar;
    /**
     * Store id read from the start-up response's store_url when the server version is newer; it is
     * used only to build the store links in the forced-update dialog.
     */
    public String mStrMaketPackage;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the three network permissions are each requested on their own, all under code 3.
     */
    static private final int MY_PERMISSIONS_REQUEST_STORATE = 0;
    static private final int MY_PERMISSIONS_REQUEST_CALL = 1;
    static private final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 2;
    static private final int MY_PERMISSIONS_REQUEST_NETWORK = 3;
    /**
     * Starts true and is cleared only by getAppStartInformation when compareVersion finds the
     * server version greater; asyncProductPrice.onPostExecute then shows the forced-update dialog
     * instead of continuing.
     */
    public boolean isNewVersion = true;
    /**
     * Set at the end of getAppStartInformation once a response has been parsed; it stays false
     * when the request returns null or throws, which makes asyncProductPrice.onPostExecute show a
     * failure toast and finish.
     */
    public boolean isConnect = false;
    /**
     * Set by the splash GIF's listener after its single loop; mNextHandler keeps polling until it
     * is true before it calls goEvent.
     */
    public boolean isCompletedAnimation = false;

    /**
     * mCurProgress is the value on screen and mCurLastPercent the target that mTimerHandler climbs
     * toward, one point per tick; several steps also set mCurProgress directly to jump the bar.
     */
    int mCurProgress = 0;
    int mCurLastPercent = 0;
    /**
     * Chosen from the launch URI in onCreate and read only by goEvent, which forwards them as
     * extras; when both are true the kids flag wins because it is tested first.
     */
    boolean toKidsBook = false;
    boolean toFriendInvitation = false;


    /**
     * Record which permission groups checkPermission has already passed, so re-entering it after a
     * permission result skips straight to the next group.
     */
    private boolean storagePermission = false;
    private boolean callPermission = false;
    private boolean phoneStatePermission = false;
    private boolean networkPermission = false;

    /**
     * Guards startTrack so its start message is logged once, although it can be reached both from
     * the pre-M path and from the network permission result.
     */
    private boolean isStartedTrack = false;

    /**
     * Sets up the splash screen and starts two parallel flows: a permission flow, delayed by 100
     * ms, that eventually leads to the downloads, and the mTimerHandler loop that animates the
     * percentage. It also records the launch URI's routing values in preferences before any later
     * step reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdBrixRm.setEventUploadTimeInterval(AdBrixRm.SelveDexEventUploadTimeInterval.MAX);

        // A launch intent with the GoogleStore extra only opens this app's store page and
        // finishes; the return stops onCreate before any layout, listener or handler is set up.
        if (getIntent().getBooleanExtra("GoogleStore",false)) {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            marketLaunch.setData(Uri.parse("market://details?id=fenralix.app"));
            startActivity(marketLaunch);
            finish();
            return;
        }

        setContentView(R.layout.logo);

        if (getIntent().getBooleanExtra("GoogleStore",false)) {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            marketLaunch.setData(Uri.parse("market://details?id=fenralix.app"));
            startActivity(marketLaunch);
            finish();
            return;
        }

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                }


                //
                // If the user isn't signed in and a deep link is present,
                // read the invitation parameters from it.
                //
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                if (user == null && deepLink != null) {

                    String referrerUid = null;
                    if (deepLink.getBooleanQueryParameter("invitedby", false)) {
                        referrerUid = deepLink.getQueryParameter("invitedby");
                    }

                    String go_activity = null;
                    if (deepLink.getBooleanQueryParameter("go_activity", false)) {
                        go_activity = deepLink.getQueryParameter("go_activity");
                    }

                    String invited_id = null;
                    if (deepLink.getBooleanQueryParameter("frkey", false)) {
                        invited_id = deepLink.getQueryParameter("frkey");
                    }
                }

            }
        });


        // Stores the instance-id token under gcm_reg_id, the key that TaskLoginProcess and
        // TaskPushProcess later send to the server; a failed task only logs and leaves any stored
        // value unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();
                        Log.w("Firebase token: ", token);

                        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("gcm_reg_id", token);
                        editor.commit();
                    }
                });

        // When no token is stored yet, the timer loop is also started 200 ms in; the unconditional
        // 100 ms start at the end of onCreate fires first, and because each tick removes pending
        // messages the two starts merge into one loop.
        SharedPreferences settings0 = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        if (settings0.getString("gcm_reg_id", "").equals("")) {
            mTimerHandler.sendEmptyMessageDelayed(0, 200);
        }

        GifImageView gifImageView;

        float width = Utils.getScreenWidth(this);
        float height = Utils.getScreenHeight(this);

        float ratio = width / height;

        int gifHeight;
        int gifWidth;
        // Fits the GIF, whose frames are 1440:1176, inside the screen without distortion: a screen
        // wider than that ratio fixes the height, any other fixes the width. On 1080x1920 the
        // ratio 0.5625 is below 1.2245, so the view is 1080 wide and 1080*1176/1440 = 882 high; on
        // 1920x1080 it is 1080 high and 1080*1440/1176 = 1322 wide after integer division.
        float originRatio = (float) 1440 / (float) 1176;

        if (ratio > originRatio) {
            gifHeight = (int) height;
            gifWidth = gifHeight * 1440 / 1176;
        } else {
            gifWidth = (int) width;
            gifHeight = gifWidth * 1176 / 1440;
        }

        gifImageView = (GifImageView) findViewById(R.id.gif_image);
        // The cast requires the GIF view's parent in the logo layout to be a LinearLayout; any
        // other parent type would throw ClassCastException here.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) gifImageView.getLayoutParams();
        param.width = gifWidth;
        param.height = gifHeight;
        gifImageView.setLayoutParams(param);

        try {
            // Loop count 1 makes the animation play once, so onAnimationCompleted fires once and
            // unlocks goEvent through mNextHandler; if loading throws, the exception is only
            // printed and no listener is attached.
            GifDrawable gifFromAssets = new GifDrawable(getAssets(), "gif/splash_ani.gif");
            gifFromAssets.setLoopCount(1);
            gifImageView.setImageDrawable(gifFromAssets);
            //To add listener
            gifFromAssets.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    isCompletedAnimation = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mPercent = (TextView) findViewById(R.id.txtPercentValue);

        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

        //Fragment 분기를 위한 설정
        if(getIntent() != null) {
            SharedPreferences.Editor editor = settings.edit();
            // strUri is the same data as text; it is dereferenced only after uri != null has been
            // checked, since both come from the intent's data.
            String strUri = getIntent().getDataString();
            Uri uri = getIntent().getData();
            if (uri != null && strUri.contains("fenralix://kidsgom")) {
                Log.d("MainAtv-receivedata",""+uri.toString());
                Log.d("MainAtv-receivedata",""+uri.getQueryParameter("key"));
                String kidsgomkey = uri.getQueryParameter("key");
                if(kidsgomkey != null && !kidsgomkey.equals("")) {
                    editor.putString("kidsgomkey", kidsgomkey);
                    toKidsBook = true;
                }
            }

            // go_activity stays null when the URI lacks the parameter; writing the test as
            // "menu".equals(go_activity) keeps that null from throwing.
            String go_activity = "";
            if(uri != null) {
                go_activity = uri.getQueryParameter("go_activity");
            }

            // An frkey link records the invitation unless go_activity is menu. Only the value
            // invifriend selects the friend-invitation route; any other non-empty value is still
            // stored and sent as frkey by TaskPushProcess and TaskLoginProcess. An empty frkey
            // writes nothing and keeps the previous value, while a link without frkey, or a menu
            // link, clears it.
            if (uri != null && strUri.contains("frkey") && !"menu".equals(go_activity)) {
                String invited_id = uri.getQueryParameter("frkey");
                if(invited_id != null && !invited_id.equals("")) {
                    editor.putString("friend_invitation", invited_id);

                    if (invited_id.equals("invifriend")) {
                        toFriendInvitation = true;
                    } else {
                        toFriendInvitation = false;
                    }
                }
            } else {
                editor.putString("friend_invitation", "");
            }

            // Stores the target screen and its frkey together when go_activity has a value; an
            // empty value writes neither, and a URI without the parameter clears go_activity but
            // leaves frkey_go_activity as it was.
            if (uri != null && strUri.contains("go_activity")) {
                String go_activity_id = uri.getQueryParameter("go_activity");
                String frkey = uri.getQueryParameter("frkey");
                if(go_activity_id != null && !go_activity_id.equals("")) {
                    editor.putString("go_activity", go_activity_id);
                    editor.putString("frkey_go_activity", frkey);
                }
            } else {
                editor.putString("go_activity", "");
            }

            // One commit writes all routing keys before the delayed permission step and the
            // network tasks read them.
            editor.commit();

        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("kidsgomkey", "");
            editor.putString("friend_invitation", "");
            editor.putString("go_activity", "");
            editor.commit();
        }

        SharedPreferences.Editor editor = settings.edit();

        // Runs once per install: after the broadcast the HOME_SHORTCUT_ICON flag stays true, and
        // the duplicate extra set to false asks the launcher not to add a second copy.
        if (!settings.getBoolean("HOME_SHORTCUT_ICON", false)) {
            // The shortcut relaunches this activity class through the launcher action and category
            // with NEW_TASK and RESET_TASK_IF_NEEDED, as a launcher icon would.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent intent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                    .fromContext(this, R.mipmap.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            intent.putExtra("duplicate",false);
            sendBroadcast(intent);

            editor.putBoolean("HOME_SHORTCUT_ICON", true);
            editor.commit();
        }

        // Posted 100 ms ahead, so it runs after onCreate has returned. Until permission_alarm is
        // true, the non-cancelable PermissionDlg is shown first and checkPermission runs only when
        // it is dismissed; otherwise checkPermission runs directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                if (!settings.getBoolean("permission_alarm", false)) {
                    PermissionDlg dlg = new PermissionDlg(LogoActivity.this);
                    dlg.setCancelable(false);
                    dlg.show();
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface d) {
                            checkPermission();
                        }
                    });
                } else {
                    checkPermission();
                }
            }
        }, 100);

        // A second instance-id request writes the same gcm_reg_id key; whichever of the two
        // callbacks finishes last leaves its token in place.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                String server = Utils.getServer(LogoActivity.this);

                SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

                String token = task.getResult().getToken();

                Log.w("Firebase token: ", token);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("gcm_reg_id", token);
                editor.commit();
            }
        });

        // Starts the percentage loop; from here it reschedules itself every 10 ms until onDestroy
        // removes its messages.
        mTimerHandler.sendEmptyMessageDelayed(0, 100);

        //Facebook 앱 이벤트..가입 완료 이벤트
        logCompleteRegistrationEvent("");

        // Initialises the Kakao ad tracker once per process; the isInitialized check keeps a
        // relaunch of this screen from repeating the init.
        if (!KakaoAdTracker.isInitialized()) {
            KakaoAdTracker.getInstance().init(getApplicationContext(), getString(R.string.kakao_ad_track_id));
        }
    }

    /**
     * Shows a "please wait" toast when the .Fenralix folder on external storage has at least one
     * entry and ROOT_COPY_FLAG is false. listFiles returns null when the folder is missing.
     */
    public void showPathCopyAlert(){

        SharedPreferences tempSettings = getSharedPreferences("GlobalConst.PREFERENCE_NAME", MODE_PRIVATE);

        if(!tempSettings.getBoolean("ROOT_COPY_FLAG", false)) {
            String  sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirs = sdcard  + "/.Fenralix/";
            File mFolder = new File(dirs);
            File[] files = mFolder.listFiles();

            if(files != null ){
                if(files.length > 0){
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(LogoActivity.this,"     데이터 최적화 중입니다.     \n     잠시만 기다려주세요.     " , Toast.LENGTH_SHORT).show();
                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * Copies mCurProgress to the bar and the label on the main thread; callers change the number
     * first and then send message 0, so the screen shows the value at the moment the message is
     * handled, not when it was sent.
     */
    private final Handler mShowPercentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                mProgressBar.setProgress(mCurProgress);
                String percent = mCurProgress + "%";
                mPercent.setText(percent);
                Log.e(TAG, percent);
            }
            return true;
        }
    });

    /**
     * Animates the display. Every 10 ms mCurProgress steps by 1 toward mCurLastPercent; it never
     * passes the target and never goes down. Going from 1 to 40 takes about 390 ms. Each handled
     * message replaces any pending one with the next, so only one loop runs at a time.
     */
    private final Handler mTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stops rising at the target but keeps ticking, so raising mCurLastPercent later, as
            // XmlFileDownload does twice by 5, restarts the climb without a new start message.
            if (mCurProgress < mCurLastPercent) {
                mCurProgress++;
                mShowPercentHandler.sendEmptyMessage(0);
            }
            mTimerHandler.removeMessages(0);
            mTimerHandler.sendEmptyMessageDelayed(0, 10);
            return true;
        }
    });

    /**
     * Polls every 100 ms until the splash animation has ended, then calls goEvent once and stops
     * reposting; it waits on the animation flag only.
     */
    private final Handler mNextHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isCompletedAnimation) {
                goEvent();
            }
            else {
                mNextHandler.sendEmptyMessageDelayed(0, 100);
            }
            return true;
        }
    });

    /**
     * Only flips isStartedTrack and logs: the first call logs the start, and every later call logs
     * that tracking is already running.
     */
    private void startTrack() {

        if(!isStartedTrack) {
            isStartedTrack = true;
            Log.i("start_track", "Track starting now...");

        } else {
            Log.i("start_track", "Track is already started.");
        }

    }

    /**
     * Picks the next screen and finishes this one. When Utils.isNoSee returns true the event page
     * is skipped; otherwise an event URL of at least 10 characters opens EventActivity, and any
     * shorter, empty or null URL falls back to MainHomeActivity.
     */
    private void goEvent(){
        if (Utils.isNoSee(this)) {
            Intent intent = new Intent(this, MainHomeActivity.class);
            if (toKidsBook) {
                // Where is 12 for the kids book flag and 14 for friend invitation; with neither
                // flag set no Where extra is added.
                intent.putExtra("Where", 12);
            } else if(toFriendInvitation) {
                intent.putExtra("Where", 14);
            }
            startActivity(intent);
            finish();
        } else {
            SharedPreferences settings0 = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            // Reads loginstatus, which asyncProductPrice.onPostExecute writes from the autologin
            // preference before mNextHandler can reach goEvent.
            String eventURL = Utils.getEventUrl(this, settings0.getBoolean("loginstatus", false));
            if (eventURL != null && !eventURL.equals("") && eventURL.length() >= 10) {
                Intent intent = new Intent(this, EventActivity.class);
                intent.putExtra("key_param1", eventURL);

                // EventActivity receives the routes as boolean extras instead of the Where code
                // used for MainHomeActivity.
                if (toKidsBook) {
                    intent.putExtra("ToKidsBook", true);
                } else if(toFriendInvitation) {
                    intent.putExtra("ToFriendInvitation", true);
                }
                startActivity(intent);
                finish();
                // Called after finish with 0, 0 so that neither the closing screen nor the opening
                // one animates.
                overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent(this, MainHomeActivity.class);
                if (toKidsBook) {
                    intent.putExtra("Where", 12);
                } else if(toFriendInvitation) {
                    intent.putExtra("Where", 14);
                }
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Downloads each catalogue file only when it is missing locally: opening the local path is the
     * existence test, and FileNotFoundException triggers Utils.downloadFile, so files already
     * present are not refreshed here. Runs on asyncProductPrice's background thread and raises
     * mCurLastPercent by 5 after each of its two groups.
     */
    private void XmlFileDownload(){
        try {
            // The stream is opened only to probe for the file and is closed at once through
            // closeQuietly.
            FileInputStream fis = new FileInputStream(PhoneCaseServerXML.getMobileCoverLocalPath(this));
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(Utils.getServer(this) + "/download/mobilecover/mobilecover1.1.xml", PhoneCaseServerXML.getMobileCoverLocalPath(this));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            FileInputStream fis2 = new FileInputStream(PhoneCaseServerXML.getMobileCoverImageXmlLocalPath(this));
            closeQuietly(fis2);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(Utils.getServer(this) + "/download/mobilecover/mobilecover_img.xml", PhoneCaseServerXML.getMobileCoverImageXmlLocalPath(this));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            FileInputStream fis3 = new FileInputStream(PhoneCase9ServerXML.getMobileCoverLocalPath(this));
            closeQuietly(fis3);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(Utils.getServer(this) + "/download/mobilecover_s2/mobilecover.asp", PhoneCase9ServerXML.getMobileCoverLocalPath(this));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            FileInputStream fis4 = new FileInputStream(PhoneCase9ServerXML.getMobileCoverImageXmlLocalPath(this));
            closeQuietly(fis4);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(Utils.getServer(this) + "/download/mobilecover_s2/mobilecover_img.asp", PhoneCase9ServerXML.getMobileCoverImageXmlLocalPath(this));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // First progress step: the target goes from 40 to 45 with autologin, otherwise from 80 to
        // 85.
        mCurLastPercent += 5;

        // idphoto
        String url = Utils.getServer(this) + "/download/idphoto/idphoto.asp";
        // Each print product's local path is derived from its URL by the matching ServerXML class,
        // so the same string serves as both source and cache key.
        try {
            FileInputStream fis = new FileInputStream(PrintIDServerXML.getXmlLocalPath(url));
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(url,  PrintIDServerXML.getXmlLocalPath(url));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // wallet
        url = Utils.getServer(this) + "/download/wallet/wallet.xml";
        try {
            FileInputStream fis = new FileInputStream(PrintWalletServerXML.getXmlLocalPath(url));
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(url,  PrintWalletServerXML.getXmlLocalPath(url));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // polaroid
        url = Utils.getServer(this) + "/download/polaroid/polaroid.xml";
        try {
            FileInputStream fis = new FileInputStream(PrintPolaroidServerXML.getXmlLocalPath(url));
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(url,  PrintPolaroidServerXML.getXmlLocalPath(url));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // square
        url = Utils.getServer(this) + "/download/square/square.xml";
        try {
            FileInputStream fis = new FileInputStream(PrintSquareServerXML.getXmlLocalPath(url));
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(url,  PrintSquareServerXML.getXmlLocalPath(url));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // partition
        url = Utils.getServer(this) + "/download/partition/partition.xml";
        try {
            FileInputStream fis = new FileInputStream(PrintPartitionServerXML.getXmlLocalPath(url));
            closeQuietly(fis);
        } catch (FileNotFoundException e) {
            Utils.downloadFile(url,  PrintPartitionServerXML.getXmlLocalPath(url));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Second step: 45 to 50 with autologin, 85 to 90 without; mTimerHandler climbs to the new
        // target on its own.
        mCurLastPercent += 5;
    }

    /**
     * Checks the saved auto-login account against the server in the background and, on success,
     * stores the returned profile as the logged-in user; it is started 100 ms after
     * asyncProductPrice.onPostExecute when the autologin preference is set.
     */
    private class TaskLoginProcess extends AsyncTask<Void, Void, Void> {

        /**
         * result holds the raw response body, or null when the request threw IOException; userid
         * is the autologin_userid captured while the request is built and is reused in
         * onPostExecute.
         */
        String result;
        String userid;

        @Override
        public void onPreExecute() {
            // This runs after asyncProductPrice.onPostExecute has already set both numbers to 100,
            // so the bar stays full.
            mCurLastPercent = 100;
        }

        @Override
        public void onPostExecute(Void param) {
            try {
                // A null result means no response at all and ends the screen; a response that is
                // not a success only shows the server's message and leaves the login state as
                // asyncProductPrice set it.
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    // result_msg is read before the result check, so a response without it throws
                    // JSONException, which is only printed and shows no toast.
                    String msg =jsonObject.getString("result_msg");;
                    if (jsonObject.getString("result").equals("success") && jsonObject.getString("result_no").equals("0")) {
                        // The password is stored empty; the profile fields come from user_name,
                        // user_email and user_mobile, and if any of them is missing the code
                        // throws before the login state changes.
                        UserInfo info = new UserInfo();
                        info.userid = userid;
                        info.pwd = "";
                        info.username = jsonObject.getString("user_name");
                        info.email = jsonObject.getString("user_email");
                        info.mobile = jsonObject.getString("user_mobile");
                        Utils.setLoginState(LogoActivity.this, true);
                        Utils.setUserInfo(LogoActivity.this, info);

                        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("loginstatus", true);
                        editor.putString("autologin_userid", userid);
                        editor.commit();

                        Toast.makeText(LogoActivity.this, msg, Toast.LENGTH_SHORT).show();

                        // Jumps the display straight to 100 instead of waiting for the 10 ms
                        // climb.
                        mCurProgress = 100;
                        mShowPercentHandler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(LogoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LogoActivity.this, "사진마을 서비스 접속에 실패하였습니다.\n인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String strGotoServerURL = Utils.getServer(LogoActivity.this);
            // Parameters go into the query string of the POST URL; the account id, the SNS site,
            // id and key, and frkey pass through Uri.encode, and the other values are appended as
            // stored.
            strGotoServerURL = strGotoServerURL + "/service/member_s5/process.asp?mode=member_info_check";

            SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            // The token and device UUID are read from the keys that setPushProcess and the token
            // callbacks filled earlier in the chain.
            strGotoServerURL = strGotoServerURL + "&user_gcm=" + settings.getString("gcm_reg_id", "");
            strGotoServerURL = strGotoServerURL + "&user_imei=" + settings.getString("unique_id", "");
            // auto_login_flag and gcm_flag are sent as 1 or 0 from boolean preferences, while
            // saveID and guest are stored strings that default to 0.
            if (settings.getBoolean("autologin", false)) {
                strGotoServerURL = strGotoServerURL + "&auto_login_flag=1";
            } else {
                strGotoServerURL = strGotoServerURL + "&auto_login_flag=0";
            }

            strGotoServerURL = strGotoServerURL + "&save_id_flag=" + settings.getString("saveID", "0");
            strGotoServerURL = strGotoServerURL + "&guest_flag=" + settings.getString("guest", "0");
            strGotoServerURL = strGotoServerURL + "&auto_login_id=" + Uri.encode(settings.getString("autologin_userid", ""));
            if (settings.getBoolean("pushNotificationFlag", false)) {
                strGotoServerURL = strGotoServerURL + "&gcm_flag=1";
            } else {
                strGotoServerURL = strGotoServerURL + "&gcm_flag=0";
            }

            strGotoServerURL = strGotoServerURL + "&sns_site=" + Uri.encode(settings.getString("user_sns_site", ""));
            strGotoServerURL = strGotoServerURL + "&sns_id=" + Uri.encode(settings.getString("user_sns_id", ""));
            strGotoServerURL = strGotoServerURL + "&sns_key=" + Uri.encode(settings.getString("user_sns_key", ""));
            strGotoServerURL = strGotoServerURL + "&sns_sex=" + settings.getString("user_sns_gender", "");
            // The SNS name is not put in the query; it travels as the sns_name POST field below.
            String user_sns_name = settings.getString("user_sns_name", "");
            strGotoServerURL = strGotoServerURL + "&sns_birthday=" + settings.getString("user_sns_birth", "");
            strGotoServerURL = strGotoServerURL + "&frkey=" + Uri.encode(settings.getString("friend_invitation", ""));
            // userid is captured on the background thread so onPostExecute reports the same id
            // that was sent.
            userid = settings.getString("autologin_userid", "");

            // 개인 정보가 담긴 파라미터는 로그에 남기지 않음
            Log.e(TAG, "url= "+strGotoServerURL.substring(0, strGotoServerURL.indexOf('&')));
            List<NameValuePair> post = new ArrayList<>();
            post.add(new BasicNameValuePair("sns_name", user_sns_name));

            try {
                // An IOException from the POST leaves result null, which onPostExecute treats as a
                // failed connection.
                result = Utils.postHttpSSL_euckr(LogoActivity.this, strGotoServerURL, post);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Registers the device's push token and identifiers with the server, then continues the
     * start-up chain through getProductPrice. It is the only caller of getProductPrice, so every
     * later download depends on this request returning a non-null body.
     */
    private class TaskPushProcess extends AsyncTask<Void, Void, Void> {

        String result;

        @Override
        public void onPreExecute() {
            // The target of 100 lets the bar climb during this request;
            // asyncProductPrice.onPreExecute later resets the display to 1 and the target to 40 or
            // 80.
            mCurLastPercent = 100;
        }

        @Override
        public void onPostExecute(Void param) {

            // A null body ends the screen with a failure toast; the content of a non-null body is
            // not inspected before moving on.
            if (result != null) {
                getProductPrice();
            } else {
                Toast.makeText(LogoActivity.this, "사진마을 서비스 접속에 실패하였습니다.\n인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String strGotoServerURL;

            SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
            Boolean isFirst = settings.getBoolean("installFirstFlag", false);

            List<NameValuePair> post = new ArrayList<>();

            // The first run uses the alarm_first mode and every later run alarm_check2;
            // installFirstFlag is committed before the request is sent, so a first request that
            // fails is not repeated as alarm_first.
            if (!isFirst) {
                strGotoServerURL = Utils.getServer(LogoActivity.this) + "/api/alarm.class.asp?mode=alarm_first";

                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("installFirstFlag", true);
                editor.commit();

            } else {
                strGotoServerURL = Utils.getServer(LogoActivity.this) + "/api/alarm.class.asp?mode=alarm_check2";
            }

            // The SNS values and frkey travel in the query, while the login id, token, device UUID
            // and push flag travel as POST fields.
            strGotoServerURL = strGotoServerURL + "&sns_site=" + Uri.encode(settings.getString("user_sns_site", ""));
            strGotoServerURL = strGotoServerURL + "&sns_id=" + Uri.encode(settings.getString("user_sns_id", ""));
            strGotoServerURL = strGotoServerURL + "&sns_key=" + Uri.encode(settings.getString("user_sns_key", ""));
            strGotoServerURL = strGotoServerURL + "&frkey=" + Uri.encode(settings.getString("friend_invitation", ""));

            // 개인 정보가 담긴 파라미터는 로그에 남기지 않음
            Log.e(TAG, "url= "+strGotoServerURL.substring(0, strGotoServerURL.indexOf('&')));
            post.add(new BasicNameValuePair("login_id", settings.getString("autologin_userid", "")));
            post.add(new BasicNameValuePair("user_gcm", settings.getString("gcm_reg_id", "")));
            post.add(new BasicNameValuePair("user_imei", settings.getString("unique_id", "")));

            // gcm_flag mirrors pushNotificationFlag, which onRequestPermissionsResult writes after
            // the phone state request; when that request is never made, the stored value or the
            // default false is used.
            if (settings.getBoolean("pushNotificationFlag", false)) {
                post.add(new BasicNameValuePair("gcm_flag", "1"));
            } else {
                post.add(new BasicNameValuePair("gcm_flag", "0"));
            }

            try {
                result = Utils.postHttpSSL_euckr(LogoActivity.this, strGotoServerURL, post);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Does the bulk of start-up work: onPreExecute prepares folders and databases on the main
     * thread, doInBackground downloads catalogues and prices, and onPostExecute decides whether to
     * stop or move on. Launched only from getProductPrice.
     */
    private class asyncProductPrice extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            // Restarts the display at 1 and sets the target to 40 with autologin or 80 without;
            // initStorage then jumps the display to that target.
            mCurProgress = 1;
            mShowPercentHandler.sendEmptyMessage(0);

            SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);

            if (settings.getBoolean("autologin", false)) {
                mCurLastPercent = 40;
            } else {
                mCurLastPercent = 80;
            }

            // initStorage runs here on the main thread, so every folder, the placeholder image and
            // every database upgrade exist before doInBackground starts downloading into them.
            initStorage();
        }

        /**
         * All network work of start-up runs here in order: catalogue files, the start-up response,
         * the gallery load, the text box and frame files, and then the per-product prices.
         */
        @Override
        protected Void doInBackground(Void... params) {

            //PhoneCase 데이타 xml 초기화
            XmlFileDownload();

            //Product Price 조사
            getAppStartInformation();

            // Runs after getAppStartInformation has set isConnect and isNewVersion for
            // onPostExecute; the remaining downloads run whatever those results are.
            loadGallery(0);                         //Gallery 생성

            String textBoxXMLLocalul = GlobalConst.SAMPLE_TEXT_DIR;
            GlobalFunction.MakeDirectory(textBoxXMLLocalul);
            textBoxXMLLocalul = GlobalConst.SAMPLE_TEXT_PATH;

            // textbox
            File textBoxFile = new File(textBoxXMLLocalul);
            String remoteurl = Utils.getServer(LogoActivity.this) + "/download/textbox/horizontal_11pt.xml";
            // Unlike the files in XmlFileDownload, these are fetched on every start without
            // checking for a local copy.
            Utils.downloadFile(remoteurl, GlobalConst.SAMPLE_TEXT_PATH);

            //printframe xml 초기화
            String remoteUrl = Utils.getServer(LogoActivity.this) + "/download/photoframe/photoframe2.xml";
            String localPathName = GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "photoframe2.xml";
            Utils.downloadFile(remoteUrl, localPathName);

            //library category xml 초기화
            String libraryCategoryUrl = Utils.getServer(LogoActivity.this) + "/download/photoframe_library/library.category.xml";
            Utils.downloadFile(libraryCategoryUrl, GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.category.xml");

            //library xml 초기화
            String libraryUrl = Utils.getServer(LogoActivity.this) + "/download/photoframe_library/library.xml";
            Utils.downloadFile(libraryUrl, GlobalConst.PRINTFRAME_DOWNLOAD_DIR + "library.xml");

            Log.i("download_url", remoteUrl+", "+localPathName+", "+libraryCategoryUrl+", "+libraryUrl);

            // These six calls run on the same background thread after the shared start-up response
            // has been saved.
            MaskServerXML.getProductPrice(LogoActivity.this, true);
            PhotoCardServerXML.getProductPrice(LogoActivity.this, true);
            SmarttokServerXML.getProductPrice(LogoActivity.this, true);
            LongStickerServerXML.getProductPrice(LogoActivity.this, true);
            MagnetServerXML.getProductPrice(LogoActivity.this, true);
            CardSleeveServerXML.getProductList(LogoActivity.this, true);

            return null;
        }

        /**
         * Decides the outcome in a fixed order: connection failure, the named package being
         * installed, a newer server version, and only then login handling and the hand-off to
         * goEvent.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Without a parsed start-up response the screen closes with a failure toast before any
            // other check.
            if(!isConnect) {
                Toast.makeText(LogoActivity.this, "사진마을 서비스 접속에 실패하였습니다.\n인터넷 접속 상태를 확인하신 후 다시 시도해 주십시오", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            boolean isExistBetaPackage = false;
            PackageManager pm = getPackageManager();

            try{
                // getPackageInfo succeeds only when the named package is installed; its
                // NameNotFoundException is the not-installed signal.
                PackageInfo info = pm.getPackageInfo("fenralix.storyboard", PackageManager.GET_ACTIVITIES);
                isExistBetaPackage = true;
            } catch(PackageManager.NameNotFoundException e ) {
                isExistBetaPackage = false;
            }

            // When that package exists, a notice is shown, and dismissing it opens the system
            // uninstall screen for the package and closes this one; the return skips the version
            // check and login.
            if (isExistBetaPackage){
                AlertDlg alertDlg = new AlertDlg(LogoActivity.this, "사진마을앱 정식 버전이 설치 되어\n\n베타 버전의 삭제를 진행합니다.");
                alertDlg.show();
                alertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Uri packageUri = Uri.parse("package:fenralix.storyboard");
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        startActivity(uninstallIntent);
                        finish();
                    }

                });
                return;
            }

            // A newer server version stops start-up here: dismissing the dialog opens the store
            // when its mIsDirty is true and otherwise simply finishes, and in both cases goEvent
            // is never reached.
            if(!isNewVersion){

                int dialogWidth = Utils.getScreenWidth(LogoActivity.this);

                ConfirmVersionUpdateForce dlg = new ConfirmVersionUpdateForce(LogoActivity.this, "새로운 버젼이 업데이트 되었습니다. \n\n플레이스토어로 이동합니다.", dialogWidth);
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ConfirmVersionUpdateForce vd = (ConfirmVersionUpdateForce) dialog;
                        if(vd.mIsDirty){
                            // The market scheme needs a store app to handle it; without one,
                            // ActivityNotFoundException falls back to the web address of the same
                            // listing.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mStrMaketPackage)));
                                finish();
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mStrMaketPackage)));
                                finish();
                            }

                        }else{
                            finish();
                        }
                    }
                });
            }else {

                // Shows the target already reached, 50 with autologin or 90 without after
                // XmlFileDownload, before the login and guest steps.
                mCurProgress = mCurLastPercent;
                mShowPercentHandler.sendEmptyMessage(0);

                SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // With autologin the target drops to 80 and the login request starts 100 ms later
                // on its own task; the code below does not wait for it.
                if (settings.getBoolean("autologin", false)) {
                    //auto login
                    mCurLastPercent = 80;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new TaskLoginProcess().execute();
                        }
                    }, 100);
                }

                // A guest account, with guest equal to 1, is set up as user info with empty fields
                // and the logged-out state, keeping only the stored autologin_userid.
                if (settings.getString("guest", "0").equals("1")) {
                    // Guest login
                    UserInfo info = new UserInfo();
                    info.userid = settings.getString("autologin_userid", "");
                    info.pwd = "";
                    info.username = "";
                    info.email = "";
                    info.mobile = "";

                    Utils.setLoginState(LogoActivity.this, false);
                    Utils.setUserInfo(LogoActivity.this, info);
                }

                // loginstatus is written from the autologin preference now, before
                // TaskLoginProcess answers; goEvent reads this value.
                editor.putBoolean("loginstatus", settings.getBoolean("autologin", false));
                editor.commit();

                // Forces the bar to 100 and hands over to mNextHandler, which calls goEvent once
                // the splash animation has finished.
                mCurLastPercent = 100;
                mCurProgress = 100;
                mShowPercentHandler.sendEmptyMessage(0);
                mNextHandler.sendEmptyMessageDelayed(0, 100); // 100 msec delay
            }
        }

    }

    /**
     * Prepares local storage on every start: a one-time wipe of the calendar grid folder, creation
     * of all download and cache folders, a one-time wipe of each SNS photo folder, a fresh copy of
     * the placeholder image, and an open, dbTestUpgrade and close pass over each database adapter.
     * It ends by moving the display to the current target.
     */
    public void initStorage() {

        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        // The grid folder is wiped only until photocalendar_grid_download is set, and the flag is
        // set only when the folder existed, so a missing folder is checked again on the next
        // start.
        if (!settings.getBoolean("photocalendar_grid_download", false)) {

            final File grid_dir = new File(GlobalConst.CALENDAR_GRID_PATH);
            if (grid_dir != null && grid_dir.isDirectory()) {
                String[] files = grid_dir.list();
                // Only the direct entries of the folder are deleted; File.delete fails on a
                // non-empty subfolder, and its result is not checked.
                for (int i = 0; i < files.length; i++) {
                    File fd = new File(grid_dir, files[i]);
                    fd.delete();
                }

                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("photocalendar_grid_download", true);
                editor.commit();
            }
        }

        GlobalFunction.MakeDirectory(GlobalConst.CACHE_DIR_FULL);
        GlobalFunction.MakeDirectory(GlobalConst.HEIC_PHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_IDPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_WALLETPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_POLAROIDPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_SQUAREPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PRINTPHOTO_PARTITIONPHOTO_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.FOURCUT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.METALFRAME_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.XBANNER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.MUGCUP_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.CANVAS_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.STICKER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LOCAL_CARDSLEEVE_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.STICKER_TINCASE_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBTN_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TUMBLER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_THEME_XML_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ICPHOTOPACK_THEME_XML_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOPACK_THEME_SAMPLE_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_PREVIEW_PAGE_PATH_PREFIX);
        GlobalFunction.MakeDirectory(GlobalConst.SKIN_DIR_FULL);
        GlobalFunction.MakeDirectory(GlobalConst.UPLOAD_TEMP_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.STICK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOFRAME_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.LAYOUT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.FONT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.THEME_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.THEME_DOWNLOAD_DIR+"/background");
        GlobalFunction.MakeDirectory(GlobalConst.THEME_DOWNLOAD_DIR+"/shadow");
        GlobalFunction.MakeDirectory(GlobalConst.FRAMELIBRARY_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE9_DOWNLOAD_DIR);

        //sample image cache directory 생성 (PHONECASE1)
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE_DOWNLOAD_SAMPLEIMAGE_DIR);
        //sample image cache directory 생성 (PHONECASE9)
        GlobalFunction.MakeDirectory(GlobalConst.PHONECASE9_DOWNLOAD_SAMPLEIMAGE_DIR);

        // Index 0 of PHOTO_FROM_SNS_DIR is skipped and entries 1 to 4 are handled: a missing
        // folder is created, and an existing one is emptied once, with the folder path itself used
        // as the preference key that records the wipe.
        PhotoImageContents.initSNSContents();
        for (int i = 1; i < 5; ++i) {
            final File snsImageDir = new File(GlobalConst.PHOTO_FROM_SNS_DIR[i]);
            if (snsImageDir == null || !snsImageDir.isDirectory()) {
                snsImageDir.mkdir();
            } else {
                if (!settings.getBoolean(GlobalConst.PHOTO_FROM_SNS_DIR[i], false)) {
                    String[] files = snsImageDir.list();
                    for (int j = 0; j < files.length; j++) {
                        File fd = new File(snsImageDir, files[j]);
                        if (fd.exists()) {
                            fd.delete();
                        }
                    }

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(GlobalConst.PHOTO_FROM_SNS_DIR[i], true);
                    editor.commit();
                }
            }
        }

        GlobalFunction.MakeDirectory(GlobalConst.SAMPLE_TEXT_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.SNSBOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.INSTAGRAM_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.CALENDAR_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.CALENDAR_PREVIEW_PATH);

        //Dicabook
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_DOWNLOAD_DIR_OLD);
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_SHADOW_PATH_OLD);

        //Dicabook Upgrade
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_SHADOW_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_LAYOUT_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_PREVIEW_DIRECTORY);
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_BACKGROUND_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.DICABOOK_DECO_PATH);

        GlobalFunction.MakeDirectory(GlobalConst.KIDSBOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.OUTPUT_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.OUTPUT_XML_DIR);

        //DesignID
        GlobalFunction.MakeDirectory(GlobalConst.DESIGNID_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DESIGNID_LAYOUT_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.DESIGNID_BACKGROUND_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.DESIGNID_DECO_PATH);

        //Photobook
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_SHADOW_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_BACKGROUND_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_LAYOUT_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_DECO_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_PREVIEW_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOBOOK_PREVIEW_AIRO_PATH);
        GlobalFunction.MakeDirectory(GlobalConst.BIGPRINT_DOWNLOAD_DIR);

        //Aluminum Poster
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_BACKGROUND_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_SHADOW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.ALUMINUM_LAYOUT_DIR);

        //Diagonal Poster
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_BACKGROUND_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_ICON_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_SHADOW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.DIAGONAL_LAYOUT_DIR);

        //액자
        GlobalFunction.MakeDirectory(GlobalConst.PRINTFRAME_DOWNLOAD_DIR);

        //TransPhotoCard
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_BACK_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.TRANSPHOTOCARD_ICON_DIR);

        //PhotoCard
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_BACK_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.PHOTOCARD_ICON_DIR);

        //NameSticker
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_XML_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_PREVIEW_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_BACK_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.NAMESTICKER_ICON_DIR);

        //MASK
        GlobalFunction.MakeDirectory(GlobalConst.MASK_LOCAL_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.MASK_DOWNLOAD_DIR);
        GlobalFunction.MakeDirectory(GlobalConst.MASK_XML_DIR);

        //SMARTTOK
        GlobalFunction.MakeDirectory(GlobalConst.STICKER_SMARTTOK_DOWNLOAD_DIR);

        try {
            // The placeholder image is copied from assets on every start in 1 KB chunks, replacing
            // the file at EMPTY_IMAGE_PATH; an IOException is printed and the method goes on to
            // the database steps.
            InputStream inputStream = getAssets().open("utils/empty_image.png");
            File emptyImageFile = new File(String.format(GlobalConst.EMPTY_IMAGE_PATH));
            FileOutputStream fos = new FileOutputStream(emptyImageFile);

            int read;
            byte[] buffer = new byte[1024];
            while((read = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            inputStream.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The album folder and file lists in PhotoBookContents are emptied here, before
        // doInBackground runs.
        PhotoBookContents.albumDirs.clear();
        PhotoBookContents.albumFiles.clear();

        // Each adapter is opened, upgraded with dbTestUpgrade and closed in turn, one database at
        // a time on the main thread.
        DbAdapter dbAdapter = new DbAdapter(this);
        dbAdapter.open();
        dbAdapter.dbTestUpgrade();
        dbAdapter.close();

        StickerDbAdapter stickerDbAdapter = new StickerDbAdapter(this);
        stickerDbAdapter.open();
        stickerDbAdapter.dbTestUpgrade();
        stickerDbAdapter.close();

        FrameDbAdapter framedbAdapter = new FrameDbAdapter(this);
        framedbAdapter.open();
        framedbAdapter.dbTestUpgrade();
        framedbAdapter.close();

        LayoutDbAdapter layoutDbAdapter = new LayoutDbAdapter(this);
        layoutDbAdapter.open();
        layoutDbAdapter.dbTestUpgrade();
        layoutDbAdapter.close();

        FontDbAdapter fontDbAdapter = new FontDbAdapter(this);
        fontDbAdapter.open();
        fontDbAdapter.dbTestUpgrade();
        fontDbAdapter.close();

        FontDbNewAdapter fontDbNewAdapter = new FontDbNewAdapter(this);
        fontDbNewAdapter.open();
        fontDbNewAdapter.dbTestUpgrade();
        fontDbNewAdapter.close();

        ThemeDbAdapter themeDbAdapter = new ThemeDbAdapter(this);
        themeDbAdapter.open();
        themeDbAdapter.dbTestUpgrade();
        themeDbAdapter.close();

        PhotoPackThemeDbAdapter photoPackThemeDbAdapter = new PhotoPackThemeDbAdapter(this);
        photoPackThemeDbAdapter.open();
        photoPackThemeDbAdapter.dbTestUpgrade();
        photoPackThemeDbAdapter.close();

        FrameLibraryDbAdapter frameLibraryDbAdapter = new FrameLibraryDbAdapter(this);
        frameLibraryDbAdapter.open();
        frameLibraryDbAdapter.dbTestUpgrade();
        frameLibraryDbAdapter.close();

        CalenarThemeDbAdapter calenarThemeDbAdapter = new CalenarThemeDbAdapter(this);
        calenarThemeDbAdapter.open();
        calenarThemeDbAdapter.dbTestUpgrade();
        calenarThemeDbAdapter.close();

        InstagramBookThemeDbAdapter instagramBookThemeDbAdapter = new InstagramBookThemeDbAdapter(this);
        instagramBookThemeDbAdapter.open();
        instagramBookThemeDbAdapter.dbTestUpgrade();
        instagramBookThemeDbAdapter.close();

        PhotoSelectedDbAdapter photoSelectedDbAdapter = new PhotoSelectedDbAdapter(this);
        photoSelectedDbAdapter.open();
        photoSelectedDbAdapter.dbTestUpgrade();
        photoSelectedDbAdapter.close();

        // Jumps the display to the target set in onPreExecute, 40 with autologin or 80 without,
        // once the storage work is done.
        mCurProgress = mCurLastPercent;
        mShowPercentHandler.sendEmptyMessage(0);
    }


    /**
     * Walks three permission groups in order, network, storage and phone state, requesting the
     * first missing one and returning; onRequestPermissionsResult calls back into it after a
     * grant. Below API level M there are no runtime permissions, so it goes straight to
     * setPushProcess and startTrack; when phone state is already granted it calls setPushProcess
     * itself.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPushProcess();
            startTrack();
            return;
        }

        // The three network permissions are asked one at a time, all under the same request code;
        // each grant re-enters this method, which then finds the next missing one.
        if(!networkPermission) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, MY_PERMISSIONS_REQUEST_NETWORK);
                return;
            } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, MY_PERMISSIONS_REQUEST_NETWORK);
                return;
            } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, MY_PERMISSIONS_REQUEST_NETWORK);
                return;
            } else {
                networkPermission = true;
            }
        }

        if (!storagePermission) {
            // The storage group is judged by the write permission alone, while the request asks
            // for read and write together; onRequestPermissionsResult looks only at the first
            // result, which is the read permission.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORATE);
                return;
            } else {
                // The recursion continues to the phone state step with storagePermission now set,
                // so the storage branch is not entered again.
                storagePermission = true;
                checkPermission();
                return;
            }
        }

        if (!phoneStatePermission ) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                // From here setPushProcess is started by onRequestPermissionsResult, whichever way
                // the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                return;
            } else {
                // When phone state is already granted, pushNotificationFlag is not written, so the
                // value stored earlier is used.
                phoneStatePermission = true;
                setPushProcess();
                return;
            }
        }
    }

    /**
     * Continues checkPermission after a grant; refusing a network or storage permission closes the
     * screen, while refusing phone state only turns push notifications off. An empty grantResults,
     * as after a cancelled request, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_NETWORK: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Besides the pre-M path, this branch is the only place that reaches
                    // startTrack.
                    checkPermission();
                    startTrack();
                } else {
                    finish();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    finish();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // Both answers write pushNotificationFlag, which TaskPushProcess and
                // TaskLoginProcess send as gcm_flag, and both continue with setPushProcess.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("pushNotificationFlag", true);
                    editor.commit();
                    setPushProcess();
                } else {
                    phoneStatePermission = true;
                    SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("pushNotificationFlag", false);
                    editor.commit();
                    setPushProcess();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    callPermission = true;
                    checkPermission();
                }
                return;
            }
        }
    }


    /**
     * Prepares paths and the device id, then requests the push token; the token callbacks start
     * TaskPushProcess, which continues the start-up chain.
     */
    private void setPushProcess() {

        showPathCopyAlert();

        // These are GlobalConst's own static initPath and initStorage, separate from this
        // activity's initStorage, which asyncProductPrice calls later.
        GlobalConst.initPath(this);
        GlobalConst.initStorage(this);

        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // unique_id is generated once as a random UUID and kept across launches; both request
        // tasks send it as user_imei.
        if (settings.getString("unique_id", "").isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            editor.putString("unique_id", uuid);
        }

        editor.commit();

        // Success and failure each start TaskPushProcess once: on failure onComplete sees an
        // unsuccessful task and returns, and onFailure starts the task instead. On success the new
        // token overwrites gcm_reg_id first, so the push request sends it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                Log.d(TAG, "FCM: " + token);

                SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("gcm_reg_id", token);
                editor.commit();

                new TaskPushProcess().execute();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "FCM: fail to get fcm.");

                new TaskPushProcess().execute();
            }
        });

        GlobalConst.initPath(this);
        GlobalConst.initStorage(this);
    }

    /**
     * Starts the catalogue task on the thread pool and the font task through plain execute, which
     * uses the default serial executor, so the two run at the same time; it also makes sure
     * unique_id exists, as setPushProcess did.
     */
    private void getProductPrice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncProductPrice download = new asyncProductPrice();
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncProductPrice download = new asyncProductPrice();
            download.execute();
        }

        new TaskFontDownload().execute();

        SharedPreferences settings = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (settings.getString("unique_id", "").isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            editor.putString("unique_id", uuid);
        }

        editor.commit();
    }

    /**
     * Brings downloaded fonts up to date with the server list: it merges the local database with
     * the server's font list, downloads the files that are new or changed, and only when every
     * font file is in place marks every font as current in the database.
     */
    private class TaskFontDownload extends AsyncTask<Void, Void, Void> {

        ArrayList<FontInfo> mFontLocalInfos;
        /**
         * mFontTotalInfos is the merged list, local entries first and then server-only entries;
         * onPostExecute writes every entry back.
         */
        ArrayList<FontInfo> mFontTotalInfos = new ArrayList<>();

        boolean downloadSuccess = false;

        /**
         * FontServerXML's constructor supplies the server list on this background thread, and the
         * local list comes from a single open and close of FontDbAdapter.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // font 정보 xml 파일과 local db와 validation 한 최종
            ArrayList<FontInfo> serverFontInfos = new FontServerXML(LogoActivity.this).mServerFontInfos;

            FontDbAdapter dbAdapter = new FontDbAdapter(LogoActivity.this);
            dbAdapter.open();

            mFontLocalInfos = dbAdapter.getLocalFontList();

            dbAdapter.close();

            // For each local font, a server entry with the same id and a higher version takes its
            // place in the merged list and is marked status 1; otherwise the local entry is kept
            // as it is. For example, local id 5 at version 1 against server id 5 at version 2 adds
            // the server entry with status 1.
            for (FontInfo localinfo : mFontLocalInfos) {
                for (FontInfo serverinfo : serverFontInfos) {
                    if (localinfo.id != serverinfo.id) {
                        continue;
                    }

                    if (localinfo.version < serverinfo.version) {
                        localinfo = serverinfo;
                        localinfo.status = 1;
                    }
                    break;
                }

                mFontTotalInfos.add(localinfo);
            }

            // Server fonts not yet in the merged list are added with islocal 2 and status 3, for
            // example a server id 7 with no local row.
            for (FontInfo serverinfo : serverFontInfos) {
                boolean include = false;
                for (FontInfo totalinfo : mFontTotalInfos) {
                    if (totalinfo.id == serverinfo.id) {
                        include = true;
                        break;
                    }
                }

                if (!include) {
                    serverinfo.islocal = 2;
                    serverinfo.status = 3;
                    mFontTotalInfos.add(serverinfo);
                }
            }

            // Files are fetched when missing or whenever status is not 0, so an updated font is
            // downloaded again even when an older file exists; the preview PNG follows its TTF.
            for (FontInfo totalinfo : mFontTotalInfos) {

                // 변경 없는 로컬 폰트는 건너뜀
                if (totalinfo.islocal != 2) {
                    if (totalinfo.status == 0) {
                        continue;
                    }
                }

                String path = String.format("https://app.photoservice.example//download/font/ttf/%s.ttf", totalinfo.path);
                String localFilePath = String.format("%s/%s.ttf", GlobalConst.FONT_DOWNLOAD_DIR, totalinfo.path);
                File fontFile = new File(localFilePath);
                if (!fontFile.exists() || totalinfo.status != 0) {
                    Utils.downloadFile(path, localFilePath);
                }
                // A font file that did not arrive leaves every record as it was, so the next
                // start fetches it again.
                if (fontFile.length() == 0) {
                    return null;
                }

                path = String.format("https://app.photoservice.example//download/font/image/%s.png", totalinfo.path);
                localFilePath = String.format("%s/%s.png", GlobalConst.FONT_DOWNLOAD_DIR, totalinfo.path);
                File imageFile = new File(localFilePath);
                if (!imageFile.exists() || totalinfo.status != 0) {
                    Utils.downloadImage_with_Get(path, localFilePath);
                }
            }

            // Set only when the loop completes with every font file in place.
            downloadSuccess = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Writes each merged entry with status and islocal reset to 0 through UpdateFontInfo,
            // so the next start treats all of them as unchanged local fonts.
            if (downloadSuccess) {
                FontDbAdapter dbAdapter = new FontDbAdapter(LogoActivity.this);
                dbAdapter.open();

                for (FontInfo totalinfo : mFontTotalInfos) {
                    totalinfo.status = 0;
                    totalinfo.islocal = 0;
                    dbAdapter.UpdateFontInfo(totalinfo);
                }

                dbAdapter.close();
            }
        }
    }

    /**
     * Fetches the start-up JSON in one GET and spreads it over preferences and the product
     * classes: the protocol choice, event flags and popup list, every product price, and the
     * version check. Runs on asyncProductPrice's background thread; isConnect is set only when the
     * response arrives and is handled without any exception.
     */
    public void getAppStartInformation() {
        try {
            String url =  "https://app.photoservice.example//api/app.start.class.asp?mode=app_start_information";
            String response = Utils.getHttp(LogoActivity.this, url);

            if (response == null)
                return;

            JSONObject jsonObject = new JSONObject(response);
            Log.e(TAG, "app_start_information result :" + jsonObject.toString());

            // Only a response with result success and result_no 0 updates stored data; both are
            // read with getString, so a missing key throws.
            if (jsonObject.getString("result").equals("success") && jsonObject.getString("result_no").equals("0")) {

                if (jsonObject.has("https")) {
                    Utils.savePref(LogoActivity.this, "pref_key_protocol", jsonObject.getString("https"));
                } else {
                    Utils.savePref(LogoActivity.this, "pref_key_protocol", "off");
                }

                SharedPreferences sharedPreferences = getSharedPreferences("fenralix_photo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // extra_event is stored true only when the key exists and equals 1; any other
                // number or a missing key stores false.
                if (jsonObject.has("extra_event")) {
                    if (jsonObject.getInt("extra_event") == 1) {
                        Utils.saveBoolPref(this, "extra_event", true);
                    } else {
                        Utils.saveBoolPref(this, "extra_event", false);
                    }
                } else {
                    Utils.saveBoolPref(this, "extra_event", false);
                }

                // isNull is also true for a missing key, so both a null and an absent event_popup
                // clear the stored event list.
                if (!jsonObject.isNull("event_popup")) {
                    Utils.setEventURLInfo(this, jsonObject.getJSONArray("event_popup").toString());
                } else {
                    Utils.setEventURLInfo(this, "");
                }

                // product_price is required: without it getJSONArray throws and the method ends
                // without setting isConnect.
                JSONArray jsonList = jsonObject.getJSONArray("product_price");

                JSONArray mobilecoverList = new JSONArray();
                JSONArray mobilecover9List = new JSONArray();
                JSONArray idphotoList = new JSONArray();
                JSONArray designIdList = new JSONArray();
                JSONArray squareList = new JSONArray();
                JSONArray partitionList = new JSONArray();
                JSONArray walletList = new JSONArray();
                JSONArray polaroidList = new JSONArray();
                JSONArray metalframeList = new JSONArray();
                JSONArray xbannerList = new JSONArray();
                JSONArray mugcupList = new JSONArray();
                JSONArray photobtnList = new JSONArray();
                JSONArray accessaryList = new JSONArray();

                // Each entry goes to the first matching branch, so the order decides overlaps.
                // Single products store the entry's whole JSON text under a fixed preference key,
                // while product families are gathered into arrays saved after the loop. Every key
                // tested in a condition must exist on entries that reach it; for example, a
                // book_type H entry without cover throws JSONException and aborts the whole
                // response.
                for (int i = 0; i < jsonList.length(); i++) {
                    JSONObject priceObject = jsonList.getJSONObject(i);

                    // For example, an entry with book_type G, print_type print and size 4x6 passes
                    // the first two tests, fails the size tests for 3.5x5 and D4, and is stored as
                    // text under print4_6Price.
                    if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("3.5x5")) {
                        editor.putString("print3_5Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("D4")) {
                        editor.putString("printD_4Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("4x6")) {
                        editor.putString("print4_6Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("5x7")) {
                        editor.putString("print5_7Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("6x8")) {
                        editor.putString("print6_8Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("8x10")) {
                        editor.putString("print8_10Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("A4")) {
                        editor.putString("printA_4Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("10x14")) {
                        editor.putString("print10_14Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("11x14")) {
                        editor.putString("print11_14Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("print") && priceObject.getString("size").equals("12x17")) {
                        editor.putString("print12_17Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("idphoto")) {
                        idphotoList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("designidn")) {
                        designIdList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("wallet")) {
                        walletList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("polaroid")) {
                        polaroidList.put(jsonList.getJSONObject(i));
                    }  else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("square")) {
                        squareList.put(jsonList.getJSONObject(i));
                    }  else if (priceObject.getString("book_type").equals("G") && priceObject.getString("print_type").equals("partition")) {
                        partitionList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("YA")) {
                        metalframeList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("HX")) {
                        xbannerList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("HN")) {
                        photobtnList.put(jsonList.getJSONObject(i));
                    } else if (priceObject.getString("book_type").equals("UT") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("3x5")) {
                        editor.putString("TinPack35Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("UT") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("5x5")) {
                        editor.putString("TinPack55Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("UT") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("3x5")) {
                        editor.putString("SoftPack35Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("UT") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("5x5")) {
                        editor.putString("SoftPack55Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("5x7")) {
                        editor.putString("soft57CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("soft66CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("6x8")) {
                        editor.putString("soft68CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("soft88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("8x11")) {
                        editor.putString("soft811CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("hard66CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("6x8")) {
                        editor.putString("hard68CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("hard88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("8x11")) {
                        editor.putString("hard811CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("10x10")) {
                        editor.putString("hard1010CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("H") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("12x12")) {
                        editor.putString("hard1212CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("dicahard88CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("dicaleather88CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("dicahard66CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("dicaleather66CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("7x5")) {
                        editor.putString("dicahard75CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("7x5")) {
                        editor.putString("dicaleather75CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("10x8")) {
                        editor.putString("dicahard108CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("10x8")) {
                        editor.putString("dicaleather108CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("10x10")) {
                        editor.putString("dicahard1010CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HA") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("10x10")) {
                        editor.putString("dicaleather1010CoverPriceOld", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("dicahard88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("dicasoft88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("dicaleather88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("dicahard66CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("dicasoft66CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("6x6")) {
                        editor.putString("dicaleather66CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("7x5")) {
                        editor.putString("dicahard75CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("7x5")) {
                        editor.putString("dicasoft75CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("7x5")) {
                        editor.putString("dicaleather75CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("10x8")) {
                        editor.putString("dicahard108CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("10x8")) {
                        editor.putString("dicasoft108CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("10x8")) {
                        editor.putString("dicaleather108CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("10x10")) {
                        editor.putString("dicahard1010CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("10x10")) {
                        editor.putString("dicasoft1010CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HC") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("4x6")) {
                        editor.putString("dicasoft46CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HC") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("5x7")) {
                        editor.putString("dicasoft57CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HC") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("B5")) {
                        editor.putString("dicasoftB5CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HC") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("A4")) {
                        editor.putString("dicasoftA4CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HB") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("10x10")) {
                        editor.putString("dicaleather1010CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("SS") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("14x11")) {
                        editor.putString("probookleather1411CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("SS") && priceObject.getString("cover").equals("L") && priceObject.getString("size").equals("12x12")) {
                        editor.putString("probookleather1212CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("8x6") && priceObject.getString("cover").equals("N")) {
                        // Three CC sizes, 8x6, 8x4 and 11x16, write the same text under two keys
                        // each.
                        editor.putString("CalendarDesk86Price", jsonList.getString(i));
                        editor.putString("CalendarWoodDesk86Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("11x8D") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarDesk118DPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("6x8") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarDesk68Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("8x4") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarDesk84Price", jsonList.getString(i));
                        editor.putString("CalendarWoodDesk84Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("11x8W") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarWall118WPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("15x10") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarWall1510Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("DD") && priceObject.getString("cover").equals("N") && priceObject.getString("size").equals("4x5")) {
                        editor.putString("CalendarMiniPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("11x8S") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarSchedule118SPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("11x16") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarWoodWall1116Price", jsonList.getString(i));
                        editor.putString("CalendarWall1116Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("15x22") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarWall1522Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("CC") && priceObject.getString("size").equals("20x28") && priceObject.getString("cover").equals("N")) {
                        editor.putString("CalendarWall20282Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HK") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("Kidshard88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HK") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("8x8")) {
                        editor.putString("Kidssoft88CoverPrice", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("UU") || priceObject.getString("book_type").equals("UUU")) {
                        if(priceObject.get("size").equals("note9s")){
                            priceObject.put("size", "Note9s");
                        }
                        if(priceObject.get("size").equals("Note9s")){
                            mobilecover9List.put(priceObject);
                        }else {
                            mobilecoverList.put(priceObject);
                        }
                    } else if (priceObject.getString("book_type").equals("HS") && priceObject.getString("cover").equals("H") && priceObject.getString("size").equals("8x6")) {
                        editor.putString("InstagramBookHard86Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").equals("HS") && priceObject.getString("cover").equals("S") && priceObject.getString("size").equals("8x6")) {
                        editor.putString("InstagramBookSoft86Price", jsonList.getString(i));
                    } else if (priceObject.getString("book_type").contains("ACC")) {
                        accessaryList.put(priceObject);
                    }
                }
                // Single-product prices are committed before the version check, so they are kept
                // even if that check throws, while the grouped arrays below are then not saved.
                editor.commit();

                try {
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    GlobalConst.APP_VERSION_NAME = pi.versionName;

                    // "version" must be present; otherwise getString throws and the whole call
                    // counts as a failed connection. The dot-separated parts are compared as
                    // numbers, or with String.compareTo when a part is not a number. For example,
                    // "1.2.4" against an installed "1.2.3"
                    // gives a positive result, so isNewVersion becomes false and the forced update
                    // dialog appears.
                    String serverVer = jsonObject.getString("version");
                    if (serverVer != null && serverVer.length() > 0) {
                        int result = compareVersion(serverVer, GlobalConst.APP_VERSION_NAME);
                        if (result > 0) {
                            isNewVersion = false;
                            // store_url must be present when the server is newer; without it
                            // JSONException skips isConnect and the start is reported as a
                            // connection failure.
                            mStrMaketPackage = jsonObject.getString("store_url");
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                PhoneCaseServerXML.savePhoneInfoList(LogoActivity.this, mobilecoverList);
                PhoneCase9ServerXML.savePhoneInfoList(LogoActivity.this, mobilecover9List);
                PrintIDServerXML.savePriceInfo(LogoActivity.this, idphotoList);
                DesignIdServerXML.savePriceInfo(LogoActivity.this, designIdList);
                PrintWalletServerXML.savePriceInfo(LogoActivity.this, walletList);
                PrintPolaroidServerXML.savePriceInfo(LogoActivity.this, polaroidList);
                PrintSquareServerXML.savePriceInfo(LogoActivity.this, squareList);
                PrintPartitionServerXML.savePriceInfo(LogoActivity.this, partitionList);
                MetalFrameServerXML.savePriceInfo(LogoActivity.this, metalframeList);
                XbannerServerXML.savePriceInfo(LogoActivity.this, xbannerList);
                PhotoBtnServerXML.savePriceInfo(LogoActivity.this, photobtnList);
                Utils.savePref(LogoActivity.this, "AccessaryPrice", accessaryList.toString());

            }
            // Reached for any response that parses without exception, even one whose result is not
            // a success; in that case prices and version are left untouched and start-up
            // continues.
            isConnect = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Compares dot-separated versions part by part as integers, treating missing parts as 0, and
     * returns 1, -1 or 0: "1.10" against "1.9" gives 1, and "1.2" against "1.2.0" gives 0. A part
     * that is not a number switches to compareTo on the whole strings, so "1.2-beta" against
     * "1.2.0" gives a negative value because '-' sorts before '.'. Parts are parsed lazily, so
     * "1.x" against "2.0" still gives -1 from the first part.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (va != vb) {
                    return va < vb ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * Closes a probe stream from XmlFileDownload; an IOException on close is printed and swallowed
     * so that the next file is still checked.
     */
    private static void closeQuietly(FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every pending timer message, which stops the 10 ms loop that would otherwise keep
     * rescheduling itself after the screen is gone.
     */
    @Override
    public void onDestroy() {
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Logs the Facebook SDK's completed-registration event with the given method as its
     * registration-method parameter; onCreate calls it with an empty string on every launch of
     * this screen.
     */
    public void logCompleteRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }
}
