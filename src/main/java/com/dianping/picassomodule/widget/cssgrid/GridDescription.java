package com.dianping.picassomodule.widget.cssgrid;

import java.util.ArrayList;
import java.util.List;

/**
 * What a CSS-like grid is asked to lay out: its size and margins in pixels, the gaps between its
 * tracks, its column and row counts, the track size templates, the named areas and its items.
 * A height of 0 or less means the grid takes the height its rows need.
 */
public class GridDescription implements Cloneable {
    public int width;
    public int height;
    public int xGap;
    public int yGap;
    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;
    public int columnCount;
    public int rowCount;
    /** Rows of area names, as in CSS grid-template-areas; an item takes the cells bearing its tag. */
    public String[][] gridAreasDescription;
    public List<GridTemplateDescription> gridTemplateDescriptionColumnWidth = new ArrayList<>();
    public List<GridTemplateDescription> gridTemplateDescriptionRowHeight = new ArrayList<>();
    public GridSeperationLineDescription gridSeperationLineDescription = new GridSeperationLineDescription();
    public List<GridItemDescription> gridItemDescription;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
