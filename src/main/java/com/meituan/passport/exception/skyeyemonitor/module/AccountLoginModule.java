/*
 * Sends account login outcomes to the SkyeyeReporter under biz "biz_passport" and event
 * "account_login", with one sub-event for each outcome: success, backend error and risk-control
 * rejection. The two failure reports also pass a fixed description string, while the success
 * report passes only the caller's params map.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import java.util.Map;

public class AccountLoginModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("d20d1f540fe36c0729561472f228a2ec");
    }

    public void reportSuccess(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "account_login_success", params);
    }

    public void reportPassportException(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "account_login_passport_exception", "后台返回错误", params);
    }

    public void reportRiskRejection(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "account_login_risk_rejection", "风控拒绝", params);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "account_login";
    }
}
