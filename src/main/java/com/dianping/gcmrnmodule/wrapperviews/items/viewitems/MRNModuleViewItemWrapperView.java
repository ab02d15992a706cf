package com.dianping.gcmrnmodule.wrapperviews.items.viewitems;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view item (the MRNModuleView tags): its info is a view info of type T.
 */
public class MRNModuleViewItemWrapperView<T extends ViewInfo> extends MRNModuleBaseWrapperView {

    public MRNModuleViewItemWrapperView(ReactContext context) {
        super(context);
    }

    public ViewInfo createViewInfo() {
        return new ViewInfo();
    }

    @Override
    protected Object createInfo() {
        return createViewInfo();
    }
}
