/*
 * Sub-account phone hooks: start, generic failure and error, and the outcomes of querying or
 * modifying a sub-account. Every method is a no-op returning false, and PluginRegistry hands out a
 * lazily made default.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

public class PhoneCallback {

    static {
        PaladinResources.register("33320dfbac0d6eb37b66e2de95cc02ff");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean onError(FragmentActivity activity, Throwable throwable) {
        return false;
    }

    /**
     * Query and modify failures receive EpassportException, not a bare Throwable; modify success
     * has no payload.
     */
    public boolean onQuerySubAccountFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }

    public boolean onModifySubAccountSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onModifySubAccountFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
