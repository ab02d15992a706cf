package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.griditem;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleReusableViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.GridItemViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view item for a grid cell's item view: its info is a GridItemViewInfo.
 */
public class MRNModuleGridItemViewItemWrapperView extends MRNModuleReusableViewItemWrapperView<GridItemViewInfo> {

    public MRNModuleGridItemViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new GridItemViewInfo();
    }
}
