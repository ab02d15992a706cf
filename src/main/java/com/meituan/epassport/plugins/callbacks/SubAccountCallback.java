/*
 * Sub-account hooks for selection and registration, each a no-op returning false. The success
 * hooks pass the SubAccountBean involved, and the failure hooks pass the error.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;

public class SubAccountCallback {

    static {
        PaladinResources.register("d7cbf29801283a6f28c9e12407696990");
    }

    public boolean onSubAccountSelected(FragmentActivity activity, SubAccountBean subAccountBean) {
        return false;
    }

    /**
     * The generic failure hook takes any Throwable, whereas the registration failure hook below
     * accepts only EpassportException.
     */
    public boolean onFailure(FragmentActivity activity, Throwable throwable) {
        return false;
    }

    public boolean onRegisterSubAccSuccess(FragmentActivity activity, SubAccountBean subAccountBean) {
        return false;
    }

    public boolean onRegisterSubAccFailed(FragmentActivity activity, EpassportException exception) {
        return false;
    }
}
