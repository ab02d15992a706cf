package com.dianping.luban;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One configuration module as it travels between the app and the Luban server and as it is kept:
 * its name, version and time stamp, the params it was asked for with, its data (sent as the JSON
 * text "d1") and the hash of that text, or a patch against the old version; opType says what an
 * answer does (0 check the version, 1 full data, 2 delete, 5 patch), error what went wrong with it
 * (sent back in the ack).
 */
class LubanModuleInfo {

    String moduleName;
    String dataVersion;
    String oldVersion;
    String timeStamp;
    Map<String, String> moduleParam;
    String utm;
    @SerializedName("d1")
    JsonObject data;
    String md5;
    String oldMd5;
    String patch;
    int opType;
    int error;
    /** When the module was asked for. */
    long time = System.currentTimeMillis();

    /** Two param maps are the same when both are empty (or null) or hold the same entries. */
    static boolean mapIsEquals(Map<String, String> a, Map<String, String> b) {
        boolean aEmpty = a == null || a.isEmpty();
        boolean bEmpty = b == null || b.isEmpty();
        if (aEmpty || bEmpty) {
            return aEmpty && bEmpty;
        }
        return a.equals(b);
    }

    LubanModuleInfo deepCopy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), LubanModuleInfo.class);
    }
}
