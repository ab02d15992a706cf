package com.meituan.android.paybase.widgets.label;

import com.meituan.android.paybase.utils.JsonBean;

import java.io.Serializable;

/**
 * A label a pay page shows beside an item, as its server gives it: the style (0: recommend, 1:
 * plain, 2: with a head), the head and content text, and its colors as "#RRGGBB" strings.
 */
@JsonBean
public class Label implements Serializable {
    private int style;
    private String labelHead;
    private String content;
    private String color;
    private String background;
    private String textColor;

    public int getStyle() {
        return style;
    }

    public String getLabelHead() {
        return labelHead;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public String getBackground() {
        return background;
    }

    public String getTextColor() {
        return textColor;
    }
}
