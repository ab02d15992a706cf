/*
 * Result packet for the pub sync holding a uid, a message uuid and a device byte. It is serialized
 * under URI 26279982 as long, string, byte and parsed back in that order.
 */
package com.sankuai.xm.base.proto.opposite;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;

public class PPubOppositeSyncReadRes extends UriHeader {
    private long uid;
    private String msgUuid;
    private byte deviceType;

    static {
        PaladinResources.record("0fa4749088af0fa0c9b17a35f42066df");
    }

    /**
     * This is the only accessor. uid and deviceType are set only by parse and appear only in
     * toString.
     */
    public String getMsgUuid() {
        return msgUuid;
    }

    @Override
    public byte[] serialize() {
        setUri(26279982);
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
        return "PPubOppositeSyncReadRes{uid=" + this.uid + ", msgUuid=" + this.msgUuid + ", deviceType=" + this.deviceType + '}';
    }
}
