/*
 * Registers the tab module wrapper with React Native. It names the JS tag, builds each view,
 * requires wrapper-view children, exports selection and hover-status events, and writes the
 * identifier prop into the view's module info.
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
 * The manager of a tab module (JS tag MRNTabModuleItemWrapper).
 */
public class MRNTabModuleItemWrapperManager extends MRNModuleBaseViewGroupManager<MRNTabModuleItemWrapperView> {

    public static final String NAME = "MRNTabModuleItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNTabModuleItemWrapperView createViewInstance(ThemedReactContext context) {
        // The cast to ReactContext is an upcast from ThemedReactContext and always succeeds.
        return new MRNTabModuleItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNTabModuleItemWrapperView parent, View child, int index) {
        // Any MRNModuleBaseWrapperView is accepted, so a slot of an unexpected kind passes this
        // check and is left to the view to handle or skip.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseWrapperView, "MRNTabModule 的属性需要使用 MRNTabModule 相关的容器标签");
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // onSelect and onHoverStatusChanged each reach a JS prop of the same name. Unlike the tab
        // cell manager, no exposure event is exported here.
        return MapBuilder.<String, Object>of(
                "onSelect", MapBuilder.of("registrationName", "onSelect"),
                "onHoverStatusChanged", MapBuilder.of("registrationName", "onHoverStatusChanged"));
    }

    /** The module's key among its page's modules. */
    @ReactProp(name = "identifier")
    public void setIdentifier(MRNTabModuleItemWrapperView view, String identifier) {
        ((BaseModuleInfo) view.getInfo()).setIdentifier(identifier);
    }
}
