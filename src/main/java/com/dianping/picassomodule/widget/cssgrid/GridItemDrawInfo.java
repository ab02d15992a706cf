package com.dianping.picassomodule.widget.cssgrid;

/**
 * Where one item was placed: its cells (valid when it fits the grid), its area and its view's
 * size in pixels; an item whose height must first be measured is marked.
 */
public class GridItemDrawInfo {
    public boolean mValid;
    public int mRealRowStartIndex;
    public int mRealColumnStartIndex;
    public int mRealRowSpan;
    public int mRealColumnSpan;
    public boolean mViewNeedRecommend;
    public float mAreaLeft;
    public float mAreaTop;
    public float mAreaWidth;
    public float mAreaHeight;
    public float mViewWidth;
    public float mViewHeight;
}
