/*
 * Converts a video body between its fields and packet bytes. marshall sets the URI and pushes the
 * fields in declaration order, and each unmarshall overload has the base class parse the input
 * before read pops them in the same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a video message: the video and its screenshot, length, size and dimensions.
 */
public class PIMVideoInfo extends ProtoPacket {
    public String videoUrl;
    public String screenshotUrl;
    /**
     * duration, width and height are signed 16-bit values, so each holds at most 32767.
     */
    public short duration;
    public int size;
    public short width;
    public short height;
    public long timestamp;
    public String token;

    @Override
    public byte[] marshall() {
        setUri(0x191000b);
        pushString16(videoUrl);
        pushString16(screenshotUrl);
        pushShort(duration);
        pushInt(size);
        pushShort(width);
        pushShort(height);
        pushInt64(timestamp);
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
     * Widths follow marshall: two strings, short, int, two shorts, long, string.
     */
    private void read() {
        videoUrl = popString16();
        screenshotUrl = popString16();
        duration = popShort();
        size = popInt();
        width = popShort();
        height = popShort();
        timestamp = popInt64();
        token = popString16();
    }
}
