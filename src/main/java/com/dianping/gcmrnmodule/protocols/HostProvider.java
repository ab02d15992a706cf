package com.dianping.gcmrnmodule.protocols;

import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper;

/**
 * A module view that knows the host painting it (null while no host paints it): JS addresses
 * scrolls, anchors and tab selections to that host by the view's tag.
 */
public interface HostProvider {
    MRNModuleBaseHostWrapper getHostInterface();
}
