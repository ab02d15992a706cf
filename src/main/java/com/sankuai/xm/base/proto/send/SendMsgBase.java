/*
 * Holds the state of an outgoing message request, with accessors for most fields. It is shared by
 * the Pkf send requests, which decide which fields to write and read. This class overrides neither
 * serialize nor parse, so its field list says nothing about the wire layout; each subclass's write
 * order defines it.
 */
package com.sankuai.xm.base.proto.send;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class SendMsgBase extends UriHeader {
    static {
        PaladinResources.register("0ee57fc5f9061be02b63cae4354b4664");
    }

    /**
     * deviceType is the first body field in both Pkf request layouts.
     */
    protected byte deviceType;
    protected String msgUuid;
    protected long senderUid;
    protected long receiverUid;
    /**
     * clientSeq, tag, sendTime, statusCode, ackRequired, expireTime, extraData, ackTime and
     * priority are not written by either Pkf request's serialize. Setting them does not change
     * those encoded bytes.
     */
    protected long clientSeq;
    protected int type;
    /**
     * setMessage stores the caller's array reference without copying it, so changes made to that
     * array later appear in the next serialize.
     */
    protected byte[] message;
    protected String fromName;
    protected String tag;
    protected long cts;
    protected long msgId;
    /**
     * sendTime and statusCode have getters but no setters, so they stay 0 unless a subclass or a
     * class in the same package assigns the field directly.
     */
    protected long sendTime;
    protected int statusCode;
    protected boolean ackRequired;
    protected short toAppId;
    /**
     * bid and pushType are encoded by PkfSendMsgKfReq but not by PkfSendMsgReq.
     */
    protected long bid;
    protected int pushType;
    /**
     * direction and retries appear in opposite orders in the two Pkf request layouts.
     */
    protected byte direction;
    protected String extension;
    protected byte retries;
    protected short channel;
    protected long expireTime;
    protected String extraData;
    protected long ackTime;
    /**
     * priority has no accessor in this class.
     */
    protected byte priority;

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public long getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(long receiverUid) {
        this.receiverUid = receiverUid;
    }

    public long getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(long clientSeq) {
        this.clientSeq = clientSeq;
    }

    /**
     * type has a setter but no getter; the subclasses read the field directly when serializing.
     */
    public void setType(int type) {
        this.type = type;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * retries can also be set but not read through the public methods.
     */
    public void setRetries(byte retries) {
        this.retries = retries;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * ackTime can be set and read here, but the Pkf requests never put it on the wire.
     */
    public void setAckTime(long ackTime) {
        this.ackTime = ackTime;
    }

    public long getAckTime() {
        return ackTime;
    }
}
