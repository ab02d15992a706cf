/*
 * Holds the single flag string of a scan login result; @Keep stops code shrinking from removing or
 * renaming the class and its field.
 */
package com.meituan.epassport.libcore.modules.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

/**
 * 扫码登录结果
 */
@Keep
public class ScanLoginResult {

    private String flag;

    static {
        PaladinResources.register("27e408f64cec2f2f7f1260e3fe2d6cef");
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
