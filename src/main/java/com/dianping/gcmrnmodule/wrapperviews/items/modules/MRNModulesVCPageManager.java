/*
 * Registers the full-screen modules page wrapper with React Native. Its view type extends the
 * modules page view, so it is filled the same way. It checks that every child is a wrapper view
 * and exports page lifecycle events in addition to refresh and scroll.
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
 * The manager of a screen's page of modules (JS tag MRNModulesVCPageWrapper).
 */
public class MRNModulesVCPageManager extends MRNModuleBaseViewGroupManager<MRNModulesVCPageWrapperView> {

    public static final String NAME = "MRNModulesVCPageWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModulesVCPageWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModulesVCPageWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModulesVCPageWrapperView parent, View child, int index) {
        // Accepts any wrapper view as a child; which slots are used is left to the view's
        // refreshInfo.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNModulesVCPage 的属性需要使用 MRNModulesVC 相关的容器标签");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The first two match the modules page manager; onPageAppear and onPageDisappear are the
        // only events added here. All four reach JS props of the same name.
        return MapBuilder.<String, Object>of(
                "onRefresh", MapBuilder.of("registrationName", "onRefresh"),
                "onScroll", MapBuilder.of("registrationName", "onScroll"),
                "onPageAppear", MapBuilder.of("registrationName", "onPageAppear"),
                "onPageDisappear", MapBuilder.of("registrationName", "onPageDisappear"));
    }
}
