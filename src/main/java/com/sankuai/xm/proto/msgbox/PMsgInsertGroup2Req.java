/*
 * Request packet sent under URI_MSG_INSERT_GROUP2_REQ carrying one group message. It holds a
 * toMsgId, the sender's uid and device type, the group uid, an explicit list of receiving uids,
 * the message bytes, the send time cts and a svid. marshall writes these eight fields in a fixed
 * order, and unmarshall reads them back in that order after base parsing. PMsgInsertGroup2Res is
 * the packet class that stamps the matching response URI.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertGroup2Req extends ProtoPacket {
    private long toMsgId; // 任务ID

    /**
     * 0:PC端,1:WEB端,2:IOS端,3:Android端,
     */
    private byte deviceType;

    /**
     * 自己的uid
     */
    private long fromUid;

    /**
     * 群uid
     */
    private long toGroupUid;

    /**
     * 接受列表
     */
    private long[] toUids;

    /**
     * 消息内容
     */
    private byte[] message;

    /**
     * 发送时间
     */
    private long cts;

    /**
     * Written last, after cts, with pushInt.
     */
    private int svid;

    public long getToMsgId() {
        return toMsgId;
    }

    public void setToMsgId(long toMsgId) {
        this.toMsgId = toMsgId;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToGroupUid() {
        return toGroupUid;
    }

    public void setToGroupUid(long toGroupUid) {
        this.toGroupUid = toGroupUid;
    }

    public long[] getToUids() {
        return toUids;
    }

    /**
     * Stores the caller's array reference itself, so later edits to that array change what
     * marshall writes.
     */
    public void setToUids(long[] toUids) {
        this.toUids = toUids;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public int getSvid() {
        return svid;
    }

    public void setSvid(int svid) {
        this.svid = svid;
    }

    @Override
    public byte[] marshall() {
        setUri(MsgboxUris.URI_MSG_INSERT_GROUP2_REQ);
        // Wire order is int64 toMsgId, byte deviceType, int64 fromUid, int64 toGroupUid, int64
        // array toUids, message bytes, int64 cts, int svid. unmarshall pops in exactly this
        // sequence, so any reorder here must be repeated there.
        pushInt64(toMsgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toGroupUid);
        pushInt64Array(toUids);
        pushBytes(message);
        pushInt64(cts);
        pushInt(svid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing comes first; every pop after it depends on the one before it leaving the
        // read position right.
        super.unmarshall(buf);
        toMsgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toGroupUid = popInt64();
        toUids = popInt64Array();
        message = popBytes();
        cts = popInt64();
        svid = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertGroup2Req{");
        sb.append("toMsgId=").append(toMsgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toGroupUid=").append(toGroupUid);
        sb.append(", toUids=").append(Arrays.toString(toUids));
        // The message is printed byte by byte, so a two-byte payload of 1 and 2 shows as [1, 2].
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", svid=").append(svid);
        sb.append('}');
        return sb.toString();
    }
}
