package com.meituan.android.common.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.channel.DefaultEnvironment;
import com.meituan.android.common.statistics.channel.EventName;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.unionid.AbsNetworkHandler;
import com.meituan.android.common.unionid.UnionIdHandler;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Entry of the statistics SDK: set up with the app's environment and the handler that asks the
 * server for the union id; hands out the reporting channels; follows the pages (name, referrer,
 * request id, values) and queues every event with the environment for the reporter.
 */
public final class Statistics {

    private static final String TAG = "statistics";
    private static final String DEFAULT_CHANNEL = "default";
    /** Events kept for the reporter at most; the oldest are dropped past this. */
    private static final int MAX_QUEUED_EVENTS = 500;

    private static volatile boolean sInitialized;
    private static Context sContext;
    private static DefaultEnvironment sEnvironment = new DefaultEnvironment();
    private static String sDefaultChannelName = DEFAULT_CHANNEL;
    private static final Map<String, Channel> sChannels = new HashMap<>();
    private static final Map<String, String> sPageChannelNames = new HashMap<>();
    private static final Set<String> sAutoPVDisabled = new HashSet<>();
    private static final Set<String> sAutoPDDisabled = new HashSet<>();
    private static final Set<String> sPageIdentifyDisabled = new HashSet<>();
    private static final ArrayDeque<JSONObject> sEvents = new ArrayDeque<>();
    private static long sEventCount;
    private static String sCurrentPageKey;
    private static String sRefPageKey;
    private static boolean sDebug;
    private static boolean sMock;
    private static Uri sMockUri;

    private Statistics() {
    }

    /**
     * Sets the SDK up: the app's environment goes with every event, and the union id is asked of
     * the server through networkHandler when none is stored yet.
     */
    public static synchronized void init(Context context, AbsEnvironment environment, AbsNetworkHandler networkHandler) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sEnvironment = new DefaultEnvironment(environment);
        UnionIdHandler handler = UnionIdHandler.getSingleInstance(sContext);
        handler.setNetworkHandler(networkHandler);
        handler.getUnionId(null);
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** The union id stored on this device; "" before the server has given one. */
    public static String getUnionId() {
        Context context = sContext;
        if (context == null) {
            return "";
        }
        String id = UnionIdHandler.getSingleInstance(context).getUnionIdFromLocal();
        return id == null ? "" : id;
    }

    public static void setDPID(String dpid) {
        sEnvironment.setEnvironment("dpid", dpid);
    }

    // ----- channels -----

    public static Channel getChannel() {
        return getChannel(sDefaultChannelName);
    }

    public static Channel getChannel(String name) {
        if (TextUtils.isEmpty(name)) {
            name = sDefaultChannelName;
        }
        synchronized (sChannels) {
            Channel channel = sChannels.get(name);
            if (channel == null) {
                channel = new Channel(name);
                sChannels.put(name, channel);
            }
            return channel;
        }
    }

    public static void setDefaultChannelName(String name) {
        if (!TextUtils.isEmpty(name)) {
            sDefaultChannelName = name;
        }
    }

    /** The channel the automatic events of the page under pageInfoKey go out on. */
    public static synchronized void setDefaultChannelName(String pageInfoKey, String name) {
        if (TextUtils.isEmpty(pageInfoKey)) {
            return;
        }
        sPageChannelNames.put(pageInfoKey, name);
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        if (page != null) {
            page.setCategory(name);
        }
    }

    // ----- pages -----

