/*
 * Stand-in for Firebase, which can't run here (no Firebase project or Google Play services on this machine):
 * not the real SDK. Recorded exceptions go to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable e) {
        Log.e("Crashlytics", "recorded", e);
    }
}
