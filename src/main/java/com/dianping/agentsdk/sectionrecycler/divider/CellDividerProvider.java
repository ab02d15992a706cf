package com.dianping.agentsdk.sectionrecycler.divider;

import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.shield.entity.CellType;

/**
 * A cell that describes the dividers of each of its rows, headers and footers; null: the default.
 */
public interface CellDividerProvider {
    DividerInfo getDividerInfo(CellType cellType, int section, int row);
}
