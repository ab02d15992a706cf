/*
 * Round-trip-time probe that carries the sender's wall-clock time in milliseconds as a single
 * 64-bit value.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * RTT计算请求
 */
public class PBaseRTTReq extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_RTT_REQ;

    /**
     * 请求发起时间戳
     */
    private long requestStamp;

    public long getRequestStamp() { return requestStamp; }

    public void setRequestStamp(long requestStamp) { this.requestStamp = requestStamp; }

    public byte[] marshall() {
        setUri(URI);
        // pushed as a 64-bit integer so millisecond epoch values are not truncated.
        pushInt64(requestStamp);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        requestStamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseRTTReq{");
        sb.append("requestStamp=").append(requestStamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Factory that stamps the current time when the object is built, not when it is sent, so any
     * delay before sending counts toward the measured time.
     */
    public static PBaseRTTReq build() {
        PBaseRTTReq rtt = new PBaseRTTReq();
        rtt.setRequestStamp(System.currentTimeMillis());
        return rtt;
    }
}
