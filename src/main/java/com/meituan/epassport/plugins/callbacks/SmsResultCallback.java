/*
 * Activity-free variant of the SMS login hooks: each takes only the result, user or error and
 * returns false. PluginRegistry holds no slot for this type.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public class SmsResultCallback {

    static {
        PaladinResources.register("9ce2a7028deff50e573610e0a2a1dc6d");
    }

    public boolean onSmsSent(SendSmsResult sendSmsResult) {
        return false;
    }

    public boolean onLoginSuccess(User user) {
        return false;
    }

    public boolean onFailure(Throwable error) {
        return false;
    }

    public boolean onError(Throwable throwable) {
        return false;
    }
}
