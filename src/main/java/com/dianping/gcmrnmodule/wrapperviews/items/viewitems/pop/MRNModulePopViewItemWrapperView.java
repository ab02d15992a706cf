package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.pop;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleFixedMarginViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.PopViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view item for a module's pop view (shown over the page, dismissed by a tap on its mask): its info is a PopViewInfo.
 */
public class MRNModulePopViewItemWrapperView extends MRNModuleFixedMarginViewItemWrapperView<PopViewInfo> {

    public MRNModulePopViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new PopViewInfo();
    }
}
