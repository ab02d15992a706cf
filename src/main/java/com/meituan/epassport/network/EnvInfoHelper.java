/*
 * Holds each environment's service host and, at the same index, its yodaEnv code, plus the plain
 * and secure URL schemes; hostArr and yodaEnvArr are paired by position, so entries must be added,
 * removed or reordered in both arrays together.
 */
package com.meituan.epassport.network;

import com.meituan.android.paladin.b;

/**
 * 统一管理各个环境的host及其对应的yodaEnv
 */
public final class EnvInfoHelper {

    static {
        b.a("b730a00323b91bb8d9fe2a2982cb2036");
    }

    /**
     * 各环境的服务host
     */
    public static final String[] hostArr = {
            "auth.beta.example",
            "auth.test.example",
            "auth.dev.example",
            "auth.st.example",
            "auth.example"
    };

    /**
     * 与hostArr一一对应的yodaEnv
     */
    public static final int[] yodaEnvArr = {
            4,
            5,
            3,
            2,
            1
    };

    /**
     * 定义SCHEMA
     */
    public static final String SCHEMA_OFFLINE = "http";
    public static final String SCHEMA_ONLINE = "https";

}
