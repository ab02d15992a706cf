package com.dianping.gcmrnmodule.components.touchbackground;

import com.facebook.react.views.view.ReactViewManager;

/**
 * The manager of the module pages' touchable background (JS tag MRNModuleTouchView): a React view
 * group whose background and touch feedback are React's own view props (background colour,
 * native ripple or highlight background).
 */
public class MRNModuleTouchViewManager extends ReactViewManager {

    public static final String NAME = "MRNModuleTouchView";

    @Override
    public String getName() {
        return NAME;
    }
}
