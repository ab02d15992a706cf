/*
 * Registers the header and footer view item wrapper with React Native under NAME and creates one
 * MRNModuleHeaderFooterViewItemWrapperView for each JS element.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter;

import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a section header or footer view item (JS tag MRNModuleHeaderFooterViewItemWrapper).
 */
public class MRNModuleHeaderFooterViewItemManager extends MRNModuleBaseViewGroupManager<MRNModuleHeaderFooterViewItemWrapperView> {

    public static final String NAME = "MRNModuleHeaderFooterViewItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleHeaderFooterViewItemWrapperView createViewInstance(ThemedReactContext context) {
        // The new wrapper's info is a HeaderFooterViewInfo, the only type a section's header or
        // footer view slot accepts; any other info there sets null.
        return new MRNModuleHeaderFooterViewItemWrapperView((ReactContext) context);
    }
}
