/*
 * A heartbeat packet holding one timestamp. The constructor fixes its URI once, and build fills
 * requestStamp with the current wall-clock milliseconds. marshall writes that stamp, and either
 * unmarshall overload, from a byte array or a ByteBuffer, reads it back.
 */
package com.sankuai.xm.protobase;

import java.nio.ByteBuffer;

public class PBasePing extends ProtoPacket {

    private static final int URI = 1966080010;

    private long requestStamp;

    public PBasePing() {
        setUriOnly(URI);
    }

    public long getRequestStamp() {
        return requestStamp;
    }

    public void setRequestStamp(long stamp) {
        this.requestStamp = stamp;
    }

    @Override
    public byte[] marshall() {
        // alloc runs before the first push, unlike the uauth packets, which push straight after
        // setUri.
        alloc();
        pushInt64(requestStamp);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] pb) {
        super.unmarshall(pb);
        requestStamp = popInt64();
    }

    @Override
    public void unmarshall(ByteBuffer buffer) {
        super.unmarshall(buffer);
        requestStamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBasePing{");
        sb.append("requestStamp=").append(requestStamp);
        sb.append('}');
        return sb.toString();
    }

    public static PBasePing build() {
        PBasePing ping = new PBasePing();
        ping.setRequestStamp(System.currentTimeMillis());

        return ping;
    }
}
