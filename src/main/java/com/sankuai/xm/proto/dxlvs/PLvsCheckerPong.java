/*
 * Checker pong packet with an empty body: marshall only stamps the checker-pong URI, and the
 * ByteBuffer form of unmarshall just hands the buffer to the base class.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PLvsCheckerPong extends ProtoPacket {

    @Override
    public byte[] marshall() {
        setUri(DxlvsUris.URI_DXLVS_PLVS_CHECKER_PONG);
        return super.marshall();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLvsCheckerPong={");
        sb.append('}');
        return sb.toString();
    }
}
