/*
 * Four no-op hooks that return false: start, failure with any Throwable, and the success or
 * failure of a handled step, with that failure typed as EpassportException.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

public class LoginErrorCallback {

    static {
        PaladinResources.register("670993da1d3db26c0b0edb8cfe8a8c68");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    public boolean handleSuccess(FragmentActivity activity) {
        return false;
    }

    /**
     * Narrower than onFailure: only EpassportException reaches this hook.
     */
    public boolean handleFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
