/*
 * Packages a user's read-sync state as a uid, a device type and a list of byte arrays. These are
 * marshalled under URI_IM_SYNC_READ and unmarshalled in the same order. The items pass through as
 * raw bytes, and nothing here decodes them.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PIMSyncRead extends ProtoPacket {
    private long uid;
    private byte deviceType;
    private byte[][] syncReadItems;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what marshall
     * later sends.
     */
    public byte[][] getSyncReadItems() {
        return syncReadItems;
    }

    public void setSyncReadItems(byte[][] syncReadItems) {
        this.syncReadItems = syncReadItems;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_SYNC_READ);
        pushInt64(uid);
        pushByte(deviceType);
        pushBytesArray(syncReadItems);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        uid = popInt64();
        deviceType = popByte();
        syncReadItems = popBytesArray();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMSyncRead{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        // Arrays.toString prints each inner byte[] by its type and hash code, not its bytes. It
        // prints null when syncReadItems is null.
        sb.append(", syncReadItems=").append(Arrays.toString(syncReadItems));
        sb.append('}');
        return sb.toString();
    }
}
