/*
 * Reports a list of message ids for one uid, with deviceType, svid and a direction byte, and moves
 * them to and from the packet body under URI 0xCA0019. marshall pushes deviceType, uid, msgIds,
 * svid and direction in that order. unmarshall pops them in the same order after the base class
 * reads buf.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubAcks extends ProtoPacket {
    private byte deviceType;
    private long uid;
    /**
     * The whole id list is sent as one array. The getter returns the stored array itself, not a
     * copy.
     */
    private long[] msgIds;
    private int svid;
    /**
     * direction is pushed last, after svid, so it must also stay the last pop in unmarshall.
     */
    private byte direction;

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public int getSvid() {
        return svid;
    }

    public void setSvid(int svid) {
        this.svid = svid;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    @Override
    public byte[] marshall() {
        setUri(0xCA0019);

        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        pushInt(svid);
        pushByte(direction);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
        svid = popInt();
        direction = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubAcks{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", svid=").append(svid);
        sb.append(", direction=").append(direction);
        sb.append('}');
        return sb.toString();
    }
}
