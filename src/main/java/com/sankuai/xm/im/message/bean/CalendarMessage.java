package com.sankuai.xm.im.message.bean;

/**
 * 日程消息 under its readable name: the calendar message (type 5) the chat kit's calendar plugin
 * sends; {@link CalendarEventMessage} holds its fields.
 */
public class CalendarMessage extends CalendarEventMessage {

    public CalendarMessage(long dtstart, long dtend, String summary, String location, String trigger) {
        super(dtstart, dtend, summary, location, trigger);
    }

    public String getTitle() {
        return getSummary();
    }

    public long getStartTime() {
        return getDtstart();
    }

    public long getEndTime() {
        return getDtend();
    }

    /** The reminder, as the calendar page gives it (minutes before the start, as text). */
    public String getReminderDuration() {
        return getTrigger();
    }
}
