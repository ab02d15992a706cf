/*
 * Builds SMS-code mobile login fields for the verification flow and posts them with
 * loginWithMobile, the same endpoint V2LoginMobilePresenter uses. It differs from that presenter
 * by sending dynamic_bg_source "3" and answering isNeedWeakPassWord with false.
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

public class V2VerificationMobilePresenter extends AbsMobilePresenter {
    static {
        PaladinResources.register("c8698467f174e3df84c6f6d5c1ab538b");
    }

    public V2VerificationMobilePresenter(ViewControllerOwner<BizApiResponse<User>> bizCallback) {
        super(bizCallback);
    }


    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo loginInfo) {
        // A null argument returns early, leaving mobileMap with its previous contents.
        if (loginInfo == null) {
            return;
        }
        // Clearing first removes an isWaiMaiLogin flag left over from an earlier call.
        mobileMap.clear();
        mobileMap.put("mobile", loginInfo.getMobile().toString());
        mobileMap.put("sms_code", loginInfo.getSmsCode().toString());
        mobileMap.put("intercode", "" + loginInfo.getInterCode());
        mobileMap.put("part_type", "" + loginInfo.getPartType());
        mobileMap.put("dynamic_bg_source", "3");
        if (loginInfo.isWaiMaiLogin()) {
            mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<User>> generateRequest() {
        return EPassportApiClient.getInstance().loginWithMobile(mobileMap);
    }

}
