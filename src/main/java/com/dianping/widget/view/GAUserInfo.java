/*
 * Holds the fields of a statistics event and converts them to and from string maps: toMap writes
 * only set values, turning the index and order_id sentinels into absence, and updateFromMap parses
 * strings back into fields. The other methods build on that map: merging into an outgoing value
 * map, building page-view parameters, hashing, and copying one info into another.
 */
package com.dianping.widget.view;

import com.dianping.diting.DTInfoKeys;
import com.dianping.diting.PageParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The business values a statistics event carries (shop, deal, order, index, title...). Unset
 * values are null; order_id uses Long.MAX_VALUE for unset and index may hold Integer.MAX_VALUE for
 * "no index".
 */
public class GAUserInfo implements Cloneable {

    public Integer index;
    public String title;
    public String keyword;
    public String query_id;
    public Integer sort_id;
    public Integer deal_id;
    public Integer category_id;
    public String receipt_id;
    /**
     * A primitive long cannot be null, so Long.MAX_VALUE marks it unset; toMap and updateFromMap
     * both honour that.
     */
    public long order_id = Long.MAX_VALUE;
    public Integer region_id;
    public Integer shop_id;
    public String biz_id;
    public String abtest;
    public String utm;
    public String marketing_source;
    public String lx_channel;
    public String desc;
    public String url;
    public String unit;
    public String path;

    /**
     * Only read by isHashEnabled and copied by deepClone; getHash does not look at it.
     */
    private boolean hashEnabled;

    /** This info's set values by name, as strings. */
    public Map<String, String> toMap() {
        // A LinkedHashMap keeps the field order below. For index Integer.MAX_VALUE and title "a",
        // the result is just {title=a}.
        Map<String, String> map = new LinkedHashMap<String, String>();
        put(map, "index", index != null && index != Integer.MAX_VALUE ? index : null);
        put(map, "title", title);
        put(map, "keyword", keyword);
        put(map, "query_id", query_id);
        put(map, "sort_id", sort_id);
        put(map, "deal_id", deal_id);
        put(map, "category_id", category_id);
        put(map, "receipt_id", receipt_id);
        put(map, "order_id", order_id != Long.MAX_VALUE ? order_id : null);
        put(map, "region_id", region_id);
        put(map, "shop_id", shop_id);
        put(map, "biz_id", biz_id);
        put(map, "abtest", abtest);
        put(map, "utm", utm);
        put(map, "marketing_source", marketing_source);
        put(map, "lx_channel", lx_channel);
        put(map, "desc", desc);
        put(map, "url", url);
        put(map, "unit", unit);
        put(map, "path", path);
        return map;
    }

    private static void put(Map<String, String> map, String key, Object value) {
        // Null values are skipped, so a name is absent rather than mapped to "null".
        if (value != null) {
            map.put(key, String.valueOf(value));
        }
    }

    /**
     * Writes this info's values into valueMap, then those of other (which win) when it is given.
     */
    public void updateGAUserInfo(Map<String, String> valueMap, GAUserInfo other) {
        valueMap.putAll(toMap());
        if (other != null) {
            // Values of other replace same-named ones from this info; names that neither sets stay
            // as they were in valueMap.
            valueMap.putAll(other.toMap());
        }
    }

    /** Sets the values named in the map; names it does not know are left out. */
    public void updateFromMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> e : map.entrySet()) {
            String v = e.getValue();
            switch (e.getKey()) {
                // Number fields pass through toInt, so "12 " becomes 12 and a null or unparseable
                // value clears the field to null.
                case "index": index = toInt(v); break;
                case "title": title = v; break;
                case "keyword": keyword = v; break;
                case "query_id": query_id = v; break;
                case "sort_id": sort_id = toInt(v); break;
                case "deal_id": deal_id = toInt(v); break;
                case "category_id": category_id = toInt(v); break;
                case "receipt_id": receipt_id = v; break;
                case "order_id":
                    try {
                        // Null or unparseable text sets order_id back to its unset marker rather
                        // than failing.
                        order_id = v == null ? Long.MAX_VALUE : Long.parseLong(v.trim());
                    } catch (NumberFormatException ex) {
                        order_id = Long.MAX_VALUE;
                    }
                    break;
                case "region_id": region_id = toInt(v); break;
                case "shop_id": shop_id = toInt(v); break;
                case "biz_id": biz_id = v; break;
                case "abtest": abtest = v; break;
                case "utm": utm = v; break;
                case "marketing_source": marketing_source = v; break;
                case "lx_channel": lx_channel = v; break;
                case "desc": desc = v; break;
                case "url": url = v; break;
                case "unit": unit = v; break;
                case "path": path = v; break;
                default: break;
            }
        }
    }

    private static Integer toInt(String v) {
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The values as page parameters of the page-view tracker. */
    public PageParams toDTUserInfo() {
        PageParams params = new PageParams();
        for (Map.Entry<String, String> e : toMap().entrySet()) {
            // lx_channel goes to the channel, not into the values; other names go in as standard
            // keys when a DTInfoKeys constant prints as that name, otherwise as custom keys.
            if ("lx_channel".equals(e.getKey())) {
                params.setChannel(e.getValue());
            } else {
                DTInfoKeys key = standardKey(e.getKey());
                if (key != null) {
                    params.putStandardValue(key, e.getValue());
                } else {
                    params.putCustomValue(e.getKey(), e.getValue());
                }
            }
        }
        return params;
    }

    private static DTInfoKeys standardKey(String name) {
        // Linear search over all constants on each call, matching by toString.
        for (DTInfoKeys key : DTInfoKeys.values()) {
            if (key.toString().equals(name)) {
                return key;
            }
        }
        return null;
    }

    /** Copies every value of other into this one. */
    public void deepClone(GAUserInfo other) {
        if (other == null) {
            return;
        }
        // Every currently set name is mapped to null first, so the updateFromMap below clears this
        // info's values before the copy.
        Map<String, String> unset = new LinkedHashMap<String, String>();
        for (String key : toMap().keySet()) {
            unset.put(key, null);
        }
        updateFromMap(unset);
        // index and order_id are copied directly because toMap drops their sentinels; without this
        // an Integer.MAX_VALUE index in other would end up null here.
        index = other.index;
        order_id = other.order_id;
        updateFromMap(other.toMap());
        hashEnabled = other.hashEnabled;
    }

    public void enableHash(boolean enable) {
        hashEnabled = enable;
    }

    public boolean isHashEnabled() {
        return hashEnabled;
    }

    /** A hash of the values, telling one piece of info from another. */
    public int getHash() {
        // Equal field values give equal hashes, since a map's hash sums its entries whatever their
        // order.
        return toMap().hashCode();
    }

    @Override
    public Object clone() {
        try {
            // The class implements Cloneable, so this returns a shallow field copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            GAUserInfo copy = new GAUserInfo();
            copy.deepClone(this);
            return copy;
        }
    }
}
