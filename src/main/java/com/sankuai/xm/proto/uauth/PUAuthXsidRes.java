/*
 * Carries the reply to the uid-and-xsid login: a result code, the xsid and uid, a newXsid, a
 * device type, prior device data and an alToken. marshall writes these fields after setting the
 * URI, and unmarshall reads them in the identical order once the base class has parsed the packet.
 */
package com.sankuai.xm.proto.uauth;

import com.sankuai.xm.protobase.ProtoPacket;

public class PUAuthXsidRes extends ProtoPacket {

	public int rescode;
	public String xsid;
	public long uid;

    public String newXsid;
    public short deviceType;
    public String preDeviceData;

    public String alToken;

	@Override
	public byte[] marshall() {
		setUri(6488068);
		pushInt(rescode);
		pushString16(xsid);
		pushInt64(uid);
        // newXsid travels as its own string after uid, so the reply holds both xsid and newXsid
        // side by side and neither replaces the other on the wire.
        pushString16(newXsid);
        pushShort(deviceType);
        pushString16(preDeviceData);
        pushString16(alToken);
		return super.marshall();
	}
	@Override
	public void unmarshall(byte[] pb) {
		super.unmarshall(pb);
		rescode 	= popInt();
		xsid 			= popString16();
		uid			= popInt64();
        newXsid = popString16();
        deviceType = popShort();
        preDeviceData = popString16();
        alToken = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PUAuthXsidRes{");
		sb.append("rescode=").append(rescode);
		sb.append(", xsid=").append(xsid);
		sb.append(", uid=").append(uid);
        sb.append(", newXsid=").append(newXsid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", preDeviceData=").append(preDeviceData);
        sb.append(", alToken=").append(alToken);
		sb.append('}');
		return sb.toString();
	}
}
