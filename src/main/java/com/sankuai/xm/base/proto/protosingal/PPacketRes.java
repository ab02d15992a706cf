/*
 * Decodes a reply made of a long uid, a byte type, a long seq and a trailing byte array. Only that
 * array is exposed, through nextSequence.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PPacketRes extends CrcPacket {
    static {
        PaladinResources.register("f873b7761b6f26ccb0683d2e357a57af");
    }

    public byte[] nextSequence() {
        return payload;
    }

    private long uid = 0;
    private byte type;
    private long seq;
    /**
     * Stays null until parse runs, so nextSequence returns null before then.
     */
    private byte[] payload = null;

    public PPacketRes() {
    }

    public void parse(byte[] data) {
        super.parse(data);
        uid = readLong();
        type = readByte();
        seq = readLong();

        payload = readBytes();
    }
}
