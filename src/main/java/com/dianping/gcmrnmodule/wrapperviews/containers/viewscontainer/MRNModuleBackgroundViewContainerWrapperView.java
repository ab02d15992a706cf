/*
 * A one-view slot type that adds nothing to its parent class; the grid cell tells a background
 * slot apart from other slots by this type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import com.facebook.react.bridge.ReactContext;

/**
 * The slot of a background view.
 */
public class MRNModuleBackgroundViewContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleBackgroundViewContainerWrapperView(ReactContext context) {
        super(context);
    }
}
