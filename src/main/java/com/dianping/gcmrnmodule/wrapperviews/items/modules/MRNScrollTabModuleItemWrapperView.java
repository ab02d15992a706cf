package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.dianping.shield.dynamic.model.module.ScrollTabModuleInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A scroll tab module (its tabs' modules scroll side by side) (JS tag MRNScrollTabModuleItemWrapper): its info is a ScrollTabModuleInfo.
 */
public class MRNScrollTabModuleItemWrapperView extends MRNBaseTabModuleItemWrapperView {

    public MRNScrollTabModuleItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ScrollTabModuleInfo();
    }
}
