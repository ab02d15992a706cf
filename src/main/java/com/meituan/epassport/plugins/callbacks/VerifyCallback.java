/*
 * Verification hooks with the same four signatures as LoginErrorCallback, each a no-op returning
 * false; getVerifyCallback in PluginRegistry provides a default.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

public class VerifyCallback {

    static {
        PaladinResources.register("b89a884f136cd06d6abad4e59b9bbc46");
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
     * Only EpassportException reaches this hook, while onFailure takes any Throwable.
     */
    public boolean handleFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
