package com.sankuai.xm.im;

/**
 * 表示历史消息中的日历类型
 */
public class IMCalendarInfo {
    public long   dtstart;      // 开始时间
    public long   dtend;        // 结束时间
    public String location;     // 地点
    public String summary;      // 事件摘要
    public String remark;       // 备注
    public String trigger;      // 提醒方式
    public long   calendarID;   // 日历在本地的id @hide
    public String participant;  // 参与人的传递技术 @hide
}
