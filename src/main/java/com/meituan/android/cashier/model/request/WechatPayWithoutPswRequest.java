/*
 * Requests a WechatPayWithoutPswResult from /cashier/querywxnpopen with trade number and pay
 * token.
 */
package com.meituan.android.cashier.model.request;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswResult;

public class WechatPayWithoutPswRequest extends BaseBusinessRequest<WechatPayWithoutPswResult> {
    public static final String PATH = "/cashier/querywxnpopen";

    public WechatPayWithoutPswRequest(String tradeNum, String payToken, String source) {
        getParam().put("tradeno", tradeNum);
        getParam().put("pay_token", payToken);
        // nb_source is added only for a non-empty source; null or "" leaves the key out, so
        // callers without a source can pass either.
        if (!TextUtils.isEmpty(source)) {
            getParam().put("nb_source", source);
        }
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
