/*
 * Registers the native side of a section's cells slot under the tag NAME. It builds a
 * MRNModuleCellsContainerWrapperView for each instance and soft-asserts that each child it checks
 * is a MRNModuleCellItemWrapperView. That is the base of cell item views such as the grid and
 * hover cells.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section;

import android.view.View;
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.SoftAssertions;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The manager of a section's cells slot (JS tag MRNModuleCellsContainerWrapper).
 */
public class MRNModuleCellsContainerManager extends MRNModuleBaseViewGroupManager<MRNModuleCellsContainerWrapperView> {

    public static final String NAME = "MRNModuleCellsContainerWrapper";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected MRNModuleCellsContainerWrapperView createViewInstance(ThemedReactContext context) {
        return new MRNModuleCellsContainerWrapperView((ReactContext) context);
    }

    @Override
    protected void checkChildren(MRNModuleCellsContainerWrapperView parent, View child, int index) {
        // Subclasses of the cell item base pass as well, so any kind of cell tag may sit in this
        // slot, in any number.
        SoftAssertions.assertCondition(child instanceof MRNModuleCellItemWrapperView, "MRNModuleSection 的 cells 属性需要使用 MRNModule Cell 相关的标签");
    }
}
