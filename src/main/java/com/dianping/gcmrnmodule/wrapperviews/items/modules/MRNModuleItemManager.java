/*
 * Registers the module wrapper with React Native. It names the JS tag, builds each view, requires
 * every child to be a wrapper view, exports the module's direct events, and writes the identifier
 * prop into the view's module info.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.dianping.shield.dynamic.model.module.BaseModuleInfo;
import java.util.Map;

/**
 * The manager of a module (JS tag MRNModuleItemWrapper): its slots are its children, and JS hears its load-more and retry events.
 */
public class MRNModuleItemManager extends MRNModuleBaseViewGroupManager<MRNModuleItemWrapperView> {

    public static final String NAME = "MRNModuleItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleItemWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleItemWrapperView parent, View child, int index) {
        // Accepts any MRNModuleBaseWrapperView, so the check does not ensure that a slot is one
        // the module view uses; refreshInfo skips unmatched slots.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNModule 的属性需要使用 MRNModule 相关的容器标签");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Besides load-more and retry, scroll events are exported too, each under a JS prop of the
        // same name as the native event.
        return MapBuilder.<String, Object>of(
                "onNeedLoadMore", MapBuilder.of("registrationName", "onNeedLoadMore"),
                "onRetryForLoadingFail", MapBuilder.of("registrationName", "onRetryForLoadingFail"),
                "onScroll", MapBuilder.of("registrationName", "onScroll"));
    }

    /** The module's key among its page's modules. */
    @ReactProp(name = "identifier")
    public void setIdentifier(MRNModuleItemWrapperView view, String identifier) {
        ((BaseModuleInfo) view.getInfo()).setIdentifier(identifier);
    }
}
