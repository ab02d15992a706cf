/*
 * Wraps one log message in the JSON body sent to the log server. It adds a fixed code, the
 * platform type and an app key chosen by the ALogConst log type.
 */
package com.meituan.android.common.locate.log.model;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONObject;

//上传服务端的 BODY模型
public class LogServerUploadBodyModel {

    static {
        PaladinResources.register("be46e72df1d199605d4a210935305485");
    }

    /**
     * CODE is shared by every log type; only the key changes between types.
     */
    private final static String CODE = "YOUR_LOG_CODE";// 固定不变的
    private final static String KEY = "YOUR_LOG_APP_KEY";
    private final static String KEY2BLE = "YOUR_BLE_LOG_APP_KEY";
    private String message;

    public LogServerUploadBodyModel(String message) {
        this.message = message;
    }

    /**
     * Locate and applist types both use KEY and differ only in the debug line, while BLE uses
     * KEY2BLE. An unknown type, or any throw while building, returns null, so callers must handle
     * null. A null message is left out by putOpt.
     */
    public String getJson(int type) {
        JSONObject mholder = new JSONObject();
        try {
            switch (type) {
                case ALogConst.ALOG_TYPE_LOCATE:
                    mholder.putOpt("code", CODE);
                    mholder.putOpt("key", KEY);
                    mholder.putOpt("message", message);
                    mholder.putOpt("type", "Android");
                    LogUtils.d("locate holder : " + mholder.toString());
                    return mholder.toString();
                case ALogConst.ALOG_TYPE_BLE:
                    mholder.putOpt("code", CODE);
                    mholder.putOpt("key", KEY2BLE);
                    mholder.putOpt("message", message);
                    mholder.putOpt("type", "Android");
                    LogUtils.d("bles holder : " + mholder.toString());
                    return mholder.toString();
                case ALogConst.ALOG_TYPE_APPLIST:
                    mholder.putOpt("code", CODE);
                    mholder.putOpt("key", KEY);
                    mholder.putOpt("message", message);
                    mholder.putOpt("type", "Android");
                    LogUtils.d("locate holder : " + mholder.toString());
                    return mholder.toString();
                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtils.log(this.getClass(), e);
        }
        return null;
    }
}
