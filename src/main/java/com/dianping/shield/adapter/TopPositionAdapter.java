package com.dianping.shield.adapter;

import java.util.ArrayList;

/**
 * An adapter whose rows can stay on top of the page: where they are.
 */
public interface TopPositionAdapter {

    /** A row that stays on top of the page. */
    class TopPositionInfo {
    }

    ArrayList<TopPositionInfo> getTopPositionInfos();
}
