/*
 * Base hook set for the sign-up fragment: every method returns false, meaning not handled, so the
 * fragment falls back to its own behavior. A subclass overrides a method and returns true to take
 * over that case.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

public class SignUpCallBack {

    static {
        PaladinResources.register("cf4b670cce4b5e040d36374aa96e971a");
    }

    public boolean onLoginRequested() {
        return false;
    }

    public boolean handleSignUpSuccess(TokenBaseModel model) {
        return false;
    }

    public boolean handleSignUpError(Throwable throwable) {
        return false;
    }

    public boolean interceptPrivacyClick() {
        return false;
    }

    public boolean handleSmsError(Throwable throwable) {
        return false;
    }
}
