/*
 * Plain data holder for a calendar event message, with start and end times as longs and the
 * remaining details as strings.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitCalendarInfo {
    /**
     * 该日程在日历上的用户id，即uid
     */
    public long calendarID;
    /**
     * 日程开始时间
     */
    public long dtstart;
    /**
     * 日程结束时间
     */
    public long dtend;
    /**
     * 日程概要
     */
    public String summary;
    /**
     * 地点
     */
    public String location;
    /**
     * 与会者id
     */
    public String participant;
    /**
     * 提醒时间
     */
    public String trigger;
    /**
     * 备注
     */
    public String remark;
}
