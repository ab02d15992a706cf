package com.sankuai.xm.imui.controller.group.bean;

/**
 * A group message that names the signed-in user (@): which message, in which group, from whom, when.
 */
public class AtMeInfo {
    private String uuid;
    private long msgId;
    private long gid;
    private long fromUid;
    private String fromName;
    private long timeStamp;

    public String getUuid() {
        return uuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getGid() {
        return gid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public String getFromName() {
        return fromName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
