/*
 * Encodes and decodes the response to a group send as a packet. It carries the same first five
 * fields as PIMSendMsgRes, in the same order, followed by seqId and clusterId. marshall sets
 * URI_IM_SEND_GROUP_MSG_RES and pushes the fields. unmarshall lets ProtoPacket read its part of
 * the buffer, then pops the fields in the same sequence. Any numeric field left unset goes out as
 * its Java default of 0.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMSendGroupMsgRes extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long cts;
    private int rescode;
    private byte deviceType;
    private long seqId;
    private int clusterId;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public int getClusterId() {
        return clusterId;
    }

    public void setClusterId(int clusterId) {
        this.clusterId = clusterId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_SEND_GROUP_MSG_RES);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        // rescode and clusterId use pushInt, and the 64-bit fields use pushInt64. unmarshall must
        // read each slot at the same width, or every later field is read from the wrong position.
        pushInt(rescode);
        pushByte(deviceType);
        pushInt64(seqId);
        pushInt(clusterId);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        rescode = popInt();
        deviceType = popByte();
        // seqId and clusterId come after all the fields shared with PIMSendMsgRes. The two layouts
        // therefore agree up to deviceType and differ only in this tail.
        seqId = popInt64();
        clusterId = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMSendGroupMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", rescode=").append(rescode);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", seqId=").append(seqId);
        sb.append(", clusterId=").append(clusterId);
        sb.append('}');
        return sb.toString();
    }
}
