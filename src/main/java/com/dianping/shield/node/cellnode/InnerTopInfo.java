/*
 * Top hover settings wrapping a TopInfo and marked HOVER_TOP; its offset is used as is.
 */
package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.useritem.TopInfo;

public class InnerTopInfo extends InnerHoverInfo {
    public TopInfo topInfo;

    public InnerTopInfo(){
        hoverType = InnerHoverInfo.HoverType.HOVER_TOP;
    }

    /**
     * Active when the end type is not NONE and the current end lies before compare, the opposite
     * side from the bottom variant.
     */
    @Override
    public boolean isHoverActive(int compare, int curStart, int curEnd) {
        return topInfo.endType != TopInfo.EndType.NONE && curEnd < compare;
    }

    /**
     * Ignores anchorLoc and height, so the position is the configured offset alone.
     */
    @Override
    public int calculateOffset(int anchorLoc, int height) {
        return offset;
    }

    /**
     * Equality and hash rest only on topInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InnerTopInfo that = (InnerTopInfo) o;

        return topInfo != null ? topInfo.equals(that.topInfo) : that.topInfo == null;

    }

    @Override
    public int hashCode() {
        return topInfo != null ? topInfo.hashCode() : 0;
    }

    /**
     * Inclusive at both ends: compare equal to curStart or curEnd counts as in range.
     */
    @Override
    public boolean isInRange(int compare, int curStart, int curEnd) {
        return curStart <= compare && curEnd >= compare;
    }
}
