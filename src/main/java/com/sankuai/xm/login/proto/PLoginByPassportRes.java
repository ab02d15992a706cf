/*
 * Holds the reply to a passport login in the same wire layout as the uid-login reply. marshall
 * sets the passport-reply URI and pushes the result code, uid, cookie and last device data. read
 * pops them back in that order after the base class has unmarshalled either input form.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Answer to PLoginByPassport, as PLoginByUidRes.
 */
public class PLoginByPassportRes extends ProtoPacket {
    public int resCode;
    public long uid;
    public String cookie;
    public String lastDeviceData;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_BY_PASSPORT_RES);
        pushInt(resCode);
        pushInt64(uid);
        pushString16(cookie);
        pushString16(lastDeviceData);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        read();
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        super.unmarshall(buf);
        read();
    }

    /**
     * The pop order must match the push order in marshall, or every later field is misread.
     */
    private void read() {
        resCode = popInt();
        uid = popInt64();
        cookie = popString16();
        lastDeviceData = popString16();
    }
}
