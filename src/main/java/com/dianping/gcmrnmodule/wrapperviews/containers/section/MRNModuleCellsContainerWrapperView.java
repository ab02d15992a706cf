/*
 * Turns a section's cells slot into the ordered list of its cell items' CellInfo objects, rebuilt
 * on each refresh.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.cell.CellInfo;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;

/**
 * A section's cells slot: its info is the list of its cell items' infos, in order.
 */
public class MRNModuleCellsContainerWrapperView extends MRNModuleBaseWrapperView {

    public MRNModuleCellsContainerWrapperView(ReactContext context) {
        super(context);
    }

    @Override
    protected Object createInfo() {
        return new ArrayList<CellInfo>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshInfo() {
        super.refreshInfo();
        // After the base refresh runs, whatever list getInfo hands back is cleared and refilled in
        // child order.
        ArrayList<CellInfo> cells = (ArrayList<CellInfo>) getInfo();
        cells.clear();
        for (MRNModuleBaseWrapperView child : childWrapperViewList) {
            // Children whose info is not a CellInfo, null included, are skipped: child infos [A,
            // null, B] give the list [A, B].
            if (child.getInfo() instanceof CellInfo) {
                cells.add((CellInfo) child.getInfo());
            }
        }
    }
}
