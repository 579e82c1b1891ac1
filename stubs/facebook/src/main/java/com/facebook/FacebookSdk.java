/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here (no Facebook app, account or server):
 * not the real SDK. Initialising does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
