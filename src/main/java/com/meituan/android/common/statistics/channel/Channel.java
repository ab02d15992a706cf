package com.meituan.android.common.statistics.channel;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One reporting channel (category) of the statistics SDK. Every write builds an {@link EventInfo}
 * (its kind, element id, page id and values) and hands it to {@link Statistics}, which adds the
 * environment and queues it for the reporter.
 */
public class Channel {

    static final String TYPE_CLICK = "click";
    static final String TYPE_VIEW = "view";
    static final String TYPE_EDIT = "edit";
    static final String TYPE_ORDER = "order";
    static final String TYPE_PAY = "pay";
    static final String TYPE_PV = "pv";
    static final String TYPE_PD = "pd";
    static final String TYPE_SYSTEM_CHECK = "sc";

    private final String name;
    private final Map<String, Map<String, Object>> tags = new HashMap<>();

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // ----- module events (page key, bid, values, cid) -----

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        writeModel(EventName.MGE, TYPE_CLICK, pageInfoKey, bid, valLab, cid);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModel(EventName.MGE, TYPE_CLICK, pageInfoKey, bid, valLab, null);
    }

    /**
     * A click inside a module: moduleKey names the module and goes into the values; the flags say
     * whether the click is automatic and whether it submits the page.
     */
    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String moduleKey,
                                boolean isAuto, boolean isSubmitting) {
        Map<String, Object> values = valLab == null ? new HashMap<String, Object>() : new HashMap<>(valLab);
        if (!TextUtils.isEmpty(moduleKey)) {
            values.put("module_key", moduleKey);
        }
        if (isSubmitting) {
            values.put("submit", Boolean.TRUE);
        }
        EventInfo info = buildEvent(EventName.MGE, TYPE_CLICK, pageInfoKey, bid, values, null);
        info.isAuto = isAuto ? 1 : 0;
        Statistics.report(pageInfoKey, info);
    }

    /** A click named by page (category) name, values and bid. */
    public void writeModelClick(String pageName, Map<String, Object> valLab, String bid) {
        writeModel(EventName.MGE, TYPE_CLICK, null, bid, valLab, pageName);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        writeModel(EventName.MGE, TYPE_VIEW, pageInfoKey, bid, valLab, cid);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModel(EventName.MGE, TYPE_VIEW, pageInfoKey, bid, valLab, null);
    }

    public void writeModelView(String pageName, Map<String, Object> valLab, String bid) {
        writeModel(EventName.MGE, TYPE_VIEW, null, bid, valLab, pageName);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        writeModel(EventName.MGE, TYPE_EDIT, pageInfoKey, bid, valLab, cid);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModel(EventName.MGE, TYPE_EDIT, pageInfoKey, bid, valLab, null);
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        writeModel(EventName.ORDER, TYPE_ORDER, pageInfoKey, bid, valLab, cid);
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModel(EventName.ORDER, TYPE_ORDER, pageInfoKey, bid, valLab, null);
    }

    public void writeBizOrder(String eventName, Map<String, Object> valLab, String bid) {
        writeModel(EventName.ORDER, TYPE_ORDER, null, bid, valLab, eventName);
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        writeModel(EventName.PAY, TYPE_PAY, pageInfoKey, bid, valLab, cid);
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> valLab) {
        writeModel(EventName.PAY, TYPE_PAY, pageInfoKey, bid, valLab, null);
    }

    public void writeBizPay(String eventName, Map<String, Object> valLab, String bid) {
        writeModel(EventName.PAY, TYPE_PAY, null, bid, valLab, eventName);
    }

    /** A check the system made (no user action). */
    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        writeModel(EventName.REPORT, TYPE_SYSTEM_CHECK, pageInfoKey, bid, valLab, cid);
    }

    // ----- page events -----

    /** A page view written by hand: the page is known under its key from now on, named cid. */
    public void writePageView(String pageInfoKey, String cid, Map<String, Object> valLab) {
        Statistics.addPageInfo(pageInfoKey, cid);
        writePage(TYPE_PV, pageInfoKey, cid, valLab, 0);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> valLab) {
        writePage(TYPE_PD, pageInfoKey, cid, valLab, 0);
    }

    /** A page view of the automatic tracker; the page's own cid names it. */
    public void writeAutoPageView(String pageInfoKey, Map<String, Object> valLab) {
        writePage(TYPE_PV, pageInfoKey, null, valLab, 1);
    }

    public void writeAutoPageDisappear(String pageInfoKey, Map<String, Object> valLab) {
        writePage(TYPE_PD, pageInfoKey, null, valLab, 1);
    }

    /** The older page track: a page name and its content. */
    public void writePageTrack(String pageName, String content) {
        Map<String, Object> values = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }
        EventInfo info = buildEvent(EventName.MPT, TYPE_PV, null, null, values, pageName);
        Statistics.report(null, info);
    }

    // ----- raw events -----

    public void writeEvent(EventInfo info) {
        writeEvent(null, info);
    }

    /** Writes an event built by the caller, for the page under pageInfoKey (or the current page). */
    public void writeEvent(String pageInfoKey, EventInfo info) {
        if (info == null) {
            return;
        }
        if (info.nm == null) {
            info.nm = EventName.MGE;
        }
        if (TextUtils.isEmpty(info.val_cid)) {
            info.val_cid = pageName(pageInfoKey);
        }
        Map<String, Object> tagsNow = allTags();
        if (!tagsNow.isEmpty()) {
            info.val_lab = info.val_lab == null ? new HashMap<String, Object>() : new HashMap<>(info.val_lab);
            info.val_lab.put("tag", tagsNow);
        }
        info.category = name;
        Statistics.report(pageInfoKey, info);
    }

    /** The older event form: kind, bid, cid, label, action and value as text. */
    public void writeEvent(EventName nm, String bid, String cid, String lab, String act, String val, boolean isAuto) {
        EventInfo info = new EventInfo();
        info.nm = nm;
        info.val_bid = bid;
        info.val_cid = cid;
        info.val_act = act;
        Map<String, Object> values = new HashMap<>();
        if (!TextUtils.isEmpty(lab)) {
            values.put("lab", lab);
        }
        if (!TextUtils.isEmpty(val)) {
            values.put("val", val);
        }
        info.val_lab = values;
        info.isAuto = isAuto ? 1 : 0;
        writeEvent(info);
    }

    /**
     * Sets the tags under key: they go with every later event of this channel (under "tag").
     * Null tags drop the key.
     */
    public synchronized void updateTag(String key, Map<String, Object> tag) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (tag == null) {
            tags.remove(key);
        } else {
            tags.put(key, new HashMap<>(tag));
        }
    }

    public synchronized Map<String, Object> getTag(String key) {
        Map<String, Object> tag = tags.get(key);
        return tag == null ? null : new HashMap<>(tag);
    }

    synchronized Map<String, Object> allTags() {
        return new HashMap<String, Object>(tags);
    }

    private void writeModel(EventName nm, String type, String pageInfoKey, String bid,
                            Map<String, Object> valLab, String cid) {
        Statistics.report(pageInfoKey, buildEvent(nm, type, pageInfoKey, bid, valLab, cid));
    }

    private void writePage(String type, String pageInfoKey, String cid, Map<String, Object> valLab, int isAuto) {
        Map<String, Object> values = new HashMap<>();
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        if (page != null) {
            values.putAll(page.getValLab());
        }
        if (valLab != null) {
            values.putAll(valLab);
        }
        EventInfo info = buildEvent(EventName.MPT, type, pageInfoKey, null, values, cid);
        info.isAuto = isAuto;
        Statistics.report(pageInfoKey, info);
    }

    private EventInfo buildEvent(EventName nm, String type, String pageInfoKey, String bid,
                                 Map<String, Object> valLab, String cid) {
        EventInfo info = new EventInfo();
        info.nm = nm;
        info.event_type = type;
        info.val_bid = bid;
        info.val_cid = TextUtils.isEmpty(cid) ? pageName(pageInfoKey) : cid;
        info.val_lab = valLab == null ? new HashMap<String, Object>() : new HashMap<>(valLab);
        Map<String, Object> tagsNow = allTags();
        if (!tagsNow.isEmpty()) {
            info.val_lab.put("tag", tagsNow);
        }
        info.category = name;
        return info;
    }

    private static String pageName(String pageInfoKey) {
        return pageInfoKey == null ? Statistics.getPageName() : Statistics.getPageName(pageInfoKey);
    }
}
