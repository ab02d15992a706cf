/*
 * Packet that carries a set of TripletUid users under URI_LOGIN_PBATCH_DISCONNECT. marshall stamps
 * the URI, pushes the set and lets ProtoPacket produce the bytes. unmarshall lets ProtoPacket
 * parse first, then pops the set, passing a fresh TripletUid instance for the element type.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.proto.transport.TripletUid;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Set;

public class PBatchDisconnect extends ProtoPacket {
    /**
     * 需要登出的uid集合
     */
    private Set<TripletUid> users;

    public PBatchDisconnect() {
    }

    public Set<TripletUid> getUsers() {
        return users;
    }

    public void setUsers(Set<TripletUid> users) {
        this.users = users;
    }

    @Override
    public byte[] marshall() {
        // The URI is set before super.marshall, which builds the returned bytes.
        setUri(LoginUris.URI_LOGIN_PBATCH_DISCONNECT);
        pushSet32(this.users);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing runs before popSet32, which reads what follows it.
        super.unmarshall(buf);
        this.users = popSet32(new TripletUid());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBatchDisconnect={");
        sb.append('}');
        return sb.toString();
    }
}
