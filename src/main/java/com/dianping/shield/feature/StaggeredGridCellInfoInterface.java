package com.dianping.shield.feature;

/** A cell whose sections are laid out as a staggered grid: columns, gaps and margins in pixels. */
public interface StaggeredGridCellInfoInterface {
    int spanCount(int section);

    int xStaggeredGridGap(int section);

    int yStaggeredGridGap(int section);

    int staggeredGridLeftMargin(int section);

    int staggeredGridRightMargin(int section);
}
