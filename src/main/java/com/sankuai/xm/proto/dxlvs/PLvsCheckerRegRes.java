/*
 * Reply to a checker registration, holding one integer result code. It is marshalled under the
 * checker-registration-response URI and read back by unmarshall after the base call.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsCheckerRegRes extends ProtoPacket {
    private int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    @Override
    public byte[] marshall() {
        setUri(DxlvsUris.URI_DXLVS_PLVS_CHECKER_REG_RES);
        // The result code is the whole body.
        pushInt(resCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        resCode = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLvsCheckerRegRes={");
        sb.append("resCode=").append(resCode);
        sb.append('}');
        return sb.toString();
    }
}
