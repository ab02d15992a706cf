package com.dianping.picassomodule.widget.cssgrid;

/**
 * The lines between a grid's cells: their colour and which cell borders get one. The styles are
 * read by ordinal from page data, so their order stays.
 */
public class GridSeperationLineDescription {
    public enum GridSeperationLineStyle {
        GRID_SERPERATIONLINE_STYLE_NONE,
        GRID_SERPERATIONLINE_STYLE_AVERAGE,
        GRID_SERPERATIONLINE_STYLE_AUTO,
        GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK,
    }

    public String mLineColor;
    public GridSeperationLineStyle mLineStyle = GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE;

    public GridSeperationLineDescription() {
    }

    public GridSeperationLineDescription(String lineColor, GridSeperationLineStyle lineStyle) {
        mLineColor = lineColor;
        mLineStyle = lineStyle;
    }
}
