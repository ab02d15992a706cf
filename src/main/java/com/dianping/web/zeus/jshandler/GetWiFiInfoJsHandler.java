/*
 * Reports the current Wi-Fi connection's SSID and MAC address to the page. When no connection info
 * is returned, both values are sent as JSON null.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWiFiInfoJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject retObject = new JSONObject();
        try {
            WifiManager wifiManager = (WifiManager) jsHost().getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Putting JSONObject.NULL keeps both keys present, so the page can test them the same
            // way in both cases.
            if (wifiInfo != null) {
                retObject.put("ssid", wifiInfo.getSSID());
                retObject.put("mac", wifiInfo.getMacAddress());
            } else {
                retObject.put("ssid", JSONObject.NULL);
                retObject.put("mac", JSONObject.NULL);
            }
            jsCallback(retObject);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                retObject.put("status", "fail");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            jsCallback(retObject);
        }

    }
}
