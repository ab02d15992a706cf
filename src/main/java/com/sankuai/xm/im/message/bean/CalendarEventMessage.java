/*
 * Holds a calendar event sent in chat: start and end, subject, place and reminder, plus a
 * participant, a remark and a calendar id. The first five fields have no setters, so only the
 * five-argument constructor fills them. The other three are set afterwards and stay null or 0
 * until then. copyTo is inherited from IMMessage, so a copy carries only the base message fields
 * and none of the calendar ones.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 日历消息: 起止时间、主题、地点、提醒、参与人、备注与日历 id (message type 5).
 */
public class CalendarEventMessage extends IMMessage {
    private long dtstart;
    private long dtend;
    private String summary;
    private String location;
    private String trigger;
    private String participant;
    private String remark;
    private long calendarId;

    public CalendarEventMessage() {
        setMsgType(5);
    }

    public CalendarEventMessage(long dtstart, long dtend, String summary, String location, String trigger) {
        // Chains to the no-argument constructor so msgType is 5 on this path too.
        this();
        this.dtstart = dtstart;
        this.dtend = dtend;
        this.summary = summary;
        this.location = location;
        this.trigger = trigger;
    }

    public long getDtstart() {
        return dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public String getSummary() {
        return summary;
    }

    public String getLocation() {
        return location;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }
}
