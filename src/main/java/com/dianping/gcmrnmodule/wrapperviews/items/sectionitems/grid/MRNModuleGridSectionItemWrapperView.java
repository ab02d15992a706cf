/*
 * Fills a grid section's info in two steps. The base refresh first sets the shared header, footer
 * and background fields, and then the item list is taken from the reusable views slot among the
 * children.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.grid;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.MRNModuleBaseSectionItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.reuse.MRNModuleReuseViewsContainerWrapperView;
import com.dianping.shield.dynamic.model.section.GridSectionInfo;
import com.dianping.shield.dynamic.model.view.ReusableViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A grid section (JS tag MRNModuleGridSectionItemWrapper): its items come from its reusable views slot.
 */
public class MRNModuleGridSectionItemWrapperView extends MRNModuleBaseSectionItemWrapperView {

    public MRNModuleGridSectionItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new GridSectionInfo();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        GridSectionInfo info = (GridSectionInfo) getInfo();
        // Cleared first, so a section with no reusable views slot ends with null children and not
        // the previous list.
        info.setChildren(null);
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNModuleReuseViewsContainerWrapperView) {
                // Copies the slot's list into a new ArrayList so that later changes to it leave
                // the section's list alone. The slot's info must be a non-null ArrayList, and if
                // there are two such slots, the last one wins.
                info.setChildren(new ArrayList<>((ArrayList<ReusableViewInfo>) child.getInfo()));
            }
        }
    }
}