    public static void addPageInfo(String pageInfoKey, String cid) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, cid);
    }

    /** Renames the page under pageInfoKey (adding it when unknown). */
    public static void resetPageName(String pageInfoKey, String cid) {
        PageInfoManager.getInstance().addPageInfo(pageInfoKey, cid);
    }

    public static void setValLab(String pageInfoKey, Map<String, Object> valLab) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        if (page == null) {
            page = PageInfoManager.getInstance().addPageInfo(pageInfoKey, null);
        }
        if (page != null) {
            page.setValLab(valLab);
        }
    }

    /** The name (cid) of the page shown now; null when none is. */
    public static String getPageName() {
        return getPageName(sCurrentPageKey);
    }

    public static String getPageName(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getCid();
    }

    /** The name of the page shown before the current one. */
    public static String getRefPageName() {
        return getPageName(sRefPageKey);
    }

    public static String getRefPageName(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getRefCid();
    }

    /** The request id of the current page view: a new one each time a page shows. */
    public static String getRequestId() {
        return getRequestId(sCurrentPageKey);
    }

    public static String getRequestId(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getRequestId();
    }

    public static String getRefRequestId(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getRefRequestId();
    }

    public static synchronized void enableAutoPV(String pageInfoKey) {
        sAutoPVDisabled.remove(pageInfoKey);
    }

    public static synchronized void disableAutoPV(String pageInfoKey) {
        sAutoPVDisabled.add(pageInfoKey);
    }

    public static synchronized boolean isAutoPVEnabled(String pageInfoKey) {
        return !sAutoPVDisabled.contains(pageInfoKey);
    }

    public static synchronized void enableAutoPD(String pageInfoKey) {
        sAutoPDDisabled.remove(pageInfoKey);
    }

    public static synchronized void disableAutoPD(String pageInfoKey) {
        sAutoPDDisabled.add(pageInfoKey);
    }

    public static synchronized boolean isAutoPDEnabled(String pageInfoKey) {
        return !sAutoPDDisabled.contains(pageInfoKey);
    }

    public static synchronized void disableAutoPVPD(String pageInfoKey) {
        sAutoPVDisabled.add(pageInfoKey);
        sAutoPDDisabled.add(pageInfoKey);
    }

    /** With page identify on (the default) a page that shows gets a new request id. */
    public static synchronized void enablePageIdentify(String pageInfoKey) {
        sPageIdentifyDisabled.remove(pageInfoKey);
    }

    public static synchronized void disablePageIdentify(String pageInfoKey) {
        sPageIdentifyDisabled.add(pageInfoKey);
    }

    /**
     * A page shows: it becomes the current page (the one before it its referrer), gets a new
     * request id, and its automatic page view goes out unless disabled.
     */
    public static void onResume(Object page) {
        String key = AppUtil.generatePageInfoKey(page);
        if (key == null) {
            return;
        }
        PageInfo info;
        boolean autoPV;
        String channel;
        synchronized (Statistics.class) {
            info = PageInfoManager.getInstance().getPageInfo(key);
            if (info == null) {
                info = PageInfoManager.getInstance().addPageInfo(key, page.getClass().getName());
            }
            if (!key.equals(sCurrentPageKey)) {
                sRefPageKey = sCurrentPageKey;
                sCurrentPageKey = key;
                PageInfo ref = PageInfoManager.getInstance().getPageInfo(sRefPageKey);
                if (ref != null) {
                    info.setRefCid(ref.getCid());
                    info.setRefRequestId(ref.getRequestId());
                }
            }
            if (!sPageIdentifyDisabled.contains(key) || info.getRequestId() == null) {
                info.setRequestId(UUID.randomUUID().toString());
            }
            autoPV = !sAutoPVDisabled.contains(key);
            channel = sPageChannelNames.get(key);
        }
        if (autoPV) {
            getChannel(channel).writeAutoPageView(key, null);
        }
    }

    /** A page goes away: its automatic page disappear goes out unless disabled. */
    public static void onPause(Object page) {
        String key = AppUtil.generatePageInfoKey(page);
        if (key == null) {
            return;
        }
        boolean autoPD;
        String channel;
        synchronized (Statistics.class) {
            autoPD = !sAutoPDDisabled.contains(key);
            channel = sPageChannelNames.get(key);
        }
        if (autoPD) {
            getChannel(channel).writeAutoPageDisappear(key, null);
        }
    }

    /** The app comes to the foreground: a new session starts when the last one ran out. */
    public static void onStart(Object page) {
        Context context = sContext;
        if (context != null && com.meituan.android.common.utils.StatUtil.isMsidValid(context, sEnvironment)) {
            sEnvironment.setEnvironment("msid", UUID.randomUUID().toString() + System.currentTimeMillis());
        }
    }

    /** The app goes to the background: the time is kept, to end the session 30 minutes on. */
    public static void onStop(Context context) {
        if (context != null) {
            com.meituan.android.common.utils.StatUtil.witheQuitTime(context, System.currentTimeMillis());
        }
    }

    // ----- debug and mock -----

    public static void enableDebug() {
        sDebug = true;
    }

    public static void disableDebug() {
        sDebug = false;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /** Events go to the mock server set by {@link #setMockUri} instead of the real one. */
    public static void enableMock() {
        sMock = true;
    }

    public static void disableMock() {
        sMock = false;
    }

    public static void setMockUri(Uri uri) {
        sMockUri = uri;
    }

    /**
     * An event written by a web page: a JSON object with the channel ("category"), the kind
     * ("nm": mge, mpt, order, pay, report), "val_bid", "val_cid", "event_type" and the values
     * ("val_lab"). Answers a JSON text with "code" 0, or -1 and a message.
     */
    public static String JsToNative(String data) {
        JSONObject result = new JSONObject();
        try {
            JSONObject event = new JSONObject(data);
            EventInfo info = new EventInfo();
            String nm = event.optString("nm", EventName.MGE.toString());
            for (EventName name : EventName.values()) {
                if (name.equals(nm.toLowerCase())) {
                    info.nm = name;
                }
            }
            if (info.nm == null) {
                throw new IllegalArgumentException("unknown nm: " + nm);
            }
            info.val_bid = event.optString("val_bid", null);
            info.val_cid = event.optString("val_cid", null);
            info.event_type = event.optString("event_type", null);
            JSONObject lab = event.optJSONObject("val_lab");
            if (lab != null) {
                Map<String, Object> values = new HashMap<>();
                Iterator<String> keys = lab.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, lab.opt(key));
                }
                info.val_lab = values;
            }
            getChannel(event.optString("category", null)).writeEvent(info);
            result.put("code", 0);
        } catch (Exception e) {
            try {
                result.put("code", -1);
                result.put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return result.toString();
    }

    // ----- the queue -----

    /**
     * Queues one event with the environment, the page's request ids and a time for the reporter.
     */
    public static void report(String pageInfoKey, EventInfo info) {
        if (info == null) {
            return;
        }
        if (info.tm == 0) {
            info.tm = System.currentTimeMillis();
        }
        JSONObject json = info.toJson();
        try {
            String key = pageInfoKey == null ? sCurrentPageKey : pageInfoKey;
            json.put("req_id", getRequestId(key));
            json.put("refer_req_id", getRefRequestId(key));
            json.put("env", new JSONObject(sEnvironment.getEnvironment()));
            json.put("union_id", getUnionId());
        } catch (Exception ignored) {
        }
        synchronized (sEvents) {
            sEvents.addLast(json);
            while (sEvents.size() > MAX_QUEUED_EVENTS) {
                sEvents.removeFirst();
            }
            sEventCount++;
        }
        if (sDebug) {
            Log.d(TAG, json.toString());
        }
    }

    /** How many events were written since the process started. */
    public static long getEventCount() {
        synchronized (sEvents) {
            return sEventCount;
        }
    }
}
