/*
 * Default hooks the bind-phone fragment asks after a bind or a skip; both return false, so the
 * fragment runs its own finish path unless an override returns true.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

import com.meituan.android.paladin.PaladinResources;

public class BindPhoneCallback {

    static {
        PaladinResources.register("7aaf363333b1dac778e0530c629ddd01");
    }

    /**
     * 手机绑定成功
     *
     * @return true：拦截，false：不拦截
     */
    boolean onBindSuccess() {
        return false;
    }

    /**
     * 跳过
     *
     * @return true：拦截，false：不拦截
     */
    boolean onSkip() {
        return false;
    }
}
