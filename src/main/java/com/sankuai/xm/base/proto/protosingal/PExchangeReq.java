/*
 * Request packet for a key exchange, made of a short keyType, the key bytes and an extra byte
 * array. serialize writes them in that order after the URI and parse reads them back in the same
 * order, so a change to one method must be mirrored in the other.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PExchangeReq extends CrcPacket{
    static {
        PaladinResources.register("fabfe29513645b3499a01407731c8895");
    }

    /**
     * Written as a short ahead of the key itself.
     */
    public short keyType;
    public byte key[];
    public byte[] externData;

    public PExchangeReq (){}


    @Override
    public byte[] serialize() {
        setUri(196732);
        writeShort(keyType);
        writeBytes(key);
        writeBytes(externData);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        keyType = readShort();
        key = readBytes();
        externData = readBytes();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("PExchangeReq={");
        sb.append("keyType=");
        sb.append(keyType);

        sb.append(", key=");
        sb.append(key);

        sb.append(", extern=");
        sb.append(externData);
        sb.append('}');
        return sb.toString();

    }
}
