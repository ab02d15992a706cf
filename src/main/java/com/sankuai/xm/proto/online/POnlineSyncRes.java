/*
 * Reply packet carrying two sets of POnlineUItem, online and onlineFailed. marshall writes online
 * and then onlineFailed with pushSet. unmarshall reads them with popSet in the same order, after
 * the base class decodes the buffer.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Set;

public class POnlineSyncRes extends ProtoPacket {

    private Set<POnlineUItem> online; //gid=6, uri=19
    /**
     * This set shares its element type with online, so a mismatch between write and read order
     * would decode without any type error and swap the two sets.
     */
    private Set<POnlineUItem> onlineFailed; //gid=6, uri=19

    public Set<POnlineUItem> getOnline() {
        return online;
    }

    public void setOnline(Set<POnlineUItem> online) {
        this.online = online;
    }

    public Set<POnlineUItem> getOnlineFailed() {
        return onlineFailed;
    }

    public void setOnlineFailed(Set<POnlineUItem> onlineFailed) {
        this.onlineFailed = onlineFailed;
    }

    @Override
    public byte[] marshall() {
        setUri(OnlineUris.URI_ONLINE_PONLINE_SYNC_RES);
        pushSet(online);
        pushSet(onlineFailed);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        online = popSet(new POnlineUItem());
        onlineFailed = popSet(new POnlineUItem());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("POnlineSyncRes={");
        sb.append("online=").append(online);
        sb.append(", onlineFailed=").append(onlineFailed);
        sb.append('}');
        return sb.toString();
    }
}
