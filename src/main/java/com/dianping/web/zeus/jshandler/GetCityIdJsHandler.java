/*
 * Replies with the host activity's chosen city id and its located city id, both as strings. The
 * context is cast to MerchantActivity. If the cast or any lookup throws, the error is logged and
 * whatever was already added, possibly nothing, is still sent.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.utils.DSLog;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONObject;

public class GetCityIdJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("cityId", String.valueOf(((MerchantActivity) (this.jsHost().getContext())).cityId()));
            jsonData.put("locCityId", String.valueOf(((MerchantActivity) (this.jsHost().getContext())).location().city().id()));
        } catch (Exception e) {
            DSLog.e(e.toString());
        }

        this.jsCallback(jsonData);
    }
}
