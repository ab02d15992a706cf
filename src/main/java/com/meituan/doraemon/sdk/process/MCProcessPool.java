/*
 * Manages a pool of mini-app worker processes. init builds five fixed slots, each pairing a
 * ":miniappN" process name with its UI, receiver and service classes. An access-ordered core map
 * holds at most coreSize (4) appId-to-slot bindings. next gives an appId a slot, taking a PRELOAD
 * slot before a PENDING one, marks it BIND and then warms up another PENDING slot. When the map
 * overflows, or the one-minute check finds a bound process gone, the slot is recycled to PENDING
 * and its IPC records are dropped; two pid-keyed maps link each appId to its connection.
 */
package com.meituan.doraemon.sdk.process;

import com.meituan.doraemon.process.MCProcessState;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseReceiver;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.sdk.process.ipc.MCIPCConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多进程中的小程序的池
 */

public class MCProcessPool {
    private static final String TAG = "MCProcessPool";

    // 1分钟检查任务，进行心跳和调度
    private static final int CHECK_TIME = 60 * 1000;

    // 容器的最大核心数
    private int coreSize;

    private Context mContext;

    /**
     * Count of bound slots: addNew raises it, recycle lowers it and quit resets it to zero. isFull
     * compares this counter with coreSize rather than reading the map size.
     */
    private int poolSize;

    /**
     * Fixed slot table filled by init. Every scan here takes the first match, so list order
     * decides which slot is preloaded or handed out first.
     */
    private List<MCProcessInfo> mInternalProcess = new ArrayList<>();

    // 用户运行的小程序进程
    private LinkedHashMap<String, MCProcessInfo> mCoreProcess;

    /**
     * Runs the check timer on the main thread, so check and the map updates it makes share that
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds only the application context that init stores, not an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MCProcessPool mInstance;

    /**
     * 运行中的进程pid和service的分发
     */
    private Map<Integer, MCIPCConnection> mProcessConnections;

    /**
     * 运行中的进程pid和appID分发
     */
    private Map<Integer, String> mIdentifiers;

    /**
     * 检查定时器
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself after each check, so checks repeat every CHECK_TIME until killMain
            // removes the callback.
            check();

            mainHandler.postDelayed(checkTask, CHECK_TIME);
        }
    };

    static {
        b.a("9aaf4a790579afa0d26cec28f7a8ff31");
    }

    private MCProcessPool(int coreMaxSize) {
        this.coreSize = coreMaxSize;

        // The third argument true makes iteration run from least to most recently accessed, and
        // both get and put count as an access.
        mCoreProcess = new LinkedHashMap<String, MCProcessInfo>(coreSize, 0.75f,
                true) {
            // LinkedHashMap calls this after each put. With coreSize 4, the fifth distinct appId
            // makes size 5, so the least recently used binding is killed, recycled and dropped by
            // returning true. Removals through check's iterator or quit's clear never come here.
            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<String, MCProcessInfo> eldest) {
                // when the map size is larger than
                // coreSize, will remove item from map
                if (size() > coreSize) {
                    String appId = eldest.getKey();
                    MCProcessInfo info = eldest.getValue();

                    // 1. 强杀
                    int pid = MCProcessManager
                            .getPIDbyProcessName(mContext,
                                    info.getProcessName());
                    // A pid of 0 means no running process was found, so the kill is skipped but
                    // the slot is still recycled.
                    if (pid != 0) {
                        MCLog.i(TAG, "kill=" + info.toString());
                        Process.killProcess(pid);
                    }

                    // 2. 进行池清理
                    recycle(appId, info);

                    return true;
                } else {
                    return false;
                }
            }
        };

        // Clears any queued checkTask before posting, so only one timer chain runs.
        mainHandler.removeCallbacks(checkTask);
        // 1分钟以后去检查
        mainHandler.postDelayed(checkTask, CHECK_TIME);

        mProcessConnections = new HashMap<>();
        mIdentifiers = new HashMap<>();
    }

    /**
     * Double-checked locking on a volatile field creates one pool with a fixed core size of 4.
     */
    public static MCProcessPool getInstance() {
        if (mInstance == null) {
            synchronized (MCProcessPool.class) {
                if (mInstance == null) {
                    mInstance = new MCProcessPool(4);
                }
            }
        }
        return mInstance;
    }

