/*
 * Clears WebView cookies and then asks the installed JS service to log out, reporting a TTResult
 * through this handler. When no service exists, nothing is touched, cookies included.
 */
package com.dianping.titansadapter.js;

import android.os.Build;
import android.webkit.CookieManager;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTResult;
import com.meituan.android.paladin.PaladinManager;

import org.json.JSONObject;

/**
 * 登出
 */
public class LogoutJsHandler extends DelegatedJsHandler<JSONObject, TTResult> {
    static {
        PaladinManager.register("ae7e559711e8a59441d24c478cd616ac");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            // From API 21 the asynchronous removals are used with null callbacks, so clearing may
            // still be in progress when logout is requested; older releases use the synchronous
            // deprecated calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
                cookieManager.removeSessionCookies(null);
            } else {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            }
            JsServiceHolder.instance().logout(this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                (16)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
