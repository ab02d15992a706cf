/*
 * Client side of the IPC link: binds to a chosen service class and talks to it through
 * ITransferService. Messages from send go into a priority queue ordered by creation time and are
 * drained either in onServiceConnected or at once if already connected; each becomes a one-way
 * send, or a sendAsync when a callback is given. sendSync blocks a non-main thread on this
 * object's monitor until the connection is up and then calls the service's sendSync. bind must
 * come first because later sends reuse its stored context and target to rebind whenever state has
 * fallen back to STATE_INIT.
 */
package com.meituan.doraemon.process.ipc;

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
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.monitor.MCMetricsData;
import com.meituan.doraemon.process.MCProcessManager;

import java.util.concurrent.PriorityBlockingQueue;

public class MCIPCConnection {

    static {
        b.a("127af1fd13206cb78c21c99fec9139ec");
    }

    /**
     * bind moves state from INIT to CONNECTING, onServiceConnected to CONNETED; a disconnect, a
     * failed bindService or unBind returns it to INIT.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNETED = 2;

    private static final String TAG = "MCIPCConnection";
    private ServiceConnection mConnection;
    /**
     * Volatile because it is written in connection callbacks on the main thread and read on caller
     * threads.
     */
    private volatile ITransferService mService;
    private PriorityBlockingQueue<ConnectionMsg> mDataQueue;
    //同步通知
    private boolean needNotify;
    private Context mContext;
    private Class mTargetService;
    /**
     * Kept only so the disconnect handler can report ping and alive probes on it.
     */
    private IBinder mBinder;

    private volatile int state;

    public MCIPCConnection() {
        mDataQueue = new PriorityBlockingQueue<>();
        needNotify = false;
        state = STATE_INIT;
    }

    public void bind(Context context, Class target) {
        bind(context, "", target);
    }

    /**
     * Calls while connecting or connected are ignored, so the first caller's target and mini-app
     * id win.
     */
    public void bind(final Context context, String miniAppId, Class target) {
        if (state == STATE_CONNECTING || state == STATE_CONNETED) {
            MCLog.i("already binded or binding");
            return;
        }

        state = STATE_CONNECTING;
        // An earlier connection, for example one left after a disconnect, is unbound first using
        // the old context; an IllegalArgumentException for an unregistered connection is only
        // logged.
        if (mConnection != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                MCLog.codeLog(TAG, "unbindService:" + e.getMessage());
            }
        }

        mContext = context;
        mTargetService = target;
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBinder = service;
                mService = ITransferService.Stub.asInterface(service);
                state = STATE_CONNETED;

                MCLog.i("onServiceConnected-name=" + name.getShortClassName() + ";thread=" + Thread.currentThread().getName());

                // The queue is drained before waking sync waiters, so messages queued by send go
                // out ahead of a pending sendSync.
                dispatchMsgs();
                notifySync();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mConnection is kept, so the next bind unbinds it before binding again.
                mService = null;
                state = STATE_INIT;

                MCLog.i("onServiceDisconnected-name=" + name.getShortClassName() + ";thread=" + Thread.currentThread().getName());

