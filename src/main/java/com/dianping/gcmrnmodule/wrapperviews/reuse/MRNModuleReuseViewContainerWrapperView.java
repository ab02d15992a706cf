package com.dianping.gcmrnmodule.wrapperviews.reuse;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * A slot that holds one reusable view item: what it describes is that item's info.
 */
public class MRNModuleReuseViewContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleReuseViewContainerWrapperView(ReactContext context) {
        super(context);
    }
}
