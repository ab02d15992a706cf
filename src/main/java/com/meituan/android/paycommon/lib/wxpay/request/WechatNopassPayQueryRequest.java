/*
 * Defines the business request that asks whether WeChat no-password payment is on. It sends one
 * expectType parameter and parses the reply as WechatPayWithoutPswResult.
 */
package com.meituan.android.paycommon.lib.wxpay.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.wxpay.bean.WechatPayWithoutPswResult;

/**
 * 查询微信免密支付是否开启
 */
public class WechatNopassPayQueryRequest extends BaseBusinessRequest<WechatPayWithoutPswResult> {

    public static final String PATH = "/api/wallet/query-wxnopasspay";

    @Override public String createPath() {
        return PATH;
    }

    public WechatNopassPayQueryRequest(int expectType) {
        // The int is sent as its decimal string, so an expectType of 2 goes out as "2".
        getParam().put("expectType", expectType + "");
    }

    @Override
    public String createUrl() {
        // Builds the URL from the guard host plus PATH, the same way the other wallet requests
        // here do.
        return provider.getMTGuardHost() + createPath();
    }

}
