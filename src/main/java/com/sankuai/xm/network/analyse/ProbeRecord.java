/*
 * Mutable data holder for one probe event: message, category, network type, IP and time. Every
 * string field starts empty rather than null.
 */
package com.sankuai.xm.network.analyse;

public class ProbeRecord {

    private String message = "";

    private String category = "";

    private int netType = 0;

    private String ip = "";

    /**
     * Set to the time the record is built. TrafficAnalyser subtracts the first record's timestamp
     * from this to decide when a batch is old enough to submit.
     */
    private long timestamp = System.currentTimeMillis();

    static {
        com.meituan.android.paladin.b.a("5b2884cf7fe36e83079af04c943e44e7");
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
