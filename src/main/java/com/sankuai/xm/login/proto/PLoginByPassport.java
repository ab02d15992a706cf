/*
 * Builds and parses the passport sign-in request. marshall sets the URI and pushes nine fields in
 * a fixed order. Both unmarshall forms call read, which pops the fields back in exactly that
 * order. A field added or reordered in one method but not the other shifts every later field to
 * the wrong offset.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Signs in by passport and password (the app id goes in the header).
 */
public class PLoginByPassport extends ProtoPacket {
    public String passport;
    public String password;
    public String device_id;
    public String version;
    public short os;
    public int sdkversion;
    public short deviceType;
    public String push_token;
    public String deviceData;

    @Override
    public byte[] marshall() {
        // The URI and body are set first; super.marshall runs last, once the whole body has been
        // pushed.
        setUri(LoginUris.URI_LOGIN_BY_PASSPORT);
        pushString16(passport);
        pushString16(password);
        pushString16(device_id);
        pushString16(version);
        // Widths must match on both sides: os and deviceType are pushed as shorts and sdkversion
        // as an int, and read pops them with popShort and popInt.
        pushShort(os);
        pushInt(sdkversion);
        pushShort(deviceType);
        pushString16(push_token);
        pushString16(deviceData);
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
     * Runs after the base unmarshall, and pops the nine fields in the push order.
     */
    private void read() {
        passport = popString16();
        password = popString16();
        device_id = popString16();
        version = popString16();
        os = popShort();
        sdkversion = popInt();
        deviceType = popShort();
        push_token = popString16();
        deviceData = popString16();
    }
}
