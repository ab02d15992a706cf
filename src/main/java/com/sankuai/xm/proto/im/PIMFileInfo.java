/*
 * Converts a file body between its fields and packet bytes. marshall sets the URI and pushes the
 * fields in declaration order, and both unmarshall overloads let the base class parse the input
 * before read pops the same sequence.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a file message: where the file is stored, its name, format and length.
 */
public class PIMFileInfo extends ProtoPacket {
    public String url;
    public String id;
    public String name;
    public String format;
    public int size;
    public String token;

    @Override
    public byte[] marshall() {
        setUri(0x1910010);
        pushString16(url);
        pushString16(id);
        pushString16(name);
        pushString16(format);
        pushInt(size);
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
     * Pops four strings, then the 32-bit size, then token, matching each push in marshall by width
     * and position.
     */
    private void read() {
        url = popString16();
        id = popString16();
        name = popString16();
        format = popString16();
        size = popInt();
        token = popString16();
    }
}
