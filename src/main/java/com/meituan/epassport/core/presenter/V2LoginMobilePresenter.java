/*
 * Builds the form fields for an SMS-code mobile login and sends them with loginWithMobile.
 * initLoginInfo refills the inherited mobileMap and keeps the info object. generateRequest then
 * posts whatever the map holds, so it reflects the most recent initLoginInfo call.
 * isNeedWeakPassWord answers true here, where both verification presenters answer false.
 */
package com.meituan.epassport.core.presenter;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

import rx.Observable;

/**
 * Encapsulation of the login by mobile
 */
public class V2LoginMobilePresenter extends AbsMobilePresenter {

    static {
        PaladinResources.register("f845f96e21e368f372e0133b32efdefa");
    }

    public V2LoginMobilePresenter(ViewControllerOwner<BizApiResponse<User>> bizCallback) {
        super(bizCallback);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return true;
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo loginInfo) {
        // A null argument returns early despite the @NonNull annotation, leaving mobileMap and
        // loginInfo as they were.
        if (loginInfo == null) {
            return;
        }
        this.loginInfo = loginInfo;
        // Clearing first keeps an isWaiMaiLogin entry from an earlier call out of a request whose
        // info no longer sets it.
        mobileMap.clear();
        mobileMap.put("mobile", loginInfo.getMobile().toString());
        mobileMap.put("sms_code", loginInfo.getSmsCode().toString());
        mobileMap.put("intercode", "" + loginInfo.getInterCode());
        mobileMap.put("part_type", "" + loginInfo.getPartType());
        mobileMap.put("dynamic_bg_source", "");
        if (loginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return EPassportApiClient.getInstance().loginWithMobile(mobileMap);
    }
}
