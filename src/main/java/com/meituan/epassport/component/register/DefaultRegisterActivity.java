/*
 * Concrete registration screen that reports the outcome to whoever asked for it: a sign-up
 * callback held in AccountGlobal is preferred and is followed by resetSignUpCallback, otherwise
 * the plugin registry's finish-register callback receives the result. The policy and privacy link
 * handlers only log.
 */
package com.meituan.epassport.component.register;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.EpassportPrint;

@Deprecated
public class DefaultRegisterActivity extends AbsPrettyRegisterActivity{

    static {
        com.meituan.android.paladin.b.a("");
    }

    private static final String TAG = "DefaultRegisterActivity";

    @Override
    protected void onPolicyClick() {
        EpassportPrint.i(TAG, "onPolicyClick");
    }

    @Override
    protected void onPrivacyClick() {
        EpassportPrint.i(TAG, "onPrivacyClick");
    }

    @Override
    protected void onSuccess(User user) {
        // The stored callback is handed this activity and the user, then resetSignUpCallback is
        // called with this activity; without a stored one, the plugin registry's callback gets the
        // result.
        EPassportSDK.ISignUpCallback finishRegisterCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (finishRegisterCallback != null) {
            finishRegisterCallback.onSignUpSuccess(this, user);
            AccountGlobal.INSTANCE.resetSignUpCallback(this);
        } else {
            PluginRegistry.getInstance().getFinishRegisterCallback().onRegisterSuccess(this, user);
        }
    }

    @Override
    protected void onFailure(Throwable throwable) {
        // Same selection as onSuccess, passing the throwable instead of the user.
        EPassportSDK.ISignUpCallback finishRegisterCallback = AccountGlobal.INSTANCE.getSignUpCallback();
        if (finishRegisterCallback != null) {
            finishRegisterCallback.onSignUpFailure(this, throwable);
            AccountGlobal.INSTANCE.resetSignUpCallback(this);
        } else {
            PluginRegistry.getInstance().getFinishRegisterCallback().onRegisterFailure(this, throwable);
        }
    }
}
