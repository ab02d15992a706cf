/*
 * Backs voice-code login: initLoginInfo copies a MobileLoginInfo into the inherited mobileMap, and
 * generateRequest sends that map to the voice login endpoint through the shared API client. Both
 * are overrides, so the inherited presenter decides when they run, and a request uses whatever map
 * initLoginInfo last built.
 */
package com.meituan.epassport.component.voice;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public class VoiceLoginPresenter extends AbsMobilePresenter {
    static {
        PaladinResources.register("6f0699d7978039587774c25b1ddde469");
    }

    public VoiceLoginPresenter(ViewControllerOwner<BizApiResponse<User>> viewContext) {
        super(viewContext);
    }

    @Override
    protected boolean isNeedWeakPassWord() {
        return false;
    }

    @Override
    protected void initLoginInfo(@NonNull MobileLoginInfo aData) {
        this.loginInfo = aData;
        // Cleared first so that keys from an earlier attempt, such as isWaiMaiLogin, are dropped
        // when this login does not set them.
        this.mobileMap.clear();
        this.mobileMap.put("mobile", loginInfo.getMobile().toString());
        // The code the user typed is sent under voice_code, though it is read from the login
        // info's SMS-code field.
        this.mobileMap.put("voice_code", loginInfo.getSmsCode().toString());
        this.mobileMap.put("intercode", loginInfo.getInterCode() + "");
        this.mobileMap.put("part_type", loginInfo.getPartType() + "");
        this.mobileMap.put("dynamic_bg_source", "");
        // The flag is added only when set, and its value is just the key name repeated.
        if (loginInfo.isWaiMaiLogin()) {
            this.mobileMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected rx.Observable<BizApiResponse<User>> generateRequest() {
        return EPassportApiClient.getInstance().mobileLoginViaVoice(this.mobileMap);
    }
}
