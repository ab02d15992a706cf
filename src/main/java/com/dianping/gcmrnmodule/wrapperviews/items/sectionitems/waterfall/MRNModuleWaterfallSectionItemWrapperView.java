/*
 * Fills a waterfall section's info in two steps. The base refresh first sets the shared header,
 * footer and background fields, and then the item list is taken from the reusable views slot among
 * the children, the same way a grid section does it.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.waterfall;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.MRNModuleBaseSectionItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.reuse.MRNModuleReuseViewsContainerWrapperView;
import com.dianping.shield.dynamic.model.section.WaterfallSectionInfo;
import com.dianping.shield.dynamic.model.view.ReusableViewInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A waterfall section (JS tag MRNModuleWaterfallSectionItemWrapper): its items come from its reusable views slot.
 */
public class MRNModuleWaterfallSectionItemWrapperView extends MRNModuleBaseSectionItemWrapperView {

    public MRNModuleWaterfallSectionItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new WaterfallSectionInfo();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        WaterfallSectionInfo info = (WaterfallSectionInfo) getInfo();
        // Cleared first, so a section with no reusable views slot ends with null children and not
        // the list from the previous refresh.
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
