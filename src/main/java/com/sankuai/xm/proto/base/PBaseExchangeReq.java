/*
 * Packet carrying a protocol version number and a trace byte string. marshall writes the type
 * code, then version, then traceAppkey, and unmarshall reads them back in that same order after
 * the base header.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 协议版本通知请求
 */
public class PBaseExchangeReq extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_EXCHANGE_REQ;

    /**
     * 协议版本号
     */
    private int version;

    public byte[] marshall() {
        setUri(URI);
        pushInt(version);
        pushBytes(traceAppkey);
        return super.marshall();
    }

    /**
     * Fields must be popped in exactly the order marshall pushed them; swapping either side would
     * misread every field that follows.
     */
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        version = popInt();
        traceAppkey = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseExchangeReq{");
        sb.append("version=").append(version);
        // traceAppkey is turned into text with the platform default charset, and a null value
        // prints as the word null.
        sb.append("traceAppkey=").append(traceAppkey == null ? "null" : new String(traceAppkey));
        sb.append('}');
        return sb.toString();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Written after version on the wire, so it is also read after version.
     */
    private byte[] traceAppkey;

    public byte[] getTraceAppkey() {
		return traceAppkey;
	}

	public void setTraceAppkey(byte[] traceAppkey) {
		this.traceAppkey = traceAppkey;
	}
}
