/*
 * Holds an Intent paired with a result key string; both are set once in the constructor and only
 * read back through getters.
 */
package com.meituan.doraemon.api.bean;

import android.content.Intent;

import com.meituan.android.paladin.b;

public class ScanCodeInfo {

    static {
        b.a("8a865d911011ed63052dcf41c8ce4123");
    }

    private Intent mIntent;
    private String mResultKey;

    public ScanCodeInfo(Intent mIntent, String mResultKey) {
        this.mIntent = mIntent;
        this.mResultKey = mResultKey;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getResultKey() {
        return mResultKey;
    }
}
