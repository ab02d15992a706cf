/*
 * Defines the business request that turns off WeChat no-password payment. It sends no parameters
 * of its own, and its reply is parsed as WxNopassDisableResonse.
 */
package com.meituan.android.paycommon.lib.wxpay.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNopassDisableResonse;

/**
 * 微信免密支付解签接口
 */
public class WechatNopassDisableRequest extends BaseBusinessRequest<WxNopassDisableResonse> {

    public static final String PATH = "/api/wallet/disable-wxnopasspay";

    @Override public String createPath() {
        return PATH;
    }

    @Override
    public String createUrl() {
        // The full URL is the host from the inherited provider's getMTGuardHost followed by PATH.
        return provider.getMTGuardHost() + createPath();
    }
}
