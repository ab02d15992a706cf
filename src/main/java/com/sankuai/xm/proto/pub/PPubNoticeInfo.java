/*
 * A notice with title, image, content and link strings held in public fields. marshall sets the
 * URI and writes the four strings in that order, and unmarshall pops them back in the same order
 * after the base class parses the buffer.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 公告
 */
public class PPubNoticeInfo extends ProtoPacket {
    public String title;           //标题
    public String image;           //图片地址
    public String content;         //消息内容
    public String link;            //详情链接

    @Override
    public byte[] marshall() {
        setUri(0x19a0022);
        pushString16(title);
        pushString16(image);
        pushString16(content);
        pushString16(link);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        title = popString16();
        image = popString16();
        content = popString16();
        link = popString16();
    }

    @Override
    public String toString() {
        // String.format renders a null field as the text null inside the quotes.
        return String.format("PPubNoticeInfo{title='%s', image='%s', content='%s', link='%s'}", title, image, content, link);
    }
}
