package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/** A cell told when each of its rows comes into sight and leaves it. */
public interface CellMoveStatusInterface {
    void onAppear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row);

    void onDisappear(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row);
}
