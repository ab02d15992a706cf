package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Keep-alive ping of the login link: the server answers with the same packet (uid and the sender's stamp).
 */
public class PPing extends ProtoPacket {
    public long uid;
    public long lstamp;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PING);
        pushInt64(uid);
        pushInt64(lstamp);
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
        lstamp = popInt64();
    }
}
