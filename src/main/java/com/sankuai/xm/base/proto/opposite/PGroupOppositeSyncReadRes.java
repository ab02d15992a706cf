/*
 * Variant of the group sync read under URI 26279987. It drops toGuid and channel and puts cts and
 * deviceType before fromUid, so its bytes cannot be read with the other group classes.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Arrays;

public class PGroupOppositeSyncReadRes extends UriHeader {
    private long fromUid;
    private long cts;
    private byte deviceType;
    private String oppositeUuid;
    private byte[][] syncReadItems;

    static {
        PaladinResources.record("1f9683e462db0d05bb83442cd7062165");
    }

    public PGroupOppositeSyncReadRes() {
    }

    public String getOppositeUuid() {
        return oppositeUuid;
    }

    @Override
    public byte[] serialize() {
        setUri(26279987);
        // The push order here is uuid, cts, deviceType, fromUid, items. parse below reads in the
        // same sequence, so any change must be made in both places.
        pushString(this.oppositeUuid);
        pushLong(this.cts);
        pushByte(this.deviceType);
        pushLong(this.fromUid);
        pushBytesArray(this.syncReadItems);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        this.oppositeUuid = this.popString();
        this.cts = this.popLong();
        this.deviceType = this.popByte();
        this.fromUid = this.popLong();
        this.syncReadItems = this.popBytesArray();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncReadRes{, oppositeUuid=" + this.oppositeUuid + ", fromUid=" + this.fromUid + ", cts=" + this.cts + ", deviceType=" + this.deviceType + ", syncReadItems=" + Arrays.toString(this.syncReadItems) + '}';
    }
}
