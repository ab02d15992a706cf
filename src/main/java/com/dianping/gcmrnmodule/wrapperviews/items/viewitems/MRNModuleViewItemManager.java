package com.dianping.gcmrnmodule.wrapperviews.items.viewitems;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a view item (JS tag MRNModuleViewItemWrapper): a view a slot or a cell shows.
 */
public class MRNModuleViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleViewItemWrapperView<ViewInfo>> {

    public static final String NAME = "MRNModuleViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleViewItemWrapperView<ViewInfo> createViewInstance(ThemedReactContext context) {
        return new MRNModuleViewItemWrapperView<>((ReactContext) context);
    }
}
