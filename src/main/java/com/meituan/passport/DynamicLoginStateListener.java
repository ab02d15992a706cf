/*
 * Forwards module state changes to the fragment's onModuleStateChanged, passing the boolean
 * unchanged; built only through create, and each instance stays bound to one fragment.
 */
package com.meituan.passport;

import com.meituan.passport.module.ModuleDelegate;

final class DynamicLoginStateListener implements ModuleDelegate {
    private final DynamicLoginFragment fragment;

    private DynamicLoginStateListener(DynamicLoginFragment dynamicLoginFragment) {
        this.fragment = dynamicLoginFragment;
    }

    public static ModuleDelegate create(DynamicLoginFragment dynamicLoginFragment) {
        return new DynamicLoginStateListener(dynamicLoginFragment);
    }

    @Override
    public void onStateChanged(boolean z) {
        this.fragment.onModuleStateChanged(z);
    }
}
