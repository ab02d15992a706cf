/*
 * Send-only request carrying one int. setValue must be called before serialize, because serialize
 * writes whatever value holds at that moment, which is 0 by default.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;

public class PSetIntValueReq extends CrcPacket {
    static {
        PaladinResources.register("119048b31e6eeb10c721afe31ce5c69e");
    }

    private int value = 0;

    public PSetIntValueReq() {
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public byte[] serialize() {
        setUri(1966080029);
        writeInt(value);
        return super.serialize();
    }
}
