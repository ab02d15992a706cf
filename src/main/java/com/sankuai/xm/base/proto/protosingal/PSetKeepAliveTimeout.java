/*
 * Carries a keep-alive timeout in seconds as a short, which serialize writes after the URI and
 * parse reads back. The setter takes a short, so callers must cast, and values above 32767 cannot
 * be sent.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSetKeepAliveTimeout extends CrcPacket {
    static {
        PaladinResources.register("1bf8425068771b4ee018656b5c91ff6a");
    }

    private short timeoutSec;

    public PSetKeepAliveTimeout() {
    }

    public void setTimeoutSec(short timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    @Override
    public byte[] serialize() {
        setUri(196736);
        writeShort(timeoutSec);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);

        this.timeoutSec = readShort();
    }

    @Override
    public String toString() {
        // For a timeout of 30 this gives PSetKeepAliveTimeout={ timeoutSec=30}.
        StringBuilder sb = new StringBuilder();
        sb.append("PSetKeepAliveTimeout={");

        sb.append(" timeoutSec=");
        sb.append(timeoutSec);
        sb.append('}');
        return sb.toString();
    }
}
