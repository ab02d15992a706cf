/*
 * Shared string constants only, with no state or behavior of their own. They fall into groups:
 * keys that control debug loading, keys that identify a mini app and its version, a user id key,
 * keys naming MRN debug, business, entry and component values, the container's name, a
 * hidden-state change event name, and a key for container plugins.
 */
package com.meituan.doraemon.sdk.base;

import com.meituan.android.paladin.b;

public class MCConstants {

    static {
        b.a("e268824d3afce8651f9eaf874abe83ca");
    }

    /**
     * Opaque key value, used as given.
     */
    public static final String MC_DEBUG_KEY = "58cb781276f44bfaa8d44d716cd61b01";
    /**
     * Keys for choosing a debug server, turning on MRN debug and forcing a reload.
     */
    public static final String LOAD_DEBUG_SERVER_KEY = "server";
    public static final String LOAD_MRN_DEBUG = "isdebug";
    public static final String FORCE_RELOAD = "force";

    public static final String MINI_APP_NAME = "miniAppName";
    public static final String MINI_APP_ID = "miniAppid";
    public static final String MINI_APP_VERSION = "miniAppVersion";
    public static final String MINI_APP_THIRD_PARTY = "thirdParty";

    public static final String USER_ID = "userId";

    public static final String MRN_DEBUG = "mrn_debug";
    public static final String MRN_BIZ = "mrn_biz";
    public static final String MRN_ENTRY = "mrn_entry";
    public static final String MRN_COMPONENT = "mrn_component";
    public static final String MC_COMPONENT = "mc_component";
    public static final String MRN_DEBUG_SCHEME = "mrn_internal";

    public static final String CONTAINER_NAME = "doraemon";

    public static final String ON_HIDDEN_CHANGED = "onHiddenChanged";

    public static final String CONTAINER_PLUGINS = "container_plugins";
}
