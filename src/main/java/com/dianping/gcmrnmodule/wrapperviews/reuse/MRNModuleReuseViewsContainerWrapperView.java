package com.dianping.gcmrnmodule.wrapperviews.reuse;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.view.ReusableViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A slot that holds several reusable view items (a grid or waterfall section's items): its info is the list of their infos, in order.
 */
public class MRNModuleReuseViewsContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleReuseViewsContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ArrayList<ReusableViewInfo>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        ArrayList<ReusableViewInfo> views = (ArrayList<ReusableViewInfo>) getInfo();
        views.clear();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child.getInfo() instanceof ReusableViewInfo) {
                views.add((ReusableViewInfo) child.getInfo());
            }
        }
    }
}
