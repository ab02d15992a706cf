/*
 * Prepares and sends the request that asks the server for a voice verification code. initInfo
 * records the RetrieveInfo and rebuilds retrieveCodeMap from it. fetchData posts whatever
 * parameter map it is given to ApiHelper.mobileVoiceVerify and returns the response as an
 * Observable of SendSmsResult.
 */
package com.meituan.epassport.component.voice;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;

public class YodaVoicePresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {
    static {
        b.a("be1e56f4ff5bb4f6c19405f2bcff802f");
    }

    public YodaVoicePresenter(ViewControllerOwner<SendSmsResult> owner, int type) {
        // type goes straight to the base class; SendYodaVoiceController passes 2.
        super(owner, type);
    }

    @Override
    protected void initInfo(RetrieveInfo info) {
        // Cleared before refilling, so optional keys from an earlier call, such as isWaiMaiLogin,
        // do not carry over.
        retrieveCodeMap.clear();
        this.info = info;
        retrieveCodeMap.put("mobile", info.getMobile());
        // Concatenating with an empty string turns the numeric fields into strings for the
        // parameter map.
        retrieveCodeMap.put("part_type", info.getPartType() + "");
        retrieveCodeMap.put("intercode", info.getIntercode() + "");
        retrieveCodeMap.put("dynamic_bg_source", "");
        if (info.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(Map<String, String> params) {
        return ApiHelper.getInstance().mobileVoiceVerify(params);
    }
}
