/*
 * Sends pay token, trade number and an int type to /cashier/limitguidewxnpopen and reads a Boolean
 * result.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class NotifyServerUserActionRequest extends BaseBusinessRequest<Boolean> {
    public static final String PATH = "/cashier/limitguidewxnpopen";

    public NotifyServerUserActionRequest(String tradeNum, String payToken, int tag) {
        getParam().put("pay_token", payToken);
        getParam().put("tradeno", tradeNum);
        // String.valueOf turns the tag into decimal text, so 2 is sent as "2".
        getParam().put("type", String.valueOf(tag));
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
