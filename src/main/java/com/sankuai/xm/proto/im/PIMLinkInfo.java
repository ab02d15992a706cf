/*
 * Converts a link body between its four strings and packet bytes. marshall sets the URI and pushes
 * them in declaration order, and both unmarshall overloads parse through the base class before
 * read pops the strings in that same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a link message: title, cover image, summary and the link.
 */
public class PIMLinkInfo extends ProtoPacket {
    public String title;
    public String image;
    public String content;
    public String link;

    @Override
    public byte[] marshall() {
        setUri(0x191000e);
        pushString16(title);
        pushString16(image);
        pushString16(content);
        pushString16(link);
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

    private void read() {
        title = popString16();
        image = popString16();
        content = popString16();
        link = popString16();
    }
}
