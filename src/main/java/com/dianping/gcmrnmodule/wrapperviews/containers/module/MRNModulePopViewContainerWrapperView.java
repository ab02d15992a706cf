package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * The popView slot of a module: it holds one MRNModulePopViewItem item.
 */
public class MRNModulePopViewContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModulePopViewContainerWrapperView(ReactContext context) {
        super(context);
    }
}
