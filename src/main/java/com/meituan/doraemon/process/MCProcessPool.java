/*
 * Manages five predeclared mini app processes and assigns them to app ids. Each MCProcessInfo
 * moves between three states: PENDING (free), PRELOAD (service started ahead of use) and BIND
 * (assigned to an appId and held in mCoreProcess). next prefers the PRELOAD process, falls back to
 * a PENDING one, binds it and preloads another. mCoreProcess is an access-ordered map whose
 * removeEldestEntry kills and recycles the least recently used app once more than coreSize are
 * bound. A main-thread task calls check every minute to restart a killed preload, recycle bound
 * processes no longer listed, and send heartbeats.
 */
package com.meituan.doraemon.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.ab.MCProcessHorn;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.process.ipc.MCIPCBaseReceiver;
import com.meituan.doraemon.process.ipc.MCIPCBaseService;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCProcessPool {
    public final static String TAG = "MCProcessPool";
    private static volatile MCProcessPool mInstance;
    /**
     * init fills this in suffix order, and that order decides which free process next and preload
     * pick first.
     */
    private List<MCProcessInfo> mInternalProcess = new ArrayList<>();
    /**
     * The bound-app limit that triggers eviction. quit sets it to 0 and init restores it from
     * maxCoreSize.
     */
    private int coreSize;
    private final int maxCoreSize;
    /**
     * isFull compares this against coreSize. addNew increments it and recycle decrements it.
     */
    private int poolSize;//进程池的大小，由0迭代到coreSize
    private LinkedHashMap<String, MCProcessInfo> mCoreProcess;//已绑定小程序的进程，按访问顺序淘汰
    private Context mContext;
    /**
     * Bound to the main looper, so checkTask and its rescheduling always run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final static int CHECK_TIME = 60 * 1000;

    static {
        b.a("e5ba6ab42c5b17a3d7989d87bb6856f0");
    }

    /**
     * Reschedules itself after every run, even when check throws, so it keeps running until
     * findAndKillMini removes it.
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            try {
                check();
            } catch (DeadSystemException e) {
                e.printStackTrace();
            }
            mainHandler.postDelayed(checkTask, CHECK_TIME);
        }

    };

    public static MCProcessPool getInstance() {
        if (mInstance == null) {
            synchronized (MCProcessPool.class) {
                if (mInstance == null) {
                    // Four bound apps with five processes. When a fifth app is put, size 5 > 4
                    // evicts the eldest back to PENDING during the put, and the preload in addNew
                    // then reuses that process.
                    mInstance = new MCProcessPool(4);
                }
            }
        }
        return mInstance;
    }

    private MCProcessPool(int poolSize) {
        coreSize = poolSize;
        maxCoreSize = poolSize;
        // The third argument, true, selects access order, so every get moves an entry to the
        // newest end.
        mCoreProcess = new LinkedHashMap<String, MCProcessInfo>(
                coreSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, MCProcessInfo> eldest) {
                // Runs after each put. At most one entry is evicted per put, because it returns
                // true just once.
                if (this.size() > coreSize) {//超过coreSize
                    String key = eldest.getKey();
                    MCProcessInfo info = eldest.getValue();
                    try {
                        // A pid of 0 means the process is not listed, so there is nothing to kill,
                        // but the entry is still recycled.
                        int pid = MCProcessManager.getPIDbyProcessName(mContext, info.getProcessName());
                        if (pid != 0) {
                            MCLog.i(TAG, "kill=" + info.toString());
                            android.os.Process.killProcess(pid);
                        }
                        // Recycled before the map drops the entry. The true return is what removes
                        // it from mCoreProcess.
                        MCProcessPool.this.recycle(key, info);
                    } catch (DeadSystemException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        };
        // The first check runs one minute after the pool is created, even before init sets
        // mContext.
        mainHandler.removeCallbacks(checkTask);
        mainHandler.postDelayed(checkTask, CHECK_TIME);
    }

    public void init(Context context) {
        // Keeps the application context, so the pool never holds a shorter-lived context passed
        // in.
        mContext = context.getApplicationContext();
        // Clearing and resetting the counters makes repeated init calls rebuild the same five
        // entries instead of appending more.
        mInternalProcess.clear();
        poolSize = 0;
        coreSize = maxCoreSize;

        String prcessName = mContext.getPackageName();
        mInternalProcess.add(new MCProcessInfo(prcessName + MCProcessManager.PROCESS_SUFFIX1, MCMiniAppBaseUI.MCMiniAppUI1.class,
                MCIPCBaseReceiver.MCIPCReceiver1.class, MCIPCBaseService.MCIPCService1.class));
        mInternalProcess.add(new MCProcessInfo(prcessName + MCProcessManager.PROCESS_SUFFIX2, MCMiniAppBaseUI.MCMiniAppUI2.class
                , MCIPCBaseReceiver.MCIPCReceiver2.class, MCIPCBaseService.MCIPCService2.class));
        mInternalProcess.add(new MCProcessInfo(prcessName + MCProcessManager.PROCESS_SUFFIX3, MCMiniAppBaseUI.MCMiniAppUI3.class
                , MCIPCBaseReceiver.MCIPCReceiver3.class, MCIPCBaseService.MCIPCService3.class));
        mInternalProcess.add(new MCProcessInfo(prcessName + MCProcessManager.PROCESS_SUFFIX4, MCMiniAppBaseUI.MCMiniAppUI4.class
                , MCIPCBaseReceiver.MCIPCReceiver4.class, MCIPCBaseService.MCIPCService4.class));
        mInternalProcess.add(new MCProcessInfo(prcessName + MCProcessManager.PROCESS_SUFFIX5, MCMiniAppBaseUI.MCMiniAppUI5.class
                , MCIPCBaseReceiver.MCIPCReceiver5.class, MCIPCBaseService.MCIPCService5.class));
        try {
            // Preloading happens only in the main process and only in multi-process mode.
            if (MCProcessHorn.getInstance().isMulProcess() && MCProcessManager.isMainProcess(context)) {
                //预加载启动第一个进程
                preload();
            }
        } catch (DeadSystemException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the process to PENDING so next and preload can reuse it. The caller removes the map
     * entry itself, via the removeEldestEntry return or iterator.remove in check.
     */
    private void recycle(String appId,MCProcessInfo info) {
        if (info == null) {
            return;
        }
        info.setState(MCProcessState.PENDING);
        //通知上层业务进程回收
        if(MCProcessManager.getInstance().getProcessLifeCycleListener()!=null){
            MCProcessManager.getInstance().getProcessLifeCycleListener().onKill(MCProcessManager.getProcessSuffix(mContext,info.getProcessName()));
        }
        MCProcessManager.getInstance().removeConnection(appId);
        MCLog.i(TAG, "recycle=" + info.toString());
        poolSize--;
    }


    /**
     * With null info or an empty appId, nothing is bound or counted and info is returned
     * unchanged. Otherwise the put may evict the eldest app before preload picks the next PENDING
     * process.
     */
    private MCProcessInfo addNew(String appId,MCProcessInfo info) {
        if (info != null && !TextUtils.isEmpty(appId)) {
            info.setState(MCProcessState.BIND);
            //通知上层业务注册
            if(MCProcessManager.getInstance().getProcessLifeCycleListener()!=null){
                MCProcessManager.getInstance().getProcessLifeCycleListener().onBind(MCProcessManager.getProcessSuffix(mContext,info.getProcessName()),appId);
            }
            mCoreProcess.put(appId, info);
            poolSize++;

            MCLog.i(TAG, "addNew=" + info.toString());
            preload();
        }
        return info;
    }


    public boolean isFull() {
        // True once the bound count reaches the limit, e.g. poolSize 4 with coreSize 4. After
        // quit, coreSize is 0 and this is always true.
        return poolSize >= coreSize;
    }

    /**
     * Returns null when no process is PRELOAD or PENDING, which obtainTargetPage passes on as
     * null.
     */
    public MCProcessInfo next(String appId) {
        MCProcessInfo info = null;
        //PRELOAD 进程上找
        for (MCProcessInfo i : mInternalProcess) {
            if (i.getState() == MCProcessState.PRELOAD) {
                info = i;
                MCMetricsData.obtain().addValue("MC_PROCESS_PERLOAD", 1).setMiniAppKey(appId).send();
                break;
            }
        }
        if (info == null) {
            //PENDING 进程上找
            for (MCProcessInfo i : mInternalProcess) {
                if (i.getState() == MCProcessState.PENDING) {
                    info = i;
                    MCMetricsData.obtain().addValue("MC_PROCESS_PENDING", 1).setMiniAppKey(appId).send();
                    break;
                }
            }
        }
        return addNew(appId,info);
    }

    private void preload() {
        // Only the first PENDING process is moved to PRELOAD, and nothing happens when none is
        // free.
        MCProcessInfo info = null;
        for (MCProcessInfo i : mInternalProcess) {
            if (i.getState() == MCProcessState.PENDING) {
                info = i;
                break;
            }
        }
        if (info != null) {
            info.setState(MCProcessState.PRELOAD);
            startupProcess(info);
        }
    }

    private void startupProcess(final MCProcessInfo process) {
        // Posts to the UI thread, then defers startService until the main queue is idle, so the
        // start does not delay pending UI work. Returning false removes the idle handler after one
        // run.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        mContext.startService(new Intent(mContext, process.getProcessService()));
                        MCLog.i("preload process=" + process.toString());
                        return false;
                    }
                });
            }
        });
    }

    public MCProcessInfo isRunning(String appId) {
        // containsKey leaves the order alone, but the get calls below mark the app as most
        // recently used, protecting it from eviction.
        if (mCoreProcess.containsKey(appId)) {
            MCLog.i(TAG, "isRunning=" + mCoreProcess.get(appId).toString());
            return mCoreProcess.get(appId);
        }
        return null;
    }


    /**
     * 对进程池中的进程状态进行检测，防止被系统杀掉
     */
    private void check() throws DeadSystemException {
        //(1)对PRELOAD 的进程进行检测
        MCProcessInfo preloadInfo = null;
        for(MCProcessInfo i : mInternalProcess){
            if(i.getState()==MCProcessState.PRELOAD){
                preloadInfo = i;
                break;
            }
        }
        // A preload process that was killed is restarted, and it keeps its PRELOAD state.
        if(preloadInfo!=null&&!findRunningProcess(preloadInfo)){
            startupProcess(preloadInfo);
        }

        //(2)对CoreProcess 的进程进行检测
        Iterator<Map.Entry<String, MCProcessInfo>> iterator = mCoreProcess.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MCProcessInfo> entry = iterator.next();
            MCProcessInfo info = entry.getValue();
            String appId = entry.getKey();
            if (!findRunningProcess(info)) {
                MCLog.i(TAG, "mulprocess system kill=" + appId);
                // Removal goes through the iterator, because changing mCoreProcess directly while
                // iterating would throw ConcurrentModificationException. recycle also drops the
                // app's connection.
                recycle(appId,info);
                iterator.remove();
            }
        }
        //(3)发送心跳
        for (Map.Entry<String, MCProcessInfo> entry : mCoreProcess.entrySet()) {
            String key = entry.getKey();
            // Only apps with a connection receive this heartbeat, because sendToMini drops the
            // rest.
            MCProcessManager.getInstance().sendToMini(key, "app:heartbeat", null);
        }
    }


    private boolean findRunningProcess(MCProcessInfo info) throws DeadSystemException {
        // Also returns false when ActivityManager or its process list is unavailable.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null){
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if(processInfoList == null){
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processInfoList) {
            if (TextUtils.equals(p.processName, info.getProcessName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves nothing to assign: next returns null until init refills the list and restores
     * coreSize.
     */
    private void quit() {
        mInternalProcess.clear();
        mCoreProcess.clear();
        coreSize = 0;
        poolSize = 0;
    }

    public void findAndKillMini() {
        // The periodic check is stopped first, so it cannot restart the processes being killed
        // here.
        mainHandler.removeCallbacks(checkTask);
        for (MCProcessInfo info : mInternalProcess) {
            try {
                int pid = MCProcessManager.getPIDbyProcessName(mContext, info.getProcessName());
                if (pid != 0) {
                    MCLog.i(TAG, "abtest-kill=" + info.toString());
                    android.os.Process.killProcess(pid);
                }
            } catch (DeadSystemException e) {
                e.printStackTrace();
            }
        }
        quit();
    }

    public List<MCProcessInfo> findMiniProcessRunning(Context context) throws DeadSystemException {
        List<MCProcessInfo> infolist = new ArrayList<>();
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if(am == null){
            return null;
        }
        for (MCProcessInfo info : mInternalProcess) {
            String process = info.getProcessName();
            // If the running list is unavailable, the loop stops and returns the processes found
            // so far. Results follow the pool's order.
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if(processInfos == null){
                break;
            }
            for (ActivityManager.RunningAppProcessInfo runningInfo : processInfos) {
                if (runningInfo.processName.equals(process)) {
                    infolist.add(info);
                    break;
                }
            }
        }
        return infolist;
    }
    public String getProcessNameByService(String service){
        if(TextUtils.isEmpty(service)){
            return null;
        }
        for(MCProcessInfo info : mInternalProcess){
            // Compares against the fully qualified service class name.
            if(info.getProcessService().getName().equals(service)){
                return info.getProcessName();
            }
        }
        return null;
    }
    public Class findUIByProcessName(String name){
        for(MCProcessInfo info : mInternalProcess){
            if(TextUtils.equals(name,info.getProcessName())){
                return info.getProcessUI();
            }
        }
        return null;
    }
}
