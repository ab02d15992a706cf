/*
 * Host, schema and key strings for the network layer; BASE_URL fixes the default endpoint to the
 * online schema and the release host.
 */
package com.meituan.epassport.libcore.network;

import com.meituan.android.paladin.b;

/**
 * API 常量.
 */

public class NetworkConstant {
    static {
        b.a("4d1d49810344507a13d2fbebd7eb08c0");
    }

    public static final int[] PROTECT_PART_TYPE = {10, 11, 12, 13};

    public static final String SCHEMA_ONLINE = "https";
    /**
     * Not used by BASE_URL.
     */
    public static final String SCHEMA_OFFLINE = "http";

    /**
     * Holds the same host string as RELEASE_HOST.
     */
    public static final String NORMAL_EPASSPORT_URL = "epassport.company.example";
    public static final String PROTECT_EPASSPORT_URL = "epassport.partner.example";

    public static final String BETA_HOST = "epassport.beta.internal.example";
    public static final String TEST_HOST = "fepassport.test.internal.example";
    public static final String DEV_HOST = "fepassport.dev.internal.example";
    public static final String ST_HOST = "fepassport.st.internal.example";
    public static final String RELEASE_HOST = "epassport.company.example";

    /**
     * Built at class initialisation from SCHEMA_ONLINE, "://" and RELEASE_HOST with no path; the
     * beta, test, dev and st hosts play no part in it.
     */
    public static final String BASE_URL = SCHEMA_ONLINE +
            "://" + RELEASE_HOST;

    /**
     * 注意 HOST 的移动需要与 {@link #yodaEnvArr} 同步.
     */
    public static final String[] hostArr =
            new String[]{BETA_HOST,
                    TEST_HOST, DEV_HOST, ST_HOST, RELEASE_HOST};
    /**
     * Five entries, matching hostArr's five and paired by position, so reordering hosts without
     * reordering these shifts which value lines up with each host.
     */
    public static final int[] yodaEnvArr = new int[]{4, 5, 3, 2, 1};

    /**
     * 具体的接口字符串.
     */
    public static final String SMS_CODE = "sms_code";
    public static final String MOBILE = "mobile";
    public static final String PASSWORD = "password";
    public static final String PART_KEY = "part_key";
    public static final String PART_TYPE = "part_type";
    public static final String LOGIN = "login";
    public static final String REMEMBER_PASSWORD = "remember_password";
    public static final String PTHD = "pthd";
    public static final String INTER_CODE = "intercode";
    public static final String KEY_IS_WAIMAI_LOGIN = "isWaiMaiLogin";
    public static final String DYNAMIC_BG_SOURCE="dynamic_bg_source";
}
