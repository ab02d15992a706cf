/*
 * Packet carrying two maps, online and offline, each from a PNodeAddress to a set of POnlineUItem.
 * marshall writes online and then offline with pushMap16WithData32. unmarshall reads them back
 * with popMap16WithSet32Value in the same order. Both maps have the same type, so swapping the
 * order in only one method would put each map's contents into the other field.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.proto.transport.PNodeAddress;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Map;
import java.util.Set;

public class POnlineSync extends ProtoPacket {

    private Map<PNodeAddress, Set<POnlineUItem>> online; //gid=6, uri=18
    private Map<PNodeAddress, Set<POnlineUItem>> offline; //gid=6, uri=18

    public Map<PNodeAddress, Set<POnlineUItem>> getOnline() {
        return online;
    }

    public void setOnline(Map<PNodeAddress, Set<POnlineUItem>> online) {
        this.online = online;
    }

    public Map<PNodeAddress, Set<POnlineUItem>> getOffline() {
        return offline;
    }

    public void setOffline(Map<PNodeAddress, Set<POnlineUItem>> offline) {
        this.offline = offline;
    }

    @Override
    public byte[] marshall() {
        setUri(OnlineUris.URI_ONLINE_PONLINE_SYNC);
        pushMap16WithData32(online);
        pushMap16WithData32(offline);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // The fresh PNodeAddress and POnlineUItem serve as sample instances of the key and element
        // types; each map gets its own pair.
        online = popMap16WithSet32Value(new PNodeAddress(), new POnlineUItem());
        offline = popMap16WithSet32Value(new PNodeAddress(), new POnlineUItem());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("POnlineSync{");
        sb.append("online=").append(online);
        sb.append(", offline=").append(offline);
        sb.append('}');
        return sb.toString();
    }
}
