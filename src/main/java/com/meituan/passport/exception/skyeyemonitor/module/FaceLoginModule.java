/*
 * Reports only risk-control rejection for face login: sub-event "face_login_risk_rejection" under
 * event "face_login" and biz "biz_passport", with a fixed description and the caller's params.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import java.util.Map;

public class FaceLoginModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("4fa33003240df5301786983f9ba166a1");
    }

    public void reportRiskRejection(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "face_login_risk_rejection", "风控拒绝", params);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "face_login";
    }
}
