package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a text message between users or in a group: the text (encoded as cipher_type says) and its font.
 */
public class PIMTextInfo extends ProtoPacket {
    public String text;
    public String font_name;
    public int font_size;
    public boolean bold;
    public short cipher_type;

    @Override
    public byte[] marshall() {
        setUri(0x1910009);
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
