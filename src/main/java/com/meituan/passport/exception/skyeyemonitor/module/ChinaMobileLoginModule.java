/*
 * Reports one outcome, a backend error in the "chinamobile_login" flow. It uses sub-event
 * "chinamobile_login_passport_exception" under biz "biz_passport", and passes a fixed description
 * and the caller's params.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import java.util.Map;

public class ChinaMobileLoginModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("ca5e0aebb8b5c9393ba34f33c0b93d91");
    }

    public void reportPassportException(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "chinamobile_login_passport_exception", "后台返回错误", params);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "chinamobile_login";
    }
}
