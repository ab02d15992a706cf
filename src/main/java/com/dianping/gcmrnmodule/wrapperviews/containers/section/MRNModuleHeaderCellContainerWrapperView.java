package com.dianping.gcmrnmodule.wrapperviews.containers.section;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * The slot of a section's header cell: it holds one cell item.
 */
public class MRNModuleHeaderCellContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleHeaderCellContainerWrapperView(ReactContext context) {
        super(context);
    }
}
