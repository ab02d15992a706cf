package com.sankuai.xm.protobase;

import java.nio.ByteBuffer;

/**
 * A packet of the legacy protocol: marshall gives its bytes (header first); unmarshall reads a
 * whole packet, or the packet's fields from a buffer positioned inside an enclosing packet.
 */
public interface IProtoPacket {
    byte[] marshall();

    void unmarshall(byte[] buf);

    void unmarshall(ByteBuffer buf);

    void clear();

    IProtoPacket copy();
}
