/*
 * Reports the environment source string as deviceName when the device is a POS or has an enabled
 * Bluetooth device, and otherwise reports an empty string.
 */
package com.dianping.web.zeus.jshandler;

import com.dianping.util.Log;
import com.dianping.utils.BluetoothUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.PrinterUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrintDeviceJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject jsonObject = new JSONObject();
        try {
            String s = Environment.source();
            // The empty branch keeps the source string for POS devices without checking Bluetooth.
            if (PrinterUtils.isPosDevice()) {
            } else if (BluetoothUtils.ifHasEnableBluetoothDevice()) {
                //has enable bluetooth device
            } else {
                s = "";
            }

            // The print switcher check runs last and overrides the device checks: when it is off,
            // the result is empty even on a POS device.
            if (!PrinterUtils.ifPrintSwitcherOn()) {
                s = "";
            }
            jsonObject.put("deviceName", s);
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        jsCallback(jsonObject);
    }
}
