/*
 * Reply packet carrying a single int result code. marshall writes it under
 * URI_ONLINE_PONLINE_REG_RES, and unmarshall reads it back after the base class decodes the
 * buffer.
 */
package com.sankuai.xm.proto.online;

import com.sankuai.xm.protobase.ProtoPacket;

public class POnlineRegRes extends ProtoPacket {

    private int resCode; //gid=6, uri=17

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    @Override
    public byte[] marshall() {
        setUri(OnlineUris.URI_ONLINE_PONLINE_REG_RES);
        // The result code is the whole body, so nothing else follows this value.
        pushInt(resCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        resCode = popInt();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("POnlineRegRes={");
        sb.append("resCode=").append(resCode);
        sb.append('}');
        return sb.toString();
    }
}
