/*
 * Hooks for bind-phone outcomes, success and skip; both default to returning false.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import com.meituan.android.paladin.b;

public class EPassportBindPhoneCallback {

    static {
        b.a("7aaf363333b1dac778e0530c629ddd01");
    }

    /**
     * 绑定成功
     */
    boolean onBindPhoneSuccess() { return false; }

    /**
     * 跳过绑定
     */
    boolean onSkipBind() { return false; }
}
