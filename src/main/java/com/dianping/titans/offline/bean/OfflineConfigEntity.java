/*
 * Gson model whose configList is read from and written to the JSON key config, holding a list of
 * OfflineConfig entries.
 */
package com.dianping.titans.offline.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.List;

public final class OfflineConfigEntity {

    static {
        b.a("74792937451ed68efb7b458305b2a91b");
    }

    @SerializedName("config")
    @Expose
    List<OfflineConfig> configList;

    public List<OfflineConfig> getConfigList() {
        return configList;
    }

    public void setConfigList(List<OfflineConfig> configList) {
        this.configList = configList;
    }
}
