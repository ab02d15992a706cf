/*
 * Root of the config response that Gson fills from JSON. It carries only the adapter section,
 * which stays null when the JSON lacks it.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class Config {

    @SerializedName("adapter")
    private Adapter mAdapter;

    static {
        b.a("278ed1d1b49a2b597acb140e703da89b");
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter mAdapter) {
        this.mAdapter = mAdapter;
    }
}
