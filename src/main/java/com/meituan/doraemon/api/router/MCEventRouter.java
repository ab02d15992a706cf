/*
 * Process-wide singleton that routes named events to mini-app receivers and behaves differently in
 * mini-app processes and in other processes. In a mini-app process, registrations, subscriptions
 * and sends go to the main process as PROCESS_EVENT_ROUTER_ commands, and events come back through
 * the register call's IPC callback. Elsewhere, sends pass through the local RouterQueue: first
 * every IEventHandle runs, then Register dispatches the event to receivers, and the event is also
 * published to OutsizeBizCommunication. The public entry points are synchronized, so the plain
 * collections inside Register and RouterQueue are reached under the instance lock.
 */
package com.meituan.doraemon.api.router;

import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.router.outside.OutsizeBizCommunication;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.ipc.IPCCallback;
import com.meituan.doraemon.sdk.process.ipc.IPCCallbackWrapper;
import com.meituan.doraemon.sdk.process.ipc.IPCResult;
import com.meituan.doraemon.sdk.process.ipc.IRemoteProcessLifeListener;
import com.meituan.doraemon.sdk.process.ipc.MCIPCConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 页面事件路由
 * 管理主进程与小程序进程之间的事件注册、订阅和分发
 */
public class MCEventRouter implements IRemoteProcessLifeListener {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * router.
     */
    private static volatile MCEventRouter instance;
    private Register register;
    private RouterQueue mEventQueue;
    /**
     * The constructor adds DefaultEventHandle first; handlers then run in insertion order on each
     * locally posted record.
     */
    private List<IEventHandle> appHandlers;

    /**
     * Counter behind generateVirtualId; it only grows, so ids stay distinct within a process until
     * the int wraps.
     */
    private int randomPosition = 0;

    static {
        b.a("a5e87a6e277c8acd17a6853924002aab");
    }

    /**
     * 初始化
     */
    private MCEventRouter() {
        register = new Register();
        mEventQueue = new RouterQueue();
        appHandlers = new ArrayList<>();
        //默认处理器最先添加，用于消息格式检测
        addEventHandler(new DefaultEventHandle());
    }

    /**
     * 事件消息记录
     */
    public class RouterEventRecord {
        /**
         * startTime is set on construction and dispatchTime when the queue hands the record to
         * Register. receiverTime and finishTime are set around the receiver loop and stay 0 when
         * no list matches.
         */
        String action;
        String params;
        long startTime;
        long dispatchTime;
        long receiverTime;
        long finishTime;

