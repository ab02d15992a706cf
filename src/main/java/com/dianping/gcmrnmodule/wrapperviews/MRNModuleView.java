package com.dianping.gcmrnmodule.wrapperviews;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * What a module view shows (JS tag MRNModuleView): the React views JS renders into a module's
 * cell or extra view; the host paints it as the view's input (objects.MRNModuleViewInput), at the
 * size React lays it out.
 */
public class MRNModuleView extends ReactViewGroup {

    public MRNModuleView(ReactContext context) {
        super(context);
    }
}
