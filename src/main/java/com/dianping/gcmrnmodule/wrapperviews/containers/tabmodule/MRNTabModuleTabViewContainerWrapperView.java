package com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.view.TabViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * The tabs slot of a tab cell or tab module: its info is the list of its tab view items' infos, in order.
 */
public class MRNTabModuleTabViewContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNTabModuleTabViewContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ArrayList<TabViewInfo>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        ArrayList<TabViewInfo> tabs = (ArrayList<TabViewInfo>) getInfo();
        tabs.clear();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child.getInfo() instanceof TabViewInfo) {
                tabs.add((TabViewInfo) child.getInfo());
            }
        }
    }
}
