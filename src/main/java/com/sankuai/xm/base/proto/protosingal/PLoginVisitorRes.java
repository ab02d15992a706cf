/*
 * Decodes the reply to a visitor login. Unlike the account login replies, it carries an xsid
 * string where they carry a cookie. parse reads uid before xsid, so the wire order is resCode,
 * uid, xsid, lastDeviceData, alToken and then a map of short keys to int values.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;
import java.util.HashMap;
import java.util.Map;

public class PLoginVisitorRes extends CrcPacket {
    static {
        PaladinResources.register("6d610b8c9c5257b82ae6a4eb33c678d9");
    }

    public int resCode;
    public String xsid;
    public long uid;
    public String lastDeviceData;
    public String alToken;
    public HashMap<Short, Integer> extras;

    public PLoginVisitorRes() {
    }

    @SuppressWarnings(value = "unchecked")
    public void parse(byte[] data) {
        super.parse(data);
        resCode = readInt();
        uid = readLong();
        xsid = readString();
        lastDeviceData = readString();
        alToken = readString();
        Map<Short, Integer> map = readMap(Short.valueOf((short) 0), Integer.valueOf(0));
        // extras stays null when readMap returns null.
        if (map != null) {
            extras = (HashMap<Short, Integer>) map;
        }
    }

    /**
     * Prints only rescode, xsid and uid, for example PLoginVisitorRes{rescode=0, xsid='abc',
     * uid=5}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PLoginVisitorRes{");
        sb.append("rescode=");
        sb.append(resCode);

        sb.append(", xsid='");
        sb.append(xsid);

        sb.append("', uid=");
        sb.append(uid);

        sb.append('}');
        return sb.toString();
    }
}
