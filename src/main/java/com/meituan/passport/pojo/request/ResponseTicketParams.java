/*
 * Carries a response code, a user ticket and a request code, each wrapped from a constructor
 * string. They are written under camelCase keys, with null values omitted, and all three are
 * resolved on release.
 */
package com.meituan.passport.pojo.request;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

public class ResponseTicketParams extends RequestParams {

    public ParamHolder<String> responseCode;
    public ParamHolder<String> userTicket;
    public ParamHolder<String> requestCode;

    static {
        PaladinResources.register("87568ab6d34c908e18c18b35cc24cf14");
    }

    /**
     * The argument order is responseCode, userTicket, requestCode; all three are Strings, so a
     * swapped call still compiles and sends the wrong values.
     */
    public ResponseTicketParams(String responseCode, String userTicket, String requestCode) {
        this.responseCode = ParamHolder.of(responseCode);
        this.userTicket = ParamHolder.of(userTicket);
        this.requestCode = ParamHolder.of(requestCode);
    }

    @Override
    public boolean isValid() {
        return this.responseCode != null && userTicket != null && requestCode != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // These keys are camelCase, unlike the snake_case keys in ResponseCodeParams, and
        // putIfPresent omits null values.
        putIfPresent(map, "responseCode", responseCode.getValue());
        putIfPresent(map, "userTicket", userTicket.getValue());
        putIfPresent(map, "requestCode", requestCode.getValue());
    }

    @Override
    protected void releaseResources() {
        this.responseCode.resolve();
        this.userTicket.resolve();
        this.requestCode.resolve();
    }
}
