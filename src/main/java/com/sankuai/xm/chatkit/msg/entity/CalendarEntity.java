package com.sankuai.xm.chatkit.msg.entity;

/**
 * A calendar message's content as its bubble shows it: the title, place, start and end times
 * (milliseconds), the members (a JSON array of names), the reminder and the sender.
 */
public class CalendarEntity {
    public String title;
    public String location;
    public long beginTime;
    public long endTime;
    public String members;
    public String remind;
    public String sender;
}
