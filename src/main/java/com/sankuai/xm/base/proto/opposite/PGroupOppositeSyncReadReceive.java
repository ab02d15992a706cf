/*
 * Carries the same body as PGroupOppositeSyncRead, field for field and in the same push and pop
 * order. It is stamped with URI 26279988 and has getters for fromUid, the uuid and the raw item
 * array instead of setters.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Arrays;

/**
 * 异端设备同步已读相应群消息
 */
public class PGroupOppositeSyncReadReceive extends UriHeader {
    private long fromUid;
    private long toGuid;
    private long cts;
    private byte deviceType;
    private String oppositeUuid;
    private byte[][] syncReadItems;
    private short channel; // 客户端渠道标签

    static {
        PaladinResources.record("0dad5e061b55273de7b9de7110e98ed8");
    }

    /**
     * With no setters, an instance serializes with zero values and null references unless parse
     * has filled it first.
     */
    public PGroupOppositeSyncReadReceive() {
    }

    public long getFromUid() {
        return fromUid;
    }

    public String getOppositeUuid() {
        return oppositeUuid;
    }

    public byte[][] getSyncReadItems() {
        return syncReadItems;
    }

    @Override
    public byte[] serialize() {
        setUri(26279988);
        pushString(this.oppositeUuid);
        pushLong(this.fromUid);
        pushLong(this.toGuid);
        pushLong(this.cts);
        pushByte(this.deviceType);
        pushShort(this.channel);
        pushBytesArray(this.syncReadItems);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        // This order must match serialize above and the PGroupOppositeSyncRead layout: uuid,
        // fromUid, toGuid, cts, deviceType, channel, items.
        this.oppositeUuid = this.popString();
        this.fromUid = this.popLong();
        this.toGuid = this.popLong();
        this.cts = this.popLong();
        this.deviceType = this.popByte();
        this.channel = this.popShort();
        this.syncReadItems = this.popBytesArray();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncReadReceive{, oppositeUuid=" + this.oppositeUuid + ", fromUid=" + this.fromUid + ", toGuid=" + this.toGuid + ", cts=" + this.cts + ", deviceType=" + this.deviceType + ", channel=" + this.channel + ", syncReadItems=" + Arrays.toString(this.syncReadItems) + '}';
    }
}
