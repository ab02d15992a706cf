package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;

/** A cell whose section headers and footers are exposed: how much must show, how long, how often. */
public interface ExtraCellExposedInterface {
    ExposeScope getExtraCellExposeScope(int section, CellType cellType);

    long extraCellExposeDuration(int section, CellType cellType);

    long extraCellStayDuration(int section, CellType cellType);

    int maxExtraExposeCount(int section, CellType cellType);

    void onExtraCellExposed(int section, CellType cellType, int adapterPosition);
}
