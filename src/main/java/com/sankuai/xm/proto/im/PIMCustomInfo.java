/*
 * Turns the strings of a templated message body into packet bytes and back. marshall tags the
 * packet with its URI, pushes the fields in declaration order and lets the base class build the
 * bytes. Each unmarshall overload first lets the base class parse the input, and then read takes
 * the fields out again.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a templated message: template, title, summary and an optional link.
 */
public class PIMCustomInfo extends ProtoPacket {
    public String templateName;
    public String contentTitle;
    public String content;
    public String link;
    public String linkName;

    @Override
    public byte[] marshall() {
        setUri(0x191001d);
        pushString16(templateName);
        pushString16(contentTitle);
        pushString16(content);
        pushString16(link);
        pushString16(linkName);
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
     * Must pop in exactly the order marshall pushes, or each string lands in the wrong field.
     */
    private void read() {
        templateName = popString16();
        contentTitle = popString16();
        content = popString16();
        link = popString16();
        linkName = popString16();
    }
}
