/*
 * Sends a request code and a response code under "request_code" and "response_code". Both are
 * wrapped from constructor strings and resolved on release.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class ResponseCodeParams extends RequestParams {
    public ParamHolder<String> requestCode;
    public ParamHolder<String> responseCode;

    static {
        PaladinResources.register("91435efd2e46d53b85d6e93ec2de2e73");
    }

    public ResponseCodeParams(String requestCode, String responseCode) {
        this.requestCode = ParamHolder.of(requestCode);
        this.responseCode = ParamHolder.of(responseCode);
    }

    @Override
    public boolean isValid() {
        // The super check is skipped, but the base version always returns true, so the result is
        // unchanged.
        return this.requestCode != null && responseCode != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // map.put is used instead of putIfPresent, so both keys are present even when a value is
        // null.
        map.put("request_code", requestCode.getValue());
        map.put("response_code", responseCode.getValue());
    }

    @Override
    protected void releaseResources() {
        this.requestCode.resolve();
        this.responseCode.resolve();
    }
}
