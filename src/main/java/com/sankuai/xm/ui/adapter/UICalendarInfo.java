/*
 * Calendar message body; UIMessage's factory sets every field except calendarID, remark and
 * participant.
 */
package com.sankuai.xm.ui.adapter;

public class UICalendarInfo {

    public long calendarID;

    public long dtstart;

    public long dtend;

    public String summary;

    public String location;

    public String remark;

    public String participant;

    public String trigger;
}
