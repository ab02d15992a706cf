/*
 * Reports one outcome, a backend error in the "chinatelecom_login" flow, as sub-event
 * "chinatelecom_login_passport_exception" under biz "biz_passport". The fixed description string
 * names the 401~405 range, and the caller's params are passed through.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import java.util.Map;

public class ChinaTelecomLoginModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("4a9a0a82c6bd4faff46761d7ca509559");
    }

    public void reportPassportException(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "chinatelecom_login_passport_exception", "401~405错误", params);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "chinatelecom_login";
    }
}
