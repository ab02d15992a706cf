package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.tab;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.TabViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view item for one tab of a tab cell or tab module: its info is a TabViewInfo.
 */
public class MRNModuleTabViewItemWrapperView extends MRNModuleViewItemWrapperView<TabViewInfo> {

    public MRNModuleTabViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new TabViewInfo();
    }
}
