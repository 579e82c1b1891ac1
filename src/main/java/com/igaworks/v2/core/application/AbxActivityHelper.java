package com.igaworks.v2.core.application;

import android.app.Application;

import io.selvedex.sdk.configuration.CoreWrapper;

/**
 * The app's entry into the bundled analytics SDK.
 */
public class AbxActivityHelper {
    /**
     * Points the endpoints at the server the manifest names, builds the SDK's parts and queues its
     * initialization with the app's keys (each must be 22 characters, or the SDK disables itself).
     */
    public static void initializeSdk(Application application, String appKey, String secretKey) {
        CoreWrapper.setServerMode(application);
        CoreWrapper.startController(application);
        CoreWrapper.initialize(application, appKey, secretKey);
    }
}
