/*
 * Receives diagnose events over IPC in the main process and replays them on the
 * DefaultDiagnoseTool singleton. The worker's action picks a branch, and the message's params
 * Bundle supplies that branch's arguments, so the call matches what the sending process would have
 * made locally. The branches are separate if-checks, but an action equals at most one constant, so
 * at most one runs. The handler returns null on every path, so the sender gets no result back.
 */
package com.meituan.doraemon.api.diagnose;

import android.text.TextUtils;

import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;
import com.meituan.doraemon.sdk.process.ipc.IRemoteCallback;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;
import com.meituan.hotel.android.hplus.diagnoseTool.DefaultDiagnoseTool;
import com.meituan.hotel.android.hplus.diagnoseTool.DiagnoseTool;

import org.json.JSONObject;

/**
 * @description IPC 事件处理类
 */
public class DiagnoseEventHandler implements IIPCEventHandler {
    static {
        com.meituan.android.paladin.b.a("15f78f856a86efc7dcafa3e5c79786e1");
    }

    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo workerInfo, IRemoteCallback iRemoteCallback) {
        // A null worker carries no action, so nothing is dispatched.
        if (workerInfo == null) {
            return null;
        }
        // The getMsg() null check guards the getParams() call, which every branch except FCP
        // needs.
        if (TextUtils.equals(workerInfo.getAction(), DiagnoseEventAction.DIAGNOSE_START) && workerInfo.getMsg() != null) {
            String url = workerInfo.getMsg().getParams().getString("url");
            DefaultDiagnoseTool.getInstance().onPageStart(url);
        }

        if (TextUtils.equals(workerInfo.getAction(), DiagnoseEventAction.DIAGNOSE_NETWORK_START) && workerInfo.getMsg() != null) {
            String jsonStr = workerInfo.getMsg().getParams().getString("jsonObject");
            String type = workerInfo.getMsg().getParams().getString("type");
            try {
                // The sender serialised the JSONObject with toString into the "jsonObject" key,
                // and parsing rebuilds it here. A parse failure is swallowed, so one bad payload
                // loses only that record.
                JSONObject jsonObject = new JSONObject(jsonStr);
                DefaultDiagnoseTool.getInstance().appendJsonInfo(jsonObject, type);
            } catch (Exception e) {

            }
        }

        if (TextUtils.equals(workerInfo.getAction(), DiagnoseEventAction.DIAGNOSE_NETWORK_END) && workerInfo.getMsg() != null) {
            String url = workerInfo.getMsg().getParams().getString("url");
            // Bundle.getBoolean yields false when the "fail" key is missing.
            boolean flag = workerInfo.getMsg().getParams().getBoolean("fail");
            DefaultDiagnoseTool.getInstance().recordStatus(url, flag);
        }

        // FCP needs no payload, so this branch does not check getMsg().
        if (TextUtils.equals(workerInfo.getAction(), DiagnoseEventAction.DIAGNOSE_FCP)) {
            DefaultDiagnoseTool.getInstance().stopDiagnose();
        }

        if (TextUtils.equals(workerInfo.getAction(), DiagnoseEventAction.DIAGNOSE_FMP) && workerInfo.getMsg() != null) {
            long treeNode = workerInfo.getMsg().getParams().getLong("fmpTreeNode");
            // fmpTime goes into the shared static DiagnoseTool.lastValue rather than being passed
            // as an argument. A missing key reads as 0.0, and a missing fmpTreeNode reads as 0L.
            DiagnoseTool.lastValue = workerInfo.getMsg().getParams().getDouble("fmpTime");
            DefaultDiagnoseTool.getInstance().recordDuration(treeNode);
        }
        return null;
    }
}
