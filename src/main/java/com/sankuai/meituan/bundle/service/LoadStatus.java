/*
 * Records whether a load succeeded, starting false, along with a result code.
 */
package com.sankuai.meituan.bundle.service;

public class LoadStatus {
    public boolean loaded = false;
    public int code;

    static {
        com.meituan.android.paladin.b.a("b07ff2266a71221073983450d7e93d9b");
    }
}
