package com.meituan.android.common.statistics.entity;

import com.meituan.android.common.statistics.channel.EventName;

import org.json.JSONObject;

import java.util.Map;

/**
 * One statistics event: its kind (nm), the ids of the element and page it names, its values and
 * the business info it carries. {@link com.meituan.android.common.statistics.channel.Channel}
 * fills it in and queues it.
 */
public class EventInfo {

    public EventName nm;

    public String val_bid;

    public String val_cid;

    public String val_act;

    public Map<String, Object> val_lab;

    public BusinessInfo val_val;

    public String element_id;

    public String event_type;

    public String index;

    /** How the event came to be: 0 written by hand, 1 and up by the automatic trackers. */
    public int isAuto;

    /** Time the event was written, in epoch millis. */
    public long tm;

    /** Name of the channel the event went out on. */
    public String category;

    /** The event as the JSON object the reporter sends. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nm", nm == null ? null : nm.toString());
            json.put("val_bid", val_bid);
            json.put("val_cid", val_cid);
            json.put("val_act", val_act);
            json.put("val_lab", val_lab == null ? null : new JSONObject(val_lab));
            json.put("val_val", val_val == null ? null : val_val.toJson());
            json.put("element_id", element_id);
            json.put("event_type", event_type);
            json.put("index", index);
            json.put("isauto", isAuto);
            json.put("tm", tm);
            json.put("category", category);
        } catch (Exception ignored) {
        }
        return json;
    }
}
