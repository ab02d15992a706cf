/*
 * Decides which process a mini app opens in, works out the current process's role from the name
 * the Android ActivityManager reports, and routes IPC messages between mini app processes, the
 * main process and the preload process. A single lazily created instance holds the app context, a
 * cached connection back to the main process, listener lists and handler lists. Process-role
 * answers are cached in static atomics, so the static helpers work without the instance. Process
 * selection, connections and kills go through MCProcessPool. init must run before any method that
 * uses the stored context.
 */
package com.meituan.doraemon.sdk.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.process.ipc.ActivityLifeCycleHandler;
import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.sdk.process.ipc.MCIPCConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

// 多进程管理器
public class MCProcessManager {

    /**
     * Tag passed to MCLog.codeLog when a helper is called with a null context.
     */
    private static final String TAG = "MCProcessManager";

    /**
     * Returned by getProcessSuffix for the process whose name equals the package name. The five
     * mini app suffixes below are all nine characters long, which lets getProcessSuffix check them
     * with one substring.
     */
    public final static String PROCESS_MAIN = ":main";
    public final static String PROCESS_SUFFIX1 = ":miniapp1";
    public final static String PROCESS_SUFFIX2 = ":miniapp2";
    public final static String PROCESS_SUFFIX3 = ":miniapp3";
    public final static String PROCESS_SUFFIX4 = ":miniapp4";
    public final static String PROCESS_SUFFIX5 = ":miniapp5";

    /**
     * Double-checked singleton: volatile makes sure a thread that sees a non-null reference also
     * sees a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MCProcessManager mInstance;

    /**
     * Set only by init. Until then it is null, so findMiniProcessRunning returns null and the
     * main-process connection is bound with a null context.
     */
    private Context mContext;
    /**
     * Handler lists are changed only under the instance lock. The getters hand out these same
     * lists, not copies.
     */
    private List<IIPCEventHandler> mEventSyncHandlers = new ArrayList<>();
    private List<IIPCEventHandler> mEventHandlers = new ArrayList<>();
    /**
     * Cache for isMainProcess: -1 not yet known, 0 main, 1 not main. It is written only after a
     * full scan, so a failed lookup is retried on the next call.
     */
    private static AtomicInteger isMainProcess = new AtomicInteger(-1);
    /**
     * Cache for isMiniAppProcess: -1 not yet known, 0 mini app process, 1 main process, 2 neither.
     */
    private static AtomicInteger isMiniProcess = new AtomicInteger(-1);
    /**
     * Full name of the current process, shared by isMiniAppProcess and getCurrentProcessName so
     * the process list is scanned at most until one lookup succeeds.
     */
    private static AtomicReference<String> mProcessName = new AtomicReference<>();
    /**
     * Despite its name, this holds the connection to the main process's MCIPCService. It is
     * created on the first request and then reused.
     */
    private MCIPCConnection mMiniProcessConnection;
    private String lastMiniAppId;
    /**
     * Duplicate and null listeners are rejected by addProcessLifeCycle.
     */
    private List<IProcessLifeCycle> mProcessListeners = new ArrayList<>();

    static {
        // Paladin 类标记
        PaladinResources.record("5ad2e788897b56f4d0d5f6e99c00693e");
    }

