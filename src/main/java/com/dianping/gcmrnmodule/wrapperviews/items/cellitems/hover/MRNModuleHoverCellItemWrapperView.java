package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.hover;

import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView;
import com.dianping.shield.dynamic.model.cell.HoverCellInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A hover cell (it sticks to the page's top while its section scrolls past) (JS tag MRNModuleHoverCellItemWrapper): its info is a HoverCellInfo.
 */
public class MRNModuleHoverCellItemWrapperView extends MRNModuleCellItemWrapperView {

    public MRNModuleHoverCellItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new HoverCellInfo();
    }
}
