/*
 * Reply to a key exchange, holding an int result code and a one-byte flag named isEncrypted.
 * serialize writes the code and then the flag after the URI, and parse reads them in that order.
 * toString prints both under the labels rescode and isencryed.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PExchangeRes extends CrcPacket {
    static {
        PaladinResources.register("7068e2f30b1d3eb0dd0219b124dbb68c");
    }

    public int rescode;
    public byte isEncrypted;
    public PExchangeRes(){}


    @Override
    public byte[] serialize() {
        setUri(196733);
        writeInt(rescode);
        writeByte(isEncrypted);
        return super.serialize();
    }

    @Override
    public void parse(byte[] data){
        super.parse(data);
        rescode = readInt();
        // The flag comes after the int result code, matching the order serialize uses.
        isEncrypted = readByte();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("PExchangeRes={");
        sb.append("rescode=");
        sb.append(rescode);

        sb.append(", isencryed=");
        sb.append(isEncrypted);

        sb.append('}');
        return sb.toString();
    }

}
