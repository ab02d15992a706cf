/*
 * Holds one boolean telling whether the real-name check succeeded, read and written through a
 * plain getter and setter.
 */
package com.meituan.fd.xiaodai.ocr.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class LivenessDetectionConfirmDataBean {

    static {
        b.a("6243fc7aa90cdda215415ea20e61154f");
    }

    private boolean realNameResult;

    public boolean isRealNameResult() {
        return realNameResult;
    }

    public void setRealNameResult(boolean realNameResult) {
        this.realNameResult = realNameResult;
    }
}
