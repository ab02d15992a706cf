package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.node.useritem.HoverState;

/** A cell whose rows, headers or footers hover at the bottom of the page once they reach it. */
public interface BottomPositionInterface {

    /** How a view hovers at the bottom; null for one that does not. */
    BottomPositionInfo getBottomPositionInfo(CellType cellType, int section, int row);

    enum AutoStartBottom {
        ALWAYS, SELF
    }

    enum AutoStopBottom {
        NONE, SELF, SECTION, MODULE
    }

    interface OnBottomStateChangeListener {
        void onBottomStageChanged(CellType cellType, int section, int row, HoverState hoverState);
    }

    class BottomPositionInfo {
        public AutoStartBottom startBottom = AutoStartBottom.SELF;
        public AutoStopBottom stopBottom = AutoStopBottom.NONE;
        public int zPosition;
        /** Pixels above the bottom it hovers at. */
        public int offset;
        public boolean needAutoOffset;
        public OnBottomStateChangeListener onBottomStateChangeListener;
    }
}
