/*
 * Stores one replacement domain per business under a fixed string key in the given preferences.
 * Each getter reads its key, and each setter writes it with apply(). A key that was never written
 * reads as null.
 */
package com.sankuai.network;

import android.content.SharedPreferences;

/**
 * The debug replacement domains of the API hosts, one per business; an empty value leaves that
 * host as it is. Kept in the app's preferences.
 */
public class DomainConfig {

    private final SharedPreferences prefs;

    /**
     * Package-private, so instances come from NetworkConfigManager, which opens the preferences
     * file.
     */
    DomainConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private String get(String key) {
        // A missing key yields null, and an empty string stored by a setter comes back as the
        // empty string.
        return prefs.getString(key, null);
    }

    private void set(String key, String domain) {
        // apply() updates memory at once and disk in the background, so a get() right after a
        // set() already sees the new value; passing null to putString removes the key.
        prefs.edit().putString(key, domain).apply();
    }

    public String getApiDomain() { return get("api"); }
    public void setApiDomain(String d) { set("api", d); }
    public String getMapiDomain() { return get("mapi"); }
    public void setMapiDomain(String d) { set("mapi", d); }
    public String getBookingDomain() { return get("booking"); }
    public void setBookingDomain(String d) { set("booking", d); }
    public String getTuanDomain() { return get("tuan"); }
    public void setTuanDomain(String d) { set("tuan", d); }
    public String getPayDomain() { return get("pay"); }
    public void setPayDomain(String d) { set("pay", d); }
    public String getMovieDomain() { return get("movie"); }
    public void setMovieDomain(String d) { set("movie", d); }
    public String getMembercardDomain() { return get("membercard"); }
    public void setMembercardDomain(String d) { set("membercard", d); }
    public String getTakeawayDomain() { return get("takeaway"); }
    public void setTakeawayDomain(String d) { set("takeaway", d); }
    public String getHuihuiDomain() { return get("huihui"); }
    public void setHuihuiDomain(String d) { set("huihui", d); }
    public String getBeautyDomain() { return get("beauty"); }
    public void setBeautyDomain(String d) { set("beauty", d); }
    public String getLocateDomain() { return get("locate"); }
    public void setLocateDomain(String d) { set("locate", d); }
    /**
     * The config domain has a getter but no setter here.
     */
    public String getConfigDomain() { return get("config"); }
    public String getGaDomain() { return get("ga"); }
    public void setGaDomain(String d) { set("ga", d); }
    public String getMeituanDomain() { return get("meituan"); }
    public void setMeituanDomain(String d) { set("meituan", d); }
}
