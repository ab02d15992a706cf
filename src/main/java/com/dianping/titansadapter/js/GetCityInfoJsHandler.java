/*
 * Asks the installed JS service for city information, which comes back as a TTCityInfo through
 * this handler's callbacks. Unlike the handlers that take arguments, exec passes only the handler
 * itself and no args().
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.JsServiceHolder;
import com.dianping.titansmodel.TTCityInfo;
import com.meituan.android.paladin.PaladinManager;

import org.json.JSONObject;

/**
 * 获取城市信息
 */
public class GetCityInfoJsHandler extends DelegatedJsHandler<JSONObject, TTCityInfo> {
    static {
        PaladinManager.register("b31abe19d1e19a94692b6d73cda550ba");
    }

    @Override
    public void exec() {
        if (JsServiceHolder.instance() != null) {
            JsServiceHolder.instance().getCityInfo(this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return JsServiceHolder.instance() != null;
    }

    @Override
    public int jsHandlerType() {
        // Type 1 only when a service exists and isEnabled(13) is true; otherwise the superclass
        // value.
        if (JsServiceHolder.instance() != null && JsServiceHolder.instance().isEnabled
                (13)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
