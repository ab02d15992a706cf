/*
 * Packet carrying one map from PNodeAddress to sets of POnlineUItem. It uses the same shape and
 * encoding calls as each of POnlineSync's two maps, but is stamped with
 * URI_ONLINE_PREPORT_ROUTE_INFO.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.proto.transport.PNodeAddress;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Map;
import java.util.Set;

public class PReportRouteInfo extends ProtoPacket {

    /**
     * The whole body: marshall writes this map, and unmarshall replaces it with a freshly decoded
     * one.
     */
    private Map<PNodeAddress, Set<POnlineUItem>> users;

    public Map<PNodeAddress, Set<POnlineUItem>> getUsers() {
        return users;
    }

    public void setUsers(Map<PNodeAddress, Set<POnlineUItem>> users) {
        this.users = users;
    }

    @Override
    public byte[] marshall() {
        setUri(OnlineUris.URI_ONLINE_PREPORT_ROUTE_INFO);
        pushMap16WithData32(users);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);

        users = popMap16WithSet32Value(new PNodeAddress(), new POnlineUItem());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("PReportRouteInfo={");
        sb.append("users=").append(users);
        sb.append('}');
        return sb.toString();
    }
}
