/*
 * Builds the request that logs in with a phone number and a voice verification code. initLoginInfo
 * stores the login info and refills the shared mobileMap. generateRequest then sends that map
 * through ApiHelper.mobileLoginViaVoice, so initLoginInfo must run first for the request to carry
 * current values. isNeedWeakPassWord returns false for this login path.
 */
package com.meituan.epassport.component.voice;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;

public class YodaVoiceLoginPresenter extends AbsMobilePresenter {

    static {
        b.a("6f0699d7978039587774c25b1ddde469");
    }

    public YodaVoiceLoginPresenter(ViewControllerOwner<BizApiResponse<User>> owner) {
        super(owner);
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo mobileLoginInfo) {
        loginInfo = mobileLoginInfo;

        // Clearing first keeps an optional key such as isWaiMaiLogin from carrying over when a
        // later login does not set it.
        mobileMap.clear();
        mobileMap.put("mobile", loginInfo.getMobile().toString());
        // The code the user entered is read from the SMS-code field but sent under the voice_code
        // key.
        mobileMap.put("voice_code", loginInfo.getSmsCode().toString());
        // Concatenating with an empty string turns each value into its string form.
        mobileMap.put("intercode", loginInfo.getInterCode() + "");
        mobileMap.put("part_type", loginInfo.getPartType() + "");
        mobileMap.put("dynamic_bg_source", "");
        if (loginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return ApiHelper.getInstance().mobileLoginViaVoice(mobileMap);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }
}
