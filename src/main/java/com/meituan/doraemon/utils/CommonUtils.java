/*
 * Routes a mini-app launch intent to the activity class that should host it, and provides small
 * naming helpers. verifyIntent reads the intent's data URI and diverts debug launches that carry a
 * server parameter to a debug page. It then resolves the miniappid through getMCProcessInfo, which
 * either asks another process over synchronous IPC or looks the page up locally. Failures go
 * through error, which logs them and sends a failed-launch metric.
 */
package com.meituan.doraemon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.ab.MCProcessHorn;
import com.meituan.doraemon.debug.MCDebug;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.process.MCMiniAppBaseUI;
import com.meituan.doraemon.process.MCProcessInfo;
import com.meituan.doraemon.process.MCProcessManager;
import com.meituan.doraemon.process.MCProcessPool;
import com.meituan.doraemon.process.MCTransferUI;
import com.meituan.doraemon.process.ipc.IPCResult;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

public class CommonUtils {

    static {
        b.a("57889fcf1b2246e3dd5a6f3fde088827");
    }

    public static void jumpToMrnDebug(Context context) {
        MRNDebugUtils.startDebugPage(context, null);
    }


    /**
     * Example: a miniAppId of abc gives rn_mc_abc.
     */
    public static String convertToBundleName(String miniAppId) {
        return String.format("rn_mc_%s", miniAppId);
    }

    /**
     * 校验跳转 Intent 并设置目标页面
     *
     * @return true 校验通过，可以继续跳转流程
     */
    public static boolean verifyIntent(Context context, int launchMode, Intent targetIntent) {
        Uri uri = targetIntent != null ? targetIntent.getData() : null;
        if (uri == null) {
            error("onCreate: uri is null !!!");
            return false;
        }

        if (MCDebug.isDebug() && MCDebug.checkLoadDebugBundle(targetIntent)
                && !TextUtils.isEmpty(uri.getQueryParameter("server"))) {
            // Outside MCTransferUI the debug jump runs on a worker thread and true is returned
            // without setting a class on targetIntent; inside MCTransferUI the launch is refused.
            if (!(context instanceof MCTransferUI)) {
                MCThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MRNDebugUtils.jumpByUrl(context,
                                    MCMiniAppBaseUI.getDebugActivityClass(getMCProcessInfo("localDebug")
                                            .getProcessUI()), uri.getQueryParameter("server"), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            } else {
                return false;
            }

        } else {
            MCLog.logan("MCTransferUI", "onCreate: " + uri.toString());
        }

        String miniId = uri.getQueryParameter("miniappid");
        if (TextUtils.isEmpty(miniId)) {
            error("miniId is null !!!");
            return false;
        }

        // May block the calling thread until the IPC round trip finishes.
        MCProcessInfo mcProcessInfo = getMCProcessInfo(miniId);
        // A missing UI class, for example after a failed IPC reply, stops the launch here.
        if (mcProcessInfo.getProcessUI() == null) {
            error("UIClass is not find !!!");
            return false;
        }

        targetIntent.setClass(context, mcProcessInfo.getProcessUI());
        if (MCProcessHorn.getInstance().isMulProcess() && launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        targetIntent.putExtra("processStartTime", SystemClock.elapsedRealtime());
        return true;
    }

    @NonNull
    private static MCProcessInfo getMCProcessInfo(@NonNull final String miniId) {
        final MCProcessInfo mcProcessInfo = new MCProcessInfo();
        if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) {
            final CountDownLatch traceViewCountDownLatch = new CountDownLatch(1);
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                    Bundle mbundleIpc = new Bundle();
                    mbundleIpc.putString("app:bundle_extras", miniId);
                    IPCResult ipcResult = MCProcessManager.getInstance().getMiniProcessConnetion().sendSync("app:process_page_router_send",
                            miniId, mbundleIpc);
                    if (ipcResult != null && ipcResult.getData() != null && ipcResult.getCode() == 0) {
                        String processName = ipcResult.getData().getString("processName");
                        if (!TextUtils.isEmpty(processName)) {
                            mcProcessInfo.setProcessUI(MCProcessPool.getInstance().findUIByProcessName(processName));
                        }
                    }
                    } finally {
                        traceViewCountDownLatch.countDown();
                    }
                }
            });

            try {
                traceViewCountDownLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mcProcessInfo.setProcessUI(MCProcessManager.getInstance().obtainTargetPage(miniId));
        }

        return mcProcessInfo;
    }

    /**
     * Logs each launch failure and records it as an MCPageLaunch value of 0.
     */
    private static void error(String msg) {
        MCLog.logan("MCTransferUI", msg);
        MCMetricsData.obtain()
                .addValue("MCPageLaunch", 0).send();
    }

    /**
     * Adds a slash only when the prefix lacks one: a prefix of x gives x/doraemon, and x/ gives
     * the same.
     */
    public static String getDefaultMiniAppPageUrl() {
        StringBuilder builder = new StringBuilder(MCEnviroment.getMiniPrefix());
        if (!MCEnviroment.getMiniPrefix().endsWith("/")) {
            builder.append("/");
        }
        builder.append("doraemon");
        return builder.toString();
    }
}
