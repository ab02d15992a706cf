/*
 * Converts a sticker body between its three string fields and packet bytes. marshall sets the URI
 * and pushes the strings, and both unmarshall overloads parse through the base class before read
 * restores them.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a sticker message: its category, type and name.
 */
public class PIMEmotionInfo extends ProtoPacket {
    public String category;
    public String type;
    public String name;

    @Override
    public byte[] marshall() {
        setUri(0x1910013);
        pushString16(category);
        pushString16(type);
        pushString16(name);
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
     * Must keep marshall's order: category, type, name.
     */
    private void read() {
        category = popString16();
        type = popString16();
        name = popString16();
    }
}
