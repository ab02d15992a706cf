/*
 * Reply to the business registration, carrying a single int result code under
 * URI_BRIDGE_BIZ_REG_RES.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Bridge与ProtoManager业务服登录应答包
 * 
 */
public class PBridgeBizRegRes extends ProtoPacket {
    private int rescode;

    public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}

	@Override
	public byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_BIZ_REG_RES);
        pushInt(getRescode());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base header is read first, so popInt starts at the body's result code.
        super.unmarshall(buf);
        setRescode(popInt());
    }
}
