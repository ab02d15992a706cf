package com.meituan.fd.xiaodai.base;

/**
 * What the small-loan SDK knows of the app that hosts it: its package name (set when the client
 * is initialised).
 */
public class BaseInfo {
    private static final BaseInfo INSTANCE = new BaseInfo();

    public String packageName;

    private BaseInfo() {
    }

    public static BaseInfo getInstance() {
        return INSTANCE;
    }
}
