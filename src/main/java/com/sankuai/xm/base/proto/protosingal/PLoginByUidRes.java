/*
 * Decodes the reply to a login by uid: a result code, a uid, a cookie, the last device data, a
 * token string and a map of short keys to int values. parse reads these in that fixed order after
 * the parent header, and toString shows everything but the map.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;
import java.util.HashMap;
import java.util.Map;

public class PLoginByUidRes extends CrcPacket {
    static {
        PaladinResources.register("f0ce2917a5f92748b5f1df41a543a77e");
    }

    public int resCode = 0;
    public long uid = 0;
    public String cookie = null;
    public String lastDeviceData = null;
    public String alToken = null;
    public HashMap<Short, Integer> extras = null;

    @Override
    @SuppressWarnings(value = "unchecked")
    public void parse(byte[] data) {
        super.parse(data);
        resCode = readInt();
        uid = readLong();
        cookie = readString();
        lastDeviceData = readString();
        alToken = readString();
        Map<Short, Integer> map = readMap(Short.valueOf((short) 0), Integer.valueOf(0));
        // When readMap returns null, extras keeps its null default, so callers must check it
        // before use. Otherwise the map is cast to HashMap, a cast that the unchecked warning
        // suppression covers.
        if (map != null) {
            extras = (HashMap<Short, Integer>) map;
        }
    }

    @Override
    public String toString() {
        return "PLoginByUidRes{" +
                "resCode=" + resCode +
                ", uid=" + uid +
                ", cookie='" + cookie + '\'' +
                ", lastDeviceData='" + lastDeviceData + '\'' +
                ", alToken='" + alToken + '\'' +
                '}';
    }
}
