/*
 * Collects network debug state from events on the shared bus and exposes it as plain fields for
 * the debug panel to read. subscribe starts one bus subscription on the main thread; for each
 * DebugEvent2 it updates counters, tunnel flags, the connection map and push login state, then
 * calls the single update listener. It also posts bus messages carrying numeric codes, both on
 * subscribe and from the close and reconnect methods, which reach the tunnels through whatever
 * handles those codes. unsubscribe stops the updates but leaves the collected state in place.
 */
package com.dianping.nvnetwork.debug;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.EventBus2;
import com.meituan.android.paladin.PaladinResources;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class NVDebugMonitor {

    static {
        PaladinResources.register("dac5de31d6aaaf5731e0a6c2e2ad79c7");
    }

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private volatile static NVDebugMonitor instance = null;

    public boolean sharkTunnelConnected;
    public boolean sharkPushTunnelConnected;

    /**
     * These counters are static and unsubscribe does not reset them, so they keep accumulating
     * across hide and show of the panel.
     */
    public static int sharkCipRequestCount;
    public static int sharkCipSucceededCount;
    public static int sharkCipFailedCount;
    public static int sharkCipFailoverCount;

    public static int sharkHttpRequestCount;
    public static int sharkHttpSucceededCount;
    public static int sharkHttpFailedCount;

    public static int sharkPushReceiveCount;

    /**
     * Open connections by ConnectionInfo.key; a concurrent map, since the panel iterates it while
     * rebuilding its rows.
     */
    public Map<String, ConnectionInfo> connections = new ConcurrentHashMap<>();

    /**
     * Maps an address to an (address, route) entry; an entry whose value is null marks an address
     * already looked up that has no route yet.
     */
    private ConcurrentHashMap<String, Map.Entry<String, String>> routeCache = new ConcurrentHashMap<>();

    /**
     * Only one listener is held; each new panel replaces the previous one.
     */
    private UpdateListener updateListener;

    private Subscription subscription;
    private RxDefaultHttpService httpService = new RxDefaultHttpService();

    /**
     * Key is the push account taken from the tunnel event; the panel shows the value after it when
     * one is set.
     */
    public Map.Entry<String, String> sharkPushAccount;
    /**
     * Plain int code that the panel maps to text: 0 to 3, with any other value shown like 0.
     */
    public int sharkPushLoginStatus;

    public static NVDebugMonitor getInstance() {
        if (instance == null) {
            synchronized (NVDebugMonitor.class) {
                if (instance == null) {
                    instance = new NVDebugMonitor();
                }
            }
        }
        return instance;
    }

    public void subscribe() {
        // Only the first call subscribes; later calls just post the messages below again.
        if (subscription == null) {
            // observeOn the main thread so the fields, the connection map and the listener, which
            // redraws views, are all handled on the UI thread.
            subscription = EventBus2.getInstance().observe(DebugEvent2.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DebugEvent2>() {
                        @Override
                        public void call(DebugEvent2 event) {
                            switch (event.code) {
                                case NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE:
                                    // data must be a Boolean for this code.
                                    sharkTunnelConnected = (boolean) event.data;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_COUNT_ADD:
                                    sharkCipRequestCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    sharkCipSucceededCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILED_COUNT_ADD:
                                    sharkCipFailedCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_COUNT_ADD:
                                    sharkHttpRequestCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    sharkHttpSucceededCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD:
                                    sharkHttpFailedCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD:
                                    sharkCipFailoverCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED:
                                    // A known key is updated in place, so the displayed record
                                    // keeps its address and route; a new key stores the event's
                                    // object itself.
                                    ConnectionInfo info = (ConnectionInfo) event.data;
                                    ConnectionInfo originalInfo = connections.get(info.key);
                                    if (originalInfo != null) {
                                        originalInfo.copyStatsFrom(info);
                                    } else {
                                        connections.put(info.key, info);
                                    }
                                    fillRouteFromCache(info);
                                    // Connection count overrides the explicit status event:
                                    // connected means at least one connection is in the map.
                                    sharkTunnelConnected = connections.size() > 0;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED:
                                    info = (ConnectionInfo) event.data;
                                    connections.remove(info.key);
                                    sharkTunnelConnected = connections.size() > 0;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE:
                                    info = (ConnectionInfo) event.data;
                                    originalInfo = connections.get(info.key);
                                    if (originalInfo != null) {
                                        originalInfo.copyStatsFrom(info);
                                    }
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE:
                                    // Non-null data is the account string and means connected with
                                    // that account; null means disconnected and clears the
                                    // account.
                                    if (event.data != null) {
                                        sharkPushTunnelConnected = true;
                                        sharkPushAccount = new AbstractMap.SimpleEntry<>((String) event.data, null);
                                        requestAccount(sharkPushAccount.getKey());
                                    } else {
                                        sharkPushTunnelConnected = false;
                                        sharkPushAccount = null;
                                    }
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE:
                                    // data may arrive as an Integer or as an AtomicInteger; a
                                    // failed Integer cast sends the AtomicInteger case to the
                                    // catch.
                                    try {
                                        sharkPushLoginStatus = (int) event.data;
                                    } catch (Exception e) {
                                        sharkPushLoginStatus = ((AtomicInteger) event.data).get();
                                    }
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG:
                                    sharkPushReceiveCount++;
                                    break;
                            }
                            // Runs after every event, including codes not handled above, so the
                            // panel redraws on each one.
                            if (updateListener != null) {
                                updateListener.onUpdate();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Bus errors are only printed.
                            throwable.printStackTrace();
                        }
                    });
        }
        // 发送连接信息的刷新事件
        Message message = new Message();
        // Both messages go out on every call, whether or not a subscription already existed.
        message.what = 30001;
        EventBus2.getInstance().post(message);
        message = new Message();
        message.what = 10004;
        EventBus2.getInstance().post(message);
    }

    private void fillRouteFromCache(ConnectionInfo info) {
        // A route already on the record wins; the cache is consulted only when the route is empty
        // or null.
        if (!TextUtils.isEmpty(info.route)) {
            return;
        }
        Map.Entry<String, String> entry = routeCache.get(info.address);
        // Cached and resolved: copy the route over. Cached but still null: leave the route empty.
        if (entry != null) {
            if (entry.getValue() != null) {
                info.route = entry.getValue();
            }
        } else {
            // First sight of an address stores a placeholder before asking, so each address is
            // asked about once. Example: two connections to the same address lead to a single
            // requestAccount call.
            entry = new AbstractMap.SimpleEntry<>(info.address, null);
            routeCache.put(info.address, entry);
            requestAccount(info.address);
        }

    }


    private void requestAccount(String ip) {
    }

    public void unsubscribe() {
        if (subscription != null) {
            // Clearing the field lets a later subscribe create a new subscription.
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void closeSharkTunnel() {
        // code=30002 发事件关闭连接
        Message message = new Message();
        message.what = 30002;
        EventBus2.getInstance().post(message);
    }

    public void reconnectSharkTunnel() {

        // code=30003 发事件开启连接
        Message message = new Message();
        message.what = 30003;
        EventBus2.getInstance().post(message);
    }

    public void closeSharkPushTunnel() {
        //10005 发事件关闭连接
        Message message = new Message();
        message.what = 10005;
        EventBus2.getInstance().post(message);
    }

    public void reconnectSharkPushTunnel() {
        //10006 发事件开启连接
        Message message = new Message();
        message.what = 10006;
        EventBus2.getInstance().post(message);
    }


    private NVDebugMonitor() {

    }

    /**
     * Replaces any previous listener; passing null stops update callbacks.
     */
    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
