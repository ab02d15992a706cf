package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * The hoverView slot of a module: it holds one MRNModuleHoverViewItem item.
 */
public class MRNModuleHoverViewContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleHoverViewContainerWrapperView(ReactContext context) {
        super(context);
    }
}
