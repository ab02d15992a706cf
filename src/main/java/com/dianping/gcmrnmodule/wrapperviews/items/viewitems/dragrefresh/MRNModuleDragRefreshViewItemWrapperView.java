/*
 * Gives a drag-refresh view item its info object. The base view item's createInfo calls
 * createViewInfo, so the override here decides the type of the info.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.dragrefresh;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.DragRefreshViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * The drag-refresh view item (the pull-down header); its info is a DragRefreshViewInfo.
 */
public class MRNModuleDragRefreshViewItemWrapperView extends MRNModuleViewItemWrapperView<DragRefreshViewInfo> {

    public MRNModuleDragRefreshViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        // Each call returns a new object. The declared return type is ViewInfo, so the
        // DragRefreshViewInfo type argument does not constrain it.
        return new DragRefreshViewInfo();
    }
}
