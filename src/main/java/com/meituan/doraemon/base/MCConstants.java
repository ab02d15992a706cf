/*
 * Shared string keys and names for the container: route scheme and component keys, debug flags,
 * mini-app identity keys, a forced-reload key, a user id key and the container name. It holds
 * constants only. Because each is a compile-time String, any change needs the classes that read it
 * to be rebuilt.
 */
package com.meituan.doraemon.base;

import com.meituan.android.paladin.b;

public class MCConstants {
    static {
        b.a("0fa70bcc4e816a6d436406fe6e65a863");
    }

    public static final String MRN_DEBUG_SCHEME = "mrn_internal";
    public static final String MRN_COMPONENT = "mrn_component";
    public static final String MRN_DEBUG = "mrn_debug";
    public static final String MC_COMPONENT = "mc_component";
    public static final String LOAD_MRN_DEBUG = "isdebug";
    public static final String MINI_APP_ID = "miniAppid";
    public static final String MINI_APP_NAME = "miniAppName";
    public static final String MINI_APP_VERSION = "miniAppVersion";
    public static final String MINI_APP_THIRD_PARTY = "thirdParty";
    public static final String FORCE_RELOAD = "force";
    public static final String USER_ID = "userId";

    public static final String CONTAINER_NAME = "doraemon";
}
