/*
 * Carries the reply to the username-and-password login: a result code, the uid and username, an
 * xsid, a device type, prior device data and an alToken. marshall and unmarshall use one shared
 * field order, and toString prints every field unmasked.
 */
package com.sankuai.xm.proto.uauth;

import com.sankuai.xm.protobase.ProtoPacket;

public class PUAuthUserPassRes extends ProtoPacket{

	public int rescode;
	public long uid;
	public String xsid;
	public String username;
	public short deviceType;
	public String preDeviceData;

	public String alToken;

	@Override
	public byte[] marshall() {
		setUri(6488066);
		pushInt(rescode);
		// The wire order puts username before uid, not in declaration order, and unmarshall reads
		// them in this same order.
		pushString16(username);
		pushInt64(uid);
		pushString16(xsid);
		pushShort(deviceType);
		pushString16(preDeviceData);
		pushString16(alToken);
		return super.marshall();
	}
	@Override
	public void unmarshall(byte[] pb) {
		super.unmarshall(pb);
		rescode = popInt();
		username = popString16();
		uid 	= popInt64();
		xsid	= popString16();
		deviceType = popShort();
		preDeviceData = popString16();
		alToken = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PUAuthUserPassRes{");
		sb.append("rescode=").append(rescode);
		sb.append(", username=").append(username);
		sb.append(", uid=").append(uid);
		sb.append(", xsid=").append(xsid);
		sb.append(", deviceType=").append(deviceType);
		sb.append(", preDeviceData=").append(preDeviceData);
		sb.append(", alToken=").append(alToken);
		sb.append('}');
		return sb.toString();
	}
}
