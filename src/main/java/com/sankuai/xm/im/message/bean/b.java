package com.sankuai.xm.im.message.bean;

/**
 * 日历消息: 起止时间、主题、地点、提醒、参与人、备注与日历 id (message type 5), under the short name its callers use.
 */
public class b extends IMMessage {
    private long dtstart;
    private long dtend;
    private String summary;
    private String location;
    private String trigger;
    private String participant;
    private String remark;
    private long calendarId;

    public b() {
        setMsgType(5);
    }

    public b(long dtstart, long dtend, String summary, String location, String trigger) {
        this();
        this.dtstart = dtstart;
        this.dtend = dtend;
        this.summary = summary;
        this.location = location;
        this.trigger = trigger;
    }

    public long a() {
        return dtstart;
    }

    public long b() {
        return dtend;
    }

    public String c() {
        return summary;
    }

    public String d() {
        return location;
    }

    public String e() {
        return trigger;
    }

    public String f() {
        return participant;
    }

    public void d(String participant) {
        this.participant = participant;
    }

    public String g() {
        return remark;
    }

    public void e(String remark) {
        this.remark = remark;
    }

    public long h() {
        return calendarId;
    }

    public void c(long calendarId) {
        this.calendarId = calendarId;
    }
}
