package com.igaworks.v2.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.selvedex.sdk.configuration.CoreWrapper;

/**
 * Hands the activity lifecycle to the SDK: sessions follow resume and pause, a created activity
 * is checked for an SDK deeplink, and a destroyed one is let go by the in-app messages.
 */
public class AbxActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CoreWrapper.deeplink(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        CoreWrapper.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CoreWrapper.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CoreWrapper.onDestroy(activity);
    }
}
