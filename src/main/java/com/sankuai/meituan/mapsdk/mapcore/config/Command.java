package com.sankuai.meituan.mapsdk.mapcore.config;

import com.google.gson.annotations.SerializedName;

/**
 * The adapter config's command: its intent says how the map type is chosen (1 by the device's
 * uuid range, 11 Gaode moved to Baidu).
 */
public class Command {

    @SerializedName("intent")
    private int intent;

    public int getIntent() {
        return intent;
    }
}
