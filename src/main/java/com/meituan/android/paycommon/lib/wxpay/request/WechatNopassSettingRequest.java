/*
 * Defines the business request that fetches the entry settings for WeChat no-password payment,
 * parsed as WxNopassSetting. It sends the caller's device identifier.
 */
package com.meituan.android.paycommon.lib.wxpay.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;
import com.meituan.android.paycommon.lib.wxpay.bean.WxNopassSetting;

/**
 * 微信免密支付总入口信息获取
 */
public class WechatNopassSettingRequest extends BaseBusinessRequest<WxNopassSetting> {

    public static final String PATH = "/api/wallet/enter-wxnopasspay-config";

    public WechatNopassSettingRequest(String deviceId) {
        // Whatever string is passed as deviceId is sent under the parameter name "imsi".
        getParam().put("imsi", deviceId);
    }

    @Override public String createPath() {
        return PATH;
    }

    @Override
    public String createUrl() {
        return provider.getMTGuardHost() + createPath();
    }

}
