package com.meituan.passport.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's QQ call: the same OAuth round as a WeChat call (WechatBaseJSHandler), asked of the
 * OAuth plugin's sign-in screen for QQ ("tencent").
 */
public abstract class QQBaseJSHandler extends WechatBaseJSHandler {

    @Override
    protected String oauthType() {
        return "tencent";
    }

    @Override
    protected String oauthName() {
        return "QQ";
    }

    /** Tells the page the call worked, with the number it asked for under the given name. */
    protected void doJsStatusCallback(String name, long value) {
        JSONObject result = new JSONObject();
        try {
            result.put(name, value);
        } catch (JSONException ignored) {
        }
        jsCallback(result);
    }
}
