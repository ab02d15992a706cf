/*
 * Holds the state of one page: a fixed key, a name (cid) that can change, its channel, and request
 * ids for it and for the page it came from. It also keeps a map of values that setValLab adds to
 * and clearValLab empties.
 */
package com.meituan.android.common.statistics.pageinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What the statistics SDK keeps about one page: its name (cid), the channel it reports on, and
 * the values (val_lab) set for its next page event.
 */
public class PageInfo {

    /**
     * Fixed at construction; PageInfoManager keeps the page under this key.
     */
    private final String key;
    private String cid;
    private String category;
    private String requestId;
    private String refCid;
    private String refRequestId;
    private final Map<String, Object> valLab = new HashMap<>();

    public PageInfo(String key, String cid) {
        this.key = key;
        this.cid = cid;
    }

    public String getKey() {
        return key;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRefCid() {
        return refCid;
    }

    public void setRefCid(String refCid) {
        this.refCid = refCid;
    }

    public String getRefRequestId() {
        return refRequestId;
    }

    public void setRefRequestId(String refRequestId) {
        this.refRequestId = refRequestId;
    }

    /**
     * Returns the stored map itself, so changes made through it show in later reads.
     */
    public Map<String, Object> getValLab() {
        return valLab;
    }

    /**
     * Merges rather than replaces: new keys overwrite same-named ones and other keys stay, so
     * {a:1} then {b:2} leaves {a:1,b:2}. A null map adds nothing.
     */
    public void setValLab(Map<String, Object> values) {
        if (values != null) {
            valLab.putAll(values);
        }
    }

    public void clearValLab() {
        valLab.clear();
    }
}
