/*
 * One entry of a group opposite sync read, holding a message uuid plus the toUid and msgId longs.
 * It is pushed under URI 26279986 and read back by parse in the same order.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PGroupOppositeSyncReadItem extends UriHeader {
    private String msgUuid;
    private long toUid;
    private long msgId;

    static {
        PaladinResources.record("34f92c0a60b748ab7e8d56b659c452b8");
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public byte[] serialize() {
        // Only msgId has a getter, so after parse the uuid and toUid can be seen only through
        // toString.
        setUri(26279986);
        pushString(this.msgUuid);
        pushLong(this.toUid);
        pushLong(this.msgId);

        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        this.msgUuid = this.popString();
        this.toUid = this.popLong();
        this.msgId = this.popLong();
    }

    @Override
    public String toString() {
        return "PGroupOppositeSyncReadItem{msgUuid=" + this.msgUuid + ", toUid=" + this.toUid + ", msgId=" + this.msgId + '}';
    }
}
