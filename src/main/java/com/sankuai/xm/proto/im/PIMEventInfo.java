/*
 * Converts an event body between its two strings and packet bytes. marshall sets the URI and
 * pushes them, and either unmarshall overload parses through the base class before read pops them.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of an event message: its type and text.
 */
public class PIMEventInfo extends ProtoPacket {
    public String type;
    public String text;

    @Override
    public byte[] marshall() {
        setUri(0x1910014);
        pushString16(type);
        pushString16(text);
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
     * Same order as marshall, with type first and text second.
     */
    private void read() {
        type = popString16();
        text = popString16();
    }
}
