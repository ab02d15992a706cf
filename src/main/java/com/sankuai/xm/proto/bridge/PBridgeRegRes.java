/*
 * Reply to bridge registration carrying one int result code, tagged with URI_BRIDGE_REG_RES rather
 * than the business-registration code that PBridgeBizRegRes uses.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Bridge服务登录应答包
 * 
 */
public class PBridgeRegRes extends ProtoPacket {
    private int rescode;

    public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}

	@Override
	public byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_REG_RES);
        pushInt(getRescode());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setRescode(popInt());
    }
}
