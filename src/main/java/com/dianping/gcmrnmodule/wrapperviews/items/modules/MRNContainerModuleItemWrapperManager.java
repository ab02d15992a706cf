/*
 * Registers the container module wrapper with React Native: its JS tag name, view creation, a
 * check that each child is a module container slot, and the identifier prop, which is written into
 * the view's module info.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.modules;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.dianping.shield.dynamic.model.module.BaseModuleInfo;

/**
 * The manager of a container module (JS tag MRNContainerModuleItemWrapper): it holds module slots.
 */
public class MRNContainerModuleItemWrapperManager extends MRNModuleBaseViewGroupManager<MRNContainerModuleItemWrapperView> {

    public static final String NAME = "MRNContainerModuleItemWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNContainerModuleItemWrapperView createViewInstance(ThemedReactContext context) {
        // The themed context is passed on as a plain ReactContext; the cast is an upcast and
        // cannot fail.
        return new MRNContainerModuleItemWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNContainerModuleItemWrapperView parent, View child, int index) {
        // Stricter than the other module managers, which accept any base wrapper view: only module
        // container slots pass, in any number and order. Other children fail the soft assertion.
        SoftAssertions.assertCondition(child instanceof MRNModuleModuleContainerWrapperView, "MRNContainerModule 的 modules 属性需要使用 MRNModuleModuleContainer 标签");
    }

    /** The module's key among its page's modules. */
    @ReactProp(name = "identifier")
    public void setIdentifier(MRNContainerModuleItemWrapperView view, String identifier) {
        ((BaseModuleInfo) view.getInfo()).setIdentifier(identifier);
    }
}
