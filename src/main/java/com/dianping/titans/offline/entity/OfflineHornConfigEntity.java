/*
 * Gson-mapped holder for a list of OfflineHornConfig read from the JSON key "config" and an int
 * from "looperTime", exposed read-only through getters.
 */
package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.List;

public final class OfflineHornConfigEntity {

    @SerializedName(value = "config")
    @Expose
    List<OfflineHornConfig> configList;

    /**
     * When the key is absent Gson leaves this at 0, and configList stays null.
     */
    @SerializedName(value = "looperTime")
    @Expose
    int looperTime;

    static {
        b.a("d23daffeda3ae3e69fcd0e8b3087c96f");
    }

    public List<OfflineHornConfig> getConfigList() {
        return configList;
    }

    public int getLooperTime() {
        return looperTime;
    }

}
