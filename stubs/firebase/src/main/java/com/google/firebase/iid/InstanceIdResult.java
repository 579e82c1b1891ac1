/*
 * Stand-in for Firebase, which can't run here (no Firebase project or Google Play services on this machine):
 * not the real SDK. The result of getInstanceId.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
