/*
 * Builds the parts of a section's info that all section kinds share, from the section's slot
 * children. refreshInfo clears the header cell, the footer cell, the header and footer views and
 * the background, then walks the children and sets each field from the slot of the matching kind.
 * The grid, normal and waterfall sections call it through super.refreshInfo() before they fill
 * their own item lists, so these shared fields are set before the items.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.sectionitems;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleFooterCellContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleHeaderCellContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionFooterViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionHeaderViewContainerWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerWrapperView;
import com.dianping.shield.dynamic.model.cell.CellInfo;
import com.dianping.shield.dynamic.model.section.SectionInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewInfo;
import com.dianping.shield.dynamic.model.view.HeaderFooterViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A section item (the MRNModuleSection tags): its info is a section info whose header and footer cells, header and footer views and background view come from its slots; each kind of section names its info and fills its items.
 */
public class MRNModuleBaseSectionItemWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleBaseSectionItemWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    public void refreshInfo() {
        // The base refresh runs first, and the fields below are written after it, so the values
        // set here are the ones left on the info.
        super.refreshInfo();
        // The cast needs the subclass's createInfo to return a SectionInfo.BaseSectionInfo; any
        // other type fails here with a ClassCastException.
        SectionInfo.BaseSectionInfo info = (SectionInfo.BaseSectionInfo) getInfo();
        // All five fields are cleared before the scan, so a slot that has gone from the children
        // leaves null instead of the value from the previous refresh.
        info.setHeaderCell(null);
        info.setFooterCell(null);
        info.setSectionHeaderView(null);
        info.setSectionFooterView(null);
        info.setBackgroundViewInfo(null);
        // Each match overwrites its field, so if two slots of one kind are present, the later one
        // in the list wins.
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            if (child instanceof MRNModuleHeaderCellContainerWrapperView) {
                info.setHeaderCell(firstCell(child));
            } else if (child instanceof MRNModuleFooterCellContainerWrapperView) {
                info.setFooterCell(firstCell(child));
            } else if (child instanceof MRNModuleSectionHeaderViewContainerWrapperView) {
                Object view = ((MRNModuleSectionHeaderViewContainerWrapperView) child).getChildInfo();
                // A header view slot whose child info is not a HeaderFooterViewInfo, or is null,
                // sets null, and that also erases a value an earlier slot of the same kind had
                // set.
                info.setSectionHeaderView(view instanceof HeaderFooterViewInfo ? (HeaderFooterViewInfo) view : null);
            } else if (child instanceof MRNModuleSectionFooterViewContainerWrapperView) {
                Object view = ((MRNModuleSectionFooterViewContainerWrapperView) child).getChildInfo();
                info.setSectionFooterView(view instanceof HeaderFooterViewInfo ? (HeaderFooterViewInfo) view : null);
            } else if (child instanceof MRNModuleBackgroundViewContainerWrapperView) {
                Object view = ((MRNModuleBackgroundViewContainerWrapperView) child).getChildInfo();
                info.setBackgroundViewInfo(view instanceof ExtraViewInfo ? (ExtraViewInfo) view : null);
            }
        }
    }

    /**
     * Returns the info of the first child whose info is a CellInfo.BaseCellInfo and skips the
     * others. For children [x with a view info, y with a cell info] it returns y's info. An empty
     * slot, or one with no cell info, gives null.
     */
    private static CellInfo.BaseCellInfo firstCell(MRNModuleBaseWrapperView slot) {
        for (MRNModuleBaseWrapperView cell : slot.getChildWrapperViews()) {
            if (cell.getInfo() instanceof CellInfo.BaseCellInfo) {
                return (CellInfo.BaseCellInfo) cell.getInfo();
            }
        }
        return null;
    }
}
