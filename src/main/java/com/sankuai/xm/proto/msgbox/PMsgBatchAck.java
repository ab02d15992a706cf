/*
 * Acknowledgement packet that lists the offline message ids a client has received, tagged with the
 * client's uid, device type, direction, svid and chat type. marshall stamps URI_MSG_BATCH_ACK and
 * pushes the six fields. unmarshall lets ProtoPacket parse the buffer, then pops the fields in the
 * identical order. The class declares no constructor, so a new instance holds zero for every
 * number and null for msgIds until the setters are called.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgBatchAck extends ProtoPacket {
    /**
     * 0:PC端,1:WEB端,2:IOS端,3:Android端
     */
    private byte deviceType;

    /**
     * 自己的uid
     */
    private long uid;

    /**
     * 已确认的离线信息ID列表
     */
    private long[] msgIds;

    /**
     * 0 P2P, 1 P2G
     */
    private byte direction;

    /**
     * 协议版本
     */
    private int svid;

    /**
     * 会话类型,0 默认1v1,1 1va, 2, 多对多
     */
    private byte chatType;

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public int getSvid() {
        return svid;
    }

    public void setSvid(int iSvid) {
        this.svid = iSvid;
    }

    public byte getChatType() {
        return chatType;
    }

    public void setChatType(byte chatType) {
        this.chatType = chatType;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    @Override
    public byte[] marshall() {
        setUri(MsgboxUris.URI_MSG_BATCH_ACK);
        // Wire order is byte deviceType, int64 uid, int64 array msgIds, byte direction, int svid,
        // byte chatType. Moving or widening any field here shifts every field after it, unless
        // unmarshall changes the same way.
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        pushByte(direction);
        pushInt(svid);
        pushByte(chatType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing comes first; the pops then consume the body in the order marshall wrote it.
        super.unmarshall(buf);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
        direction = popByte();
        svid = popInt();
        chatType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgBatchAck{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        // Arrays.toString lists each id, so ids 5 and 9 print as [5, 9], and an unset array prints
        // as null.
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", direction=").append(direction);
        sb.append(", svid=").append(svid);
        sb.append(", chatType=").append(chatType);
        sb.append('}');
        return sb.toString();
    }
}
