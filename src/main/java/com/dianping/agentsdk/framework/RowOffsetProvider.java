package com.dianping.agentsdk.framework;

/**
 * A cell that sets the left and right offsets (px) of each row's divider; both below 0: unset.
 */
public interface RowOffsetProvider {
    int getDividerLeftOffset(int section, int row);

    int getDividerRightOffset(int section, int row);
}
