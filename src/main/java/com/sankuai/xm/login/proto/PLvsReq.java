package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Asks the LVS for count login-server addresses for uid's device type and carrier (provider);
 * the app id goes in the header.
 */
public class PLvsReq extends ProtoPacket {
    public long uid;
    public int count;
    public int deviceType;
    public int provider;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LVS_REQ);
        pushInt64(uid);
        pushInt(count);
        pushInt(deviceType);
        pushInt(provider);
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

    private void read() {
        uid = popInt64();
        count = popInt();
        deviceType = popInt();
        provider = popInt();
    }
}
