/*
 * Carries a calendar event as a protocol packet. marshall sets its URI, pushes the start and end
 * times, five strings and the calendar id, then lets ProtoPacket build the bytes. unmarshall lets
 * ProtoPacket read the bytes first, then pops the fields back in the same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 日程信息
 */
public class PIMCalendarInfo extends ProtoPacket {
    public long dtstart;           //开始时间
    public long dtend;             //结束时间
    public String summary;         //事件
    public String location;        //地址
    public String trigger;         //提醒
    public String participant;     //参与人
    public String remark;          //备注
    public long calendarID;        //日历id

    @Override
    public byte[] marshall() {
        setUri(0x191000d);
        pushInt64(dtstart);
        pushInt64(dtend);
        pushString16(summary);
        pushString16(location);
        pushString16(trigger);
        pushString16(participant);
        pushString16(remark);
        pushInt64(calendarID);
        // super.marshall comes last so that it sees every pushed field.
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The pops must follow marshall's push order exactly. Moving, adding or dropping a field
        // on one side only shifts every later field.
        dtstart = popInt64();
        dtend = popInt64();
        summary = popString16();
        location = popString16();
        trigger = popString16();
        participant = popString16();
        remark = popString16();
        calendarID = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMCalendarInfo{");
        sb.append("dtstart='").append(dtstart).append('\'');
        sb.append(", dtend='").append(dtend).append('\'');
        sb.append(", summary='").append(summary).append('\'');
        sb.append(", location='").append(location).append('\'');
        sb.append(", trigger='").append(trigger).append('\'');
        sb.append(", participant='").append(participant).append('\'');
        sb.append(", remark='").append(remark).append('\'');
        sb.append(", calendarID='").append(calendarID).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
