/*
 * Identifies one user end by uid, app id and device type. marshall pushes these three fields in
 * that order without setting a URI, and both unmarshall overloads pop them in the same order after
 * the base class's step. equals and hashCode use the same three fields, so equal triplets collapse
 * in hash sets.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * One user end: uid, app id and device type, marshalled in that order (like UItem, plus the
 * device). Equal triplets are one element of the sets that carry them.
 */
public class TripletUid extends ProtoPacket {
    private long uid;
    private short appid;
    private byte deviceType;

    public TripletUid() {
    }

    public TripletUid(long uid, short appid, byte deviceType) {
        this.uid = uid;
        this.appid = appid;
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getAppid() {
        return appid;
    }

    public void setAppid(short appid) {
        this.appid = appid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        pushInt64(uid);
        pushShort(appid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        appid = popShort();
        deviceType = popByte();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        uid = popInt64();
        appid = popShort();
        deviceType = popByte();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TripletUid)) {
            return false;
        }
        TripletUid other = (TripletUid) o;
        // instanceof lets a subclass compare equal; all three fields must match.
        return uid == other.uid && appid == other.appid && deviceType == other.deviceType;
    }

    @Override
    public int hashCode() {
        // Folds the uid's two halves into an int, then weighs uid, appid and deviceType by 961, 31
        // and 1. For example, uid 5, appid 2 and device 1 give 5*961+2*31+1 = 4868. Negative appid
        // or device values lower the sum, which stays consistent with equals.
        return (int) (uid ^ (uid >>> 32)) * 31 * 31 + appid * 31 + deviceType;
    }

    @Override
    public String toString() {
        return "TripletUid{uid=" + uid + ", appid=" + appid + ", deviceType=" + deviceType + '}';
    }
}
