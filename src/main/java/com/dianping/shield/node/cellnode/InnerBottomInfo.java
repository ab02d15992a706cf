/*
 * Bottom hover settings wrapping a BottomInfo and marked HOVER_BOTTOM, whose mode chooses whether
 * the item's height is subtracted when placing it.
 */
package com.dianping.shield.node.cellnode;

import com.dianping.shield.node.useritem.BottomInfo;

public class InnerBottomInfo extends InnerHoverInfo {
    public enum Mode{
        SINGLY,
        OVERLAY
    }
    public BottomInfo bottomInfo;

    public Mode mode = Mode.SINGLY;

    public InnerBottomInfo(){
        hoverType = InnerHoverInfo.HoverType.HOVER_BOTTOM;
    }

    /**
     * Active when the end type is not NONE and the current end lies past compare.
     */
    @Override
    public boolean isHoverActive(int compare, int curStart, int curEnd) {
        return bottomInfo.endType != BottomInfo.EndType.NONE && curEnd > compare;
    }

    /**
     * Example with anchorLoc 1000, offset 20 and height 100: SINGLY gives 1000 - 20 - 100 = 880,
     * OVERLAY gives 1000 - 20 = 980.
     */
    @Override
    public int calculateOffset(int anchorLoc, int height) {
        int res;
        if(mode == Mode.SINGLY){
            res = anchorLoc - offset - height;
        }else{
            res = anchorLoc - offset;
        }
        return res;
    }

    /**
     * Equality and hash rest only on bottomInfo; mode and offset are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InnerBottomInfo that = (InnerBottomInfo) o;

        return bottomInfo != null ? bottomInfo.equals(that.bottomInfo) : that.bottomInfo == null;

    }

    @Override
    public int hashCode() {
        return bottomInfo != null ? bottomInfo.hashCode() : 0;
    }

    @Override
    public boolean isInRange(int compare, int curStart, int curEnd) {
        return curStart <= compare && curEnd >= compare;
    }
}
