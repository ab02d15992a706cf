package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import com.facebook.react.bridge.ReactContext;

/**
 * The slot of a page's mask view.
 */
public class MRNModulePageMaskViewContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModulePageMaskViewContainerWrapperView(ReactContext context) {
        super(context);
    }
}
