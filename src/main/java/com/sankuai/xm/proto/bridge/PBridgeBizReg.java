/*
 * Business registration packet holding a cluster number, a short svid and an idc string. marshall
 * writes the int, then the short, then the string through pushString16, and unmarshall reads them
 * back in that same order through the setters.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * ProtoManager与Bridge业务连接的登录包
 * 
 */
public class PBridgeBizReg extends ProtoPacket {
    private int cluster;
    private short svid;
    private String idc;
    
    public int getCluster() {
		return cluster;
	}

	public void setCluster(int cluster) {
		this.cluster = cluster;
	}

	public short getSvid() {
		return svid;
	}

	public void setSvid(short svid) {
		this.svid = svid;
	}

	public String getIdc() {
		return idc;
	}

	public void setIdc(String idc) {
		this.idc = idc;
	}

	@Override
	public byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_BIZ_REG);
        pushInt(getCluster());
        pushShort(getSvid());
        pushString16(getIdc());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setCluster(popInt());
        // The short must be popped between the int and the string to keep the field boundaries
        // aligned.
        setSvid(popShort());
        setIdc(popString16());
    }
}
