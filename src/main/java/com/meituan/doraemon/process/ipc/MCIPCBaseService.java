/*
 * Runs as a bound Android service that takes requests from other processes through an
 * ITransferService binder and passes each one down ordered chains of event handlers. sendSync runs
 * on the binder thread through execute, which tries this service's sync handlers first and then
 * those held by MCProcessManager, returning the first result whose code is 0. send and sendAsync
 * queue a WorkerThread on a single-thread executor that walks the async chains the same way, while
 * a 15-second timer on the main looper reports a time-out failure to the caller's callback.
 * Handlers get this service as their IRemoteCallback and answer through notifySuccess or
 * notifyFail. onCreate picks the default handlers by process type, and each numbered nested
 * subclass supplies its own UI class.
 */
package com.meituan.doraemon.process.ipc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.process.MCMiniAppBaseUI;
import com.meituan.doraemon.process.MCProcessManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务的基类，其派生类有MCMiniAppBaseUI的外部类支持
 * @see MCMiniAppBaseUI
 */
public abstract class MCIPCBaseService extends Service implements IRemoteCallback {

    private static final String TAG = "MCIPCBaseService";
    /**
     * Milliseconds; used both as the delay of the time-out runnable and as the limit in the
     * elapsed-time check that decides whether to cancel it.
     */
    private static final int TIME_OUT = 15000;//15秒超时

    /**
     * aidl回调，用来通知client异步返回的结果
     */
    private RemoteCallbackList<IIPCCallback> mRemoteCallbacks = new RemoteCallbackList<>();

    /**
     * 消息分发处理器,有序，异步处理消息；一个处理完毕后，处理下一个；直到有处理器处理为止
     */
    private List<IIPCEventHandler> mEventHandlers;

    /**
     * 消息分发处理器,有序，同步处理消息；一个处理完毕后，处理下一个；直到有处理器处理为止
     */
    private List<IIPCEventHandler> mEventSyncHandlers;

    /**
     * 异步执行
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created in the constructor on the main looper, so time-out runnables fire even while the
     * single executor thread is stuck inside a handler.
     */
    private Handler mHandler;

    /**
     * 对worker的包裹，添加超时处理,超时返回{-1,"time out"}
     *
     * @see IPCResult
     */
    private class WorkerThread implements Runnable {

        private WorkerInfo info;

        /**
         * Fires only if not removed within TIME_OUT and reports code -1 through notifyFail;
         * messages sent without a callback (plain send) get no time-out notice at all.
         */
        private Runnable timeoutRun = new Runnable() {
            @Override
            public void run() {
                if (info.callback != null) {
                    notifyFail(info.callback, new IPCResult(-1, "time out"));
                }
            }
        };

        public WorkerThread(WorkerInfo info) {
            this.info = info;

        }

        @Override
        public void run() {
            // The timer starts when the worker begins running, not when it was submitted, so time
            // spent queued behind earlier workers on the single thread is not counted.
            mHandler.postDelayed(timeoutRun, TIME_OUT);
            long time = System.currentTimeMillis();

            //先执行服务进程内注册的handler
            IPCResult result = null;
            // Stops at the first result with code 0; if none matches, result keeps whatever the
            // last handler returned, including null or a non-zero code, and both cases fall
            // through to the shared handlers.
            for (IIPCEventHandler handler : mEventHandlers) {
                result = handler.process(info, MCIPCBaseService.this);
                if (result != null && result.getCode() == 0) {
                    break;
                }
            }

            //进程内找不到处理器，去服务里面找
            if (result == null || result.getCode() != 0) {
                // Handlers registered with MCProcessManager act as a fallback; a null list is
                // skipped.
                List<IIPCEventHandler> handlers = MCProcessManager.getInstance().getEventHandlers();
                if (handlers != null) {
                    for (IIPCEventHandler handler : handlers) {
                        result = handler.process(info, MCIPCBaseService.this);
                        if (result != null && result.getCode() == 0) {
                            break;
                        }
                    }
                }

            }

            // A finished worker cancels the timer only when it took less than TIME_OUT, e.g.
            // handlers done in 200 ms remove it so no "time out" failure is sent; after 15000 ms
            // or more the timer is left alone because it has already fired or is due.
            if (System.currentTimeMillis() - time < TIME_OUT) {
                if (timeoutRun != null) {
                    mHandler.removeCallbacks(timeoutRun);
                }
            }
        }
    }