                boolean isProcessAlive = false;
                try {
                    // Defaults to false when the liveness query throws RemoteException.
                    isProcessAlive = MCProcessManager.isProcessAlive(mContext, name.getClassName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                MCMetricsData.obtain().addValue("MC_PROCESS_CONNECTION", 1)
                        .addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName(mContext))
                        .addTag("MC_PROCESS_CONNECTION_PARAMS2", name.getShortClassName())
                        .addTag("MC_PROCESS_CONNECTION_PARAMS3", String.valueOf(isProcessAlive))
                        .addTag("MC_PROCESS_CONNECTION_STATE", "onServiceDisconnected")
                        .send();
                // Probe results for the dead binder are reported as metrics only when a binder was
                // ever received.
                if (mBinder != null) {
                    MCMetricsData.obtain().addValue("MC_PROCESS_CONNECTION", 1)
                            .addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName(mContext))
                            .addTag("MC_PROCESS_CONNECTION_PARAMS2", name.getShortClassName())
                            .addTag("MC_PROCESS_CONNECTION_PARAMS3", String.valueOf(mBinder.pingBinder()))
                            .addTag("MC_PROCESS_CONNECTION_STATE", "pingBinder")
                            .send();

                    MCMetricsData.obtain().addValue("MC_PROCESS_CONNECTION", 1)
                            .addTag("MC_PROCESS_CONNECTION_PARAMS1", MCProcessManager.getCurrentProcessName(mContext))
                            .addTag("MC_PROCESS_CONNECTION_PARAMS2", name.getShortClassName())
                            .addTag("MC_PROCESS_CONNECTION_PARAMS3", String.valueOf(mBinder.isBinderAlive()))
                            .addTag("MC_PROCESS_CONNECTION_STATE", "isBinderAlive")
                            .send();

                }
                mBinder = null;
            }
        };
        Intent intent = new Intent(context, mTargetService);
        intent.putExtra("miniappid", miniAppId);
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            // A refused bind drops back to INIT so the next send or sendSync tries binding again.
            state = STATE_INIT;
        }
    }

    public void unBind(Context context) {
        // Does nothing if never bound; queued messages and the target class are kept, so a later
        // send rebinds with the stored context.
        if (mConnection != null) {
            context.unbindService(mConnection);
            mConnection = null;
            mService = null;
            state = STATE_INIT;
        }
    }


    public synchronized IPCResult sendSync(String action, String miniAppId, Bundle params) {

        // Waiting on the main thread would block the main thread, where onServiceConnected is
        // delivered, so the wakeup could never come; such calls return null.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MCLog.codeLog(TAG, "not support main thread！！！");
            return null;
        }

        //未调用bind
        if (mTargetService == null) {
            MCLog.codeLog(TAG, "please call bind！！！");
            return null;
        }

        if (TextUtils.isEmpty(action)) {
            MCLog.codeLog(TAG, "action is null！！！");
            return null;
        }

        MCLog.i("sendSync=" + action + ";state=" + state);
        if (state == STATE_INIT) {
            bind(mContext, miniAppId, mTargetService);
        }

        // wait releases this object's monitor so notifySync can run; there is no time limit. After
        // waking or an interrupt the call goes on, and handleMsgSync returns null if still
        // unconnected.
        if (state != STATE_CONNETED) {
            try {
                //阻塞，等待连接成功
                needNotify = true;
                wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handleMsgSync(new ConnectionMsg(action, miniAppId, params, null));
    }

    private synchronized void notifySync() {
        // Only notifies when a sendSync has actually asked to be woken, and clears the flag so
        // later connects skip it.
        if (needNotify) {
            needNotify = false;
            //通知
            this.notifyAll();
        }
    }

    public void send(String action) {
        send(action, "", null);
    }

    /**
     * 等待连接成功后再发送消息，维持一个队列，控制分发
     */
    public void send(String action, String miniAppId, Bundle params) {
        send(action, miniAppId, params, null);
    }

    public void send(String action, String miniAppId, Bundle params, IIPCCallback callback) {
        //未调用bind
        if (mTargetService == null) {
            MCLog.codeLog(TAG, "please call bind！！！");
            return;
        }

        if (TextUtils.isEmpty(action)) {
            MCLog.codeLog(TAG, "action is null！！！");
            return;
        }

        MCLog.i("send=" + action);

        // Binding is started before queueing so the message is picked up by the drain in
        // onServiceConnected.
        if (state == STATE_INIT) {
            bind(mContext, miniAppId, mTargetService);
        }
        ConnectionMsg msg = new ConnectionMsg(action, miniAppId, params, callback);
        mDataQueue.add(msg);

        // While connecting, the message simply waits in the queue for onServiceConnected.
        if (state == STATE_CONNETED) {
            dispatchMsgs();
        }
    }

    private void dispatchMsgs() {

        // Without a connection the queue is left intact for the next connect.
        if (mService == null) {
            MCLog.codeLog(TAG, "connection is null！！！");
            return;
        }
        //处理历史未处理的消息
        ConnectionMsg msg = null;


        while ((msg = mDataQueue.poll()) != null) {
            handleMsg(msg);
        }
    }

    private void handleMsg(ConnectionMsg msg) {


        try {

            // The request carries the sender's process name and always targets ":main".
            IPCMsg ipcMsg = new IPCMsg();
            ipcMsg.setParams(msg.params);
            ipcMsg.setMiniAppId(msg.miniAppId);
            ipcMsg.setFromProcess(MCProcessManager.getCurrentProcessName(mContext));
            ipcMsg.setToProcess(":main");

            // No callback means a one-way send; with one, sendAsync lets the service reply later
            // through it.
            if (msg.callback == null) {
                MCMetricsData.obtain().addValue("MC_PROCESS_COMMUNICATION_TOTAL", 1)
                        .addTag("MC_PROCESS_COMMUNICATION_TYPE", "send")
                        .send();

                mService.send(msg.action, ipcMsg);
            } else {
                MCMetricsData.obtain().addValue("MC_PROCESS_COMMUNICATION_TOTAL", 1)
                        .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendAsync")
                        .send();

                mService.sendAsync(msg.action, ipcMsg, msg.callback);
            }

        } catch (RemoteException e) {
            // On a remote failure the message is dropped, not requeued, and an error metric tagged
            // with the send type is recorded.
            e.printStackTrace();
            MCLog.codeLog(TAG, (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));

            if (msg.callback == null) {
                MCMetricsData.obtain().addValue("MC_PROCESS_COMMUNICATION_ERROR", 1)
                        .addTag("MC_PROCESS_COMMUNICATION_TYPE", "send")
                        .send();
            } else {
                MCMetricsData.obtain().addValue("MC_PROCESS_COMMUNICATION_ERROR", 1)
                        .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendAsync")
                        .send();
            }
        }
    }

    private IPCResult handleMsgSync(ConnectionMsg msg) {

        try {
            // Returns null without calling the service when not connected; a remote failure also
            // returns null after logging and an error metric.
            if (mService != null) {
                MCMetricsData.obtain().addValue("MC_PROCESS_COMMUNICATION_TOTAL", 1)
                        .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendSync")
                        .send();
                IPCMsg ipcMsg = new IPCMsg();
                ipcMsg.setParams(msg.params);
                ipcMsg.setMiniAppId(msg.miniAppId);
                ipcMsg.setFromProcess(MCProcessManager.getCurrentProcessName(mContext));
                ipcMsg.setToProcess(":main");

                return mService.sendSync(msg.action, ipcMsg);
            } else {
                MCLog.codeLog(TAG, "mService is null！！！");
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            MCLog.codeLog(TAG, (e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause()));

            MCMetricsData.obtain().addValue("MC_PROCESS_COMMUNICATION_ERROR", 1)
                    .addTag("MC_PROCESS_COMMUNICATION_TYPE", "sendSync")
                    .send();
        }

        return null;
    }

    private class ConnectionMsg implements Comparable<ConnectionMsg> {
        String action;
        String miniAppId;
        Bundle params;
        long time;
        IIPCCallback callback;

        public ConnectionMsg(String action, String miniAppId, Bundle params, IIPCCallback callback) {
            this.action = action;
            this.params = params;
            this.miniAppId = miniAppId;
            this.callback = callback;

            time = System.currentTimeMillis();
        }

        @Override
        public int compareTo(@NonNull ConnectionMsg o) {
            // Earlier creation sorts first: messages made at 1000 and 1005 ms compare as -5.
            // Messages made in the same millisecond compare equal, and the queue gives no order
            // among them.
            return (int) (time - o.time);
        }
    }
}
