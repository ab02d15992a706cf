/*
 * Holds the state of a message cancel on top of UriHeader: the request side (type, uuid, client
 * timestamp), the result code, and the full message details such as ids, sender and receiver, time
 * range, content, channel and timestamps. The class has only accessors. It does not override
 * serialize or parse, so subclasses decide which fields go on the wire. Most fields have both a
 * getter and a setter. platform, flag, createTime and updateTime have only getters, so they keep
 * their defaults unless a subclass or code in this package assigns them.
 */
package com.sankuai.xm.base.proto.cancel;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class CancelBase extends UriHeader {
    protected byte type;
    /**
     * msgUuid is a String, so it is null until set. Anything that pushes it has to deal with the
     * null case.
     */
    protected String msgUuid;
    protected long cts;
    /**
     * The result code is held as a long here.
     */
    protected long resCode;

    protected long msgId;
    protected String fromUid;
    protected String toUid;
    protected long startTime;
    protected long endTime;
    protected String content;
    /**
     * Both channel and platform are shorts. platform has no setter in this class.
     */
    protected short channel;
    protected short platform;
    protected byte flag;
    /**
     * The device type is a short here, while AckBase holds its device type as a byte.
     */
    protected short deviceType;
    protected long createTime;
    /**
     * The explicit 0 matches Java's default for a long. An unset expiry therefore reads as 0.
     */
    protected long expireTime = 0;
    protected long updateTime;

    static {
        PaladinResources.record("200eba2135f3403db19bae6ee23da35d");
    }

    public CancelBase() {
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getResCode() {
        return resCode;
    }

    public void setResCode(long resCode) {
        this.resCode = resCode;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public short getPlatform() {
        return platform;
    }

    public byte getFlag() {
        return flag;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
