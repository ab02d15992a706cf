/*
 * Builds the parameters for requesting a mobile-login SMS code and sends them with
 * sendMobileLoginSmsV2. initInfo refills the inherited retrieveCodeMap and stores the info.
 * fetchData posts whichever map it is handed. The type argument goes unchanged to
 * AbsSendSMSPresenter.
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

public class V2SendSMSPresenter extends AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> {

    static {
        PaladinResources.register("8c4c9c8a920d186e2532dbef9b8b35c9");
    }

    public V2SendSMSPresenter(ViewControllerOwner<SendSmsResult> bizCallback, int type) {
        super(bizCallback, type);
    }


    @Override
    protected void initInfo(RetrieveInfo retrieveInfo) {
        // A null info leaves both retrieveCodeMap and info as they were.
        if (retrieveInfo == null) {
            return;
        }
        // Cleared before refilling so an isWaiMaiLogin entry from a previous call does not
        // persist.
        retrieveCodeMap.clear();
        this.info = retrieveInfo;
        retrieveCodeMap.put("mobile", retrieveInfo.getMobile());
        // Unlike V2VerificationSMSPresenter, part_type comes from the info and dynamic_bg_source
        // is sent empty.
        retrieveCodeMap.put("part_type", retrieveInfo.getPartType() + "");
        retrieveCodeMap.put("intercode", retrieveInfo.getIntercode()
                + "");
        retrieveCodeMap.put("dynamic_bg_source", "");
        if (retrieveInfo.isWaiMaiLogin()) {
            retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }

    @Override
    protected Observable<BizApiResponse<SendSmsResult>> fetchData(Map<String, String> map) {
        return EPassportApiClient.getInstance().sendMobileLoginSmsV2(map);
    }
}
