/*
 * Collects network debug state for the panel by listening to NVDebugEvent on EventBus2 and turning
 * each event code into counters, a map of live shark connections, tunnel flags and push login
 * state. init() subscribes once on the main thread and, on every call, posts Message query codes
 * asking the network side to resend its initial data. After each event the optional change
 * listener is told to redraw. The command methods only post Message codes on the same bus, and
 * destory() ends the subscription.
 */
package com.dianping.nvnetwork.debug;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.EventBus2;
import com.meituan.android.paladin.b;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class NVNetworkDebug {

    static {
        b.a("dac5de31d6aaaf5731e0a6c2e2ad79c7");
    }

    public static final int CODE_DEBUG_QUERY_SHARK_INIT_DATA = 30001;
    public static final int CODE_DEBUG_CLOSE_SHARK_TUNNEL = 30002;
    public static final int CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL = 30003;

    private static final int CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA = 10004;
    private static final int CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL = 10005;
    private static final int CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL = 10006;

    //// DP-Shark 相关统计
    //shark请求Cip的数量
    public static int debugCipReqCount = 0;
    //shark请求Cip成功的数量
    public static int debugCipReqSucceeded = 0;
    //shark请求Cip失败的数量
    public static int debugCipReqFailed = 0;
    //shark请求HTTP的数量
    public static int debugHttpReqCount = 0;
    //shark请求HTTP成功的数量
    public static int debugHttpReqSucceeded = 0;
    //shark请求HTTP失败的数量
    public static int debugHttpReqFailed = 0;
    //shark HTTP降级
    public static int debugCipReqFailoverCount = 0;

    //// 拿到所有Cip的连接对象
    public Map<String, NVDebugSharkConnInfo> sharkConnInfoMap = new ConcurrentHashMap<>();

    //// tunnel的状态
    public boolean debugTunnelStatus;

    //// ipcity的信息
    private ConcurrentHashMap<String, Map.Entry<String, String>> cityInfos = new ConcurrentHashMap<>();

    /**
     * Non-null while subscribed; destory() resets it so a later init() subscribes again.
     */
    private Subscription subscription;

    public interface NVNetworkDebugChangeListener {
        void notifyChange();
    }

    /**
     * Called on the main thread after every event, including codes the switch ignores.
     */
    private NVNetworkDebugChangeListener changeListener;

    /**
     * Volatile, so the double-checked lock in instance() never hands out a half-built object.
     */
    private volatile static NVNetworkDebug nvNetworkDebug = null;

    private RxDefaultHttpService httpService = new RxDefaultHttpService();

    private NVNetworkDebug() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static NVNetworkDebug instance() {
        if (nvNetworkDebug == null) {
            synchronized (NVNetworkDebug.class) {
                if (nvNetworkDebug == null) {
                    nvNetworkDebug = new NVNetworkDebug();
                }
            }
        }
        return nvNetworkDebug;
    }

    /**
     * The subscription is made only once, but the two query Messages below are posted on every
     * call, so each call asks for fresh initial data.
     */
    public void init() {
        if (subscription == null) {
            // observeOn moves the handler to the main thread, so the plain static counters, the
            // map and the listener are all touched from that one thread.
            subscription = EventBus2.getInstance()
                .observe(NVDebugEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<NVDebugEvent>() {
                        @Override
                        public void call(NVDebugEvent debugEvent) {
                            switch (debugEvent.code) {
                                case NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE:
                                    // The payload must be a Boolean; a null payload throws when
                                    // unboxed.
                                    debugTunnelStatus = (boolean)debugEvent.data;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_COUNT_ADD:
                                    debugCipReqCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    debugCipReqSucceeded++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILED_COUNT_ADD:
                                    debugCipReqFailed++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_COUNT_ADD:
                                    debugHttpReqCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    debugHttpReqSucceeded++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD:
                                    debugHttpReqFailed++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD:
                                    debugCipReqFailoverCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED:
                                    NVDebugSharkConnInfo info = (NVDebugSharkConnInfo) debugEvent.data;
                                    // A repeated add for a known connId merges into the existing
                                    // entry, so the map keeps one object per connection and its
                                    // resolved city.
                                    NVDebugSharkConnInfo oldInfo = sharkConnInfoMap.get(info.connId);
                                    if (oldInfo != null) {
                                        oldInfo.update(info);
                                    } else {
                                        sharkConnInfoMap.put(info.connId, info);
                                    }
                                    queryIpCityInfo(info);
                                    // The tunnel counts as up while any connection is known: after
                                    // the first add the size is 1, so this is true.
                                    debugTunnelStatus = sharkConnInfoMap.size() > 0;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE:
                                    NVDebugSharkConnInfo info1 = (NVDebugSharkConnInfo) debugEvent.data;
                                    NVDebugSharkConnInfo oldInfo1 = sharkConnInfoMap.get(info1.connId);
                                    // Changes for a connId that was never added are dropped, not
                                    // inserted.
                                    if (oldInfo1 != null) {
                                        oldInfo1.update(info1);
                                    }
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED:
                                    NVDebugSharkConnInfo info2 = (NVDebugSharkConnInfo) debugEvent.data;
                                    sharkConnInfoMap.remove(info2.connId);
                                    // Removing the last connection leaves size 0, which turns the
                                    // status false.
                                    debugTunnelStatus = sharkConnInfoMap.size() > 0;
                                    break;

                                /**************************************
                                 ******************PUSH*****************
                                 **************************************/

                                //tunnel
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE:
                                    // A non-null payload is the push tunnel's ip as a String, and
                                    // its city starts null; a null payload means the push tunnel
                                    // is down.
                                    if (debugEvent.data != null) {
                                        debugSharkPushStatus = true;
                                        debugSharkPushIpAndCity = new AbstractMap.SimpleEntry<>((String) debugEvent.data, null);
                                        queryIpCityInfo(debugSharkPushIpAndCity.getKey());
                                    } else {
                                        debugSharkPushStatus = false;
                                        debugSharkPushIpAndCity = null;
                                    }
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE:
                                    try {
                                        // Works when the payload is an Integer; any other type
                                        // throws, and the catch reads it as an AtomicInteger
                                        // instead. A null payload throws in both paths.
                                        debugSharkPushLoginStatus = (int) debugEvent.data;
                                    } catch (Exception e) {
                                        debugSharkPushLoginStatus = ((AtomicInteger) debugEvent.data).get();
                                    }
                                    break;

                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG:
                                    debugSharkPushReceiveMsgCount++;
                                    break;

                                default:
                                    break;
                            }

                            if (changeListener != null) {
                                changeListener.notifyChange();
                            }
                        }
                    }, new Action1<Throwable>() {
                        // Errors are only printed. Under the Rx contract the stream ends after an
                        // error, so no more events are counted until destory() and init() run
                        // again.
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }

        // query data
        Message message = new Message();
        // Tunnel query code; the push query below uses the push code range.
        message.what = CODE_DEBUG_QUERY_SHARK_INIT_DATA;
        EventBus2.getInstance().post(message);

        Message message1 = new Message();
        message1.what = CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA;
        EventBus2.getInstance().post(message1);
    }

    private void queryIpCityInfo(final NVDebugSharkConnInfo info) {

        // A connection whose city is already set needs no lookup.
        if (!TextUtils.isEmpty(info.city)) {
            return;
        }

        // An entry in cityInfos means a lookup for this ip was already started. A null value means
        // no city is known yet, and in either case no second lookup starts.
        Map.Entry<String, String> cityInfo = cityInfos.get(info.ip);
        if (cityInfo != null) {
            if (cityInfo.getValue() != null) {
                info.city = cityInfo.getValue();
            }
            return;
        }

        // The placeholder is stored before the lookup. When two connections share an ip, the
        // second finds this entry and returns at the check above.
        cityInfo = new AbstractMap.SimpleEntry(info.ip, null);
        cityInfos.put(info.ip, cityInfo);

        queryIpCityInfo(info.ip);
    }

    private void queryIpCityInfo(String ip) {
        //不在线上请求网络获取ip城市信息
    }

    /**
     * Only the subscription ends; the counters and the connection map keep their values for a
     * later init().
     */
    public void destory() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void setTunnelType(int type) {
        NVGlobal.setForceTunnel(type);
    }

    /**
     * These commands only post a Message with a what code on EventBus2 and do not wait for any result.
     * Tunnel codes are 3000x and push tunnel codes are 1000x.
     */
    public void closeSharkTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_CLOSE_SHARK_TUNNEL;
        EventBus2.getInstance().post(message);
    }

    public void reConnectSharkTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_RE_CONNECT_SHARK_TUNNEL;
        EventBus2.getInstance().post(message);
    }

    public void closeSharkPushTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL;
        EventBus2.getInstance().post(message);
    }

    public void reConnectSharkPushTunnel() {
        Message message = new Message();
        message.what = CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL;
        EventBus2.getInstance().post(message);
    }

    public void setChangeListener(NVNetworkDebugChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Non-null only while the push tunnel reports an ip; the value half holds that ip's city.
     */
    public Map.Entry<String, String> debugSharkPushIpAndCity;
    public boolean debugSharkPushStatus; // tunnel的状态
    public int debugSharkPushLoginStatus;// push登录的状态
    //push 收到push消息的数量
    public static int debugSharkPushReceiveMsgCount = 0;

}
