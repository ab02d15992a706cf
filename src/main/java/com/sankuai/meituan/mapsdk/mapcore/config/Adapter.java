/*
 * Holds the adapter section of the remote config: a list of key ranges, each tied to a map type,
 * plus a command, both filled from JSON by Gson. getRealMapType picks the map type for a key.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

import java.util.List;

public class Adapter {

    @SerializedName("uuid")
    private List<UUID> uuids;
    @SerializedName("command")
    private Command mCommand;

    static {
        b.a("e733ed911d26bf58af9b6513faf8205a");
    }

    public List<UUID> getUuids() {
        return uuids;
    }

    public void setUuids(List<UUID> uuids) {
        this.uuids = uuids;
    }

    public Command getCommand() {
        return mCommand;
    }

    public void setCommand(Command mCommand) {
        this.mCommand = mCommand;
    }

    /**
     * 鉴权key是否在配置端间段内判断，并返回对应的真实地图
     */
    public int getRealMapType(String key) {
        if (TextUtils.isEmpty(key) || uuids == null) {
            return Integer.MIN_VALUE;
        }
        // The list is scanned in order, so when ranges overlap the first matching entry wins. An
        // empty key, an absent list or no match all give Integer.MIN_VALUE.
        for (UUID uuid : uuids) {
            if (uuid.isInclude(key)) {
                return uuid.getType();
            }
        }
        return Integer.MIN_VALUE;
    }
}
