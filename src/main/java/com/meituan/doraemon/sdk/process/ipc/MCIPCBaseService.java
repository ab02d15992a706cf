/*
 * Acts as the binder endpoint that other processes call through ITransferService, passing each
 * incoming message along a chain of IIPCEventHandler instances. onCreate picks built-in handlers
 * by whether this is a mini-app process. onBind returns a Stub whose sendSync runs the synchronous
 * chain on the binder thread, while send and sendAsync queue a WorkerThread on a two-thread pool.
 * Handlers receive the service itself as IRemoteCallback, so async replies go back through
 * notifySuccess or notifyFail, which share one locked RemoteCallbackList. onStartCommand may move
 * the service to the foreground, and onDestroy tears down the pool and the callbacks.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;
import com.meituan.doraemon.sdk.process.MCProcessManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MCIPCBaseService extends Service implements IRemoteCallback {

    private static final String TAG = "MCIPCBaseService";

    /**
     * Each WorkerThread gets 1000 * 15 = 15000 ms before timeoutRun sends notifyFail with code -1.
     */
    private static final int TIME_OUT = 1000 * 15; //15s超时时间
    protected abstract Class getUIClass();
    /**
     * 同步对外暴露的处理handler
     */
    private List<IIPCEventHandler> mEventSyncHandlers;
    /**
     * Handlers for send and sendAsync, walked by WorkerThread; only outside a mini-app process
     * does this list also hold a ProcessLifeCycleHandler.
     */
    private List<IIPCEventHandler> mEventHandlers;
    /**
     * 通知回调列表
     */
    private RemoteCallbackList<IIPCCallback> mRemoteCallbacks = new RemoteCallbackList<>();
    /**
     * Two threads run the async tasks; further tasks wait in the pool's unbounded queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Runs on the main looper; it schedules and cancels each WorkerThread's timeoutRun.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        MCLog.i("service onCreate");
        // Both lists are rebuilt in onCreate and each gets its own handler instance; handlers from
        // MCProcessManager are tried only after these built-in ones.
        mEventSyncHandlers = new ArrayList<>();
        mEventHandlers = new ArrayList<>();
        if (MCProcessManager.isMiniAppProcess(this)) {
            mEventSyncHandlers.add(new DefaultMiniProcessEventHandler());
            mEventHandlers.add(new DefaultMiniProcessEventHandler());
        } else {
            mEventSyncHandlers.add(new DefaultMainProcessEventHandler());
            mEventHandlers.add(new DefaultMainProcessEventHandler());
            mEventHandlers.add(new ProcessLifeCycleHandler());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With no intent there is no miniappid to check, so the method returns without going
        // foreground.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String miniAppId = intent.getStringExtra("miniappid");
        //小程序进程未带miniAppId时不启动前台服务
        if (TextUtils.isEmpty(miniAppId) && MCProcessManager.isMiniAppProcess(this)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Failures while building the notification or calling startForeground are only printed, so
        // the service keeps running without foreground status.
        try {
            startForegroundService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a minimal notification and calls startForeground with id 1001. On Android O and later
     * a notification must name a channel, so the "doraemon" channel and its group are created
     * first; creating them again on a later start does not duplicate them.
     */
    private void startForegroundService() throws NullPointerException {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannelGroup group = new NotificationChannelGroup("Service",
                        "Service");
                notificationManager.createNotificationChannelGroup(group);
                NotificationChannel channel = new NotificationChannel("doraemon",
                        "Foreground Service", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("由示例科技提供服务");
                channel.setShowBadge(false);
                channel.setGroup(group.getId());
                notificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(this, "doraemon");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setAutoCancel(false)
                .setWhen(System.currentTimeMillis());
        startForeground(1001, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null intent yields no binder.
        if (intent == null) {
            return null;
        }
        String miniAppId = intent.getStringExtra("miniappid");
        if (!TextUtils.isEmpty(miniAppId)) {
            // Records the mini-app id from the bind intent in MCProcessManager before the binder
            // is returned.
            MCProcessManager.getInstance().setLastMiniAppId(miniAppId);
            MCLog.i("bind-id=" + miniAppId);
        }
        // Each bind gets a fresh Stub whose methods run on binder threads, hence the thread name
        // in each log line; incoming params pass through
        // BundleTransfer.maybeReadShareBufferToBundle before they are dispatched.
        return new ITransferService.Stub() {
            @Override
            public IPCResult sendSync(String action, IPCMsg msg) throws RemoteException {
                MCLog.i(TAG, "process=" + msg.getFromProcess() + ";sendSync=" + Thread.currentThread().getName());
                msg.setParams(BundleTransfer.maybeReadShareBufferToBundle(msg.getParams()));
                // Runs the synchronous chain inline, so the remote caller blocks until execute
                // returns.
                return execute(new WorkerInfo(action, msg));
            }

            @Override
            public void sendAsync(String action, IPCMsg msg, IIPCCallback callback) throws RemoteException {
                MCLog.i(TAG, "process=" + msg.getFromProcess() + ";sendAsync=" + Thread.currentThread().getName());
                msg.setParams(BundleTransfer.maybeReadShareBufferToBundle(msg.getParams()));
                // Queued on the pool, so the binder thread returns at once; the outcome reaches
                // the caller later through notifySuccess or notifyFail on this callback.
                submit(new WorkerInfo(action, msg, callback));
            }

            @Override
            public void send(String action, IPCMsg msg) throws RemoteException {
                MCLog.i(TAG, "process=" + msg.getFromProcess() + ";send=" + Thread.currentThread().getName());
                msg.setParams(BundleTransfer.maybeReadShareBufferToBundle(msg.getParams()));
                // Fire-and-forget: this WorkerInfo has no callback, so not even a timeout is
                // reported back.
                submit(new WorkerInfo(action, msg));
            }
        };
    }

    /**
     * Delivers result through fail on one callback. The callback is registered for the moment so a
     * RemoteCallbackList broadcast can reach it, the items are scanned from the highest index
     * down, only the identical object is called, and then it is unregistered. The lock stops
     * concurrent notifications from nesting beginBroadcast calls, which RemoteCallbackList does
     * not allow. Returns false and calls nothing when the callback's binder is dead.
     */
    @Override
    public boolean notifyFail(IIPCCallback callback, IPCResult result) {
        if (callback.asBinder().isBinderAlive()) {
            synchronized (mRemoteCallbacks) {
                mRemoteCallbacks.register(callback);

                int size = mRemoteCallbacks.beginBroadcast();
                MCLog.logan(TAG, "notifyFail-size=" + size);
                while (size > 0) {
                    size--;
                    try {
                        IIPCCallback iCallback = mRemoteCallbacks.getBroadcastItem(size);
                        if (iCallback == callback) {
                            iCallback.fail(result);
                        }
                    } catch (Exception e) {
                        // An exception from one item is printed and the scan goes on, so
                        // finishBroadcast and unregister still run.
                        e.printStackTrace();
                    }
                }

                mRemoteCallbacks.finishBroadcast();
                mRemoteCallbacks.unregister(callback);
            }
            return true;
        } else {
            MCLog.logan(TAG, "notifyFail: receiving party is dead");
            return false;
        }
    }

    /**
     * Follows the same register, broadcast and unregister steps as notifyFail. Before success is
     * sent, the result data passes through BundleTransfer.maybeWriteBundleToShareBuffer, mirroring
     * the read step that onBind applies to incoming params; the time that step takes is logged.
     */
    @Override
    public boolean notifySuccess(IIPCCallback callback, IPCResult result) {
        if (callback.asBinder().isBinderAlive()) {
            synchronized (mRemoteCallbacks) {
                mRemoteCallbacks.register(callback);

                int size = mRemoteCallbacks.beginBroadcast();
                MCLog.logan(TAG, "notifySuccess-size=" + size);
                while (size > 0) {
                    size--;
                    try {
                        IIPCCallback iCallback = mRemoteCallbacks.getBroadcastItem(size);
                        if (iCallback == callback) {
                            long time = System.currentTimeMillis();
                            Bundle bundle = result.getData();
                            bundle = BundleTransfer.maybeWriteBundleToShareBuffer(bundle);
                            result.setData(bundle);
                            MCLog.i(TAG, "send cost:" + (System.currentTimeMillis() - time));
                            iCallback.success(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mRemoteCallbacks.finishBroadcast();
                mRemoteCallbacks.unregister(callback);
            }
            return true;
        } else {
            MCLog.logan(TAG, "notifySuccess: receiving party is dead");
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets queued WorkerThreads finish; kill unregisters every
        // callback, and any Throwable from teardown or the metric is logged instead of thrown.
        executor.shutdown();
        try {
            stopForeground(true);
            mRemoteCallbacks.kill();
            MCMetricsData.obtain().addValue("MC_PROCESS_CONNECTION", 1).addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName()).addTag("MC_PROCESS_CONNECTION_STATE", "onDestroy").send();
        } catch (Throwable e) {
            MCLog.babel("BinderFail", e);
        }
    }

    /**
     * Pairs an action with its message and, for sendAsync only, with the callback that the
     * WorkerThread timeout reports to.
     */
    public class WorkerInfo {

        private String action;
        private IPCMsg msg;
        private IIPCCallback callback;

        public WorkerInfo(String action, IPCMsg msg, IIPCCallback callback) {
            this.action = action;
            this.msg = msg;
            this.callback = callback;
        }

        public WorkerInfo(String action, IPCMsg msg) {
            this.action = action;
            this.msg = msg;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public IPCMsg getMsg() {
            return msg;
        }

        public void setMsg(IPCMsg msg) {
            this.msg = msg;
        }

        public IIPCCallback getCallback() {
            return callback;
        }

        public void setCallback(IIPCCallback callback) {
            this.callback = callback;
        }

        @Override
        public String toString() {
            // The callback is not printed.
            return "WorkerInfo{" +
                    "action='" + action + '\'' +
                    ", msg=" + msg +
                    '}';
        }
    }

    /**
     * Handles one async message. It arms a 15 s timeout, then offers the message to the built-in
     * handlers and after them to MCProcessManager's handlers, stopping at the first result with
     * code 0. The result is not used further; replies go through the IRemoteCallback each handler
     * receives.
     */
    private class WorkerThread implements Runnable {

        private WorkerInfo info;

        WorkerThread(WorkerInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            try {
                //执行超时处理
                mHandler.postDelayed(timeoutRun, TIME_OUT);
                long time = System.currentTimeMillis();
                //进程内部处理
                IPCResult result = null;
                // A null result or one with any non-zero code moves on to the next handler.
                for (IIPCEventHandler eventHandler : mEventHandlers) {
                    IPCResult handlerResult = eventHandler.process(info, MCIPCBaseService.this);
                    if (handlerResult != null && handlerResult.getCode() == 0) {
                        result = handlerResult;
                        break;
                    }
                }

                //对外暴露处理
                if (result == null && MCProcessManager.getInstance().getEventHandlers() != null) {
                    // Runs only when no built-in handler returned code 0; unlike the loop above,
                    // result keeps the last handler's value even when its code is non-zero.
                    for (IIPCEventHandler eventHandler : MCProcessManager.getInstance().getEventHandlers()) {
                        result = eventHandler.process(info, MCIPCBaseService.this);
                        if (result != null && result.getCode() == 0) {
                            break;
                        }
                    }
                }
                // After TIME_OUT the posted timeoutRun has already come due, so removal is
                // skipped; at 9000 ms, for example, it is removed and no failure is sent.
                if (System.currentTimeMillis() - time < TIME_OUT && timeoutRun != null) {
                    mHandler.removeCallbacks(timeoutRun);
                }
            } catch (Throwable e) {
                MCLog.babel("BinderFail", e);
            }
        }

        /**
         * Field initializers run before the constructor body, so this exists by the time run()
         * posts it; it reports only when a callback is present, which means only for sendAsync.
         */
        private Runnable timeoutRun = new Runnable() {
            @Override
            public void run() {
                if (info.callback != null) {
                    notifyFail(info.callback, new IPCResult(-1, "time out"));
                }
            }
        };
    }

    /**
     * Synchronous counterpart of WorkerThread with no timeout. It returns the first result with
     * code 0, trying built-in handlers before MCProcessManager's sync handlers. It returns null
     * when every handler gives null or a non-zero code, or when an exception is caught.
     */
    private IPCResult execute(WorkerInfo info) {
        try {
            //同步进程间处理
            IPCResult result = null;
            for (IIPCEventHandler eventHandler : mEventSyncHandlers) {
                result = eventHandler.process(info, MCIPCBaseService.this);
                if (result != null && result.getCode() == 0) {
                    return result;
                }
            }
            //对外暴露处理
            if (MCProcessManager.getInstance().getEventSyncHandlers() != null) {
                for (IIPCEventHandler eventHandler : MCProcessManager.getInstance().getEventSyncHandlers()) {
                    result = eventHandler.process(info, MCIPCBaseService.this);
                    if (result != null && result.getCode() == 0) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            // Logs the cause when there is one, otherwise a new Throwable that carries only the
            // message.
            Throwable t = e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause();
            MCLog.codeLog(TAG, t);
        }
        return null;
    }

    private void submit(WorkerInfo info) {
        // Once onDestroy has shut the pool down, execute throws RejectedExecutionException here.
        executor.execute(new WorkerThread(info));
    }

    //进程0
    public static class MCIPCService extends MCIPCBaseService {
        /**
         * Variant for process 0, tied to MCMiniAppUI; the numbered siblings below differ only in
         * the UI class they return.
         */
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI.class;
        }
    }

    //进程1
    public static class MCIPCService1 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI1.class;
        }
    }

    //进程2
    public static class MCIPCService2 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI2.class;
        }
    }

    //进程3
    public static class MCIPCService3 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI3.class;
        }
    }

    //进程4
    public static class MCIPCService4 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI4.class;
        }
    }

    //进程5
    public static class MCIPCService5 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI5.class;
        }
    }
}
