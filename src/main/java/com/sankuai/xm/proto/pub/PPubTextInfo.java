package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a text message to or from a public account: the text (encoded as cipher_type says) and its font.
 */
public class PPubTextInfo extends ProtoPacket {
    public String text;
    public String font_name;
    public int font_size;
    public boolean bold;
    public short cipher_type;

    @Override
    public byte[] marshall() {
        setUri(0x19a0015);
        pushString16(text);
        pushString16(font_name);
        pushInt(font_size);
        pushBool(bold);
        pushShort(cipher_type);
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
        text = popString16();
        font_name = popString16();
        font_size = popInt();
        bold = popBool();
        cipher_type = popShort();
    }
}
