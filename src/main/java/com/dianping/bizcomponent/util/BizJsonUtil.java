/*
 * Process-wide wrapper around one Gson instance with default settings, which the holder class
 * creates on the first getInstance call. fromJson and toJson hand their work straight to it.
 */
package com.dianping.bizcomponent.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.paladin.b;

/**
 * 封装了Gson
 */
public final class BizJsonUtil {
    private Gson gson;

    static {
        b.a("44e23a8dd3c5d6db8935ca2775c92292");
    }

    private BizJsonUtil() {

        gson = new GsonBuilder().create();

    }

    /**
     * Holder idiom: class initialization makes creation lazy and runs it exactly once, even across
     * threads.
     */
    private static class SingletonHolder {
        private static final BizJsonUtil INSTANCE = new BizJsonUtil();
    }

    public static BizJsonUtil getInstance() {
        return BizJsonUtil.SingletonHolder.INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

}
