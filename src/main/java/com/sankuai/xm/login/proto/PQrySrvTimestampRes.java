/*
 * Encodes the reply to a server-time query as two 64-bit stamps, lstamp then sstamp. marshall
 * pushes them under the reply URI and read pops them in that order. Both fields have the same
 * width, so swapping the order on either side would silently exchange the two times.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Server time (sstamp) with the echoed local send time (lstamp).
 */
public class PQrySrvTimestampRes extends ProtoPacket {
    public long lstamp;
    public long sstamp;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_QRYSRVTIMESTAMPRES);
        pushInt64(lstamp);
        pushInt64(sstamp);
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
        lstamp = popInt64();
        sstamp = popInt64();
    }
}
