/*
 * Voice-verification login callbacks; no method here takes an activity. Each of the four returns
 * false and ignores its input, whether that is a Throwable, a User or a SendSmsResult.
 */
package com.meituan.epassport.plugins.callbacks;

import com.meituan.android.paladin.b;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public class EPassportVoiceLoginCallBack {
    static {
        b.a("9ce2a7028deff50e573610e0a2a1dc6d");
    }

    public boolean onLoginFailure(Throwable throwable) {
        return false;
    }

    /**
     * 登录成功
     *
     * @param user 登录用户信息
     */
    public boolean onLoginSuccess(User user) {
        return false;
    }

    public boolean voiceVerifyFailure(final Throwable throwable) {
        return false;
    }

    public boolean voiceVerifySuccess(final SendSmsResult result) {
        return false;
    }
}
