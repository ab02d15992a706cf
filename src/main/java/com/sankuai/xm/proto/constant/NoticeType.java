/*
 * Integer codes for notifications about groups, subscription accounts and one-to-one chat, using
 * each value from 1 to 14 once. Codes 7 and 8, and codes 10 and 11, form on/off pairs for whether
 * a user receives messages.
 */
package com.sankuai.xm.proto.constant;

/**
 * The last two constants are declared out of numeric order: 13 is the announcement update and 14
 * is the group switch-settings update.
 */
public class NoticeType {
    // 群信息更新通知
    public static final int GIM_GINFO_UPDATE = 1;
    // 建群操作通知
    public static final int GIM_GROUP_GEN = 2;
    // 解散群通知
    public static final int GIM_GROUP_DEL = 3;
    // 群成员添加通知
    public static final int GIM_MEMBER_ADD = 4;
    // 群成员删除通知
    public static final int GIM_MEMBER_REMOVE = 5;
    // 群成员角色变更通知
    public static final int GIM_MEMBER_ROLE = 6;
    // 群消息接收类型：接收消息
    public static final int GIM_USER_NOTIFY = 7;
    // 群消息接收类型：不接收消息
    public static final int GIM_USER_UNNOTIFY = 8;
    // GIM文本通知
    public static final int GIM_NOTICE_TEXT = 9;
    // im订阅号接收消息通知
    public static final int PUB_USER_NOTIFY = 10;
    // im订阅号不接收消息通知
    public static final int PUB_USER_UNNOTIFY = 11;
    // im文本通知
    public static final int IM_NOTICE_TEXT = 12;
    // 群组开关设置信息更新通知
    public static final int GIM_GROUP_BOOL_CONFIG = 14;
    // 群公告更新通知
    public static final int GIM_ANNOUNCEMENT = 13;
}
