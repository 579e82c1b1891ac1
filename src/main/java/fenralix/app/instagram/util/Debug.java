/*
 * Wraps Android Log for info and error output; the single-argument forms use one fixed default
 * tag, and the exception form also prints the stack trace.
 */
package fenralix.app.instagram.util;

import android.util.Log;

public class Debug {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Debug.i("AndroidInstagram", msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		Debug.e("AndroidInstagram", msg);
	}

	public static void e(String tag, String msg, Exception ex) {
		Log.e(tag, msg);
		ex.printStackTrace();
	}
}
