/*
 * Collects statistics values for one page: standard and custom string entries, an A/B test map and
 * a channel name. fillMap flattens them into the map that the tracker stores or reports. Each put
 * keeps contentHash in step by XOR-ing key and value hashes in and out, so it equals the XOR of
 * key.hashCode() ^ value.hashCode() over every standard and custom entry, in whatever order the
 * puts came.
 */
package com.dianping.diting;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PageParams implements Cloneable {
    private HashMap<String, String> standardValues = new HashMap<>();
    private HashMap<String, String> customValues = new HashMap<>();
    private HashMap<String, String> abTestValues = new HashMap<>();
    private String channel = null;

    private boolean enabled = false;
    private int contentHash;

    private String pageName;
    private String pageUrl;

    static {
        com.meituan.android.paladin.b.a("ae33f21fc79a8df0a28b8d9ee0e66bd7");
    }

    @Override
    public Object clone() {
        PageParams cloneParams = null;
        try {
            cloneParams = (PageParams) super.clone();
            cloneParams.channel = this.channel;
            cloneParams.enabled = this.enabled;
            cloneParams.contentHash = this.contentHash;
            cloneParams.pageName = this.pageName;
            cloneParams.pageUrl = this.pageUrl;
            cloneParams.standardValues = new HashMap<>(this.standardValues);
            cloneParams.customValues = new HashMap<>(this.customValues);
            cloneParams.abTestValues = new HashMap<>(this.abTestValues);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneParams;
    }

    public void putStandardValue(DTInfoKeys key, String value) {
        // Keys flagged custom go to customValues under their string form instead, with the same
        // hash bookkeeping.
        if (key.isCustom()) {
            putCustomValue(key.toString(),value);
            return;
        }
        // Storing a value equal to the current one changes neither map nor hash.
        if (standardValues.containsKey(key.toString()) &&
                standardValues.get(key.toString()) != null &&
                standardValues.get(key.toString()).equals(value)) {
            return;
        }
        // A null value removes the entry and XORs its old pair out of the hash; removing an absent
        // key does nothing.
        if (value == null) {
            if (standardValues.containsKey(key.toString())) {
                String oldValue = standardValues.remove(key.toString());
                if (oldValue != null) {
                    contentHash = contentHash ^ oldValue.hashCode() ^ key.toString().hashCode();
                }
            }
        } else {
            String oldValue = standardValues.get(key.toString());
            standardValues.put(key.toString(), value);
            // Replacing an entry XORs the old pair out before the new pair goes in: putting a=x
            // then a=y leaves only hash(a) ^ hash(y) from that key.
            if (oldValue != null) {
                contentHash = contentHash ^ key.toString().hashCode() ^ oldValue.hashCode();
            }
            contentHash = contentHash ^ key.toString().hashCode() ^ value.hashCode();
        }
    }


    public void putCustomValue(String key, String value) {
        if (customValues.containsKey(key) &&
                customValues.get(key) != null &&
                customValues.get(key).equals(value)) {
            return;
        }

        if (value == null) {
            if (customValues.containsKey(key)) {
                String oldValue = customValues.remove(key);
                if (oldValue != null) {
                    contentHash = contentHash ^ oldValue.hashCode() ^ key.hashCode();
                }
            }
        } else {
            String oldValue = customValues.get(key);
            customValues.put(key, value);
            if (oldValue != null) {
                contentHash = contentHash ^ key.hashCode() ^ oldValue.hashCode();
            }
            contentHash = contentHash ^ key.hashCode() ^ value.hashCode();
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Standard entries become top-level keys, overwriting same-named keys already in map; custom
     * and A/B values are nested as JSON objects under custom and abtest, added only when
     * non-empty.
     */
    public void fillMap(@NonNull Map<String, Object> map) {
        map.putAll(standardValues);

        if (!customValues.isEmpty()) {
            map.put("custom", toJson(customValues));
        }
        if (!abTestValues.isEmpty()) {
            map.put("abtest", toJson(abTestValues));
        }
    }


    /**
     * A null map gives an empty object; an entry that JSONObject.put rejects is printed and
     * skipped while the rest are still copied.
     */
    private static JSONObject toJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }
}
