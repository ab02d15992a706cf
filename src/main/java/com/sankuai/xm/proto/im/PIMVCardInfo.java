/*
 * Converts a card body between its fields and packet bytes. marshall sets the URI and pushes the
 * fields in declaration order, and both unmarshall overloads parse through the base class before
 * read pops them back.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a card message: the user or account it shows.
 */
public class PIMVCardInfo extends ProtoPacket {
    public long uid;
    public String name;
    public String account;
    public short type;
    public short subtype;

    @Override
    public byte[] marshall() {
        setUri(0x1910012);
        pushInt64(uid);
        pushString16(name);
        pushString16(account);
        pushShort(type);
        pushShort(subtype);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        read();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        read();
    }

    /**
     * Widths follow marshall: a 64-bit uid, two strings, then two 16-bit values for type and
     * subtype.
     */
    private void read() {
        uid = popInt64();
        name = popString16();
        account = popString16();
        type = popShort();
        subtype = popShort();
    }
}
