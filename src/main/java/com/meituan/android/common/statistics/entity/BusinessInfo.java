/*
 * Builds the JSON for an event's business values one field at a time. A null field is left out,
 * because JSONObject.put with a null value removes the key rather than storing it.
 */
package com.meituan.android.common.statistics.entity;

import org.json.JSONObject;

import java.util.Map;

/**
 * Business values an event carries (the "val_val" part): ids of what the page showed.
 */
public class BusinessInfo {

    public String query_id;
    public String sort_id;
    public String keyword;
    public String deal_id;
    public String cat_id;
    public String coupon_id;
    public String order_id;
    public String region_id;
    public String poi_id;
    public Object custom;
    public Map<String, Object> ab_test;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("query_id", query_id);
            json.put("sort_id", sort_id);
            json.put("keyword", keyword);
            json.put("deal_id", deal_id);
            json.put("cat_id", cat_id);
            json.put("coupon_id", coupon_id);
            json.put("order_id", order_id);
            json.put("region_id", region_id);
            json.put("poi_id", poi_id);
            // A Map in custom becomes a nested JSON object; any other value, such as a String or a
            // number, goes in as it is.
            json.put("custom", custom instanceof Map ? new JSONObject((Map) custom) : custom);
            json.put("ab_test", ab_test == null ? null : new JSONObject(ab_test));
        } catch (Exception ignored) {
        }
        return json;
    }
}
