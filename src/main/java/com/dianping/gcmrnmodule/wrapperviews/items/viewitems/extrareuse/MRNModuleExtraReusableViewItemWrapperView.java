package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extrareuse;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.ExtraReusableViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A reusable extra view item (a scroll cell's child view kept for reuse): its info is an ExtraReusableViewInfo,
 * which the cell's views slot lists.
 */
public class MRNModuleExtraReusableViewItemWrapperView extends MRNModuleViewItemWrapperView<ExtraReusableViewInfo> {

    public MRNModuleExtraReusableViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new ExtraReusableViewInfo();
    }
}
