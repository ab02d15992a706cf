package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/**
 * A section cell told when it comes onto the screen and when it leaves it.
 */
public interface CellAppearInterface {
    void onAppear(ExposeScope exposeScope, ScrollDirection direction);

    void onDisappear(ExposeScope exposeScope, ScrollDirection direction);
}
