/*
 * Decodes an IP/port pair from a packet: both overloads give the buffer to the base class first,
 * then pop the int ip and the short port, in that fixed order.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * 地址信息,IP:port
 */
public class PAddr extends ProtoPacket {
    /**
     * IP地址
     */
    public int ip;

    /**
     * 端口号
     */
    public short port;

    @Override
    public void unmarshall(byte[] buf) {
        // Wrapping lets the byte-array form take the same ByteBuffer path; ByteBuffer.wrap does
        // not copy the array.
        ByteBuffer buffer = ByteBuffer.wrap(buf);
        super.unmarshall(buffer);
        ip = popInt();
        port = popShort();
    }

    @Override
    public void unmarshall(ByteBuffer buffer) {
        super.unmarshall(buffer);
        ip = popInt();
        port = popShort();
    }
}
