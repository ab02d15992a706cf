package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.node.useritem.TopState;

/** A cell whose rows, headers or footers hover at the top of the page once they reach it. */
public interface TopPositionInterface {

    /** How a view hovers at the top; null for one that does not. */
    TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row);

    /** When it starts hovering: always, or once it reaches the top itself. */
    enum AutoStartTop {
        ALWAYS, SELF
    }

    /** When it stops: never; or (one for each of the module's stop types) by itself, at the end of its section or of its module. */
    enum AutoStopTop {
        NONE, SELF, SECTION, MODULE
    }

    interface OnTopStateChangeListener {
        void onTopStageChanged(CellType cellType, int section, int position, TopState topState);
    }

    class TopPositionInfo {
        public AutoStartTop startTop = AutoStartTop.SELF;
        public AutoStopTop stopTop = AutoStopTop.NONE;
        public int zPosition;
        /** Pixels below the top it hovers at. */
        public int offset;
        public boolean needAutoOffset;
        public OnTopStateChangeListener onTopStateChangeListener;
    }
}
