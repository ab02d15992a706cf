/*
 * Pong packet with an empty body: marshall only stamps the pong URI and returns the base marshall
 * result, and unmarshall just delegates to the base.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsPong extends ProtoPacket {
    @Override
    public byte[] marshall() {
        setUri(DxlvsUris.URI_DXLVS_PLVS_PONG);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLvsPong={");
        sb.append('}');
        return sb.toString();
    }
}
