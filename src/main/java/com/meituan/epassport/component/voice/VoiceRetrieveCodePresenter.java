/*
 * Requests a voice verification code. initInfo casts its argument to RetrieveInfo and fills the
 * inherited retrieveCodeMap, and fetchData turns a parameter map into the voice-verify call on the
 * shared API client. The inherited send-code presenter decides which map reaches fetchData, and
 * when.
 */
package com.meituan.epassport.component.voice;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.AbsSendSMSPresenter;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.RetrieveInfo;

import java.util.Map;

public class VoiceRetrieveCodePresenter extends AbsSendSMSPresenter {

    static {
        PaladinResources.register("be1e56f4ff5bb4f6c19405f2bcff802f");
    }

    /**
     * voice_code goes unchanged to the parent constructor; VoiceSmsController passes 2.
     */
    public VoiceRetrieveCodePresenter(ViewControllerOwner viewCallback, int voice_code) {
        super(viewCallback, voice_code);
    }

    @Override
    protected rx.Observable fetchData(Map data) {
        rx.Observable responseObservable =
                EPassportApiClient.getInstance().mobileVoiceVerify(data);
        return responseObservable;
    }

    @Override
    protected void initInfo(Object data) {
        // Throws ClassCastException if it is given anything other than a RetrieveInfo.
        applyRetrieveInfo((RetrieveInfo) data);
    }

    protected void applyRetrieveInfo(RetrieveInfo aRetrieveInfo) {
        // Clearing first removes keys such as isWaiMaiLogin that a previous request set.
        this.retrieveCodeMap.clear();
        this.info = aRetrieveInfo;
        this.retrieveCodeMap.put("mobile", aRetrieveInfo.getMobile());
        this.retrieveCodeMap.put("part_type", aRetrieveInfo.getPartType() + "");
        this.retrieveCodeMap.put("intercode", aRetrieveInfo.getIntercode() + "");
        this.retrieveCodeMap.put("dynamic_bg_source", "");
        if (aRetrieveInfo.isWaiMaiLogin()) {
            this.retrieveCodeMap.put("isWaiMaiLogin", "isWaiMaiLogin");
        }
    }
}
