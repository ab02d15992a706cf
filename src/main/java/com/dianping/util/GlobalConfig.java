/*
 * Holds one mutable static string that stays null until some caller assigns it.
 */
package com.dianping.util;

/**
 * 自定义的全局配置类
 */
public class GlobalConfig {
    public static String sCachedValue = null;

    static {
        com.meituan.android.paladin.b.a("49ab98582be0db60a06a8dbeea3a3adf");
    }
}
