package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of an extra view item (JS tag MRNModuleExtraViewItemWrapper): a page or cell background, mask or child view.
 */
public class MRNModuleExtraViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleExtraViewItemWrapperView> {

    public static final String NAME = "MRNModuleExtraViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleExtraViewItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleExtraViewItemWrapperView((ReactContext) context);
    }
}