        public RouterEventRecord(String action, String params) {
            this.action = action;
            this.params = params;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 获取单例
     * @return 路由实例
     */
    public static MCEventRouter getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // racing threads from both constructing it.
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
     * 注册事件接收器
     * @param miniAppId miniAppId
     * @param receiver 接收器
     */
    public synchronized void registerReceiver(String miniAppId, IMCEventReceiver receiver) {
        register.registerReceiver(miniAppId, receiver);
    }

    /**
     * 取消接收事件
     * @param miniAppId miniAppId
     */
    public synchronized void unregisterReceiver(String miniAppId) {
        register.unregisterReceiver(miniAppId);
    }

    /**
     * 订阅事件
     * @param miniAppId miniAppId
     * @param action action
     */
    public synchronized void subscribe(String miniAppId, String action) {
        register.subscribe(miniAppId, action);
    }

    /**
     * 取消订阅事件
     * @param miniAppId miniAppId
     * @param action action
     */
    public synchronized void unsubscribe(String miniAppId, String action) {
        register.unsubscribe(miniAppId, action);
    }


    /**
     * 事件发送
     * @param action action
     * @param params params
     */
    public synchronized void send(String action, String params) {
        // A mini-app process does not post locally; it packs action and params under BUNDLE_ACTION
        // and BUNDLE_EXTRAS and sends them to the main process as PROCESS_EVENT_ROUTER_SEND.
        if (MCProcessManager.isMiniAppProcess(APIEnviroment.getInstance().getAppContext())) {
            Bundle bundleSend = new Bundle();
            bundleSend.putString(EventAction.BUNDLE_ACTION, action);
            bundleSend.putString(EventAction.BUNDLE_EXTRAS, params);
            MCProcessManager.getInstance().getMainProcessConnetion().send(EventAction.PROCESS_EVENT_ROUTER_SEND, null, bundleSend);
        } else {
            // Local dispatch runs first, then the same action and params are published to
            // OutsizeBizCommunication.
            mEventQueue.post(new RouterEventRecord(action, params));
            OutsizeBizCommunication.getInstance().publish(action, params);
        }
    }

    /**
     * 添加事件的处理器
     * @param handle 处理器
     */
    private synchronized void addEventHandler(IEventHandle handle) {
        if(handle == null){
            return;
        }
        appHandlers.add(handle);
    }

    public synchronized String generateVirtualId() {
        // In process 1234, the first two calls return VIRTUAL_ID_1234_0 and VIRTUAL_ID_1234_1;
        // synchronized keeps two callers from reading the same counter value.
        String id = "VIRTUAL_ID_" + android.os.Process.myPid() + "_" + randomPosition++;
        return id;
    }

    /**
     * 消息注册器
     */
    private class Register {
        /**
         * Holds one receiver per mini-app id, in registration order, which restoreReceivers
         * replays.
         */
        HashMap<String, IMCEventReceiver> receiverList = new LinkedHashMap<>();
        /**
         * Filled by subscribe and unsubscribe; read by notifyReceivers, unregisterReceiver and
         * restoreReceivers.
         */
        HashMap<String, List<String>> actionList = new LinkedHashMap<>();

        /**
         * 注册接收器
         * @param miniAppId miniAppId
         * @param receiver receiver
         */
        private void registerReceiver(final String miniAppId, final IMCEventReceiver receiver) {
            if (TextUtils.isEmpty(miniAppId) || receiver == null) {
                MRNLogan.i("Register", "miniAppId/receiver为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】注册监听_" + miniAppId);
            // A repeat registration is ignored, so the first receiver stays and no second IPC
            // register is sent; restoreReceivers clears the map first to get past this check.
            if (receiverList.containsKey(miniAppId)) {
                MRNLogan.i("Register", "miniAppId已经存在");
                return;
            }
            receiverList.put(miniAppId, receiver);
            // A mini-app process announces the id with PROCESS_EVENT_ROUTER_REGISTER. On a
            // successful result with data, the action and extras are read from BUNDLE_ACTION and
            // BUNDLE_EXTRAS and passed to this receiver; exceptions are caught and printed.
            if (MCProcessManager.isMiniAppProcess(APIEnviroment.getInstance().getAppContext())) {
                //如果是小程序进程，发送消息到主进程
                MCProcessManager.getInstance().getMainProcessConnetion().send(EventAction.PROCESS_EVENT_ROUTER_REGISTER, miniAppId, null, new IPCCallbackWrapper(new IPCCallback() {
                    @Override
                    public void success(IPCResult ipcResult) {
                        if (ipcResult != null && ipcResult.getData() != null) {
                            Bundle bundReceive = ipcResult.getData();
                            try {
                                String action = bundReceive.getString(EventAction.BUNDLE_ACTION);
                                String params = bundReceive.getString(EventAction.BUNDLE_EXTRAS);
                                receiver.onReceive(action, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void fail(IPCResult ipcResult) {

                    }
                }));
                // Listening on the main-process connection is what lets onRemoteProcessLived
                // replay registrations later.
                MCProcessManager.getInstance().getMainProcessConnetion().addRemoteProcessLifeLisenter(MCEventRouter.getInstance());
            } else {
                // In other processes the router listens on the mini app's own connection, when one
                // exists, so onRemoteProcessDied can drop this receiver.
                MCIPCConnection connection = MCProcessManager.getInstance().getMiniProcessConnetion(miniAppId);
                if (connection != null) {
                    connection.addRemoteProcessLifeLisenter(MCEventRouter.getInstance());
                }
            }
        }

        /**
         * 取消消息接收
         * @param miniAppId miniAppId
         */
        private void unregisterReceiver(final String miniAppId) {
            if (TextUtils.isEmpty(miniAppId)) {
                MRNLogan.i("Register", "miniAppId为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】取消监听_" + miniAppId);
            // The id is removed as a receiver and from every list in actionList, then the removal
            // is mirrored to the main process or to OutsizeBizCommunication.
            receiverList.remove(miniAppId);
            for (String action : actionList.keySet()) {
                List<String> list = actionList.get(action);
                if (list != null) {
                    list.remove(miniAppId);
                }
            }
            if (MCProcessManager.isMiniAppProcess(APIEnviroment.getInstance().getAppContext())) {
                //如果是小程序进程，发送消息到主进程
                MCProcessManager.getInstance().getMainProcessConnetion().send(EventAction.PROCESS_EVENT_ROUTER_UNREGISTER, miniAppId, null, null);
                MCProcessManager.getInstance().getMainProcessConnetion().removeRemoteProcessLifeLisenter(MCEventRouter.getInstance());
            } else {
                OutsizeBizCommunication.getInstance().unsubscribe(miniAppId);
                MCIPCConnection connection = MCProcessManager.getInstance().getMiniProcessConnetion(miniAppId);
                if (connection != null) {
                    connection.removeRemoteProcessLifeLisenter(MCEventRouter.getInstance());
                }
            }

        }

        /**
         * 订阅
         * @param miniAppId miniAppId
         * @param action action
         */
        private void subscribe(final String miniAppId, final String action) {
            if (TextUtils.isEmpty(miniAppId) || TextUtils.isEmpty(action)) {
                MRNLogan.i("Register", "miniAppId/action为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】订阅事件_" + miniAppId);
            // Actions are kept in a list under miniAppId, each at most once, so subscribing twice
            // stores one entry.
            List<String> list = actionList.get(miniAppId);
            if (list == null) {
                list = new ArrayList<>();
                actionList.put(miniAppId, list);
            }
            if (!list.contains(action)) {
                list.add(action);
            }
            if (MCProcessManager.isMiniAppProcess(APIEnviroment.getInstance().getAppContext())) {
                // Over IPC, the action is the send argument and the mini-app id travels in the
                // bundle under BUNDLE_ACTION.
                Bundle bundleSend = new Bundle();
                bundleSend.putString(EventAction.BUNDLE_ACTION, miniAppId);
                //如果是小程序进程，发送消息到主进程
                MCProcessManager.getInstance().getMainProcessConnetion().send(EventAction.PROCESS_EVENT_ROUTER_SUBSCRIBE, action, bundleSend, null);
            } else {
                OutsizeBizCommunication.getInstance().subscribe(miniAppId, action);
            }
        }

        /**
         * 取消订阅
         * @param miniAppId miniAppId
         * @param action action
         */
        private void unsubscribe(final String miniAppId, final String action) {
            if (TextUtils.isEmpty(miniAppId) || TextUtils.isEmpty(action)) {
                MRNLogan.i("Register", "miniAppId/action为空");
                return;
            }
            MCLog.i("MCLog", "【事件路由】取消订阅事件_" + miniAppId);
            List<String> list = actionList.get(miniAppId);
            // Unsubscribing an id with no list still creates an empty list for it.
            if (list == null) {
                list = new ArrayList<>();
                actionList.put(miniAppId, list);
            }
            list.remove(action);
            if (MCProcessManager.isMiniAppProcess(APIEnviroment.getInstance().getAppContext())) {
                Bundle bundleSend = new Bundle();
                bundleSend.putString(EventAction.BUNDLE_ACTION, miniAppId);
                //如果是小程序进程，发送消息到主进程
                MCProcessManager.getInstance().getMainProcessConnetion().send(EventAction.PROCESS_EVENT_ROUTER_UNSUBSCRIBE, action, bundleSend, null);
            } else {
                OutsizeBizCommunication.getInstance().unsubscribe(miniAppId, action);
            }
        }

        /**
         * 分发消息
         * @param record 事件
         */
        private void notifyReceivers(RouterEventRecord record) {
            if (record == null || TextUtils.isEmpty(record.action)) {
                MRNLogan.i("Register", "action is empty");
                return;
            }
            // The list found under the event's action is walked in order, and each entry is used
            // as a mini-app id whose receiver is called; entries without a receiver are skipped.
            List<String> list = actionList.get(record.action);
            if (list == null || list.isEmpty()) {
                return;
            }
            record.receiverTime = System.currentTimeMillis();
            for (String miniAppId : list) {
                // LOG_RECORD events skip this per-receiver log line.
                if (!EventAction.LOG_RECORD.equals(record.action)) {
                    MCLog.i("MCLog", "【事件路由】分发事件_" + record.action);
                }
                if (receiverList.get(miniAppId) != null) {
                    receiverList.get(miniAppId).onReceive(record.action, record.params);
                }
            }
            record.finishTime = System.currentTimeMillis();
        }


        /**
         * 重新注册缓存的receiver和订阅，避免因为进程挂掉而丢失
         */
        private void restoreReceivers(){
            if (receiverList.size() > 0){
                HashMap<String, IMCEventReceiver> receiverListBak = (HashMap<String, IMCEventReceiver>) receiverList.clone();
                // Clearing is needed because registerReceiver ignores ids already present; the
                // loop walks the clone, so the map being refilled is never iterated.
                receiverList.clear();
                Set<String> keys = receiverListBak.keySet();
                for (String key : keys ){
                    IMCEventReceiver receiver = receiverListBak.get(key);
                    if (receiver != null){
                        registerReceiver(key, receiver);
                    }
                }
                // Each stored pair is passed to subscribe again. The action is already in its
                // list, so only the IPC or OutsizeBizCommunication call repeats, and the lists are
                // not changed during iteration.
                if (actionList.size() > 0){
                    Set<String> actions = actionList.keySet();
                    for (String key : actions ){
                        List<String> actionsList = actionList.get(key);
                        if (actionsList != null){
                            for (String action : actionsList){
                                subscribe(key, action);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 消息队列
     */
    private class RouterQueue {
        private ArrayList<RouterEventRecord> eventQueue = new ArrayList<>();

        /**
         * The record is queued and shown to every IEventHandle, then the queue is drained oldest
         * first. If a receiver throws, the popped record is lost and draining stops; any records
         * still queued wait for the next post.
         */
        private void post(RouterEventRecord message) {
            eventQueue.add(message);
            prepareHandle(message);
            try {
                while (!eventQueue.isEmpty()) {
                    handleEvent(pop());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private RouterEventRecord pop() {
            return eventQueue.remove(0);
        }

        private void handleEvent(RouterEventRecord record) {
            // Records without an action are logged and dropped before any timestamp is set.
            if (record == null || TextUtils.isEmpty(record.action)) {
                MRNLogan.i("Register", "event is error");
                return;
            }
            record.dispatchTime = System.currentTimeMillis();
            register.notifyReceivers(record);
        }
        private void prepareHandle(RouterEventRecord record) {
            for(IEventHandle eventhandle : appHandlers){
                if (eventhandle != null){
                    eventhandle.process(record);
                }
            }
        }
    }

    @Override
    public void onRemoteProcessDied(String miniAppId) {
        // Only the main process reacts: the dead mini app's receiver and subscriptions are removed
        // through the synchronized unregisterReceiver.
        if (!TextUtils.isEmpty(miniAppId) && MCProcessManager.isMainProcess(APIEnviroment.getInstance().getAppContext())) {
            getInstance().unregisterReceiver(miniAppId);
            MCLog.logan("MCIPCConnection", "clear RegisterReceiver:miniId=" + miniAppId);
        }
    }

    @Override
    public synchronized void onRemoteProcessLived(String miniAppId) {
        // In a mini-app process the router listens only on the main-process connection, so this
        // replays every registration and subscription to the main process.
        if (MCProcessManager.isMiniAppProcess(APIEnviroment.getInstance().getAppContext())) {
            register.restoreReceivers();
        }
    }
}
