/*
 * Reports the start and end of network requests to the diagnose tool, and does so only while
 * APIEnviroment reports debug. In a mini-app process each call is forwarded over IPC to the main
 * process, where DiagnoseEventHandler replays it on DefaultDiagnoseTool. In any other process the
 * tool is called directly.
 */
package com.meituan.doraemon.api.diagnose;

import android.content.Context;
import android.os.Bundle;

import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.hotel.android.hplus.diagnoseTool.DefaultDiagnoseTool;

import org.json.JSONObject;

public class DiagnoseNetworkCallback {
    static {
        com.meituan.android.paladin.b.a("a95ecba25298c9eeee7d6cbe7c165d9f");
    }

    public static String networkStart(JSONObject jsonObject, String url, String type) {
        // Outside debug the empty string is returned and nothing is recorded or sent.
        String result = "";
        APIEnviroment env = APIEnviroment.getInstance();
        if (env.isDebug()) {
            Context context = env.getAppContext();
            if (MCProcessManager.isMiniAppProcess(context)) {
                Bundle bnData = new Bundle();
                bnData.putString("jsonObject", jsonObject.toString());
                bnData.putString("type", type);
                MCProcessManager.getInstance().getMainProcessConnetion().send(DiagnoseEventAction.DIAGNOSE_NETWORK_START, url, bnData);
                // The mini-app side sends the raw JSON for the main process to append. It also
                // builds the same info locally, so the caller still gets a string back.
                result = DefaultDiagnoseTool.getInstance().buildJsonInfo(jsonObject, type);
            } else {
                result = DefaultDiagnoseTool.getInstance().appendJsonInfo(jsonObject, type);
            }
        }
        return result;
    }

    public static void networkEnd(String url, String file, boolean result) {
        APIEnviroment env = APIEnviroment.getInstance();
        if (env.isDebug()) {
            Context context = env.getAppContext();
            if (MCProcessManager.isMiniAppProcess(context)) {
                Bundle bnData = new Bundle();
                bnData.putString("url", url);
                bnData.putBoolean("fail", result);
                // The Bundle keys must be "url" and "fail", because those are the keys
                // DiagnoseEventHandler reads for DIAGNOSE_NETWORK_END.
                MCProcessManager.getInstance().getMainProcessConnetion().send(DiagnoseEventAction.DIAGNOSE_NETWORK_END, file, bnData);
            } else {
                DefaultDiagnoseTool.getInstance().recordStatus(url, result);
            }
        }
    }
}
