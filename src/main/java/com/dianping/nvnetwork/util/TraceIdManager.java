/*
 * Builds trace id strings from a single process-wide instance. Callers set appId and an optional
 * union id callback through chained setters, then call getTraceid once for each id they need.
 */
package com.dianping.nvnetwork.util;

import com.meituan.android.paladin.b;

import java.util.UUID;

public class TraceIdManager {
    /**
     * 内部保留定义
     */
    private static final int ANDROID_ID = 1;

    /**
     * Marked volatile so that the double-checked locking in instance() publishes a fully built
     * object; the lock runs only while the field is still null.
     */
    private static volatile TraceIdManager mTraceidMag;
    /**
     * Static, so the last callback set through any reference is the one used everywhere.
     */
    private static TraceIdManager.UnionidCallback mUnionidCallback;

    private int appId;

    static {
        b.a("be9bc14659fb3f8c3bab7ecc3fef751e");
    }

    public static TraceIdManager instance() {
        if (mTraceidMag == null) {
            synchronized (TraceIdManager.class) {
                if (mTraceidMag == null) {
                    mTraceidMag = new TraceIdManager();
                }
            }
        }
        return mTraceidMag;
    }

    public TraceIdManager setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public TraceIdManager setUnionidCallback(TraceIdManager.UnionidCallback unionidCallback) {
        mUnionidCallback = unionidCallback;
        return this;
    }

    private String randomString() {
        String random = UUID.randomUUID().toString().replace("-", "");
        // A UUID string without dashes is 32 hex characters, so the result is always its first 6.
        return random.length() > 6 ? random.substring(0, 6) : random;
    }

    private String getUnionID() {
        if (mUnionidCallback == null) {
            return "";
        }
        return mUnionidCallback.unionid();
    }

    public String getTraceid() {
        // The parts are joined without separators. With appId 10 and union id "ab", the id is
        // "101ab", then 6 random characters, the current millis and 6 more random characters. If
        // setAppId was never called, appId is 0.
        return appId + String.valueOf(ANDROID_ID) + getUnionID() + randomString() + System.currentTimeMillis() + randomString();
    }

    public interface UnionidCallback {
        String unionid();
    }
}
