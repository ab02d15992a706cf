/*
 * Uploads network logs tagged with the device UUID when JS supplies a date. The date is only
 * checked for presence and is not passed to upload. A missing or empty date replies with code 520,
 * and an exception during upload replies with 500 and its message.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.networklog.NetworkLog;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.uuid.GetUUID;

/**
 * web 主动推送 native 日志
 */
public class SyncLogJsHandler extends BaseJsHandler {

    static {
        PaladinResources.register("");
    }

    @Override
    public void exec() {
        String date = jsBean().argsJson.optString("date", "");
        if (TextUtils.isEmpty(date)) {
            jsCallbackError(520, "no date");
            return;
        }
        try {
            NetworkLog.upload(new String[]{}, GetUUID.getInstance().getUUID(jsHost().getContext()));
            jsCallback();
        } catch (Exception e) {
            jsCallbackError(500, e.getMessage());
        }
    }
}
