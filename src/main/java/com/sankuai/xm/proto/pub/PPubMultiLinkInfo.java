/*
 * Holds a link count and the link content as one string in public fields. marshall sets the URI
 * and writes num then content, and unmarshall reads them back in that order.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 多条链接
 */
public class PPubMultiLinkInfo extends ProtoPacket {
    public short num;             //链接条数
    public String content;        //链接列表

    @Override
    public byte[] marshall() {
        setUri(0x19a001b);
        pushShort(num);
        pushString16(content);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        num = popShort();
        content = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubMultiLinkInfo{");
        sb.append("num=").append(num);
        // Printed under the label links, although the field is named content.
        sb.append(", links=").append(content);
        sb.append('}');
        return sb.toString();
    }
}
