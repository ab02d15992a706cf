package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import com.facebook.react.bridge.ReactContext;

/**
 * A page of modules shown as a whole screen (JS tag MRNModulesVCPageWrapper): described as a page of modules is.
 */
public class MRNModulesVCPageWrapperView extends MRNModulesVCItemWrapperView {

    public MRNModulesVCPageWrapperView(ReactContext context) {
        super(context);
    }
}
