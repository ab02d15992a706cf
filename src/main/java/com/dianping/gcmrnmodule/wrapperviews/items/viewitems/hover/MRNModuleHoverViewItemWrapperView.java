package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.hover;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleFixedMarginViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.HoverViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view item for a module's hover view (it stays on top of the page while the module scrolls): its info is a HoverViewInfo.
 */
public class MRNModuleHoverViewItemWrapperView extends MRNModuleFixedMarginViewItemWrapperView<HoverViewInfo> {

    public MRNModuleHoverViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new HoverViewInfo();
    }
}
