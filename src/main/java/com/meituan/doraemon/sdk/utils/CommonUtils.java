/*
 * Helpers for launching mini apps: mapping app ids to MRN bundle names, building the default page
 * URL, reading URI query parameters, and mainly checking a launch Intent and pointing it at the
 * Activity that hosts the mini app. verifyIntent reads the miniappid query parameter, finds the
 * target UI class through getMCProcessInfo, adds launch extras and flags, and finally passes the
 * intent to MCPageRouterUtils so that oversized data is moved out of it. getMCProcessInfo asks the
 * process manager directly in the main process; from a mini app process it queries the main
 * process over IPC on a background thread and waits up to four seconds.
 */
package com.meituan.doraemon.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessInfo;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.MCProcessPool;
import com.meituan.doraemon.sdk.process.MCTransferUI;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 通用类 可以存放一些较小的工具方法
 */
public class CommonUtils {

    static {
        b.a("610c5355e457dd347bf9fe80da843069");
    }

    /**
     * 跳转到MRN调试页面
     */
    public static void jumpToMrnDebug(Context context) {
        MRNDebugUtils.startDebugPage(context);
    }

    public static String convertToBundleName(String appId) {
        // For example, "abc" becomes "rn_mc_abc".
        return String.format("rn_mc_%s", appId);
    }

