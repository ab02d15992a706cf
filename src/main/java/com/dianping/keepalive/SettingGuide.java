/*
 * Plain data holder for one keep-alive setting item. Its code constants are what the list screen
 * and KeepAliveUtils compare settingCode against.
 */
package com.dianping.keepalive;

import com.meituan.android.paladin.b;

public class SettingGuide {

    public static final String CODE_POWER_SAVE = "101";
    public static final String CODE_WLAN_POLICY = "102";
    public static final String CODE_VOLUME_OFF = "107";
    public static final String CODE_APP_WHITELIST = "112";
    public static final String CODE_AUTO_START = "111";
    public static final String CODE_SYS_NOTIFICATION = "113";

    public static final String SAVE_KEY = "SettingGuide";

    public String brandSettingId;

    // 类型编码
    public String settingCode;

    // 设置名称
    public String name;

    public String nativeUrl;
    public String h5url;

    /**
     * When true, the list shows the needConfig subtitle, except for the whitelist and auto-start
     * codes, which always show the gotoCheck subtitle.
     */
    public boolean invalid = false;

    static {
        b.a("f719edfe1c04b2e52e883d7bf6161701");
    }
}
