/*
 * Decodes the reply to an account login, whose wire layout and field names match PLoginByUidRes.
 * The layout is an int resCode, a long uid, the strings cookie, lastDeviceData and alToken, and
 * then a map of short keys to int values.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.proto.protobase.CrcPacket;
import java.util.HashMap;
import java.util.Map;

public class PLoginRes extends CrcPacket {
    static {
        PaladinResources.register("3a3d075028ae86fddda7184ab9673980");
    }

    public int resCode = 0;
    public long uid = 0;
    public String cookie = null;
    public String lastDeviceData = null;
    public String alToken = null;
    public HashMap<Short, Integer> extras = null;

    public PLoginRes() {
    }

    @SuppressWarnings(value = "unchecked")
    public void parse(byte[] data) {
        super.parse(data);
        resCode = readInt();
        uid = readLong();
        cookie = readString();
        lastDeviceData = readString();
        alToken = readString();
        Map<Short, Integer> map = readMap(Short.valueOf((short) 0), Integer.valueOf(0));
        // A null map from readMap leaves extras null, and any other map is cast to HashMap.
        if (map != null) {
            extras = (HashMap<Short, Integer>) map;
        }
    }
}
