/*
 * Reports unbound OAuth login outcomes under event "oauth_login_unbinded" and biz "biz_passport".
 * Success and risk-control rejection pass the caller's params on. Any other failure is reported
 * from an ApiException, using a map built here.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

public class OauthUnbindedLoginModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("b12b9334215a9ff8d288f30fa09a2c88");
    }

    public void reportSuccess(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report("biz_passport", getEventName(), "oauth_login_unbinded_success", params);
    }

    public void reportRiskRejection(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report("biz_passport", getEventName(), "oauth_login_unbinded_risk_rejection", "风控拒绝", params);
    }


    /**
     * A null exception is still reported, with an empty params map. Otherwise the map carries the
     * exception's code, message and type, and the result always goes to the
     * "oauth_login_unbinded_other" sub-event.
     */
    public void reportOtherException(ApiException apiException) {
        Map<String, Object> params = new HashMap<>();
        if (apiException != null) {
            params.put("code", apiException.code);
            params.put("message", apiException.getMessage());
            params.put("type", apiException.type);
        }
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report("biz_passport", getEventName(), "oauth_login_unbinded_other", "其它异常", params);
    }

    public String getEventName() {
        return "oauth_login_unbinded";
    }
}
