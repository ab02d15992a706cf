/*
 * Default sign-up event hooks: every method ignores its argument and returns false, so a subclass
 * only needs to override the events it handles and can leave the rest.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;

public class EPassportSignUpCallBack {

    static {
        b.a("cf4b670cce4b5e040d36374aa96e971a");
    }

    public boolean onSendMsgError(Throwable e) {
        return false;
    }

    public boolean onSignUpSuccess(TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onSignUpFail(Throwable e) {
        return false;
    }

    public boolean onLoginClick() { return false; }

    public boolean onPrivacyClick() { return false; }
}