    /**
     * Only the first caller builds the instance. Later callers skip the lock because the outer
     * check fails.
     */
    public static MCProcessManager getInstance() {
        if (mInstance == null) {
            synchronized (MCProcessManager.class) {
                if (mInstance == null) {
                    mInstance = new MCProcessManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Every instance starts with a DefaultProcessLifeCycle listener and an
     * ActivityLifeCycleHandler in the async handler list. Callers add theirs after these.
     */
    private MCProcessManager() {
        this.addProcessLifeCycle(new DefaultProcessLifeCycle());
        this.addEventHandler(new ActivityLifeCycleHandler());
    }

    /**
     * Stores the context and passes it to the process pool. Call this before any method that
     * relies on mContext.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        MCProcessPool.getInstance().init(mContext);
    }

    //根据miniAppId获取需要被打开的进程对应的中转页面
    public Class obtainTargetPage(String miniAppId) {
        // An empty or null id gets null before any metric is sent.
        if (TextUtils.isEmpty(miniAppId)) {
            return null;
        }
        // Every valid request is counted, tagged with whether multi-process mode is on.
        MCMetricsData.obtain().addValue("MC_PROCESS_TOTAL", 1)
                .setMiniAppKey(miniAppId).addTag("MC_PROCESS_MODE", String.valueOf(MCProcessHorn.getInstance().isMulProcess())).send();

        //如果没有开启多进程开关，则使用单进程打开
        if (!MCProcessHorn.getInstance().isMulProcess()) {
            // With the switch off, every mini app opens in the single-process UI class inside the
            // current process.
            return MCMiniAppBaseUI.MCMiniAppUI.class;
        } else {
            MCMetricsData.obtain().addValue("MC_PROCESS_CLICK", 1).setMiniAppKey(miniAppId).send();
            // 判断小程序所在的进程是否已经运行
            MCProcessInfo processInfo = MCProcessPool.getInstance().isRunning(miniAppId);
            // A mini app already running in a pooled process goes back to it. Otherwise the pool
            // picks the next process, and that choice can also be null.
            if (processInfo == null) {
                processInfo = MCProcessPool.getInstance().next(miniAppId);
            } else {
                MCMetricsData.obtain().addValue("MC_PROCESS_RUNNING", 1).setMiniAppKey(miniAppId).send();
            }
            // Liveness is reported only when a process was found. A null result means the pool had
            // nothing to offer.
            if (processInfo != null) {
                reportProcessLive(processInfo);
                return processInfo.getProcessUI();
            }
        }
        return null;
    }


    /**
     * Follows the multi-process branch of obtainTargetPage without checking the switch, and
     * returns the process name instead of the UI class.
     */
    public String obtainTargetPageForMiniProcess(String miniAppId) {
        if (TextUtils.isEmpty(miniAppId)) {
            return null;
        }
        MCMetricsData.obtain().addValue("MC_PROCESS_CLICK", 1).setMiniAppKey(miniAppId).send();
        // 判断小程序所在的进程是否已经运行
        MCProcessInfo processInfo = MCProcessPool.getInstance().isRunning(miniAppId);
        if (processInfo == null) {
            processInfo = MCProcessPool.getInstance().next(miniAppId);
        } else {
            MCMetricsData.obtain().addValue("MC_PROCESS_RUNNING", 1).setMiniAppKey(miniAppId).send();
        }
        if (processInfo != null) {
            reportProcessLive(processInfo);
            return processInfo.getProcessName();
        }
        return null;
    }

    /**
     * 是否在小程序进程中
     */
    public static boolean isMiniAppProcess(Context context) {
        // A cached 0 means mini app, while the cached 1 (main) and 2 (neither) both give false.
        if (isMiniProcess.get() != -1) {
            return isMiniProcess.get() == 0;
        }
        // Returns false without caching, so a later call that has a context still resolves the
        // role.
        if (context == null) {
            MCLog.codeLog(TAG, "isMiniAppProcess：context == null");
            return false;
        }
        String processName = mProcessName.get();
        if (TextUtils.isEmpty(processName)) {
            // Lookup errors, such as a failing binder call, are logged, and the method falls
            // through to the empty-name check. Nothing is cached on that path.
            try {
                processName = getProcessNameByPID(context, Process.myPid());
                mProcessName.set(processName);
            } catch (Throwable t) {
                MCLog.babel("BinderFail", t);
            }
            if (TextUtils.isEmpty(processName)) {
                return false;
            }
        }
        // The suffix decides the role. An empty suffix caches 2, ":main" caches 1, and any of the
        // five mini app suffixes caches 0.
        String processSuffix = getProcessSuffix(context, processName);
        if (TextUtils.isEmpty(processSuffix)) {
            isMiniProcess.set(2);
            return false;
        }
        boolean isMini = !processSuffix.equals(PROCESS_MAIN);
        isMiniProcess.set(isMini ? 0 : 1);
        return isMini;
    }

    /**
     * 是否在主进程
     */
    public static boolean isMainProcess(Context context) {
        // Nothing is cached when an exception occurs or the list cannot be read, so the next call
        // asks the system again.
        try {
            if (isMainProcess.get() != -1) {
                return isMainProcess.get() == 0;
            }
            if (context == null) {
                MCLog.codeLog(TAG, "isMainProcess：context == null");
                return false;
            }
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null) {
                return false;
            }
            String mainProcessName = context.getPackageName();
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The main process must match both this pid and the package name. For example, pid
                // 4321 named "pkg:miniapp1" scans past this check and caches 1.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    isMainProcess.set(0);
                    return true;
                }
            }
            isMainProcess.set(1);
        } catch (Throwable t) {
            MCLog.babel("BinderFail", t);
        }
        return false;

    }

    /**
     * 获取进程名的后缀，主进程返回 ":main"，非小程序进程返回空串
     */
    public static String getProcessSuffix(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (context == null) {
            MCLog.codeLog(TAG, "getProcessSuffix：context == null");
            return "";
        }
        // Example: package "com.app", process "com.app:miniapp2" gives ":miniapp2", and "com.app"
        // gives ":main". "com.app:push" has length 12, so its last nine characters, "app:push"
        // with a leading period, match no case and the method returns "".
        if (packageName.equals(context.getPackageName())) {
            return PROCESS_MAIN;
        } else if (packageName.length() - PROCESS_SUFFIX1.length() < 0) {
            return "";
        }
        String processSuffix = packageName.substring(packageName.length() - PROCESS_SUFFIX1.length());
        switch (processSuffix) {
            case PROCESS_SUFFIX1:
            case PROCESS_SUFFIX2:
            case PROCESS_SUFFIX3:
            case PROCESS_SUFFIX4:
            case PROCESS_SUFFIX5:
                return processSuffix;
        }
        return "";
    }

    /**
     * 获取进程名字
     */
    public static String getProcessNameByPID(Context context, int pId) {
        // Returns null for a missing context or service, an unreadable list, or an unknown pid.
        // This method does not catch exceptions itself; its callers in this class do.
        if (context == null) {
            MCLog.codeLog(TAG, "getProcessNameByPID：context == null");
            return null;
        }
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == pId) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * Returns 0 when nothing matches or a lookup fails, so 0 means not found. A null processName
     * is never matched.
     */
    public static int getPIDbyProcessName(Context context, String processName) {
        try {
            if (context == null) {
                MCLog.codeLog(TAG, "getPIDbyProcessName：context == null");
                return 0;
            }
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am == null) {
                return 0;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null) {
                return 0;
            }
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.processName.equals(processName)) {
                    return info.pid;
                }
            }
        } catch (Throwable t) {
            MCLog.babel("BinderFail", t);
        }
        return 0;
    }

    /**
     * 获取当前进程名字
     */
    public static String getCurrentProcessName() {
        // Uses the application context from MCEnviroment, so it works without the instance having
        // been initialised.
        return getCurrentProcessName(MCEnviroment.getAppContext());
    }

    /**
     * 获取进程名字
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            MCLog.codeLog(TAG, "getCurrentProcessName：context == null");
            return "";
        }
        // Reuses the name cached by either this method or isMiniAppProcess.
        if (!TextUtils.isEmpty(mProcessName.get())) {
            return getProcessSuffix(context, mProcessName.get());
        }
        String processName = "";
        try {
            processName = getProcessNameByPID(context, Process.myPid());
            mProcessName.set(processName);
        } catch (Throwable t) {
            MCLog.babel("BinderFail", t);
        }
        if (TextUtils.isEmpty(processName)) {
            return "";
        } else {
            return getProcessSuffix(context, processName);
        }
    }

    /**
     * The list is not synchronized, unlike the event handler lists.
     */
    public void addProcessLifeCycle(IProcessLifeCycle listener) {
        if (listener == null || mProcessListeners.contains(listener)) {
            return;
        }
        mProcessListeners.add(listener);
    }

    /**
     * Returns the live list, so callers see later additions and can change it.
     */
    public List<IProcessLifeCycle> getAllProcessLifeCycle() {
        return mProcessListeners;
    }

    /**
     * 找到一个小程序进程，并干掉它
     *
     * @param isImmediately 是否马上干掉
     */
    public void findAndKillMini(boolean isImmediately) {
        // Both kill operations are delegated entirely to the pool.
        MCProcessPool.getInstance().findAndKillMini(isImmediately);
    }

    /**
     * 杀死主进程
     */
    public void killMain() {
        MCProcessPool.getInstance().killMain();
    }

    /**
     * 找到正在运行的小程序进程
     *
     * @return 进程信息列表
     */
    public List<MCProcessInfo> findMiniProcessRunning() {
        // Returns null, not an empty list, before init has run.
        if (mContext == null) {
            return null;
        }
        return MCProcessPool.getInstance().findMiniProcessRunning(mContext);
    }

    /**
     * 判断主进程是否存在
     */
    public static boolean isMainProcessExist(Context context) {
        try {
            if (context == null) {
                MCLog.codeLog(TAG, "isMainProcessExist：context == null");
                return false;
            }
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Throwable t) {
            MCLog.babel("BinderFail", t);
        }
        return false;
    }

    /**
     * 返回最近一个打开的miniId
     */
    public String getLastMiniAppId() {
        return lastMiniAppId;
    }

    /**
     * 更新此值
     */
    public void setLastMiniAppId(String appId) {
        this.lastMiniAppId = appId;
    }

    /**
     * 判断某个远程service是否存活
     *
     * @param className service name
     */
    public static boolean isProcessAlive(Context context, String className) {
        try {
            if (context == null) {
                MCLog.codeLog(TAG, "isProcessAlive：context == null");
                return false;
            }
            if (TextUtils.isEmpty(className)) {
                return false;
            }
            String processName = MCProcessPool.getInstance().getProcessNameByService(className);
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            MCLog.babel("BinderFail", t);
        }
        return false;
    }

    /**
     * 获取主进程Connection
     */
    public MCIPCConnection getMainProcessConnetion() {
        // The first call binds to MCIPCService using mContext. Later calls return the same
        // connection even if it has since been dropped.
        if (mMiniProcessConnection == null) {
            mMiniProcessConnection = new MCIPCConnection();
            mMiniProcessConnection.bind(mContext, MCIPCBaseService.MCIPCService.class);
        }
        return mMiniProcessConnection;
    }

    /**
     * 获取小程序进程Connection
     */
    public MCIPCConnection getMiniProcessConnetion(String miniAppId) {
        // A null or empty id gets null. Otherwise the connection comes from the pool's record for
        // that mini app.
        if (TextUtils.isEmpty(miniAppId)) {
            return null;
        }
        return MCProcessPool.getInstance().getProcessConnection(miniAppId);
    }

    /**
     * 获取同步EventHandlers
     */
    public synchronized List<IIPCEventHandler> getEventSyncHandlers() {
        return mEventSyncHandlers;
    }

    /**
     * 添加同步EventHandler
     */
    public synchronized void addEventSyncHandler(IIPCEventHandler handler) {
        if (handler == null) {
            return;
        }
        if (mEventSyncHandlers.contains(handler)) {
            return;
        }
        mEventSyncHandlers.add(handler);
    }

    /**
     * 获取异步EventHandlers
     */
    public synchronized List<IIPCEventHandler> getEventHandlers() {
        return mEventHandlers;
    }

    /**
     * 添加异步EventHandler
     */
    public synchronized void addEventHandler(IIPCEventHandler handler) {
        if (handler == null) {
            return;
        }
        if (mEventHandlers.contains(handler)) {
            return;
        }
        mEventHandlers.add(handler);
    }

    /**
     * Sends 1 if the process hosting the chosen process's service is currently running, else 0. It
     * uses mContext, so it reports 0 before init.
     */
    private void reportProcessLive(MCProcessInfo processInfo) {
        boolean isProcessAlive = isProcessAlive(mContext, processInfo.getProcessService().getName());
        MCMetricsData.obtain().addValue("MC_MINI_APP_PROCESS_LIVE", isProcessAlive ? 1 : 0).send();
    }

    /**
     * 给预加载窗体进程发送消息
     *
     * @param action 消息类型
     */
    public void sendToPreloadProcess(String action, Bundle data) {
        // A mini app process has no direct preload connection. It wraps the action into the bundle
        // under "app:bundle_action" and asks the main process to relay it. This adds the key to
        // the caller's own bundle when one is passed.
        if (isMiniAppProcess(MCEnviroment.getAppContext())) {
            if (data == null) {
                data = new Bundle();
            }
            data.putString("app:bundle_action", action);
            getInstance().getMainProcessConnetion().send("app:process_send_to_preload", null, data);
        } else {
            // In any other process the message goes straight to the pool's preload connection. It
            // is dropped silently when there is none.
            if (MCProcessPool.getInstance().getPreloadConnection() != null) {
                MCProcessPool.getInstance().getPreloadConnection().send(action, null, data);
            }
        }
    }

    /**
     * 向预加载窗体同步发送一个消息，有返回值
     *
     * @param action action类型
     * @return IPCResult
     */
    public IPCResult sendSyncToPreloadProcess(String action, Bundle data) {
        if (isMiniAppProcess(MCEnviroment.getAppContext())) {
            if (data == null) {
                data = new Bundle();
            }
            data.putString("app:bundle_action", action);
            return getInstance().getMainProcessConnetion().sendSync("app:process_send_sync_to_preload", null, data);
        } else {
            if (MCProcessPool.getInstance().getPreloadConnection() != null) {
                return MCProcessPool.getInstance().getPreloadConnection().sendSync(action, null, data);
            }
        }
        return null;
    }

    /**
     * 给主进程发送消息
     *
     * @param action 消息类型
     */
    public void sendToMainProcess(String action, Bundle data) {
        // Empty actions are dropped. Outside a mini app process the call does nothing, including
        // in the main process itself.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (isMiniAppProcess(MCEnviroment.getAppContext())) {
            getInstance().getMainProcessConnetion().send(action, null, data);
        }
    }

    /**
     * 向主进程同步发送一个消息，有返回值
     *
     * @param action action类型
     * @return IPCResult
     */
    public IPCResult sendSyncToMainProcess(String action, Bundle data) {
        // Returns null for an empty action or when the caller is not in a mini app process.
        // Otherwise it returns the result of the blocking send over the main-process connection.
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        if (isMiniAppProcess(MCEnviroment.getAppContext())) {
            return getInstance().getMainProcessConnetion().sendSync(action, null, data);
        }
        return null;
    }

    /**
     * Single-method callback that receives a response string.
     */
    public interface IConnectionCallback {
        void onResponse(String response);
    }

}
