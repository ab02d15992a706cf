/*
 * Maps integer request types to server paths and builds full URLs by prefixing the base URL of the
 * current network environment from NetworkSetting.
 */
package com.sankuai.xm.imui.controller;

import com.meituan.android.paladin.b;
import com.sankuai.xm.network.setting.NetworkSetting;

import java.util.HashMap;

public class ApiPaths {
    static {
        b.a("6fed051a2981f80b8a1b703031581e05");
    }

    /**
     * Keys 1 and 2 are the menu bar fetch and click paths, 21 group members and 22 the group
     * announcement index.
     */
    private static final HashMap<Integer, String> PATHS = new HashMap<Integer, String>() {
        {
            // 菜单栏
            put(1, "/pubinfo/menu/get");
            put(2, "/pubinfo/menu/click");
            // 群聊
            put(21, "/ginfo/api/v2/occupant/members");
            // 群公告
            put(22, "/mtinfo/api/v1/groupAnnouncement/getIndex");
        }
    };

    /**
     * The environment is read on each call, so a switch of environment applies to later URLs.
     */
    public static String getUrl(int type) {
        return NetworkSetting.getInstance().getEnvironment().getBaseUrl(false) + PATHS.get(type);
    }
}
