/*
 * Both reports go to Skyeye under biz "biz_passport" and the same event name, and differ only in
 * the status string and parameters.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the outcome of a login through an already bound OAuth account ("oauth_login_binded").
 */
public class ExceptionReporter implements SkyeyeModule {

    /**
     * The caller's params go out as given; nothing is added to them.
     */
    public void reportSuccess(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "oauth_login_binded_success", params);
    }

    /**
     * A null exception still sends a failure, but with an empty map. Otherwise the server's code,
     * message and type are sent.
     */
    public void reportFailure(ApiException exception) {
        Map<String, Object> params = new HashMap<>();
        if (exception != null) {
            params.put("code", exception.code);
            params.put("message", exception.getMessage());
            params.put("type", exception.type);
        }
        // Unlike the success report, this one also carries a fixed description string.
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "oauth_login_binded_failed", "后台返回错误", params);
    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "oauth_login_binded";
    }
}
