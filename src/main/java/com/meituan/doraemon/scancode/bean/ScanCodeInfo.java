/*
 * Pairs an Intent that opens code scanning with the key under which the scan result is read back.
 * Both values are set once in the constructor and exposed only through getters.
 */
package com.meituan.doraemon.scancode.bean;

import android.content.Intent;

import com.meituan.android.paladin.b;

public class ScanCodeInfo {

    // 打开二维码扫描功能的intent
    private Intent mIntent;

    // 获取扫描结果数据的key
    private String mResultKey;

    static {
        b.a("fd56f7b5992e9b8ec89aa228828d4a46");
    }

    /**
     * @param intent 打开二维码扫描功能Intent
     * @param resultKey 获取扫描结果数据时对应的key
     */
    public ScanCodeInfo(Intent intent, String resultKey) {
        this.mIntent = intent;
        this.mResultKey = resultKey;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getResultKey() {
        return mResultKey;
    }

}
