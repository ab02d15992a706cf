/*
 * Registers the modules page wrapper with React Native: its JS tag name, view creation, a check
 * that every child is a wrapper view, and its refresh and scroll events.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import java.util.Map;

/**
 * The manager of a page of modules (JS tag MRNModulesVCItemWrapper): its module slots and page views are its children.
 */
public class MRNModulesVCItemManager extends MRNModuleBaseViewGroupManager<MRNModulesVCItemWrapperView> {

    public static final String NAME = "MRNModulesVCItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModulesVCItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModulesVCItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModulesVCItemWrapperView parent, View child, int index) {
        // Any wrapper view passes, including page view slots as well as module slots; the view's
        // refreshInfo decides which of them it uses.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNModulesVC 的属性需要使用 MRNModulesVC 相关的容器标签");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // onRefresh and onScroll reach JS props of the same name; the full-screen page manager
        // exports these two plus page appear and disappear.
        return MapBuilder.<String, Object>of(
                "onRefresh", MapBuilder.of("registrationName", "onRefresh"),
                "onScroll", MapBuilder.of("registrationName", "onScroll"));
    }
}
