package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.attach;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A scroll cell's attach view item (the view shown at the cell's end): its info is a ScrollCellAttachViewInfo,
 * which the cell reads from its attach view slot.
 */
public class MRNModuleScrollCellAttachViewItemWrapperView extends MRNModuleViewItemWrapperView<ScrollCellAttachViewInfo> {

    public MRNModuleScrollCellAttachViewItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public ViewInfo createViewInfo() {
        return new ScrollCellAttachViewInfo();
    }
}
