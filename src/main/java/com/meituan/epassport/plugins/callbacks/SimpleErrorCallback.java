/*
 * No-op hooks returning false for start, generic failure and the outcome of an account change. The
 * change-failure hook receives EpassportException; the generic one receives any Throwable.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;

public class SimpleErrorCallback {

    static {
        PaladinResources.register("746dc7926c95350d98e748be3d5f6a16");
    }

    public boolean onStart(FragmentActivity activity) {
        return false;
    }

    public boolean onFailure(FragmentActivity activity, Throwable error) {
        return false;
    }

    /**
     * Success carries no payload, only the host activity.
     */
    public boolean onChangeAccountSuccess(FragmentActivity activity) {
        return false;
    }

    public boolean onChangeAccountFailure(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
