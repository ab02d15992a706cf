package com.dianping.picassomodule.widget.cssgrid;

/**
 * Where one item of a grid goes: by area tag, or by start row and column (-1: the next free
 * place) and spans; and its margins inside its area, in pixels.
 */
public class GridItemDescription {
    public String mGridAreaTag;
    public int mRowStartIndex = -1;
    public int mColumnStartIndex = -1;
    public int mRowSpan = 1;
    public int mColumnSpan = 1;
    public int mLeftMargin;
    public int mTopMargin;
    public int mRightMargin;
    public int mBottomMargin;

    public GridItemDescription() {
    }

    public GridItemDescription(int rowStartIndex, int columnStartIndex, int rowSpan, int columnSpan,
                               int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mRowStartIndex = rowStartIndex;
        mColumnStartIndex = columnStartIndex;
        mRowSpan = rowSpan;
        mColumnSpan = columnSpan;
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
    }

    public GridItemDescription(String gridAreaTag, int rowStartIndex, int columnStartIndex, int rowSpan, int columnSpan,
                               int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this(rowStartIndex, columnStartIndex, rowSpan, columnSpan, leftMargin, topMargin, rightMargin, bottomMargin);
        mGridAreaTag = gridAreaTag;
    }
}
