/*
 * Daemon message that reports a change in a node's health under URI_DAE_HEALTH_CHANGE. The body is
 * svid as an int, the node id as a 64-bit int and health as a short, in that order. Both
 * unmarshall overloads read the fields back in that same order.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PDaemonHealthChange extends ProtoPacket {
    private int svid;
    private long id;
    private short health;

    public void setSvid(int svid) {
        this.svid = svid;
    }

    public int getSvid() {
        return svid;
    }

    public short getHealth() {
        return health;
    }

    public void setHealth(short health) {
        this.health = health;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public byte[] marshall() {
        // The URI is set on every marshall call, so any URI set beforehand is replaced.
        setUri(DaemonUris.URI_DAE_HEALTH_CHANGE);
        pushInt(svid);
        pushInt64(id);
        pushShort(health);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        svid = popInt();
        id = popInt64();
        health = popShort();
    }

    /**
     * Mirrors the byte[] overload, so a field added to marshall must be popped here as well.
     */
    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        svid = popInt();
        id = popInt64();
        health = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PDaemonPing{");
        sb.append(",svid=").append(svid);
        sb.append(",id=").append(id);
        sb.append(", health=").append(health);
        sb.append('}');
        return sb.toString();
    }
}
