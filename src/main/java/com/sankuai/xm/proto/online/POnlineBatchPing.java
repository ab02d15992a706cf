/*
 * Packet carrying one loginId and a map from long keys to sets of TripletUid. marshall stamps
 * URI_ONLINE_PONLINE_BATCH_PING and writes the loginId, then the map. unmarshall lets the base
 * class decode the buffer and then reads the fields back in that same order, so the two sequences
 * must stay in step.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.proto.transport.TripletUid;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Map;
import java.util.Set;

public class POnlineBatchPing extends ProtoPacket {

    private long loginId; //gid=6, uri=15
    private Map<Long, Set<TripletUid>> users; //gid=6, uri=15

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public Map<Long, Set<TripletUid>> getUsers() {
        return users;
    }

    public void setUsers(Map<Long, Set<TripletUid>> users) {
        this.users = users;
    }

    @Override
    public byte[] marshall() {
        setUri(OnlineUris.URI_ONLINE_PONLINE_BATCH_PING);
        pushInt64(loginId);
        pushMap32WithData32(users);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        loginId = popInt64();

        // The fresh Long and TripletUid are passed as sample instances of the key and element
        // types that the map is rebuilt from.
        users = popMap32WithSet32Value(new Long(0), new TripletUid());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("POnlineBatchPing={");
        sb.append("loginId=").append(loginId);
        sb.append('}');
        return sb.toString();
    }
}
