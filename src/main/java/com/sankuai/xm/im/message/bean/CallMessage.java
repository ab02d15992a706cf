/*
 * Carries the record of one call as a chat message: its status, length, whether a callback is
 * offered, the other party's uid, roles, call type and three timestamps. Every field starts at 0
 * or false and is filled only through its setter. Nothing here checks one field against another or
 * derives one from another, so callDuration is stored as given rather than computed from the
 * timestamps. copyTo is inherited, so copies keep only the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 通话消息: 状态、时长、回拨、双方、角色、类型与各时刻 (message type 15).
 */
public class CallMessage extends IMMessage {
    private int status;
    private long callDuration;
    private boolean hasCallback;
    private long uid;
    private int roles;
    private int callType;
    private long startCallTs;
    private long startTalkTs;
    private long endTs;

    public CallMessage() {
        // Stamps type 15 so that code reading getMsgType sees a call message.
        setMsgType(15);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public boolean hasCallback() {
        return hasCallback;
    }

    public void setHasCallback(boolean hasCallback) {
        this.hasCallback = hasCallback;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getStartCallTs() {
        return startCallTs;
    }

    public void setStartCallTs(long startCallTs) {
        this.startCallTs = startCallTs;
    }

    public long getStartTalkTs() {
        return startTalkTs;
    }

    public void setStartTalkTs(long startTalkTs) {
        this.startTalkTs = startTalkTs;
    }

    public long getEndTs() {
        return endTs;
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }
}
