package com.dianping.gcmrnmodule.wrapperviews;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewManager;

/**
 * The manager of a module view's content (JS tag MRNModuleView): a React view group whose
 * children, style and layout are React's own.
 */
public class MRNModuleViewManager extends ReactViewManager {

    public static final String NAME = "MRNModuleView";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public MRNModuleView createViewInstance(ThemedReactContext context) {
        return new MRNModuleView((ReactContext) context);
    }
}