    /**
     * 工作类，包装Action/callback/IPCMsg
     */
    public class WorkerInfo {
        private String action;

        private IPCMsg msg;

        private IIPCCallback callback;

        /**
         * Used by sendAsync; the callback is what handlers and the time-out runnable report to.
         */
        public WorkerInfo(String action, IPCMsg msg, IIPCCallback callback) {
            this.action = action;
            this.msg = msg;
            this.callback = callback;
        }

        /**
         * Used by sendSync and send; callback stays null, so the time-out runnable sends nothing
         * for these.
         */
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

        /**
         * Leaves out the callback; printed by submit when a message is queued.
         */
        @Override
        public String toString() {
            return "WorkerInfo{" +
                    "action='" + action + '\'' +
                    ", msg=" + msg +
                    '}';
        }
    }

    /**
     * The handler is made here rather than in onCreate so it exists for the whole lifetime of the
     * instance.
     */
    public MCIPCBaseService() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MCLog.i("service onCreate");

        // Both lists are rebuilt on every create, each with its own handler instances.
        mEventSyncHandlers = new ArrayList<>();
        mEventHandlers = new ArrayList<>();
        // In the main process ProcessLifeCycleHandler is added only to the async list, so
        // lifecycle actions are handled only through send or sendAsync, never sendSync.
        if (MCProcessManager.isMiniAppProcess(this)) {
            //小程序进程默认处理消息的类
            mEventSyncHandlers.add(new DefaultMiniProcessEventHandler());
            mEventHandlers.add(new DefaultMiniProcessEventHandler());

        } else {
            //主进程添加默认事件处理程序
            mEventSyncHandlers.add(new DefaultMainProcessEventHandler());
            mEventHandlers.add(new DefaultMainProcessEventHandler());
            mEventHandlers.add(new ProcessLifeCycleHandler());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the foreground promotion.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // In the mini-app process a start without a mini-app id is not promoted to foreground;
        // with an id, or in any other process, the service goes foreground.
        if (TextUtils.isEmpty(intent.getStringExtra("miniappid"))) {
            if (MCProcessManager.isMiniAppProcess(this)) {
                return super.onStartCommand(intent, flags, startId);
            }
        }

        //将service变为前台服务
        try {
            // Failures while building the notification or calling startForeground are caught and
            // printed, so onStartCommand still returns normally.
            startForegroundService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundService() throws NullPointerException {
        //设置Notification
        Notification.Builder builder = null;
        // From API 26 a notification needs a channel; the group and channel are created before the
        // builder refers to the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            String NOTIFICATION_CHANNEL_ID = "doraemon";
            String channelName = "Foreground Service";
            NotificationChannel chan = null;
            NotificationManager service = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // If the notification manager is null the channel is not created, but the builder
            // still uses the channel id.
            if (service != null) {
                NotificationChannelGroup group = new NotificationChannelGroup("Service", "Service");
                service.createNotificationChannelGroup(group);
                chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                        NotificationManager.IMPORTANCE_LOW);
                chan.setDescription("由示例技术提供服务");
                chan.setShowBadge(false);
                chan.setGroup(group.getId());
                service.createNotificationChannel(chan);
            }

            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis());

        // Uses the fixed notification id 1001.
        startForeground(1001, builder.build());

    }

