package com.dianping.titans.offline.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One scope's offline switch (the remote "config" list, see OfflineConfigEntity): whether its
 * offline resources may be served, how long a bundle stays valid after its last update (ms), and
 * how long to wait between two updates (ms).
 */
public final class OfflineConfig {
    @Expose
    @SerializedName("scope")
    String scope;

    @Expose
    @SerializedName("switcher")
    boolean switcher;

    @Expose
    @SerializedName("expireTime")
    long expireTime;

    @Expose
    @SerializedName("interval")
    long interval;

    @Expose
    @SerializedName("lastUpdate")
    long lastUpdate;

    public boolean isSwitcher() {
        return switcher;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getInterval() {
        return interval;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
