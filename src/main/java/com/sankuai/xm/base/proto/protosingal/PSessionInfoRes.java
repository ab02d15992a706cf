/*
 * Decodes a session info reply: a long sessionId and then two shorts, status and flags, read in
 * that order after the parent header. All three default to 0.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSessionInfoRes extends CrcPacket {
    static {
        PaladinResources.register("f6ec7baf58c6eab380a0df831ced35e3");
    }

    public long sessionId = 0;
    public short status = 0;
    public short flags = 0;

    public PSessionInfoRes() {
    }

    public void parse(byte[] data) {
        super.parse(data);
        sessionId = readLong();
        status = readShort();
        flags = readShort();
    }
}
