/*
 * Reports the printer name to the page. The value from DeviceInfo.getChannel is returned as
 * deviceName only when print permission is set and the selected Bluetooth device is bonded.
 * Otherwise an empty name is sent.
 */
package com.dianping.base.web.js;

import com.dianping.app.DeviceInfo;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Logger;
import com.dianping.utils.PrintSettings;
import com.meituan.android.paladin.Paladin;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrintDeviceJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject result = new JSONObject();
        try {
            String printerName = DeviceInfo.getChannel();
            //只有是在已经打开蓝牙并连接上打印机的状态下才能获取到打印机名称
            if (!PrintSettings.hasPrintPermission() || !BluetoothUtils.isSelectedDeviceBonded()) {
                // The page gets "" rather than a missing key, so it can test for an empty name.
                printerName = "";
            }
            result.put("deviceName", printerName);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        // The callback fires even if building the JSON failed, in which case the object may be
        // empty.
        jsCallback(result);
    }
    static {
        Paladin.record("654329c217d566a94b481e76daa3d4dd");
    }
}
