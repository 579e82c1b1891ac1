/*
 * Stand-in for Firebase, which can't run here (no Firebase project or Google Play services on this machine):
 * not the real SDK. A dynamic link's target.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface PendingDynamicLinkData {
    Uri getLink();
}
