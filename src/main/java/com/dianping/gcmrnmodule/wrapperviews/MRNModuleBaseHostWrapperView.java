package com.dianping.gcmrnmodule.wrapperviews;

import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper;
import com.facebook.react.bridge.ReactContext;

/**
 * A wrapper view at the top of a module tree: it is joined to the host (MRNModuleBaseHostWrapper)
 * that paints the tree (none is joined here: the managers that would join one are in no file), and a
 * change below it marks that host for an update (MRNUpdateManager).
 */
public class MRNModuleBaseHostWrapperView extends MRNModuleBaseWrapperView {

    private MRNModuleBaseHostWrapper hostInterface;

    public MRNModuleBaseHostWrapperView(ReactContext context) {
        super(context);
    }

    public MRNModuleBaseHostWrapper getHostInterface() {
        return hostInterface;
    }
}
