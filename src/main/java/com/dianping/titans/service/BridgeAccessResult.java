/*
 * Carries a bridge access check result as an integer status plus a string list.
 */
package com.dianping.titans.service;

import com.meituan.android.paladin.b;

import java.util.List;

/**
 * Titans bridge通道鉴权返回结果
 */
public class BridgeAccessResult {
    public int status;
    public List<String> result;

    static {
        b.a("7138f68e73b78812fb53f4b097e5d462");
    }
}
