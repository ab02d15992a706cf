/*
 * Carries a login request that authenticates with a uid and an xsid instead of a username and
 * password. After those two fields, the layout of deviceType, token, os, currDeviceData and uuid
 * matches PUAuthUserPassReq. marshall and unmarshall share one field order, and toString prints
 * every field, xsid included.
 */
package com.sankuai.xm.proto.uauth;

import com.sankuai.xm.protobase.ProtoPacket;

public class PUAuthXsidReq extends ProtoPacket {

	public long uid;	/*the authen info*/
	public String xsid;	/*the authen info*/

	public short deviceType;
	public String token;
	public short os;

    public String currDeviceData;
    public String uuid;

	@Override
	public byte[] marshall() {
		setUri(6488067);
		// uid goes out as a 64-bit value through pushInt64, matching popInt64 on the read side.
		pushInt64(uid);
		pushString16(xsid);
		pushShort(deviceType);
		pushString16(token);
        pushShort(os);
        pushString16(currDeviceData);
        pushString16(uuid);
		return super.marshall();
	}
	@Override
	public void unmarshall(byte[] pb) {
		super.unmarshall(pb);
		uid 	= popInt64();
		xsid	= popString16();
		deviceType	= popShort();
		token		= popString16();
        os			= popShort();
        currDeviceData = popString16();
        uuid = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PUAuthXsidReq{");
		sb.append("uid=").append(uid);
		sb.append(", xsid=").append(xsid);
		sb.append(", deviceType=").append(deviceType);
		sb.append(", token=").append(token);
		sb.append(", os=").append(os);
        sb.append(", currDeviceData=").append(currDeviceData);
        sb.append(", uuid=").append(uuid);
		sb.append('}');
		return sb.toString();
	}
}
