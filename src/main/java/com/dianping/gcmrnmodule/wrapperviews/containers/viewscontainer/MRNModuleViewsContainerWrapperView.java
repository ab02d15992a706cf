/*
 * Turns a slot of several extra views into the list of their infos, each wrapped in the matching
 * ExtraViewUnionType case. The list keeps child order and is rebuilt on every refresh.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.view.ExtraReusableViewInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;

/**
 * A slot that holds several extra views (a scroll cell's children): its info is the list of their
 * infos, in order.
 */
public class MRNModuleViewsContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleViewsContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ArrayList<ExtraViewUnionType>();
    }

    @Override
    public void refreshInfo() {
        super.refreshInfo();
        @SuppressWarnings("unchecked")
        ArrayList<ExtraViewUnionType> views = (ArrayList<ExtraViewUnionType>) getInfo();
        // Cleared and refilled so that a removed child's entry does not stay behind.
        views.clear();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            Object childInfo = child.getInfo();
            // The reusable case is tested first, so an info of both kinds is wrapped as reusable,
            // and infos of neither kind are skipped. For example, [view e, reusable r, other]
            // gives [ExtraViewInfo(e), ExtraReusableViewInfo(r)].
            if (childInfo instanceof ExtraReusableViewInfo) {
                views.add(new ExtraViewUnionType.ExtraReusableViewInfo((ExtraReusableViewInfo) childInfo));
            } else if (childInfo instanceof ExtraViewInfo) {
                views.add(new ExtraViewUnionType.ExtraViewInfo((ExtraViewInfo) childInfo));
            }
        }
    }
}
