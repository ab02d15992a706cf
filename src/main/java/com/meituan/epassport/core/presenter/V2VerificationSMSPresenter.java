/*
 * Builds the parameters for sending a verification SMS code and posts them with
 * sendMobileLoginSmsV2, the endpoint V2SendSMSPresenter also uses. initInfo refills
 * retrieveCodeMap and stores the info, and the tag goes unchanged to AbsSendSMSPresenter.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.Map;

import rx.Observable;

/**
 * 1. 查询给用户发送验证码
 */
public class V2VerificationSMSPresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {

    static {
        PaladinResources.register("9e83de3b756aa0bfd1c3f5bc34af79e6");
    }

    public V2VerificationSMSPresenter(ViewControllerOwner<SendSmsResult> bizCallback, int tag) {
        super(bizCallback, tag);
    }

    @Override
    protected void initInfo(RetrieveInfo retrieveInfo) {
        if (retrieveInfo == null) {
            return;
        }
        // Cleared before refilling so a previous isWaiMaiLogin entry does not persist.
        retrieveCodeMap.clear();
        this.info = retrieveInfo;
        retrieveCodeMap.put("mobile", retrieveInfo.getMobile());
        retrieveCodeMap.put("intercode", retrieveInfo.getIntercode()
                + "");
        // part_type is always "0" here, where V2SendSMSPresenter takes it from the info.
        retrieveCodeMap.put("part_type", 0 + "");
        retrieveCodeMap.put("dynamic_bg_source", "3");
        if (retrieveInfo.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(Map<String, String> map) {
        return EPassportApiClient.getInstance().sendMobileLoginSmsV2(map);
    }
}
