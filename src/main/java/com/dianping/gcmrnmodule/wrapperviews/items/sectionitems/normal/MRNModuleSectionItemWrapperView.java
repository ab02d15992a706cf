/*
 * Fills a normal section's info in two steps. The base refresh first sets the shared header,
 * footer and background fields, and then the cell list is taken from the cells slot among the
 * children.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.normal;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleCellsContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.MRNModuleBaseSectionItemWrapperView;
import com.dianping.shield.dynamic.model.cell.CellInfo;
import com.dianping.shield.dynamic.model.section.NormalSectionInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A normal section (JS tag MRNModuleSectionItemWrapper): its cells come from its cells slot.
 */
public class MRNModuleSectionItemWrapperView extends MRNModuleBaseSectionItemWrapperView {

    public MRNModuleSectionItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new NormalSectionInfo();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        NormalSectionInfo info = (NormalSectionInfo) getInfo();
        // Cleared first, so a section with no cells slot ends with null children and not the cells
        // of the previous refresh.
        info.setChildren(null);
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNModuleCellsContainerWrapperView) {
                // Copies the slot's list into a new ArrayList, a shallow copy of the same CellInfo
                // objects. The slot's info must be a non-null ArrayList, and if there are two
                // cells slots, the last one wins.
                info.setChildren(new ArrayList<>((ArrayList<CellInfo>) child.getInfo()));
            }
        }
    }
}
