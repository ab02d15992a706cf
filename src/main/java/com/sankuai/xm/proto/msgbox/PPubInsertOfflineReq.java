/*
 * Carries one message from fromUid to toUid with toAppId, svid and the isU2S flag, and converts it
 * to and from the packet body under URI 0xCA0030. The first eight fields follow the same order as
 * in PMsgInsertOfflineReq, and isU2S is added at the end as a bool. marshall pushes them and
 * returns the base class's bytes. unmarshall has the base class read buf, then pops them in that
 * same order.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubInsertOfflineReq extends ProtoPacket {
    private long msgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;
    /**
     * Written with pushBool as the final field and read with popBool last in unmarshall, so it is
     * the last value taken from the body.
     */
    private boolean isU2S;

    @Override
    public byte[] marshall() {
        setUri(0xCA0030);
        pushInt64(msgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        pushBool(isU2S);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        msgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toUid = popInt64();
        message = popBytes();
        cts = popInt64();
        // toAppId is popped as a short and svid as an int, matching pushShort and pushInt.
        // Changing either type on only one side would misread every later field, including isU2S.
        toAppId = popShort();
        svid = popInt();
        isU2S = popBool();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubInsertOfflineReq {");
        sb.append("msgId=").append(msgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append(", isU2S=").append(isU2S);
        sb.append('}');
        return sb.toString();
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getSvid() {
        return svid;
    }

    public void setSvid(int svid) {
        this.svid = svid;
    }

    /**
     * The accessor pair follows JavaBean naming for a boolean property named U2S: isU2S reads the
     * field and setU2S writes it.
     */
    public boolean isU2S() {
        return isU2S;
    }

    public void setU2S(boolean u2S) {
        isU2S = u2S;
    }
}
