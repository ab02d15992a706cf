/*
 * Reports identity verification outcomes to the SkyeyeReporter under event
 * "identify_verification". A success passes the caller's params on unchanged. A failure is built
 * from an ApiException by copying its code, message and type into a new map. Its error code then
 * sends it to either an asset-check sub-event or a general failure sub-event.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

public class IdentifyVerificationModule implements SkyeyeModule {

    static {
        com.meituan.android.paladin.b.a("95adc470b539ed996e464759dd757b85");
    }

    public void reportSuccess(Map<String, Object> params) {
        com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "identify_verification_success", params);
    }

    /**
     * Returns without reporting when the exception is null, so the map below always gets all three
     * keys. For example, code 101203 goes to "identify_verification_moneycheck", while code 101204
     * goes to "identify_verification_failed".
     */
    public void reportFailure(ApiException exception) {
        if (exception == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (exception != null) {
            params.put("code", exception.code);
            params.put("message", exception.getMessage());
            params.put("type", exception.type);
        }
        // these error codes are reported as an asset check rather than a failure
        if (exception.code == 101202 || exception.code == 101203
                || exception.code == 101211) {
            com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "identify_verification_moneycheck", "二次放号资产校验", params);
        } else {
            com.sankuai.meituan.skyeye.library.core.SkyeyeReporter.report(getBizName(), getEventName(), "identify_verification_failed", "二次放号失败", params);
        }

    }

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "identify_verification";
    }
}
