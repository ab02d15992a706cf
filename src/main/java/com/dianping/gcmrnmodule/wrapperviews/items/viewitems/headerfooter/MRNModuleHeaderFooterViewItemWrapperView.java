/*
 * Gives a section header or footer view item its info object. The base view item's createInfo
 * calls createViewInfo, so the override here decides the type of the info.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.HeaderFooterViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A section header or footer view item; its info is a HeaderFooterViewInfo.
 */
public class MRNModuleHeaderFooterViewItemWrapperView extends MRNModuleViewItemWrapperView<HeaderFooterViewInfo> {

    public MRNModuleHeaderFooterViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        // A section reads this info only if it is a HeaderFooterViewInfo, so returning another
        // type here would make the section's header or footer view null.
        return new HeaderFooterViewInfo();
    }
}
