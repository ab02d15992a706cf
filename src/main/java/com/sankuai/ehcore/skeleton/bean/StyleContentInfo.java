/*
 * Per-row style entry that Gson parses from the skeleton JSON. The "c" key fills the raw color
 * string, and deColor holds the ARGB value the parser resolves from it, which the shimmer view
 * paints with.
 */
package com.sankuai.ehcore.skeleton.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 样式相关类
 *
 */

public class StyleContentInfo implements Serializable {

    static {
        com.meituan.android.paladin.b.a("");
    }

    private static final long serialVersionUID = -1247012112999230204L;

    @SerializedName("c")
    private String color;

    private int deColor;

    public int getDeColor() {
        return deColor;
    }

    public void setDeColor(int deColor) {
        this.deColor = deColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
