/*
 * Registers the view manager for the tag MRNModuleSectionsContainerWrapper. It creates sections
 * slot views and checks each added child before the base manager mirrors it into the slot's
 * wrapper list and marks the host above for an update.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.module;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.MRNModuleBaseSectionItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a module's sections slot (JS tag MRNModuleSectionsContainerWrapper).
 */
public class MRNModuleSectionsContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleSectionsContainerWrapperView> {

    public static final String NAME = "MRNModuleSectionsContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleSectionsContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleSectionsContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleSectionsContainerWrapperView parent, View child, int index) {
        // Takes any child that is a section item wrapper view or one of its subclasses, so every
        // section tag passes. The message asks for one of the section tags.
        SoftAssertions.assertCondition(child instanceof MRNModuleBaseSectionItemWrapperView, "MRNModule 的 sections 属性需要使用 MRNModuleSection 相关的标签");
    }
}
