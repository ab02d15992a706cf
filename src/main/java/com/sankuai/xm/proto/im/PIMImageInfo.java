/*
 * Converts an image body between its fields and packet bytes. marshall sets the URI and pushes the
 * fields in declaration order, and each unmarshall overload has the base class parse the input
 * before read pops them.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of an image message: the thumbnail, normal and original image addresses.
 */
public class PIMImageInfo extends ProtoPacket {
    public String thumbnail;
    public String normal;
    public String original;
    public String type;
    /**
     * The only numeric field of the body, written as a 32-bit int between type and token.
     */
    public int originSize;
    public String token;

    @Override
    public byte[] marshall() {
        setUri(0x191000c);
        pushString16(thumbnail);
        pushString16(normal);
        pushString16(original);
        pushString16(type);
        pushInt(originSize);
        pushString16(token);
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
     * Pops four strings, the int and the final string, which is the same sequence that marshall
     * pushes.
     */
    private void read() {
        thumbnail = popString16();
        normal = popString16();
        original = popString16();
        type = popString16();
        originSize = popInt();
        token = popString16();
    }
}
