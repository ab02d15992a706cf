/*
 * Integer codes for the kind of content in a subscription-account message. Codes 1 to 13 match
 * IMMsgType kind for kind, and 14 adds a system notice kind that IMMsgType has no code for.
 */
package com.sankuai.xm.proto.constant;

/**
 * These are compile-time int constants, so any class that reads them inlines the values and must
 * be recompiled if a number changes.
 */
public class PubMsgType {
    // 文本消息
    public static final int PUB_MSG_TYPE_TEXT = 1;
    // 语音消息
    public static final int PUB_MSG_TYPE_AUDIO = 2;
    // 视频消息
    public static final int PUB_MSG_TYPE_VIDEO = 3;
    // 图片消息
    public static final int PUB_MSG_TYPE_IMAGE = 4;
    // 日程消息
    public static final int PUB_MSG_TYPE_CALENDAR = 5;
    // 链接消息
    public static final int PUB_MSG_TYPE_LINK = 6;
    // 多图文消息
    public static final int PUB_MSG_TYPE_MULTI_LINK = 7;
    // 文件消息
    public static final int PUB_MSG_TYPE_FILE = 8;
    // GPS消息
    public static final int PUB_MSG_TYPE_GPS = 9;
    // 名片消息
    public static final int PUB_MSG_TYPE_VCARD = 10;
    // 表情消息
    public static final int PUB_MSG_TYPE_EMOTION = 11;
    // 事件消息
    public static final int PUB_MSG_TYPE_EVENT = 12;
    // 自定义消息
    public static final int PUB_MSG_TYPE_CUSTOM = 13;
    // 系统通知，订阅号系统消息
    public static final int PUB_MSG_TYPE_NOTICE = 14;
}
