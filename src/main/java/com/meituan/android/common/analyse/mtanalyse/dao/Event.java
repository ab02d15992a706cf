package com.meituan.android.common.analyse.mtanalyse.dao;

/**
 * One analytics event as the "event" table keeps it: its row id, name, location, value and time.
 */
public class Event {

    private Long id;
    private String nm;
    private String loc;
    private String val;
    private Integer tm;

    public Event(Long id, String nm, String loc, String val, Integer tm) {
        this.id = id;
        this.nm = nm;
        this.loc = loc;
        this.val = val;
        this.tm = tm;
    }

    public Long getId() {
        return id;
    }

    public String getNm() {
        return nm;
    }

    public String getLoc() {
        return loc;
    }

    public String getVal() {
        return val;
    }

    public Integer getTm() {
        return tm;
    }
}
