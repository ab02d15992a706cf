/*
 * Carries a count and one string of link names under uri 0x0191000F, written as a short followed
 * by a pushString16 string and read back in that order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 代表多链路的链接信息
 * Uri: 0x0191000F
 */
public class PIMMultiLinkInfo extends ProtoPacket {

    /**
     * linkName list 数量
     */
    public short num;

    /**
     * link name list
     */
    public String content;

    @Override
    public byte[] marshall() {
        // The fields are public and pushed as given; nothing here checks num against how many
        // names content holds.
        setUri(0x0191000F);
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
        final StringBuilder sb = new StringBuilder("PIMMultiLinkInfo{");
        sb.append("num=").append(num);
        // content is printed under the label "links".
        sb.append(", links=").append(content);
        sb.append('}');
        return sb.toString();
    }
}
