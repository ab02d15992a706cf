/*
 * Wraps a disconnect message whose only body is a map from byte keys to short values. serialize
 * writes the map after the URI, parse reads it back, and getRes returns whatever parse stored.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.UriHeader;
import java.util.Map;

public class PDisconnect extends UriHeader {
    static {
        PaladinResources.register("817a06c049438361b2102f18aac90573");
    }

    private Map<Byte, Short> res;

    public PDisconnect() {
    }

    @Override
    public byte[] serialize() {
        setUri(196717);
        writeMap(res);
        return super.serialize();
    }

    public void parse(byte[] data) {
        super.parse(data);
        res = readMap(Byte.valueOf((byte) 0), Short.valueOf((short) 0));
    }

    public Map<Byte, Short> getRes() {
        return res;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PDisconnect={");
        // When res is null, toString gives just PDisconnect={}.
        if (res != null) {
            sb.append("res = ");
            sb.append(res.toString());
        }
        sb.append('}');
        return sb.toString();
    }
}
