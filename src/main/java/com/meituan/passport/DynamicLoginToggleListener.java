/*
 * Passes toggle state changes to the fragment's onToggleStateChanged with the boolean unchanged;
 * create is the only way to build one, and it keeps its fragment.
 */
package com.meituan.passport;

import com.meituan.passport.module.ModuleDelegate;

final class DynamicLoginToggleListener implements ModuleDelegate {
    private final DynamicLoginFragment fragment;

    private DynamicLoginToggleListener(DynamicLoginFragment dynamicLoginFragment) {
        this.fragment = dynamicLoginFragment;
    }

    public static ModuleDelegate create(DynamicLoginFragment dynamicLoginFragment) {
        return new DynamicLoginToggleListener(dynamicLoginFragment);
    }

    @Override
    public void onStateChanged(boolean z) {
        this.fragment.onToggleStateChanged(z);
    }
}