    /**
     * Rebuilds the slot table and resets poolSize on every call. mCoreProcess and the pid maps are
     * left as they are.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();

        mInternalProcess.clear();
        poolSize = 0;

        final String packageName = mContext.getPackageName();
        mInternalProcess.add(new MCProcessInfo(packageName + ":miniapp1", MCMiniAppBaseUI.MCMiniAppUI1.class,
                MCIPCBaseReceiver.MCIPCReceiver1.class, MCIPCBaseService.MCIPCService1.class));

        mInternalProcess.add(new MCProcessInfo(packageName + ":miniapp2", MCMiniAppBaseUI.MCMiniAppUI2.class,
                MCIPCBaseReceiver.MCIPCReceiver2.class, MCIPCBaseService.MCIPCService2.class));

        mInternalProcess.add(new MCProcessInfo(packageName + ":miniapp3", MCMiniAppBaseUI.MCMiniAppUI3.class,
                MCIPCBaseReceiver.MCIPCReceiver3.class, MCIPCBaseService.MCIPCService3.class));

        mInternalProcess.add(new MCProcessInfo(packageName + ":miniapp4", MCMiniAppBaseUI.MCMiniAppUI4.class,
                MCIPCBaseReceiver.MCIPCReceiver4.class, MCIPCBaseService.MCIPCService4.class));

        mInternalProcess.add(new MCProcessInfo(packageName + ":miniapp5", MCMiniAppBaseUI.MCMiniAppUI5.class,
                MCIPCBaseReceiver.MCIPCReceiver5.class, MCIPCBaseService.MCIPCService5.class));

        // Warms up a slot only from the main process and only when the multi-process switch is on.
        if (MCProcessHorn.getInstance().isMulProcess() && MCProcessManager.isMainProcess(context)) {
            preload();
        }
    }

    // -----------------
    // 池操作接口
    // -----------------

    private void recycle(String appId, MCProcessInfo processInfo) {
        if (processInfo == null) {
            return;
        }

        // Marks the slot PENDING so next and preload can pick it again. Listeners get the process
        // suffix, not the appId.
        processInfo.setState(MCProcessState.PENDING);

        List<IProcessLifeCycle> cycles = MCProcessManager.getInstance().getAllProcessLifeCycle();
        for (IProcessLifeCycle cycle : cycles) {
            cycle.onKill(MCProcessManager.getProcessSuffix(mContext, processInfo.getProcessName()));
        }

        removeConnection(appId);

        MCLog.i(TAG, "recycle=" + processInfo.toString());
        // The binding is not removed from mCoreProcess here; each caller removes it itself,
        // through removeEldestEntry returning true or through it.remove().
        poolSize--;
    }

    private MCProcessInfo addNew(String appId, MCProcessInfo processInfo) {
        // With no free slot or an empty appId, the input is returned without binding, so next
        // yields null when every slot is taken.
        if (processInfo == null || TextUtils.isEmpty(appId)) {
            return processInfo;
        }

        processInfo.setState(MCProcessState.BIND);

        List<IProcessLifeCycle> cycles = MCProcessManager.getInstance().getAllProcessLifeCycle();
        for (IProcessLifeCycle cycle : cycles) {
            cycle.onBind(MCProcessManager.getProcessSuffix(mContext, processInfo.getProcessName()), appId);
        }

        // This put may evict another binding in removeEldestEntry, which lowers poolSize before
        // the increment below. For example, with four bound, the fifth put recycles one (4 to 3)
        // and then counts the new one (3 to 4).
        mCoreProcess.put(appId, processInfo);
        poolSize++;

        // The preload call that follows marks the first remaining PENDING slot PRELOAD and starts
        // it, so a later request can skip process startup.
        MCLog.i(TAG, "addNew=" + processInfo.toString());

        // 新的预加载
        preload();

        return processInfo;
    }

    public boolean isFull() {
        return poolSize >= coreSize ? true : false;
    }

    public MCProcessInfo next(String appId) {
        MCProcessInfo process = null;
        // 1.先看有没有预加载
        for (MCProcessInfo info : mInternalProcess) {
            if (info.getState() == MCProcessState.PRELOAD) {
                process = info;

                // The metric records which path supplied the slot: preloaded here, idle below.
                MCMetricsData.obtain().addValue("MC_PROCESS_PERLOAD", 1)
                        .setMiniAppKey(appId).send();
                break;
            }
        }

        // 2.再看是否有闲置的
        if (process == null) {
            for (MCProcessInfo info : mInternalProcess) {
                if (info.getState() == MCProcessState.PENDING) {
                    process = info;

                    MCMetricsData.obtain().addValue("MC_PROCESS_PENDING", 1)
                            .setMiniAppKey(appId).send();
                    break;
                }
            }
        }

        return addNew(appId, process);
    }

    /**
     * Does nothing when no slot is PENDING. A PRELOAD slot is only restarted by check, not
     * reselected here.
     */
    private void preload() {
        // 1.进程是否已经启动？
        MCProcessInfo process = null;
        for (MCProcessInfo info : mInternalProcess) {
            if (info.getState() == MCProcessState.PENDING) {
                process = info;

                break;
            }
        }

        if (process != null) {
            // 设置为预加载状态，如果启动过了，以后不需要再启动了
            process.setState(MCProcessState.PRELOAD);

            // 启动进程
            startupProcess(process);
        }
    }

