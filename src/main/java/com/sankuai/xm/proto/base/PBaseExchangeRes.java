/*
 * Reply to the exchange request, carrying an int status and the trace byte string, encoded as the
 * type code followed by status and then traceAppkey.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

public class PBaseExchangeRes extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_EXCHANGE_ACK;

    /**
     * 协议交换状态
     */
    private int status;

    public byte[] marshall() {
        setUri(URI);
        pushInt(status);
        pushBytes(traceAppkey);
        return super.marshall();
    }

    /**
     * Mirrors marshall: status is popped before traceAppkey, because that is the order they were
     * pushed.
     */
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        status = popInt();
        traceAppkey = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseExchangeRes{");
        sb.append("status=").append(status);
        // Bytes are decoded with the platform default charset for display; null prints as the word
        // null.
        sb.append("traceAppkey=").append(traceAppkey == null ? "null" : new String(traceAppkey));
        sb.append('}');
        return sb.toString();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    private byte[] traceAppkey;

    public byte[] getTraceAppkey() {
		return traceAppkey;
	}

	public void setTraceAppkey(byte[] traceAppkey) {
		this.traceAppkey = traceAppkey;
	}
}
