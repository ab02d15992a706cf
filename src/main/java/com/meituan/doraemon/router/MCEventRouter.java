/*
 * Routes named events with JSON string payloads to mini-app receivers. Registration, subscription
 * and send all post their work to a main-looper Handler, so the Register maps, the queue and the
 * hook list are touched only on the main thread, in post order. In a mini-app process each
 * operation is forwarded over the process connection as an EventAction.PROCESS_EVENT_ROUTER_*
 * command instead. Otherwise, send runs the hooks and then delivers the event to each registered
 * mini app subscribed to its action.
 */
package com.meituan.doraemon.router;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.process.MCProcessManager;
import com.meituan.doraemon.process.ipc.IIPCCallback;
import com.meituan.doraemon.process.ipc.IPCResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MCEventRouter {
    static {
        b.a("81de248ef054f8b13d8af5fca5ac4622");
    }

    private int randomPosition;
    private Register register;
    private RouterQueue eventQueue;
    /**
     * This Handler is bound to the main looper, and posting through it serializes every change to
     * register, eventQueue and appHandlers without locks.
     */
    private Handler mainHandler;

    private List<IEventHandle> appHandlers;

    public MCEventRouter() {
        randomPosition = 0;
        mainHandler = new Handler(Looper.getMainLooper());
        register = new Register();
        eventQueue = new RouterQueue();
        appHandlers = new ArrayList<>();
        // The default hook is added through a post like everything else, so it is in the list
        // before any event sent after construction, because those posts queue behind it.
        addEventHandler(new DefaultEventHandle());
    }

    private volatile static MCEventRouter instance = null;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * router.
     */
    public static MCEventRouter getInstance() {
        if (instance == null) {
            synchronized (MCEventRouter.class) {
                if (instance == null) {
                    instance = new MCEventRouter();
                }
            }
        }
        return instance;
    }

    /**
     * 注册miniApp的事件接收器
     */
    public void registerReceiver(final String miniAppId, final IMCEventReceiver receiver) {
        // Returns before the registration happens. Locally, a second receiver for an id that is
        // already present is ignored until unRegisterReceiver runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                register.registerReceiver(miniAppId, receiver);
            }
        });
    }

    public void unRegisterReceiver(final String miniAppId) {
        // Locally this drops the receiver and removes the id from every action's subscriber list,
        // so a later re-registration starts with no subscriptions.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                register.unRegisterReceiver(miniAppId);
            }
        });
    }

    /**
     * 订阅事件，注意事件必须是 registerReceiver 中已经注册过的miniappid
     * 订阅未注册的miniAppId的事件无效
     */
    public void subscribe(final String action, final String miniAppId) {
        // Locally the id is recorded under the action whether or not it is registered yet;
        // notifyReceivers skips ids with no receiver, so delivery begins once the id registers.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                register.subscribe(action, miniAppId);
            }
        });
    }


    public void unSubscribe(final String action, final String miniAppId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                register.unSubscribe(action, miniAppId);
            }
        });
    }

    /**
     * 发送事件
     */
    public void send(final String action, final String jsonParams) {

        // Params above 1 MiB (1,048,576 bytes as UTF-8) are logged and dropped before posting. The
        // limit counts bytes, not characters: 400,000 Chinese characters at 3 bytes each make
        // 1,200,000 bytes and are rejected. Null params skip the check.
        try {
            if (jsonParams != null) {
                int bytes = jsonParams.getBytes("utf-8").length;
                if (bytes > 1024 * 1024) {
                    MRNLogan.i("MCEventRouter", "jsonParams参数大小超出1MB");
                    return;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) { //小程序进程用IPC通信
                    Bundle bundle = new Bundle();
                    bundle.putString(EventAction.BUNDLE_ACTION, action);
                    bundle.putString(EventAction.BUNDLE_EXTRAS, jsonParams);
                    // In a mini-app process nothing is delivered locally; the action and params
                    // travel in a Bundle under the BUNDLE_ACTION and BUNDLE_EXTRAS keys.
                    MCProcessManager.getInstance()
                            .getMiniProcessConnetion()
                            .send(EventAction.PROCESS_EVENT_ROUTER_SEND, null, bundle);

                } else {
                    // Locally the record is stamped with startTime and delivered right here. An
                    // event sent from inside onReceive posts again, so it is delivered after the
                    // current one, not re-entrantly.
                    eventQueue.post(new RouterEventRecord(action, jsonParams));
                }
            }
        });
    }

    /**
     * 添加事件分发前的处理器
     */
    private void addEventHandler(final IEventHandle filter) {
        if (filter == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                appHandlers.add(filter);
            }
        });
    }

    /**
     * Wall-clock millisecond stamps: startTime at construction, dispatchTime when handleEvent
     * starts, receiverTime before the subscriber loop and finishTime after it. The last two stay 0
     * when nobody subscribes to the action.
     */
    public class RouterEventRecord {
        long startTime;
        long dispatchTime;
        long receiverTime;
        long finishTime;
        String action;
        String params;

        public RouterEventRecord(String action, String params) {
            this.action = action;
            this.params = params;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Local routing tables, both kept in insertion order: receiverList maps a mini-app id to its
     * receiver, and actionList maps an action to the ids subscribed to it. Both are filled only
     * outside the mini-app process; inside it, each call is forwarded instead.
     */
    private class Register {
        HashMap<String, IMCEventReceiver> receiverList = new LinkedHashMap<>();
        HashMap<String, List<String>> actionList = new LinkedHashMap<>();

        private void registerReceiver(final String miniAppId, final IMCEventReceiver receiver) {
            if (TextUtils.isEmpty(miniAppId) || receiver == null) {
                MRNLogan.i("Register", "miniAppId/receiver为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】注册监听_" + miniAppId);
            // The duplicate check runs before the process branch, but receiverList is filled only
            // locally, so in a mini-app process each call sends a new register request.
            if (receiverList.containsKey(miniAppId)) {
                MRNLogan.i("Register", "miniAppId已经存在");
                return;
            }
            if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) { //小程序进程用IPC通信
                // In a mini-app process the receiver is held only by this callback. Each success
                // result's data Bundle is unpacked by the BUNDLE_ACTION and BUNDLE_EXTRAS keys and
                // handed to the receiver; a null result or null data is ignored, and receiver
                // exceptions are caught and printed.
                MCProcessManager.getInstance()
                        .getMiniProcessConnetion()
                        .send(EventAction.PROCESS_EVENT_ROUTER_REGISTER, miniAppId, null, new IIPCCallback.Stub() {
                            @Override
                            public void success(IPCResult result) throws RemoteException {
                                if (result == null || result.getData() == null) {
                                    return;
                                }
                                try {
                                    String action = result.getData().getString(EventAction.BUNDLE_ACTION);
                                    String jsonParams = result.getData().getString(EventAction.BUNDLE_EXTRAS);
                                    receiver.onReceive(action, jsonParams);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(IPCResult result) throws RemoteException {

                            }
                        });
            } else {
                receiverList.put(miniAppId, receiver);
            }
        }

        private void unRegisterReceiver(final String miniAppId) {

            if (TextUtils.isEmpty(miniAppId)) {
                MRNLogan.i("Register", "miniAppId为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】取消监听_" + miniAppId);
            if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) { //小程序进程用IPC通信
                MCProcessManager.getInstance()
                        .getMiniProcessConnetion()
                        .send(EventAction.PROCESS_EVENT_ROUTER_UNREGISTER, miniAppId, null, null);
            } else {
                receiverList.remove(miniAppId);
                for (String action : actionList.keySet()) {
                    List<String> miniAppids = actionList.get(action);
                    if (miniAppids != null) {
                        miniAppids.remove(miniAppId);
                    }
                }
            }
        }

        private void subscribe(final String action, final String miniAppId) {
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(miniAppId)) {
                MRNLogan.i("Register", "miniAppId/action为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】订阅事件_" + action);

            if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) { //小程序进程用IPC通信
                Bundle bundle = new Bundle();
                bundle.putString(EventAction.BUNDLE_ACTION, action);
                MCProcessManager.getInstance()
                        .getMiniProcessConnetion()
                        .send(EventAction.PROCESS_EVENT_ROUTER_SUBSCRIBE, miniAppId, bundle, null);

            } else {
                // The list is created on the first subscription, and the contains check keeps each
                // id at most once, so an id gets one callback per event, in subscription order.
                List<String> miniAppIds = actionList.get(action);
                if (miniAppIds == null) {
                    miniAppIds = new ArrayList<>();
                    actionList.put(action, miniAppIds);
                }

                if (!miniAppIds.contains(miniAppId)) {
                    miniAppIds.add(miniAppId);
                }
            }

        }

        private void unSubscribe(final String action, final String miniAppId) {
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(miniAppId)) {
                MRNLogan.i("Register", "miniAppId/action为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】取消订阅事件_" + action);
            if (MCProcessManager.isMiniAppProcess(MCEnviroment.appContext)) { //小程序进程用IPC通信
                Bundle bundle = new Bundle();
                bundle.putString(EventAction.BUNDLE_ACTION, action);
                MCProcessManager.getInstance()
                        .getMiniProcessConnetion()
                        .send(EventAction.PROCESS_EVENT_ROUTER_UNSUBSCRIBE, miniAppId, bundle, null);

            } else {
                // An unknown action gets an empty list entry here; notifyReceivers treats an empty
                // list the same as no subscribers.
                List<String> miniAppIds = actionList.get(action);
                if (miniAppIds == null) {
                    miniAppIds = new ArrayList<>();
                    actionList.put(action, miniAppIds);
                }

                miniAppIds.remove(miniAppId);
            }

        }

        /**
         * Example: with actionList {"app:login" -> [A, B]} and only A registered,
         * A.onReceive("app:login", params) is called and B is skipped. An exception from a
         * receiver leaves this loop and is caught in RouterQueue.post, so later subscribers miss
         * that event.
         */
        private void notifyReceivers(RouterEventRecord event) {
            if (event == null || TextUtils.isEmpty(event.action)) {
                MRNLogan.i("Register", "action is empty");
                return;
            }

            List<String> miniAppIds = actionList.get(event.action);
            if (miniAppIds == null || miniAppIds.isEmpty()) {
                return;
            }
            event.receiverTime = System.currentTimeMillis();
            // A receiver that subscribes or unregisters during onReceive only posts the change, so
            // actionList is not modified while this loop iterates.
            for (String miniAppId : miniAppIds) {
                if (!EventAction.LOG_RECORD.equals(event.action)) {
                    MCLog.i("MCLog", "【事件路由】分发事件_" + event.action);
                }
                if (receiverList.get(miniAppId) != null) {
                    receiverList.get(miniAppId).onReceive(event.action, event.params);
                }

            }
            event.finishTime = System.currentTimeMillis();
        }
    }

    /**
     * FIFO of records waiting for delivery. post runs the hooks on the new record only, then
     * drains the queue in order; since sends made during delivery are posted later, the queue
     * normally holds just the new record. Records left after an exception go out with the next
     * post, without their hooks.
     */
    private class RouterQueue {
        private ArrayList<RouterEventRecord> eventQueue = new ArrayList<>();

        private void post(RouterEventRecord event) {
            eventQueue.add(event);
            prepareHandle(event);
            try {
                while (!eventQueue.isEmpty()) {
                    RouterEventRecord e = pop();
                    handleEvent(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private RouterEventRecord pop() {
            return eventQueue.remove(0);
        }

        private void handleEvent(RouterEventRecord event) {
            if (event == null || TextUtils.isEmpty(event.action)) {
                MRNLogan.i("Register", "event is error");
                return;
            }
            event.dispatchTime = System.currentTimeMillis();
            register.notifyReceivers(event);
        }

        private void prepareHandle(RouterEventRecord event) {
            // Every non-null hook runs in order, and delivery goes ahead whatever process returns.
            for (IEventHandle action : appHandlers) {
                if (action != null) {
                    action.process(event);
                }
            }
        }
    }

    /**
     * Builds "VIRTUAL_ID_<pid>_<n>": with pid 1234 the first calls give "VIRTUAL_ID_1234_0" and
     * then "VIRTUAL_ID_1234_1". The method is synchronized so concurrent callers don't share a
     * suffix, and the pid part tells processes apart.
     */
    public synchronized String generateVirtualId() {
        return "VIRTUAL_ID_" + android.os.Process.myPid() + "_" + randomPosition++;
    }

}
