package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The LVS answer: a result code (0 is success) and the login-server addresses, each an int ip
 * and a short port (PAddr), after a short count.
 */
public class PLvsRes extends ProtoPacket {
    public int rescode;
    public List<PAddr> addrs = new ArrayList<>();

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LVS_REQ + 1);
        pushInt(rescode);
        pushShort((short) addrs.size());
        for (PAddr addr : addrs) {
            pushInt(addr.ip);
            pushShort(addr.port);
        }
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
        rescode = popInt();
        int count = popLengthInShort();
        addrs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            PAddr addr = new PAddr();
            addr.ip = popInt();
            addr.port = popShort();
            addrs.add(addr);
        }
    }
}
