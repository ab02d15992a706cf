/*
 * A packet that reports a route id together with a set of TripletUid users, tagged with
 * URI_REPORT_USER_LEAVE. marshall writes routeId and then the set. The byte[] unmarshall reads
 * them back in the same order, passing a fresh TripletUid to popSet for the element type.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Set;

public class PRouteUserLeave extends ProtoPacket {

    private long routeId;
    /**
     * Stays null until setUsers or unmarshall assigns it.
     */
    private Set<TripletUid> users;

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public Set<TripletUid> getUsers() {
        return users;
    }

    public void setUsers(Set<TripletUid> users) {
        this.users = users;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_REPORT_USER_LEAVE);
        pushInt64(routeId);
        pushSet(users);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        super.unmarshall(p);
        routeId = popInt64();
        users = popSet(new TripletUid());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PRouteUserLeave={");
        sb.append(" routeId=").append(routeId);
        sb.append(" users=").append(users);
        sb.append('}');
        return sb.toString();
    }
}
