/*
 * Builds one static module-wide object from an environment-chosen token and keeps it for later
 * lookup. init passes MODULE_ID and the token from getToken through the nvtls helpers, and
 * getLubanTls hands back whatever init stored.
 */
package com.dianping.luban.utils;

import com.dianping.luban.LubanService;
import com.meituan.android.paladin.b;

import dianping.com.nvtls.c;

public class EncryptedHelper {
    private static final int MODULE_ID = 2; // 加密模块id

    private static dianping.com.nvtls.b lubanTls;
    private static final String RELEASE_TOKEN = "AQAAADBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCqmZ0MMgVXe3rKRI7OSrUpLEVQgxHO8NndL2G4zWkvbLi/w42KpK87LL3ssaDMNZ4V4exeK9VoifvdD8y2GB6AwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQ/XA7CKGOelLDm3tcV8ukiSmHqn8NGpYMvmMinHAr/hfRabMqp5OfxpFA+YuHwagu+pBNtxGQPV8OxZARLUAhB";
    private static final String BETA_TOKEN = "AQAAADBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCqmZ0MMgVXe3rKRI7OSrUpLEVQgxHO8NndL2G4zWkvbLi/w42KpK87LL3ssaDMNZ4V4exeK9VoifvdD8y2GB6AwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQ/XA7CKGOelLDm3tcV8ukiSmHqn8NGpYMvmMinHAr/hfRabMqp5OfxpFA+YuHwagu+pBNtxGQPV8OxZARLUAhB";

    static {
        b.a("289ef9624bc37c6c4692d78184e009f7");
    }

    /**
     * Failures are only printed, so lubanTls keeps its earlier value, which is null if init never
     * succeeded; callers of getLubanTls must handle null.
     */
    public static void init() {
        try {
            lubanTls = c.a(MODULE_ID, dianping.com.nvtls.x.b.a(getToken()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is chosen again on every call, from LubanService.isBetaEnv at that moment.
     */
    public static String getToken() {
        if (LubanService.isBetaEnv()) {
            return BETA_TOKEN;
        }
        return RELEASE_TOKEN;
    }

    public static dianping.com.nvtls.b getLubanTls() {
        return lubanTls;
    }
}
