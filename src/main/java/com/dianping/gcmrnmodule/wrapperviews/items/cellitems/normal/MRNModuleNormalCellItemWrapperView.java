/*
 * Gives the normal cell its own info object. The inherited cell code asks createInfo for the
 * object, and this class only chooses the NormalCellInfo type.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.normal;

import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView;
import com.dianping.shield.dynamic.model.cell.NormalCellInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A normal cell (JS tag MRNModuleNormalCellItemWrapper): its info is a NormalCellInfo.
 */
public class MRNModuleNormalCellItemWrapperView extends MRNModuleCellItemWrapperView {

    public MRNModuleNormalCellItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        // Returns a fresh object on each call and sets nothing, so the info starts with
        // NormalCellInfo's own defaults.
        return new NormalCellInfo();
    }
}
