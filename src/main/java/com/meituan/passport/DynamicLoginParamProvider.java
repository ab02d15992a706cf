/*
 * Supplies click-action parameters by asking the wrapped DynamicLoginFragment for getClickParam
 * each time getParam is called, so the value is read fresh, not cached here.
 */
package com.meituan.passport;

import com.meituan.passport.clickaction.ParamProvider;

final class DynamicLoginParamProvider implements ParamProvider {
    private final DynamicLoginFragment fragment;

    private DynamicLoginParamProvider(DynamicLoginFragment dynamicLoginFragment) {
        this.fragment = dynamicLoginFragment;
    }

    public static ParamProvider create(DynamicLoginFragment dynamicLoginFragment) {
        return new DynamicLoginParamProvider(dynamicLoginFragment);
    }

    @Override
    public Object getParam() {
        return this.fragment.getClickParam();
    }
}
