package io.selvedex.sdk.component;

import android.util.Log;

/**
 * SDK log. The flag marks SDK-internal detail, which goes under its own tag so it can be filtered
 * apart from the messages meant for the app developer.
 */
public class AbxLog {
    public static String tag(boolean internal) {
        return internal ? "SelvedexSDK-internal" : "SelvedexSDK";
    }

    public static void d(String msg, boolean internal) { Log.d(tag(internal), String.valueOf(msg)); }

    public static void e(String msg, boolean internal) { Log.e(tag(internal), String.valueOf(msg)); }

    public static void w(String msg, boolean internal) { Log.w(tag(internal), String.valueOf(msg)); }

    public static void i(String msg, boolean internal) { Log.i(tag(internal), String.valueOf(msg)); }

    public static void v(String msg, boolean internal) { Log.v(tag(internal), String.valueOf(msg)); }
}
