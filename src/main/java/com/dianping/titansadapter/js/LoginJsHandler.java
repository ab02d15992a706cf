/*
 * Delegates login to the installed JS service and, on success, can also broadcast a login event to
 * the page. successCallback first delivers the normal result; then, if the host can dispatch
 * events and the result is a TTUserInfo that asks for it, it sends Login.Event carrying the user
 * id and unionId.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.EventHost;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTUserInfo;
import com.meituan.android.paladin.PaladinManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginJsHandler extends DelegatedJsHandler<JSONObject, TTResult> {
    static {
        PaladinManager.register("a7efa1d79821009eb48001a1df8d07c9");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().login(this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public void successCallback(TTResult bean) {
        super.successCallback(bean);
        // All three conditions must hold; a plain TTResult, or a host that is not an EventHost,
        // gets only the ordinary callback.
        if (jsHost() instanceof EventHost
                && bean instanceof TTUserInfo
                && ((TTUserInfo)bean).doKNBLoginCallback) {
            JSONObject jsonObject = new JSONObject();
            // If put throws, the exception is swallowed and the event still goes out with whatever
            // fields were added.
            try {
                jsonObject.put("userId", ((TTUserInfo)bean).userId);
                // The event's deviceId field carries unionId, not a separate device value.
                jsonObject.put("deviceId", ((TTUserInfo)bean).unionId);
            } catch (JSONException e) {

            }
            ((EventHost)jsHost()).dispatchEvent("Login.Event", jsonObject);
        }
    }

    @Override
    public int jsHandlerType() {
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                (8)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
