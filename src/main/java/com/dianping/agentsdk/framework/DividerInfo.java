package com.dianping.agentsdk.framework;

/**
 * How a row's dividers are drawn, as a cell describes them: which lines (its style), their colours
 * and their left and right offsets in pixels. Unset colours and offsets are -1 (the page's own).
 */
public class DividerInfo {

    /** Which lines a row draws: as the page decides (AUTO), none, or the top, middle, bottom or both edges. */
    public enum DividerStyle {
        AUTO, NONE, TOP, MIDDLE, BOTTOM, SINGLE
    }

    public DividerStyle style = DividerStyle.AUTO;
    public int topDividerColor = -1;
    public int middleDividerColor = -1;
    public int bottomDividerColor = -1;
    public int leftOffset = -1;
    public int rightOffset = -1;

    public void setStyle(DividerStyle style) {
        this.style = style;
    }

    public void setTopDividerColor(int color) {
        this.topDividerColor = color;
    }

    public void setMiddleDividerColor(int color) {
        this.middleDividerColor = color;
    }

    public void setBottomDividerColor(int color) {
        this.bottomDividerColor = color;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }
}
