package com.dianping.gcmrnmodule.wrapperviews.items.cellitems;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * A cell item (the MRNModule cell tags); each kind of cell names the type of its info.
 */
public class MRNModuleCellItemWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleCellItemWrapperView(ReactContext context) {
        super(context);
    }
}
