/*
 * Reports backend errors and risk-control rejections for new share login under event
 * "new_share_login", each with a fixed description and the caller's params. The biz name
 * "biz_passport" is written directly into each call.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import java.util.Map;

public class NewShareLoginModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("62174884e4d25058c051c7f0f5d1f01e");
    }

    public void reportPassportException(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report("biz_passport", getEventName(), "new_share_login_passport_exception", "后台返回错误", params);
    }

    public void reportRiskRejection(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report("biz_passport", getEventName(), "new_share_login_risk_rejection", "风控拒绝", params);
    }

    public String getEventName() {
        return "new_share_login";
    }
}
