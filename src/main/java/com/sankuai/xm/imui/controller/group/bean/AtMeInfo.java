package com.sankuai.xm.imui.controller.group.bean;

/**
 * A group message that names the signed-in user (@): which message, in which group, from whom,
 * when, and how it names the user (the at type). Kept in the user's at_me_info table by uuid.
 */
public class AtMeInfo {
    public static final String TABLE_NAME = "at_me_info";
    public static final String UUID = "uuid";
    public static final String MSG_ID = "msg_id";
    public static final String GID = "gid";
    public static final String FROM_UID = "from_uid";
    public static final String FROM_NAME = "from_name";
    public static final String TYPE = "type";
    public static final String TIME_STAMP = "time_stamp";

    private String uuid;
    private long msgId;
    private long gid;
    private long fromUid;
    private String fromName;
    private int type;
    private long timeStamp;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
