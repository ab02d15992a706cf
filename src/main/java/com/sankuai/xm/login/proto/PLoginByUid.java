/*
 * Builds and parses the uid login request. marshall sets the uid-login URI and pushes nine fields:
 * uid, os, SDK version, device id, cookie, version, device type, push token and device data. Both
 * unmarshall overloads let the base class consume its part of the buffer first. read then pops the
 * same nine fields in the same order.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Signs in a known uid with its cookie (the app id goes in the header).
 */
public class PLoginByUid extends ProtoPacket {
    public long uid;
    public short os;
    public int sdkversion;
    public String deviceId;
    public String cookie;
    public String version;
    public short deviceType;
    public String push_token;
    public String deviceData;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_BY_UID);
        pushInt64(uid);
        pushShort(os);
        pushInt(sdkversion);
        pushString16(deviceId);
        pushString16(cookie);
        pushString16(version);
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
     * Must mirror marshall field for field and width for width: os and deviceType are shorts,
     * sdkversion is an int and uid is 64-bit.
     */
    private void read() {
        uid = popInt64();
        os = popShort();
        sdkversion = popInt();
        deviceId = popString16();
        cookie = popString16();
        version = popString16();
        deviceType = popShort();
        push_token = popString16();
        deviceData = popString16();
    }
}
