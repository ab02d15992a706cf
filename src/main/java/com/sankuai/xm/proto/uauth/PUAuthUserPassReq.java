/*
 * Carries a username-and-password login request as a ProtoPacket. marshall sets the packet URI,
 * appends the seven fields in a fixed wire order and returns the bytes built by the base class.
 * unmarshall lets the base class parse first, then reads the fields back in the same order.
 */
package com.sankuai.xm.proto.uauth;

import com.sankuai.xm.protobase.ProtoPacket;

public class PUAuthUserPassReq extends ProtoPacket {

	public String username;		/*the authen info*/
	public String password;		/*the authen info*/

	public short deviceType;
	public String token;
	public short os;

    public String currDeviceData;
    public String uuid;

	@Override
	public byte[] marshall() {
		setUri(6488065);
		pushString16(username);
		pushString16(password);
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
		// Each pop must mirror a push in marshall one for one; adding, dropping or reordering a
		// field on one side only shifts every later read.
		username 	= popString16();
		password	= popString16();
		deviceType	= popShort();
		token		= popString16();
        os			= popShort();
        currDeviceData = popString16();
        uuid = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PUAuthUserPassReq{");
		sb.append("username=").append(username);
		// the password is masked so it never ends up in logs
		sb.append(", password=").append(password == null ? null : "***");
		sb.append(", deviceType=").append(deviceType);
		sb.append(", token=").append(token);
		sb.append(", os=").append(os);
        sb.append(", currDeviceData=").append(currDeviceData);
        sb.append(", uuid=").append(uuid);
		sb.append('}');
		return sb.toString();
	}
}
