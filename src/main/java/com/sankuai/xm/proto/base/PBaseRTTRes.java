/*
 * Reply to an RTT probe that echoes the request's timestamp unchanged and adds the responder's own
 * time, so a receiver can compare both stamps with its own clock.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * RTT计算应答
 */
public class PBaseRTTRes extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_RTT_RES;

    /**
     * 请求发起时间戳
     */
    private long requestStamp;

    public long getRequestStamp() { return requestStamp; }

    public void setRequestStamp(long requestStamp) { this.requestStamp = requestStamp; }

    /**
     * 应答时间戳
     */
    private long responseStamp;

    public long getResponseStamp() { return responseStamp; }

    public void setResponseStamp(long responseStamp) { this.responseStamp = responseStamp; }

    public byte[] marshall() {
        setUri(URI);
        // Wire order is requestStamp then responseStamp, and unmarshall pops them in that same
        // order.
        pushInt64(requestStamp);
        pushInt64(responseStamp);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        requestStamp = popInt64();
        responseStamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseRTTRes{");
        sb.append("requestStamp=").append(requestStamp);
        sb.append(", responseStamp=").append(responseStamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies the request's stamp and takes responseStamp from this side's clock at build time; for
     * example, a request stamped 1000 built into a reply at 1040 carries 1000 and 1040. Comparing
     * the two stamps only means something if both clocks agree.
     */
    public static PBaseRTTRes build(PBaseRTTReq req) {
        PBaseRTTRes rtt = new PBaseRTTRes();
        rtt.setRequestStamp(req.getRequestStamp());
        rtt.setResponseStamp(System.currentTimeMillis());
        return rtt;
    }
}
