/*
 * Shared base for fragment-hosting screens. onCreate looks up the application object and builds
 * one set of image-loader display options: a stub image while loading, a fallback image for empty
 * or failed URIs, memory and disk caching, and EXIF-aware orientation. It also creates the waiting
 * dialog and keeps the screen on. Subclasses inherit helpers for returning to the home screen,
 * fetching a drawable from a URL, showing alert dialogs, and a handler that animates a loading
 * image, whose queue onDestroy clears.
 */
package fenralix.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import fenralix.app.dialog.AlertCancelDlg;
import fenralix.app.dialog.AlertDlg;
import fenralix.app.dialog.WaitingDlg;

public class BaseFragmentActivity extends FragmentActivity {
	public MainApplication mApp;
	public String TAG = "FenralixPhoto";
	/**
	 * Built in onCreate and null until then, so subclasses must call super.onCreate before using
	 * it.
	 */
	public DisplayImageOptions options;

	protected WaitingDlg waitDlg;
	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (MainApplication)getApplication();
		
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub)
		   		.showImageForEmptyUri(R.drawable.no_image_camera)
		   		.showImageOnFail(R.drawable.no_image_camera)
		   		.cacheInMemory(true)
		   		.cacheOnDisc(true)
		   		.considerExifParams(true)
		   		.resetViewBeforeLoading(true)
		   		.build();
		
		if(waitDlg == null)
			waitDlg = new WaitingDlg(this);

		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	public void GoMainHome()
	{
		// Finishing first, then starting home with NEW_TASK|CLEAR_TASK, discards the back stack,
		// so Back from the home screen cannot return here; the zero transitions suppress the
		// switch animation.
		finish();
		Intent intent = new Intent(this, MainHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	public void GoMainHome(int mode)
	{
		finish();
		Intent intent = new Intent(this, MainHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Drops any pending animation tick, so the self-rescheduling handler does not keep
		// touching views of a destroyed activity.
		mloadingImageHandler.removeCallbacksAndMessages(null);
		System.gc();
		super.onDestroy();
	}

	
	public static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException
	{
		// getContent must yield an InputStream for this cast to hold; the finally block closes the
		// stream whether decoding succeeds or throws.
		InputStream is = (InputStream) new URL(url).getContent();
		try {
			return Drawable.createFromStream(is, "name");
		} finally {
			is.close();
		}
	}
	
	/**
	 * Each message draws the next frame and posts another message 100 ms later, so one message
	 * starts a loop. The loop ends only when imgLoading is absent or onDestroy clears the queue.
	 */
	public Handler mloadingImageHandler = new Handler() {
 		int imageIdx = 0;
		public void handleMessage(Message msg) {
			// Without the view there is nothing to animate, and returning here also ends the loop
			// because no next message is posted.
			if(findViewById(R.id.imgLoading) == null) return;
			
			// The index advances before drawing and wraps at 5. For example, from 4 it becomes 0
			// and shows loading_1, so the first message after starting shows loading_2.
			imageIdx++;
			if(imageIdx == 5)
				imageIdx = 0;
			switch (imageIdx) {
			case 0:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_1);
				break;
			case 1:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_2);
				break;
			case 2:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_3);
				break;
			case 3:
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_4);
				break;
			case 4:	
				((ImageView)findViewById(R.id.imgLoading)).setImageResource(R.drawable.loading_5);
				break;
			}

			Log.e("LoadingImageHandler", "Cur Image index = " + imageIdx);
			mloadingImageHandler.sendEmptyMessageDelayed(0, 100);
		};
	};

		
	public void ShowAlertDialog(String str)
	{
		AlertDlg mAlertDlg = new AlertDlg(this, str);
		mAlertDlg.show();
	}

	public void ShowAlertCancelDialog(String str)
	{
		AlertCancelDlg alertDlg = new AlertCancelDlg(this, str);
		alertDlg.show();
	}

}
