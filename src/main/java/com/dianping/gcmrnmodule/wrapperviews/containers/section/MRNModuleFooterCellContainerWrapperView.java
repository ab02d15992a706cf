package com.dianping.gcmrnmodule.wrapperviews.containers.section;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * The slot of a section's footer cell: it holds one cell item.
 */
public class MRNModuleFooterCellContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleFooterCellContainerWrapperView(ReactContext context) {
        super(context);
    }
}
