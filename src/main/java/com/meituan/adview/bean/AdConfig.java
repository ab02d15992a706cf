/*
 * Holds the ad configuration that Gson parses from the config response's data object; ConfigLoader
 * stamps its version and saves it again.
 */
package com.meituan.adview.bean;

import com.meituan.android.paladin.b;

public class AdConfig {
    private String title = "";
    private String subtitle = "";
    private int version;

    static {
        b.a("15a469f0a2f5efcc61c236876abbe5b8");
    }

    public AdConfig() {
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
