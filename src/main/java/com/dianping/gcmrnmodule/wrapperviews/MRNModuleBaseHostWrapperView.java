package com.dianping.gcmrnmodule.wrapperviews;

import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper;
import com.dianping.gcmrnmodule.protocols.HostProvider;
import com.facebook.react.bridge.ReactContext;

/**
 * A wrapper view at the top of a module tree: it is joined to the host (MRNModuleBaseHostWrapper)
 * that paints the tree (none is joined yet: the page host that paints a module tree is in no file),
 * JS reaches that host through the view's tag (HostProvider), and a change below it marks that host
 * for an update (MRNUpdateManager).
 */
public class MRNModuleBaseHostWrapperView extends MRNModuleBaseWrapperView implements HostProvider {

    private MRNModuleBaseHostWrapper hostInterface;

    public MRNModuleBaseHostWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public MRNModuleBaseHostWrapper getHostInterface() {
        return hostInterface;
    }
}
