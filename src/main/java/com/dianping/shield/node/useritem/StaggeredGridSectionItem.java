/*
 * Settings for a staggered-grid section: two cells per row by default, with horizontal and
 * vertical gaps and left and right margins defaulting to 0.
 */
package com.dianping.shield.node.useritem;

/**
 * 瀑布流的总体配置
 */
public class StaggeredGridSectionItem extends SectionItem {

    /**
     * 一行几个cell
     */
    public int spanCount = 2;

    /**
     * 横向gap，默认0
     */
    public int xStaggeredGridGap = 0;

    /**
     * 纵向gap，默认0
     */
    public int yStaggeredGridGap = 0;

    /**
     * 左侧边距，默认0
     */
    public int staggeredLeftMargin = 0;

    /**
     * 右侧边距，默认0
     */
    public int staggeredRightMargin = 0;

    public LayoutType sectionLayoutType = LayoutType.STAGGERED_GRID;
}