    /**
     * 校验启动小程序的Intent，并将其指向要加载的页面
     */
    public static boolean verifyIntent(Context context, int reqCode, Intent intent) {
        // Returns true when the intent was retargeted or a debug jump was started in the
        // background, and false when nothing should be launched, including when the intent or its
        // data URI is null.
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) {
            error("onCreate: uri is null !!!");
            return false;
        }
        // The debug branch runs only in debug mode when the intent asks for a debug bundle; an
        // empty server parameter falls through to the normal flow.
        if (MCDebug.isDebug() && MCDebug.checkLoadDebugBundle(intent)) {
            String server = uri.getQueryParameter("server");
            if (TextUtils.isEmpty(server)) {
                // not support debug ,go release flow
            } else {
                // If the context is an MCTransferUI, the method returns false and no debug jump is
                // made.
                if (!(context instanceof MCTransferUI)) {
                    MCThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String server = null;
                                Map<String, Object> params = null;
                                Set<String> names = uri.getQueryParameterNames();
                                // Copies every query parameter except isdebug and server into
                                // params, which stays null when there are no other parameters.
                                for (String key : names) {

                                    if ("isdebug".equals(key)) {
                                        continue;
                                    }
                                    if ("server".equals(key)) {
                                        server = uri.getQueryParameter("server");
                                        continue;
                                    }
                                    if (params == null) {
                                        params = new HashMap<String, Object>();
                                    }
                                    params.put(key, uri.getQueryParameter(key));

                                }
                                // The context's string form is used as the lookup id, and this
                                // call may block the background thread for up to four seconds.
                                MCProcessInfo info = getMCProcessInfo(context.toString());
                                Class<? extends Activity> cls = MCDebug.getDebugUIClass(info.getProcessUI());
                                MRNDebugUtils.jumpByUrl(context, cls, server, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Returns at once, because the jump happens later on the background thread.
                    return true;
                }
                return false;
            }
        }

        MCLog.logan("MCTransferUI", "onCreate: " + uri.toString());
        String appId = uri.getQueryParameter("miniappid");
        if (TextUtils.isEmpty(appId)) {
            MCLog.report("小程序启动", "缺少小程序Id参数", "小程序uri：" + uri.toString());
            return false;
        }

        boolean isJump = false;
        // For one fixed app id with an Activity context, the intent goes to the debug UI class for
        // that Activity's class and the process lookup is skipped; if there is no such class, the
        // normal flow runs.
        if (appId.equals("58cb781276f44bfaa8d44d716cd61b01") && (context instanceof Activity)) {
            Class<?> clazz = MCDebug.getDebugUIClass(((Activity)context).getClass());
            if (clazz != null) {
                intent.setClass(context, clazz);
                isJump = true;
            }
        }

        if (!isJump) {
            MCProcessInfo processInfo = getMCProcessInfo(appId);
            // A null UI class means the lookup failed, timed out or found no page, so the launch
            // is refused.
            if (processInfo.getProcessUI() == null) {
                MCLog.report("小程序启动", "没有获取到小程序要加载的Process", "小程序uri：" + uri.toString());
                return false;
            } else {
                // Records the start time from elapsedRealtime, and the target process's preload
                // state from the process pool.
                intent.putExtra("processStartTime", SystemClock.elapsedRealtime());
                intent.putExtra("processPreload", MCProcessPool.getInstance().findProcessState(processInfo.getProcessUI()));
            }
            intent.setClass(context, processInfo.getProcessUI());
        }

        if (MCDebug.isDebug()) {
            intent.putExtra("debugReqCodeExist", reqCode);
        }
        if (MCProcessHorn.getInstance().isMulProcess()) {
            // In multi-process mode, NEW_TASK is added only when reqCode is 0.
            if (reqCode == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // Runs last so the size check covers every extra added above; the intent is changed in
        // place, so the returned value is not needed.
        MCPageRouterUtils.maybeWriteIntentToShareStorage(intent);

        return true;
    }

    /**
     * 获取小程序要加载的页面；在小程序进程中通过IPC向主进程查询
     * @param appId
     * @return
     */
    private static MCProcessInfo getMCProcessInfo(@NonNull final String appId) {
        // Returned even on failure, in which case its process UI is left unset.
        final MCProcessInfo processInfo = new MCProcessInfo();
        if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) {
            final CountDownLatch latch = new CountDownLatch(1);
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                    Bundle bundle = new Bundle();
                    bundle.putString("app:bundle_extras", appId);
                    // Sends the app id both as the IPC argument and in the bundle under
                    // app:bundle_extras.
                    IPCResult result = MCProcessManager.getInstance().getMainProcessConnetion().sendSync("app:process_page_router_send", appId, bundle);
                    // Requires code 0 and a non-null data bundle; the returned process name is
                    // then mapped to a UI class by the process pool.
                    if (result != null && result.getData() != null && (result.getCode() == 0)) {
                        String name = result.getData().getString("processName");
                        if (!TextUtils.isEmpty(name)) {
                            processInfo.setProcessUI(MCProcessPool.getInstance().findUIByProcessName(name));
                        }
                    }
                    } finally {
                        // Counted down in finally so the waiting thread is released even if the
                        // IPC call throws.
                        latch.countDown();
                    }
                }
            });
            try {
                // await returns false on timeout without throwing, so a timed-out lookup simply
                // returns processInfo with whatever the worker has set so far; the catch runs only
                // on interruption.
                latch.await(4, TimeUnit.SECONDS);
            } catch (Exception e) {
                MCLog.codeLog("getMCProcessInfo", "TIME OUT");
                e.printStackTrace();
            }

        } else {
            // In the main process the process manager is asked directly, without IPC or waiting.
            processInfo.setProcessUI(MCProcessManager.getInstance().obtainTargetPage(appId));
        }
        return processInfo;
    }

    private static void error(String msg) {

        MCLog.logan("MCTransferUI", msg);
    }


    public static String getDefaultMiniAppPageUrl() {
        String prefix = MCEnviroment.getMiniPrefix();
        StringBuilder sb = new StringBuilder(prefix);
        // A slash is added only when missing: prefix "abc" and prefix "abc/" both give
        // "abc/doraemon".
        if (!prefix.endsWith("/")) {
            sb.append("/");
        }
        sb.append("doraemon");
        return sb.toString();
    }

    /**
     * 将uri的查询参数转为Map
     * @param data
     */
    public static Map<String, String> getIntentUriParameters(Uri data) {
        // Returns null for a null URI; otherwise null keys and null values are left out, and a
        // repeated key keeps only the value returned by getQueryParameter.
        if (data != null) {
            Set<String> queryParameterNames = data.getQueryParameterNames();
            if (queryParameterNames != null) {
                Map<String, String> queryParamMap = new HashMap<String, String>();
                for (String key : queryParameterNames) {
                    if (key != null) {
                        String value = data.getQueryParameter(key);
                        if (value != null) {
                            queryParamMap.put(key, value);
                        }
                    }
                }
                return queryParamMap;
            }
        }
        return null;
    }

}
