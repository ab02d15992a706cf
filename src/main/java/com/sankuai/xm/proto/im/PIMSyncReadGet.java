/*
 * Requests read-sync data for a user. deviceType, uid and stamp are pushed under
 * URI_IM_SYNC_READ_GET and popped back in that order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMSyncReadGet extends ProtoPacket {
    private byte deviceType;
    private long uid;
    private long stamp;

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

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_SYNC_READ_GET);
        // Here the device byte comes first, so the layout is one byte followed by two 64-bit
        // values. unmarshall must keep that order for uid and stamp to land in the right fields.
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64(stamp);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // Each pop reads the next slot of the body, so swapping uid and stamp here would silently
        // exchange their values rather than fail.
        deviceType = popByte();
        uid = popInt64();
        stamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMSyncReadGet{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", stamp=").append(stamp);
        sb.append('}');
        return sb.toString();
    }
}
