/*
 * Daemon ping under URI_DAE_PING whose body is a single short health value. marshall pushes it,
 * and both unmarshall overloads pop it after ProtoPacket has read the buffer.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PDaemonPing extends ProtoPacket {
    private short health;

    public short getHelth() {
        return health;
    }

    public void setHealth(short health) {
        this.health = health;
    }

    /**
     * Sets the ping URI on each call before the health value is pushed.
     */
    public byte[] marshall() {
        setUri(DaemonUris.URI_DAE_PING);
        pushShort(health);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        health = popShort();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        health = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PDaemonPing{");
        sb.append("health=").append(health);
        sb.append('}');
        return sb.toString();
    }

}
