/*
 * Answers a web page's call for the current WiFi connection. It reads the system WiFi service
 * through the host's application context and sends ssid and mac back as one JSON object. Any JSON
 * or runtime failure is reported instead as error -1 with the exception text.
 */
package com.dianping.base.web.js;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getWiFiInfo: the connected WiFi's ssid and mac (null when not connected).
 */
public class GetWifiInfoJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject ret = new JSONObject();
        try {
            WifiManager wifiManager = (WifiManager) jsHost().getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A missing service and a missing connection both end as JSON nulls below rather than
            // as an exception.
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            ret.put("ssid", wifiInfo == null ? JSONObject.NULL : wifiInfo.getSSID());
            ret.put("mac", wifiInfo == null ? JSONObject.NULL : wifiInfo.getMacAddress());
            jsCallback(ret);
        } catch (JSONException | RuntimeException e) {
            jsCallbackError(-1, e.toString());
        }
    }
}
