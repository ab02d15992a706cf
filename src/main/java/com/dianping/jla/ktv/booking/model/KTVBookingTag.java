package com.dianping.jla.ktv.booking.model;

/**
 * One tab of the KTV booking screen: the key its badge count is kept under, the name shown, and the
 * page it loads (null for the order tab, which builds its own pages).
 */
public class KTVBookingTag {

    public final String key;
    public final String name;
    public final String url;

    public KTVBookingTag(String key, String name, String url) {
        this.key = key;
        this.name = name;
        this.url = url;
    }
}
