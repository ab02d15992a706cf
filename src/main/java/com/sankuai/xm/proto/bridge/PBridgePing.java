/*
 * Keepalive packet that reports a single int load value; marshall tags it with URI_BRIDGE_PING,
 * and unmarshall reads the load back after the base header.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * ProtoManager与Bridge保活包
 * 
 */
public class PBridgePing extends ProtoPacket {
    private int load;

    public int getLoad() {
		return load;
	}

	public void setLoad(int load) {
		this.load = load;
	}

	@Override
	public byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_PING);
        pushInt(getLoad());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setLoad(popInt());
    }
}
