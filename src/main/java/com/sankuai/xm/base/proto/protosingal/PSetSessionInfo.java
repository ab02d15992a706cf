/*
 * Send-only request carrying a short session type, a long session id and a byte array of session
 * data. The setters must run before serialize, which writes the three fields in that order. Among
 * them, crc32 stores the array it is given as sessionData.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSetSessionInfo extends CrcPacket {
    static {
        PaladinResources.register("89ac4163a46e8cb68b04fe37ff45db5a");
    }

    private short sessionType = 0;
    private long sessionId = 0;
    private byte[] sessionData = null;

    public PSetSessionInfo() {
    }

    public void setSessionType(short type) {
        sessionType = type;
    }

    public void setSessionId(long id) {
        sessionId = id;
    }

    public void crc32(byte[] vips) {
        sessionData = vips;
    }

    @Override
    public byte[] serialize() {
        setUri(1966080026);
        writeShort(sessionType);
        writeLong(sessionId);
        writeBytes(sessionData);
        return super.serialize();
    }
}
