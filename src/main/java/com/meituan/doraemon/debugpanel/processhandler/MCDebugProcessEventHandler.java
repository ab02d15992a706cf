/*
 * Answers debug-panel IPC requests about gray settings, chosen by the event's action string: one
 * returns a mini-app's config from MiniAppEntryGrayHornV2, one sets the horn-debug flag through
 * MCEnviroment, and one reads that flag back. Each reply is a single Bundle value in an IPCResult
 * with code 0. A null event, an unknown action, or a missing message or params yields null, as
 * does the enable action after it applies the flag.
 */
package com.meituan.doraemon.debugpanel.processhandler;

import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MiniAppEntryGrayHornV2;
import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;
import com.meituan.doraemon.sdk.process.ipc.IRemoteCallback;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;

public class MCDebugProcessEventHandler implements IIPCEventHandler {
    static {
        b.a("8c6efd0cafb3064ac25aa1b22a237f55");
    }

    /**
     * The callback is not used; the answer travels back only in the returned IPCResult.
     */
    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo event, IRemoteCallback callback) {
        if (event == null) {
            return null;
        }
        MCLog.i(event.toString());
        // The null-message check sits inside the condition, so a matching action with no message
        // falls through the other branches and returns null.
        if (TextUtils.equals(event.getAction(), "app:process_debug_get_grayinfo") && event.getMsg() != null) {
            Bundle bundle = event.getMsg().getParams();
            if (bundle != null) {
                return 获取灰度信息的返回值(bundle.getString("PROCESS_DEBUG_GET_GRAY_MINIID_VALUE"));
            }
        } else if (TextUtils.equals(event.getAction(), "app:process_debug_enable_gray") && event.getMsg() != null) {
            Bundle bundle = event.getMsg().getParams();
            if (bundle != null) {
                // getBoolean returns false when the key is absent, so an enable request without
                // the value turns horn debug off.
                MCEnviroment.setHornDebug(bundle.getBoolean("PROCESS_DEBUG_ENABLE_GRAY_SETTING_VALUE"));
            }
        } else if (TextUtils.equals(event.getAction(), "app:process_debug_get_gray")) {
            return 是否开启灰度的返回值(MCEnviroment.getHornDebug());
        }
        return null;
    }

    private IPCResult 获取灰度信息的返回值(String miniAppId) {
        IPCResult ipcResult = new IPCResult();
        Bundle bundle = new Bundle();
        bundle.putString("PROCESS_DEBUG_GET_GRAYINFO_VALUE",
            MiniAppEntryGrayHornV2.getInstance().getHornConfig(miniAppId));
        ipcResult.setCode(0);
        ipcResult.setData(bundle);
        return ipcResult;
    }

    private IPCResult 是否开启灰度的返回值(boolean enable) {
        IPCResult ipcResult = new IPCResult();
        Bundle bundle = new Bundle();
        bundle.putBoolean("PROCESS_DEBUG_GET_GRAY_SETTING_VALUE", enable);
        ipcResult.setCode(0);
        ipcResult.setData(bundle);
        return ipcResult;
    }
}
