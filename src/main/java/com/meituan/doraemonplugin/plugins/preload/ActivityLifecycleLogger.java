/*
 * Logs activity lifecycle transitions at debug level under the "smart-mode" tag, each with the
 * launching intent's data URI, or the text "null" when there is none. Saving instance state is the
 * one callback that logs nothing. The class keeps no state and only takes effect once registered
 * as lifecycle callbacks on an Application.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    static {
        com.meituan.android.paladin.PaladinResources.record("f94e1bc32bd27605751a0ae33ef3c3eb");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the data URI is checked for null; an intent without data logs as
        // "onActivityCreated-null".
        Uri uri = activity.getIntent().getData();
        Log.d("smart-mode", "onActivityCreated-" + (uri == null ? "null" : uri.toString()));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Uri uri = activity.getIntent().getData();
        Log.d("smart-mode", "onActivityStarted-" + (uri == null ? "null" : uri.toString()));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Uri uri = activity.getIntent().getData();
        Log.d("smart-mode", "onActivityResumed-" + (uri == null ? "null" : uri.toString()));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Uri uri = activity.getIntent().getData();
        Log.d("smart-mode", "onActivityPaused-" + (uri == null ? "null" : uri.toString()));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Uri uri = activity.getIntent().getData();
        Log.d("smart-mode", "onActivityStopped-" + (uri == null ? "null" : uri.toString()));
    }

    /**
     * Left empty, so saving state produces no log line.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Uri uri = activity.getIntent().getData();
        Log.d("smart-mode", "onActivityDestroyed-" + (uri == null ? "null" : uri.toString()));
    }
}