    private void startupProcess(final MCProcessInfo process) {
        // Hops to the UI thread and waits for the main queue to go idle before starting the
        // service. Returning false makes the idle handler run once.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 2. 需要启动
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

                    @Override
                    public boolean queueIdle() {
                        // Starting the slot's service class brings up that slot's process if it is
                        // not already running.
                        mContext.startService(new Intent(mContext, process.getProcessService()));

                        MCLog.i("preload process=" + process.toString());
                        return false;
                    }
                });
            }
        });
    }

    public MCProcessInfo isRunning(String appId) {
        if (mCoreProcess.containsKey(appId)) {
            // get on this access-ordered map marks the appId as recently used, which moves it away
            // from eviction.
            MCLog.i(TAG,"isRunning=" + mCoreProcess.get(appId).toString());
            return mCoreProcess.get(appId);
        }

        return null;
    }

    private void check() {
        // 系统自身健康度检查
        // 1. 预加载
        MCProcessInfo process = null;
        for (MCProcessInfo info : mInternalProcess) {
            if (info.getState() == MCProcessState.PRELOAD) {
                process = info;

                break;
            }
        }

        if (process != null) {
            // Restarts the preloaded slot if its process name is missing from the running list.
            // Its state stays PRELOAD.
            if (!findRunningProcess(process)) {
                // 重新打开
                startupProcess(process);
            }
        }

        // 2. 核心池
        Iterator<Map.Entry<String, MCProcessInfo>> it = mCoreProcess.entrySet()
                .iterator();
        // Entries must be removed through the iterator; removing through the map while iterating
        // would throw ConcurrentModificationException.
        while (it.hasNext()) {
            Map.Entry<String, MCProcessInfo> entry = it.next();
            MCProcessInfo info = entry.getValue();
            String appId = entry.getKey();

            if (!findRunningProcess(info)) {// 系统杀死了进程
                MCLog.i(TAG, "mulprocess system kill="
                        + appId);
                recycle(appId, info);

                it.remove();
            }
        }

        // 3. 心跳
        for (Map.Entry<String, MCProcessInfo> entry : mCoreProcess.entrySet()) {
            String appId = entry.getKey();

            // Sends a heartbeat over the connection that MCProcessManager holds for each
            // still-bound appId.
            if (MCProcessManager.getInstance().getMiniProcessConnetion(appId) != null) {
                MCProcessManager.getInstance().getMiniProcessConnetion(appId).
                        send("app:heartbeat");
            }
        }

    }

    /**
     * Reports true only when a running process has exactly the slot's name. A null service, a null
     * list or any Throwable gives false, which makes check restart or recycle the slot.
     */
    private boolean findRunningProcess(MCProcessInfo process) {
        try {
            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // 为空时
            if (am == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> infos = am
                    .getRunningAppProcesses();
            if (infos == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
                if (TextUtils.equals(appProcess.processName,
                        process.getProcessName())) { // 如果在正在运行的进程中能找到进程的名字跟service中获取到到进程名字一样，说明进程存活
                    return true;
                }
            }
        }catch (Throwable tr) {
            MCLog.babel("BinderFail", tr);
        }

        return false;
    }

    private void quit() {
        // Clears bindings without recycle, so slot states, listeners and the pid maps are left
        // untouched.
        mCoreProcess.clear();
        poolSize = 0;
    }

    /**
     * 杀死小程序所有进程，按需杀死自身
     */
    public void findAndKillMini(boolean killMain) {
        int selfPid = Process.myPid();
        // 1.杀死小程序所有进程：不管打开还是预加载的进程
        for (MCProcessInfo process : mInternalProcess) {
            int pid = MCProcessManager.getPIDbyProcessName(mContext,
                    process.getProcessName());
            // Skips the caller's own pid, so this loop never kills the current process.
            if (pid != 0 && pid != selfPid) {
                Process.killProcess(pid);
            }
        }

        // 杀自身
        if (!killMain && selfPid != 0) {
            // Reached only when killMain is false; the current process is then killed after the
            // slot processes.
            Process.killProcess(selfPid);
        }
    }

    // ----------
    // 从外部进程来杀主进程
    // ----------

    /**
     * 从其他进程去杀死主进程
     */
    public void killMain() {
        try {
            if (mContext == null) {
                return;
            }

            ActivityManager am = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return;
            }
            List<ActivityManager.RunningAppProcessInfo> infos = am
                    .getRunningAppProcesses();
            if (infos == null) {
                return;
            }

            String hostPName = mContext.getPackageName();

            // Stops the timer and clears the bookkeeping before any kill.
            mainHandler.removeCallbacks(checkTask);
            // 退出
            quit();

            for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
                // Only a process named exactly the package name matches, so ":miniappN" processes
                // are spared.
                if (hostPName.equals(appProcess.processName)) {
                    Process.killProcess(appProcess.pid);
                }
            }
        }catch (Throwable tr) {
            MCLog.babel("BinderFail", tr);
        }
    }

    /**
     * 从其他进程来找到正在运行的小程序子进程
     *
     * @param context ctx
     * @return list
     */
    public List<MCProcessInfo> findMiniProcessRunning(Context context) {
        List<MCProcessInfo> runningMini = new ArrayList<>();
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                // Returns null when there is no ActivityManager, but an empty or partial list when
                // the running list is null.
                return null;
            }

            for (MCProcessInfo process : mInternalProcess) {
                String processName = process.getProcessName();

                // The running list is queried again for every slot.
                List<ActivityManager.RunningAppProcessInfo> infos = am
                        .getRunningAppProcesses();
                if (infos == null) {
                    return runningMini;
                }

                for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
                    if (appProcess.processName.equals(processName)) { // 如果在正在运行的进程中能找到进程的名字跟service中获取到到进程名字一样，说明进程存活
                        runningMini.add(process);
                        break;
                    }
                }
            }
        }catch (Throwable tr) {
            MCLog.babel("BinderFail", tr);
        }

        return runningMini;
    }


    public String getProcessNameByService(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return null;
        }
        for (MCProcessInfo process : mInternalProcess) {
            // Matches on the fully qualified class name of the slot's service.
            if (process.getProcessService().getName().equals(serviceName)) {
                return process.getProcessName();
            }
        }

        return null;
    }


    public Class findUIByProcessName(String processName) {
        for (MCProcessInfo process : mInternalProcess) {
            if (TextUtils.equals(processName, process.getProcessName())) {
                return process.getProcessUI();
            }
        }

        return null;
    }


    public Class findServiceByProcessName(String processName) {
        for (MCProcessInfo process : mInternalProcess) {
            if (TextUtils.equals(processName, process.getProcessName())) {
                return process.getProcessService();
            }
        }

        return null;
    }


    public int findProcessState(Class uiClass) {
        for (MCProcessInfo process : mInternalProcess) {
            if (process.getProcessUI() == uiClass) {
                // A miss also returns 0, which is the same as the ordinal of MCProcessState's
                // first constant.
                return process.getState().ordinal();
            }
        }

        return 0;
    }

    /**
     * 移除连接
     */
    private void removeConnection(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        // remove
        int pid = -1;
        // Finds the first pid whose recorded appId matches and removes that pid from both maps.
        Set<Integer> pids = mIdentifiers.keySet();
        for (Integer key : pids) {
            String id = mIdentifiers.get(key);
            if (TextUtils.equals(id, appId)) {
                pid = key;
                break;
            }
        }

        if (pid != -1) {
            mIdentifiers.remove((Integer)pid);
            mProcessConnections.remove((Integer)pid);
        }
    }

    public void setupConnection(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return;
        }

        // Builds the full process name from the suffix; for example, the suffix ":miniapp2" gives
        // the package name followed by ":miniapp2".
        String processName = MCEnviroment.getAppContext().getPackageName() + suffix;

        // 1.获取pid
        int pid = MCProcessManager.getPIDbyProcessName(
                MCEnviroment.getAppContext(), processName);

        // 2.建立ipc
        MCIPCConnection connection = new MCIPCConnection();
        // Binds to the service class of the slot with that name. If the name is not a slot, a null
        // class is passed.
        connection.bind(mContext, findServiceByProcessName(processName));

        // 3.保存连接
        if (pid <= 0) {
            // Looks up the pid again after binding, in case the process was not running at the
            // first lookup.
            pid = MCProcessManager.getPIDbyProcessName(MCEnviroment.getAppContext(), processName);
        }
        if (pid > 0) {
            // Connections are stored only under positive pids.
            mProcessConnections.put((Integer) pid, connection);
        }
    }

    public void bindProcessId(String appId, String suffix) {
        if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(appId)) {
            return;
        }

        String processName = MCEnviroment.getAppContext().getPackageName() + suffix;
        // 1.获取pid
        int pid = MCProcessManager.getPIDbyProcessName(
                MCEnviroment.getAppContext(), processName);

        // 2.保存连接
        if (pid > 0) {
            // Records which appId runs in the process; getProcessConnection and removeConnection
            // search this map.
            mIdentifiers.put((Integer) pid, appId);
        }
    }

    public MCIPCConnection getProcessConnection(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        // Resolves appId to pid through mIdentifiers, then pid to connection. Null means either
        // step failed.
        int pid = -1;
        Set<Integer> pids = mIdentifiers.keySet();
        for (Integer key : pids) {
            String id = mIdentifiers.get(key);
            if (TextUtils.equals(id, appId)) {
                pid = key;
                break;
            }
        }

        if (pid == -1) {
            return null;
        }


        return mProcessConnections.get(pid);
    }

    public MCIPCConnection getPreloadConnection() {
        MCProcessInfo process = null;
        for (MCProcessInfo info : mInternalProcess) {
            if (info.getState() == MCProcessState.PRELOAD) {
                process = info;

                break;
            }
        }
        if (process == null) return null;

        int pid = MCProcessManager.getPIDbyProcessName(
                MCEnviroment.getAppContext(), process.getProcessName());

        // If no process is found the pid is 0, and setupConnection never stores 0, so the result
        // is null.
        return mProcessConnections.get(pid);
    }

    public void unBindProcessId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        int pid = -1;
        Set<Integer> pids = mIdentifiers.keySet();
        for (Integer key : pids) {
            String id = mIdentifiers.get(key);
            if (TextUtils.equals(id, appId)) {
                pid = key;
                break;
            }
        }

        if (pid != -1) {
            // Drops only the appId record; the connection stays in mProcessConnections under its
            // pid.
            mIdentifiers.remove((Integer)pid);
        }
    }
}
