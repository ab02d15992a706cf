/*
 * Builds and decodes the group opposite-sync-read packet. Callers fill the fields through the
 * setters, then serialize stamps URI 26279985, pushes the body and returns what super.serialize
 * produces. parse reads the same fields back in the same order. The entries travel as an opaque
 * byte[][] that the caller supplies.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Arrays;

public class PGroupOppositeSyncRead extends UriHeader {
    private long fromUid;
    private long toGuid;
    private long cts;
    private byte deviceType;
    private String oppositeUuid;
    private byte[][] syncReadItems;
    private short channel; // 客户端渠道标签

    static {
        PaladinResources.record("92bdd8b8d298007bd82a40d4d13a4048");
    }

    public PGroupOppositeSyncRead() {
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public void setOppositeUuid(String oppositeUuid) {
        this.oppositeUuid = oppositeUuid;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setSyncReadItems(byte[][] syncReadItems) {
        this.syncReadItems = syncReadItems;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] serialize() {
        // The URI is set before the body pushes and before super.serialize, whose result is
        // returned as the packet bytes.
        setUri(26279985);
        // Wire order differs from the field declarations: the uuid string comes first, then
        // fromUid, toGuid and cts, the device byte, the channel, and the item array last. parse
        // must mirror this exactly.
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
        // Arrays.toString on a byte[][] prints each inner array's default identity string, not its
        // byte contents.
        return "PGroupOppositeSyncRead{, oppositeUuid=" + this.oppositeUuid + ", fromUid=" + this.fromUid + ", toGuid=" + this.toGuid + ", cts=" + this.cts + ", deviceType=" + this.deviceType + ", channel=" + this.channel + ", syncReadItems=" + Arrays.toString(this.syncReadItems) + '}';
    }
}
