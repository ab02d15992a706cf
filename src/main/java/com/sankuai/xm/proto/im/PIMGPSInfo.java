package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Body of a location message: longitude and latitude in millionths of a degree, and the place name.
 */
public class PIMGPSInfo extends ProtoPacket {
    public int longitude;
    public int latitude;
    public String name;

    @Override
    public byte[] marshall() {
        setUri(0x1910011);
        pushInt(longitude);
        pushInt(latitude);
        pushString16(name);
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
        longitude = popInt();
        latitude = popInt();
        name = popString16();
    }
}
