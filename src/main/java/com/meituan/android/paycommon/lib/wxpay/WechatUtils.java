/*
 * Lazily creates one shared WeChat API client for the configured app id, registers it with that id
 * on creation, and returns the cached client afterwards; a null context before creation yields
 * null.
 */
package com.meituan.android.paycommon.lib.wxpay;

import android.content.Context;

import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatUtils {
    private static IWXAPI wxApi = null;

    private WechatUtils() {

    }

    public static IWXAPI creatWXAPI(Context context) {
        String appid = MTPayConfig.getProvider().getWechatKey();
        if (wxApi == null) {
            if (context == null) {
                return null;
            }
            // The application context is passed so the cached client holds no caller activity.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appid);
            wxApi.registerApp(appid);
        }
        return wxApi;
    }
}
