/*
 * The heartbeat reply carries the ping's requestStamp unchanged plus a responseStamp taken when
 * the pong is built. Both are written and read as 64-bit values in that order, through either
 * unmarshall overload.
 */
package com.sankuai.xm.protobase;

import java.nio.ByteBuffer;

public class PBasePong extends ProtoPacket {

    private static final int URI = 1966080011;

    private long requestStamp;
    private long responseStamp;

    public PBasePong() {
        setUriOnly(URI);
    }

    public long getRequestStamp() {
        return requestStamp;
    }

    public void setRequestStamp(long stamp) {
        this.requestStamp = stamp;
    }

    public long getResponseStamp() {
        return responseStamp;
    }

    public void setResponseStamp(long stamp) {
        this.responseStamp = stamp;
    }

    @Override
    public byte[] marshall() {
        alloc();
        pushInt64(requestStamp);
        pushInt64(responseStamp);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] pb) {
        super.unmarshall(pb);

        requestStamp = popInt64();
        responseStamp = popInt64();
    }

    @Override
    public void unmarshall(ByteBuffer buffer) {
        super.unmarshall(buffer);
        requestStamp = popInt64();
        responseStamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBasePong{");
        sb.append("requestStamp=").append(requestStamp);
        sb.append(", responseStamp=").append(responseStamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * requestStamp is copied from the ping, so subtracting it from the local arrival time gives
     * the round trip on the ping sender's clock: sent at 1000 ms and read back at 1100 ms gives
     * 100 ms. responseStamp is taken here with System.currentTimeMillis. A null ping throws
     * NullPointerException.
     */
    public static PBasePong build(PBasePing ping) {
        PBasePong pong = new PBasePong();
        pong.setRequestStamp(ping.getRequestStamp());
        pong.setResponseStamp(System.currentTimeMillis());

        return pong;
    }
}
