package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/** A cell told when a section's header or footer comes into sight and leaves it. */
public interface ExtraCellMoveStatusInterface {
    void onAppear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, CellType cellType);

    void onDisappear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, CellType cellType);
}
