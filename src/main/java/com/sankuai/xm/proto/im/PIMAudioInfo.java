/*
 * Writes a voice message's url, codec, duration, stamp and token into a protocol packet and reads
 * them back in the same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a voice message: where it is stored, its codec and length in seconds.
 */
public class PIMAudioInfo extends ProtoPacket {
    public String url;
    public short codec;
    public short duration;
    public long stamp;
    public String token;

    @Override
    public byte[] marshall() {
        setUri(0x191000a);
        pushString16(url);
        pushShort(codec);
        pushShort(duration);
        pushInt64(stamp);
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
     * Both unmarshall overloads call this after the base class has read its part, and the pop
     * order must mirror the push order in marshall.
     */
    private void read() {
        url = popString16();
        codec = popShort();
        duration = popShort();
        stamp = popInt64();
        token = popString16();
    }
}
