package com.meituan.epassport.plugins.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

/**
 * Every hook returns false unless overridden. PluginRegistry hands out a plain instance when none
 * is stored.
 */
public class ErrorCallback {

    static {
        PaladinResources.register("84c1cee8b4fcea209b213dc98e38166c");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onRetryFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onError(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onCancelFailure(FragmentActivity activity, Throwable error) {
        return false;
    }
}
