package com.dianping.gcmrnmodule.wrapperviews.containers.tab;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * The slide bar slot of a tab cell or tab module: it holds the view item drawn under the selected tab.
 */
public class MRNModuleTabSlideBarContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleTabSlideBarContainerWrapperView(ReactContext context) {
        super(context);
    }
}
