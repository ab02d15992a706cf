/*
 * A result packet for a sent message, with the same five fields and wire order as
 * PPubBroadcastMsgRes but its own URI: rescode, UUID, message id, timestamp and device type.
 * marshall sets the URI and pushes them in that order. unmarshall pops them in that order after
 * ProtoPacket.unmarshall, so the two lists must stay matched.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

public class PPubSendMsgKFRes extends ProtoPacket {
	private String msgUuid;   //消息uuid
	private long msgId;       //消息服务器分配的id
	private long cts;         //server端上时间
	private int rescode;      //错误码
	private byte deviceType;  //设备类型

	public String getMsgUuid() {
		return msgUuid;
	}

	public void setMsgUuid(String msgUuid) {
		this.msgUuid = msgUuid;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public long getCts() {
		return cts;
	}

	public void setCts(long cts) {
		this.cts = cts;
	}

	public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public byte[] marshall() {
		// Only the URI sets this layout apart from PPubBroadcastMsgRes; the fields after it are
		// encoded the same way.
		setUri(0x19a0012);
		pushInt(rescode);
		pushString16(msgUuid);
		pushInt64(msgId);
		pushInt64(cts);
		pushByte(deviceType);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		// rescode is read before the UUID, matching marshall, where it is pushed first.
		rescode = popInt();
		msgUuid = popString16();
		msgId = popInt64();
		cts = popInt64();
		deviceType = popByte();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubSendMsgU2KFRes{");
		sb.append("rescode=").append(rescode);
		sb.append(", msgUuid='").append(msgUuid).append('\'');
		sb.append(", msgId=").append(msgId);
		sb.append(", cts=").append(cts);
		sb.append(", deviceType=").append(deviceType);
		sb.append('}');
		return sb.toString();
	}
}
