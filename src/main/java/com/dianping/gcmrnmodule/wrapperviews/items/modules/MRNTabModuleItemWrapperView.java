package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.dianping.shield.dynamic.model.module.TabModuleInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A tab module (JS tag MRNTabModuleItemWrapper): its info is a TabModuleInfo.
 */
public class MRNTabModuleItemWrapperView extends MRNBaseTabModuleItemWrapperView {

    public MRNTabModuleItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new TabModuleInfo();
    }
}
