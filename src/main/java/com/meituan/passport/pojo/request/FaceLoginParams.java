/*
 * Carries a ticket, a request code and a response code, each wrapped from a constructor string. It
 * writes them into the map under snake_case keys and resolves all three holders on release.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class FaceLoginParams extends RequestParams {

    public ParamHolder<String> ticket;
    public ParamHolder<String> requestCode;
    public ParamHolder<String> responseCode;

    static {
        PaladinResources.register("fb7f1e272c99bd4d480d65b2c7e59e90");
    }

    /**
     * Each argument gets its own holder from ParamHolder.of, so whether isValid passes depends
     * only on what ParamHolder.of returns.
     */
    public FaceLoginParams(String ticket, String requestCode, String responseCode) {
        this.ticket = ParamHolder.of(ticket);
        this.requestCode = ParamHolder.of(requestCode);
        this.responseCode = ParamHolder.of(responseCode);
    }

    @Override
    public boolean isValid() {
        // The super.isValid() call is skipped, but the base version always returns true, so the
        // result is unchanged.
        return this.ticket != null && requestCode != null && responseCode != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // map.put is used here instead of putIfPresent, so a null value is still stored under its
        // key in the HashMap that toMap builds.
        map.put("ticket", ticket.getValue());
        map.put("request_code", requestCode.getValue());
        map.put("response_code", responseCode.getValue());
    }

    @Override
    protected void releaseResources() {
        this.ticket.resolve();
        this.requestCode.resolve();
        this.responseCode.resolve();
    }

    @Override
    public String toString() {
        // The string prints the values unwrapped through getValue, so each holder must be set
        // before toString is called.
        return "FaceLoginParams{"
                + "ticket='"
                + ticket.getValue()
                + '\''
                + ", requestCode='"
                + requestCode.getValue()
                + '\''
                + ", responseCode='"
                + responseCode.getValue()
                + '\''
                + '}';
    }
}
