/*
 * Small result packet under URI 26279982 carrying a uid, a message uuid and a device byte. Only
 * the uuid has a getter; the other two are visible through toString.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PIMOppositeSyncReadRes extends UriHeader {
    private long uid;
    private String msgUuid;
    private byte deviceType;

    static {
        PaladinResources.record("05ae240358c36c6afa66b1b84a9ceea0");
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    @Override
    public byte[] serialize() {
        setUri(26279982);
        // The uid long comes before the string here, unlike the group packets, which start with
        // the uuid string.
        pushLong(uid);
        pushString(msgUuid);
        pushByte(deviceType);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        this.uid = this.popLong();
        this.msgUuid = this.popString();
        this.deviceType = this.popByte();
    }

    @Override
    public String toString() {
        return "PIMOppositeSyncReadRes{uid=" + this.uid + ", msgUuid=" + this.msgUuid + ", deviceType=" + this.deviceType + '}';
    }
}