    /**
     * Each numbered subclass pairs one service class with the matching MCMiniAppBaseUI UI class
     * through getUIClass.
     */
    public static class MCIPCService extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI.class;
        }
    }

    public static class MCIPCService1 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI1.class;
        }
    }

    public static class MCIPCService2 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI2.class;
        }
    }

    public static class MCIPCService3 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI3.class;
        }
    }

    public static class MCIPCService4 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI4.class;
        }
    }

    public static class MCIPCService5 extends MCIPCBaseService {
        @Override
        protected Class getUIClass() {
            return MCMiniAppBaseUI.MCMiniAppUI5.class;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null for a null intent gives the client no binder.
        if (intent == null) {
            return null;
        }
        String miniAppId = intent.getStringExtra("miniappid");
        // The last bound mini-app id is stored in MCProcessManager only when the intent carries a
        // non-empty one.
        if (!TextUtils.isEmpty(miniAppId)) {
            MCProcessManager.getInstance().setLastMiniAppId(miniAppId);
            MCLog.i("bind-id=" + miniAppId);
        }


        // These stub methods run on binder threads: sendSync blocks the caller until execute
        // returns, while send and sendAsync return right after queueing.
        return new ITransferService.Stub() {

            @Override
            public IPCResult sendSync(String action, IPCMsg msg) throws RemoteException {
                MCLog.i(TAG, "process=" + msg.getFromProcess() + ";sendSync=" + Thread.currentThread().getName());
                return execute(new WorkerInfo(action, msg));
            }

            @Override
            public void sendAsync(String action, IPCMsg msg, IIPCCallback callback) throws RemoteException {
                MCLog.i(TAG, "process=" + msg.getFromProcess() + ";sendAsync=" + Thread.currentThread().getName());
                submit(new WorkerInfo(action, msg, callback));
            }

            @Override
            public void send(String action, IPCMsg msg) throws RemoteException {
                MCLog.i(TAG, "process=" + msg.getFromProcess() + ";send=" + Thread.currentThread().getName());
                submit(new WorkerInfo(action, msg));
            }
        };
    }

    /**
     * 同步请求，阻塞式调用
     *
     * @see IPCResult
     */
    private IPCResult execute(WorkerInfo info) {
        // Any handler exception ends the whole search and yields null; a handler result with a
        // non-zero code is also turned into null, so callers only ever see a successful result or
        // null.
        IPCResult result = null;
        try {

            //先执行服务进程内注册的handler
            for (IIPCEventHandler handler : mEventSyncHandlers) {
                result = handler.process(info, MCIPCBaseService.this);
                if (result != null && result.getCode() == 0) {
                    return result;
                }
            }

            //进程内找不到处理器，去服务里面找
            List<IIPCEventHandler> handlers = MCProcessManager.getInstance().getEventSyncHandlers();
            if (handlers != null) {
                for (IIPCEventHandler handler : handlers) {
                    result = handler.process(info, MCIPCBaseService.this);
                    if (result != null && result.getCode() == 0) {
                        return result;
                    }
                }
            }

        } catch (Exception e) {
            // Logs the cause when there is one, otherwise a new Throwable carrying the exception's
            // message.
            MCLog.codeLog(TAG, (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));
        }

        return null;
    }

    /**
     * The single-thread executor runs workers one at a time in submission order, so a slow handler
     * delays every later async message.
     */
    private void submit(WorkerInfo info) {
        MCLog.i(TAG, "submit-" + info);
        executor.execute(new WorkerThread(info));
    }


    @Override
    public void notifySuccess(IIPCCallback callback, IPCResult result) {
        // The lock stops concurrent broadcasts from the main-thread time-out and the executor
        // thread, since a RemoteCallbackList allows only one broadcast at a time. The callback is
        // registered just for this broadcast, only the entry that is the same object gets success,
        // and it is unregistered afterwards.
        synchronized (mRemoteCallbacks) {
            mRemoteCallbacks.register(callback);
            final int size = mRemoteCallbacks.beginBroadcast();
            MCLog.i(TAG, "notifySuccess-size=" + size);
            for (int i = size; i > 0; i--) {
                try {
                    IIPCCallback notify = mRemoteCallbacks.getBroadcastItem(i - 1);
                    if (notify != callback) {
                        continue;
                    }
                    notify.success(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRemoteCallbacks.finishBroadcast();
            mRemoteCallbacks.unregister(callback);
        }
    }

    @Override
    public void notifyFail(IIPCCallback callback, IPCResult result) {
        synchronized (mRemoteCallbacks) {
            mRemoteCallbacks.register(callback);
            final int size = mRemoteCallbacks.beginBroadcast();
            MCLog.i(TAG, "notifyFail-size=" + size);
            for (int i = size; i > 0; i--) {
                try {
                    IIPCCallback notify = mRemoteCallbacks.getBroadcastItem(i - 1);
                    if (notify != callback) {
                        continue;
                    }
                    notify.fail(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mRemoteCallbacks.finishBroadcast();
            mRemoteCallbacks.unregister(callback);
        }

    }

    /**
     * 继承类通过此来返回自己的UI
     */
    protected abstract Class getUIClass();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification, drops all remote callbacks and stops the executor from taking
        // new workers; already queued workers still run.
        stopForeground(true);
        mRemoteCallbacks.kill();
        executor.shutdown();

        MCMetricsData.obtain().addValue("MC_PROCESS_CONNECTION",1)
                .addTag("MC_PROCESS_CONNECTION_PARAMS1",MCProcessManager.getCurrentProcessName(this))
                .addTag("MC_PROCESS_CONNECTION_STATE","onDestroy")
                .send();
    }
}
