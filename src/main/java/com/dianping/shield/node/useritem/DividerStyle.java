package com.dianping.shield.node.useritem;

import android.graphics.Rect;

/**
 * How a row's divider lines are drawn: which lines (chosen by the row's place in its section by
 * default), their colours (0: the page's own) and their left and right offsets (px; null: the
 * page's own).
 */
public class DividerStyle {

    public enum StyleType {
        AUTO, NONE, TOP, MIDDLE, BOTTOM, SINGLE
    }

    public StyleType styleType = StyleType.AUTO;
    public int topDividerColor;
    public int middleDividerColor;
    public int bottomDividerColor;
    public Rect dividerOffset;
}
