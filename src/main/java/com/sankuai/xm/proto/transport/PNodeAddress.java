/*
 * A protocol packet that carries a node's numeric id, an IP packed into an int and a short port,
 * tagged with URI_NODE_ADDRESS. marshall pushes id, ip and port in that order and then lets
 * ProtoPacket.marshall build the bytes. Both unmarshall overloads call the superclass first and
 * then pop the fields in the same order. Equality and hashing use only id, so two addresses with
 * the same id but a different ip or port count as equal.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PNodeAddress extends ProtoPacket {

    private long id;
    private int ip;
    private short port;

    public PNodeAddress() {
        id = 0;
        ip = 0;
        port = 0;
    }

    public PNodeAddress(long id, int ip, short port) {
        this.id = id;
        this.ip = ip;
        this.port = port;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUris.URI_NODE_ADDRESS);
        pushInt64(id);
        pushInt(ip);
        pushShort(port);
        return super.marshall();
    }

    @Override
    public void unmarshall(final byte[] p) {
        // Pops must mirror the push order in marshall (int64, int, short); reading ip before id
        // would misread every field.
        super.unmarshall(p);
        id = popInt64();
        ip = popInt();
        port = popShort();
    }

    @Override
    public void unmarshall(final ByteBuffer buf) {
        super.unmarshall(buf);
        id = popInt64();
        ip = popInt();
        port = popShort();
    }


    @Override
    public boolean equals(Object obj) {
        // Only id is compared, which keeps equals consistent with hashCode; ip and port play no
        // part.
        return obj instanceof PNodeAddress && id == ((PNodeAddress)obj).getId();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of id into an int and adds the constant 17 * 31 = 527;
        // for example, id = 1 gives 1 ^ 0 = 1, so the hash is 528.
        return 17 * 31 + (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PNodeAddress={");
        sb.append("id=").append(id);
        sb.append(" ip=").append(ip);
        sb.append(" port=").append(port);
        sb.append('}');
        return sb.toString();
    }
}
