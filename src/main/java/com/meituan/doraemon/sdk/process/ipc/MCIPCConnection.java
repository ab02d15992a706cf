/*
 * Keeps a single bound connection from the current process to a service exposing ITransferService,
 * and sends action messages over it to the ":main" process. bind starts the binding, and the state
 * field moves from init to connecting to connected as the ServiceConnection callbacks arrive.
 * Fire-and-forget and callback sends go into a time-ordered queue that is drained while connected.
 * sendSync instead blocks a worker thread on this object's monitor until onServiceConnected wakes
 * it or a timeout passes. After a RemoteException on a dead binder, a message is resent once after
 * rebinding, and registered listeners hear of every connect and disconnect.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCIPCConnection {

    private static final String TAG = "MCIPCConnection";

    /**
     * Values of state. INIT means no binding is active or it was lost, CONNECTING means
     * bindService was called and no callback has come yet, and CONNETED means onServiceConnected
     * has set mService.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNETED = 2;
    /**
     * Highest retry value a message may carry and still be resent. A first attempt carries 0, so
     * each message is resent at most once.
     */
    private static final int RETRY_COUNT = 1;

    private ServiceConnection mConnection;
    /**
     * Set on connect and cleared on disconnect or unBind. Volatile because it is read from worker
     * threads while the binding callbacks write it on the main thread.
     */
    private volatile ITransferService mService;
    /**
     * Raw binder of the connection. It is kept after onServiceDisconnected until the disconnect
     * metrics have probed it, and the error paths read it to decide whether a failed call gets a
     * retry.
     */
    private volatile IBinder mBinder;
    /**
     * Holds asynchronous messages until the service is connected. The priority order makes older
     * messages leave first, whichever thread enqueued them.
     */
    private volatile PriorityBlockingQueue<ConnectionMsg> mDataQueue = new PriorityBlockingQueue<>();
    private Class mTargetService;
    private Context mContext;
    /**
     * Set by sendSync just before it waits, so notifySync only calls notifyAll when a synchronous
     * caller asked for it. It is read and written under this object's monitor.
     */
    private boolean needNotify = false;

    /**
     * Copy-on-write, so the binding callbacks can iterate while listeners are added or removed on
     * other threads.
     */
    private CopyOnWriteArrayList<IRemoteProcessLifeListener> remoteProcessDiedLisenters = new CopyOnWriteArrayList<>();

    /**
     * Read without the lock by send, so volatile makes a change from a binding callback or a retry
     * visible at once.
     */
    private volatile int state = STATE_INIT;

    static {
        b.a("34889d878323b1a6bc13b03f9de6ac4c");
    }

    /**
     * One asynchronous or synchronous request. time is taken at construction and orders the queue,
     * and retry counts how often it has been resent.
     */
    private class ConnectionMsg implements Comparable<ConnectionMsg> {

        public ConnectionMsg(String action, String identifier, Bundle params, IIPCCallback callback, int retry) {
            this.action = action;
            this.params = params;
            this.identifier = identifier;
            this.callback = callback;
            time = System.currentTimeMillis();
            this.retry = retry;
        }

        String action;
        String identifier;
        Bundle params;
        IIPCCallback callback;
        int retry;
        long time;

        @Override
        public int compareTo(@NonNull ConnectionMsg msg) {
            // Earlier creation time sorts first. For example, messages made at 1000 ms and 1005 ms
            // give -5, so the 1000 ms one is polled first.
            return (int) (this.time - msg.time);
        }
    }

    /**
     * The empty mini app id is still put in the intent and passed to the lifecycle listeners.
     */
    public void bind(Context context, Class targetService) {
        bind(context, "", targetService);
    }

    public synchronized void bind(final Context context, final String miniAppId, Class targetService) {
        // Calls made while a binding is in flight or live are ignored, so a second call does not
        // start a parallel binding.
        if (state == STATE_CONNECTING || state == STATE_CONNETED) {
            MCLog.logan("already binded or binding");
            return;
        }
        // Null arguments return with state left unchanged.
        if (targetService == null || context == null) {
            MCLog.logan("already binded or binding");
            return;
        }
        // State moves to connecting before bindService, so a concurrent send or sendSync does not
        // start another binding. Both failure paths below set it back to INIT.
        state = STATE_CONNECTING;
        // A connection left from an earlier disconnect or failed bind is released from the context
        // it was bound with. unbindService throws IllegalArgumentException for a connection that
        // is not registered, and here that is only logged.
        if (mConnection != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                MCLog.codeLog(TAG, "unbindService:" + e.getMessage());
            }
        }
        mContext = context;
        mTargetService = targetService;
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Delivered on the main thread. State must be CONNETED before dispatchMsgs,
                // because its loop only runs while connected. Queued asynchronous messages are
                // flushed before a waiting sendSync is woken.
                mBinder = service;
                mService = ITransferService.Stub.asInterface(service);
                state = STATE_CONNETED;
                MCLog.logan("onServiceConnected-name=" + name.getShortClassName() + ";thread=" + Thread.currentThread().getName());
                dispatchMsgs();
                notifySync();
                for (IRemoteProcessLifeListener listener : remoteProcessDiedLisenters) {
                    // Each listener learns the remote side is up, with the mini app id given to
                    // this bind.
                    listener.onRemoteProcessLived(miniAppId);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing mService and returning to INIT makes the next send or sendSync bind
                // again. Queued messages stay in mDataQueue until that new connection comes up.
                mService = null;
                state = STATE_INIT;
                for (IRemoteProcessLifeListener listener : remoteProcessDiedLisenters) {
                    listener.onRemoteProcessDied(miniAppId);
                }
                MCLog.logan("onServiceDisconnected-name=" + name.getShortClassName() + ";thread=" + Thread.currentThread().getName());
                // Records whether the service's process still runs, then sends two more metrics
                // probing the old binder with pingBinder and isBinderAlive. Any exception from
                // these is logged, and mBinder is cleared in finally either way.
                boolean alive = MCProcessManager.isProcessAlive(mContext, name.getClassName());
                try {
                    MCMetricsData.obtain()
                            .addValue("MC_PROCESS_CONNECTION", 1)
                            .addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName())
                            .addTag("MC_PROCESS_CONNECTION_PARAMS2", name.getShortClassName())
                            .addTag("MC_PROCESS_CONNECTION_PARAMS3", String.valueOf(alive))
                            .addTag("MC_PROCESS_CONNECTION_STATE", "onServiceDisconnected")
                            .send();
                    if (mBinder != null) {
                        MCMetricsData.obtain()
                                .addValue("MC_PROCESS_CONNECTION", 1)
                                .addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName())
                                .addTag("MC_PROCESS_CONNECTION_PARAMS2", name.getShortClassName())
                                .addTag("MC_PROCESS_CONNECTION_PARAMS3", String.valueOf(mBinder.pingBinder()))
                                .addTag("MC_PROCESS_CONNECTION_STATE", "pingBinder")
                                .send();
                        MCMetricsData.obtain()
                                .addValue("MC_PROCESS_CONNECTION", 1)
                                .addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName())
                                .addTag("MC_PROCESS_CONNECTION_PARAMS2", name.getShortClassName())
                                .addTag("MC_PROCESS_CONNECTION_PARAMS3", String.valueOf(mBinder.isBinderAlive()))
                                .addTag("MC_PROCESS_CONNECTION_STATE", "isBinderAlive")
                                .send();
                    }
                } catch (Throwable e) {
                    MCLog.babel("BinderFail", e);
                } finally {
                    mBinder = null;
                }
            }
        };
        // The mini app id reaches the service as the "miniappid" extra. BIND_AUTO_CREATE creates
        // the service if it is not running.
        Intent intent = new Intent(context, targetService);
        intent.putExtra("miniappid", miniAppId);
        try {
            // A false return means no binding was made and no callback will come, so state goes
            // back to INIT and the next send can try again. The same reset happens when
            // bindService throws.
            if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                state = STATE_INIT;
            }
        } catch (RuntimeException e) {
            state = STATE_INIT;
            MCLog.codeLog(TAG
                    , "miniAppId=" + miniAppId + ";"
                            + (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));
        }
    }

    /**
     * Does nothing if no connection exists. The queue and mBinder are not cleared here, so queued
     * messages go out after a later bind connects.
     */
    public synchronized void unBind(Context context) {
        if (mConnection != null) {
            context.unbindService(mConnection);
            mConnection = null;
            mService = null;
            state = STATE_INIT;
        }
    }

    /**
     * Returns the remote result. It returns null on a failed precondition or a failed retry, and
     * an IPCResult with code -1 if no service was present when sending.
     */
    public synchronized IPCResult sendSync(String action, String miniAppId, Bundle args) {
        return sendSync(action, miniAppId, args, 0);
    }

    private synchronized IPCResult sendSync(String action, String miniAppId, Bundle args, int retry) {
        // onServiceConnected is delivered on the main thread, so a wait started there could never
        // be ended early by it. Debug builds throw here, and other builds log and return null.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (MCDebug.isDebug()) {
                throw new RuntimeException("not support main thread！！！");
            } else {
                MCLog.codeLog(TAG, "not support main thread！！！");
                return null;
            }
        }

        // Only bind sets mTargetService, so null means bind was never called and there is nothing
        // to reconnect to.
        if (mTargetService == null) {
            MCLog.codeLog(TAG, "please call bind！！！");
            return null;
        }
        if (TextUtils.isEmpty(action)) {
            MCLog.codeLog(TAG, "action is null！！！");
            return null;
        }
        // Rebinds with the stored context after a disconnect, a failed bind or a retry. bind
        // synchronizes on this same object, which this thread already holds.
        if (state == STATE_INIT) {
            bind(mContext, miniAppId, mTargetService);
        }
        // wait releases the monitor so onServiceConnected can run notifySync. After 4000 ms or a
        // wake-up the call goes ahead either way, and if mService is still null, handleMsgSync
        // returns code -1.
        if (state != STATE_CONNETED) {
            try {
                needNotify = true;
                wait(4000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handleMsgSync(new ConnectionMsg(action, miniAppId, args, null, retry));
    }

    /**
     * notifyAll wakes every thread waiting on this object, not just the one that set the flag.
     */
    private synchronized void notifySync() {
        if (!needNotify)
            return;
        needNotify = false;
        notifyAll();
    }

    public void send(String action) {
        send(action, "", null, null);
    }

    /**
     * The tag becomes the message identifier.
     */
    public void send(String action, String tag, Bundle params) {
        send(action, tag, params, null);
    }

    /**
     * With a non-null callback the message goes out through sendAsync instead of send.
     */
    public void send(final String action, final String identifier, final Bundle params, final IIPCCallback callback) {
        send(action, identifier, params, callback, 0);
    }

    private void send(final String action, final String identifier, final Bundle params, final IIPCCallback callback, final int retry) {
        // Calls on the main thread are re-run through MCThreadUtil.execute, and this call returns
        // at once, so the message is enqueued later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    send(action, identifier, params, callback, retry);
                }
            });
            return;
        }

        if (mTargetService == null) {
            MCLog.codeLog(TAG, "please call bind！！！");
            return;
        }
        if (TextUtils.isEmpty(action)) {
            MCLog.codeLog(TAG, "action is null！！！");
            return;
        }
        // A disconnected state starts a new binding. The message is queued either way, and while
        // still connecting it goes out from onServiceConnected.
        if (state == STATE_INIT) {
            bind(mContext, identifier, mTargetService);
        }
        ConnectionMsg msg = new ConnectionMsg(action, identifier, params, callback, retry);
        mDataQueue.add(msg);
        if (state == STATE_CONNETED) {
            dispatchMsgs();
        }
    }

    private synchronized void dispatchMsgs() {
        // Synchronized so only one thread drains the queue at a time, which keeps the time order
        // across threads.
        if (mDataQueue.isEmpty()) {
            return;
        }

        ConnectionMsg msg;
        // The loop stops as soon as the state leaves CONNETED, as it does when handleMsg schedules
        // a retry. Later messages then wait for the next connection.
        while (state == STATE_CONNETED && (msg = mDataQueue.poll()) != null) {
            handleMsg(msg);
        }
    }

    /**
     * Sends one dequeued message. If mService is null the message is only logged and is lost,
     * since it has already left the queue.
     */
    private void handleMsg(ConnectionMsg msg) {
        try {
            if (mService != null) {
                IPCMsg msgTemp = new IPCMsg();
                msgTemp.setIdentifier(msg.identifier);
                msgTemp.setFromProcess(MCProcessManager.getCurrentProcessName());
                msgTemp.setToProcess(":main");
                msgTemp.setParams(BundleTransfer.maybeWriteBundleToShareBuffer(msg.params));
                msgTemp.setTime(msg.time);
                if (msg.callback == null) {
                    mService.send(msg.action, msgTemp);
                    MCMetricsData.obtain()
                            .addValue("MC_PROCESS_COMMUNICATION_TOTAL", 1)
                            .addTag("MC_PROCESS_COMMUNICATION_TYPE", "send")
                            .send();
                } else {
                    mService.sendAsync(msg.action, msgTemp, msg.callback);
                    MCMetricsData.obtain()
                            .addValue("MC_PROCESS_COMMUNICATION_TOTAL", 1)
                            .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendAsync")
                            .send();
                }
            } else {
                MCLog.codeLog(TAG, "mService Sync is null！！！");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed heartbeat ends here, with no retry and no error metric.
            if (TextUtils.equals("app:heartbeat", msg.action)) {
                return;
            }
            MCLog.codeLog(TAG
                    , "action=" + msg.action + ";miniAppId=" + msg.identifier
                            + ";retry=" + msg.retry + ";"
                            + (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));
            if (mBinder != null) {
                MCLog.codeLog(TAG, "pingBinderASync=" + mBinder.pingBinder()
                        + ";isBinderAliveASync=" + mBinder.isBinderAlive());
            } else {
                MCLog.codeLog(TAG, "binderASync=null");
            }
            // Retries only on an unresponsive or dead binder and a first attempt. With RETRY_COUNT
            // 1, retry 0 is resent as retry 1, and a second failure is counted as an error.
            // Setting INIT first makes send rebind and queue the copy, and it ends the dispatch
            // loop. The copy gets a fresh time, so it sorts after messages queued earlier.
            if (mBinder != null && (!mBinder.pingBinder() || !mBinder.isBinderAlive()) && msg.retry < RETRY_COUNT) {
                state = STATE_INIT;
                send(msg.action, msg.identifier, msg.params, msg.callback, msg.retry + 1);
            } else {
                if (msg.callback == null) {
                    MCMetricsData.obtain()
                            .addValue("MC_PROCESS_COMMUNICATION_ERROR", 1)
                            .addTag("MC_PROCESS_COMMUNICATION_TYPE", "send")
                            .send();
                } else {
                    MCMetricsData.obtain()
                            .addValue("MC_PROCESS_COMMUNICATION_ERROR", 1)
                            .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendAsync")
                            .send();
                }
            }
        }
    }

    /**
     * Called only from sendSync, which holds the monitor. The TOTAL metric is recorded before the
     * remote call, so calls that then fail are counted too.
     */
    private IPCResult handleMsgSync(ConnectionMsg msg) {
        try {
            if (mService != null) {
                MCMetricsData.obtain()
                        .addValue("MC_PROCESS_COMMUNICATION_TOTAL", 1)
                        .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendSync")
                        .send();
                IPCMsg msgTemp = new IPCMsg();
                msgTemp.setIdentifier(msg.identifier);
                msgTemp.setFromProcess(MCProcessManager.getCurrentProcessName());
                msgTemp.setToProcess(":main");
                msgTemp.setParams(BundleTransfer.maybeWriteBundleToShareBuffer(msg.params));
                msgTemp.setTime(msg.time);
                return mService.sendSync(msg.action, msgTemp);
            } else {
                MCLog.codeLog(TAG, "mService is null！！！");
                IPCResult result = new IPCResult();
                result.setCode(-1);
                return result;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            MCLog.codeLog(TAG
                    , "action2=" + msg.action + ";miniAppId2=" + msg.identifier
                            + ";retry=" + msg.retry + ";"
                            + (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));
            if (mBinder != null) {
                MCLog.codeLog(TAG, "pingBinderSync=" + mBinder.pingBinder()
                        + ";isBinderAliveSync=" + mBinder.isBinderAlive());
            } else {
                MCLog.codeLog(TAG, "binderSync=null");
            }
            // Same single-retry rule as handleMsg, but the retry is synchronous. sendSync rebinds,
            // waits up to 4000 ms again and its result is returned directly.
            if (mBinder != null && (!mBinder.pingBinder() || !mBinder.isBinderAlive()) && msg.retry < RETRY_COUNT) {
                state = STATE_INIT;
                return sendSync(msg.action, msg.identifier, msg.params, msg.retry + 1);
            }
            MCMetricsData.obtain()
                    .addValue("MC_PROCESS_COMMUNICATION_ERROR", 1)
                    .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendSync")
                    .send();
        }
        // Reached only after a RemoteException with no retry left, so null here means the call
        // failed.
        return null;
    }

    /**
     * 添加监听远程进程死掉的回调
     *
     * @param listener
     */
    public void addRemoteProcessLifeLisenter(IRemoteProcessLifeListener listener) {
        // Null and already registered listeners, compared by equals, are skipped. Each listener
        // gets onRemoteProcessLived and onRemoteProcessDied with the mini app id of the bind that
        // made the connection.
        if (listener != null && !remoteProcessDiedLisenters.contains(listener)) {
            remoteProcessDiedLisenters.add(listener);
        }
    }

    /**
     * 删除监听远程进程死掉的回调
     *
     * @param listener
     */
    public void removeRemoteProcessLifeLisenter(IRemoteProcessLifeListener listener) {
        // Removal compares by equals, and a listener that is not registered is ignored.
        if (listener != null) {
            remoteProcessDiedLisenters.remove(listener);
        }
    }

}
