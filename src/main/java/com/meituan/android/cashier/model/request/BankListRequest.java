/*
 * Requests /cashier/banklist with the trade number and pay token, and declares Banks as the type
 * of its result; isNeedFingerPrint is overridden to return false.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.model.bean.Banks;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class BankListRequest extends BaseBusinessRequest<Banks> {

    public static final String PATH = "/cashier/banklist";

    public BankListRequest(String tradeNo, String payToken) {
        getParam().put("tradeno", tradeNo);
        getParam().put("pay_token", payToken);
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
