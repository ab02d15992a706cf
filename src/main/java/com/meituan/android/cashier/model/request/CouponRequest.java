/*
 * Sends trade number and pay token to /cashier/assigncashticket and reads the answer as a
 * PayResult, the same type PayRequest returns, so callers read its coupon fields through the same
 * getters.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.model.bean.PayResult;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CouponRequest extends BaseBusinessRequest<PayResult> {
    private static final String PATH = "/cashier/assigncashticket";
    public CouponRequest(String tradeNo, String payToken) {
        getParam().put("tradeno", tradeNo);
        getParam().put("pay_token", payToken);
    }

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
