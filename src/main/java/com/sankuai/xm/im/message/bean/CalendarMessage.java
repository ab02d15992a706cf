package com.sankuai.xm.im.message.bean;

/**
 * 日程消息 under its readable name: the calendar message (type 5) the chat kit's calendar plugin
 * sends; the SDK's short-named {@link b} holds its fields.
 */
public class CalendarMessage extends b {

    public CalendarMessage(long dtstart, long dtend, String summary, String location, String trigger) {
        super(dtstart, dtend, summary, location, trigger);
    }

    public String getTitle() {
        return c();
    }

    public long getStartTime() {
        return a();
    }

    public long getEndTime() {
        return b();
    }

    public String getLocation() {
        return d();
    }

    /** The reminder, as the calendar page gives it (minutes before the start, as text). */
    public String getReminderDuration() {
        return e();
    }
}
