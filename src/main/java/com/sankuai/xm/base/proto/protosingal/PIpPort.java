/*
 * Holds one address entry made of an int ip, a short port and a domain string. Both entry points
 * read the same three fields: parse wraps raw bytes into the parent's buffer, while setBuffer
 * reads from a buffer it is passed.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.nio.ByteBuffer;

public class PIpPort extends UriHeader {
    static {
        PaladinResources.register("b201372bab4ed22344b9b2c47beac80b");
    }

    public int ip;
    public short port;
    public String domain;

    @Override
    public void parse(byte[] bytes) {
        // the parent's setBuffer is used so the fields are read only once
        super.setBuffer(ByteBuffer.wrap(bytes));
        ip = readInt();
        port = readShort();
        domain = readString();
    }

    @Override
    public void setBuffer(ByteBuffer buffer) {
        super.setBuffer(buffer);
        ip = readInt();
        port = readShort();
        domain = readString();
    }
}
