/*
 * Gson model for block styling: alignment, line spacing, padding, border, corner radius and
 * gradient colors, plus a nested list of content entries; fields take short keys or full names,
 * and toRichTextString delegates to RichTextModelUtils.
 */
package com.dianping.richtext.model;

import com.dianping.richtext.RichTextModelUtils;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class ButterflyStyleInfo {

    /**
     * Every field is a boxed or reference type, so a key missing from the JSON leaves null instead
     * of 0 and can be told apart from an explicit zero.
     */
    @SerializedName(alternate = {"alignment"}, value = "al")
    public Integer alignment;

    @SerializedName(alternate = {"verticalalignment"}, value = "va")
    public Integer verticalalignment;

    @SerializedName(alternate = {"linespacing"}, value = "ls")
    public Integer linespacing;

    @SerializedName(alternate = {"paddingleft"}, value = "pdl")
    public Double paddingleft;

    @SerializedName(alternate = {"paddingright"}, value = "pdr")
    public Double paddingright;

    @SerializedName(alternate = {"paddingtop"}, value = "pdt")
    public Double paddingtop;

    @SerializedName(alternate = {"paddingbottom"}, value = "pdb")
    public Double paddingbottom;

    @SerializedName(alternate = {"borderwidth"}, value = "bw")
    public Integer borderwidth;

    @SerializedName(alternate = {"bordercolor"}, value = "bc")
    public String bordercolor;

    @SerializedName(alternate = {"cornerradius"}, value = "cr")
    public Integer cornerradius;

    @SerializedName(alternate = {"gradientorientation"}, value = "go")
    public Integer gradientorientation;

    @SerializedName(alternate = {"startcolor"}, value = "sc")
    public String startcolor;

    @SerializedName(alternate = {"endcolor"}, value = "ec")
    public String endcolor;

    //RectCorner
    @SerializedName(alternate = {"rectcorner"}, value = "rc")
    public Integer rectcorner;

    @SerializedName(alternate = {"padding"}, value = "pd")
    public Double padding;

    /**
     * Gson builds each element as the declared ButterflyContentInfo type, so only the tp, lk and
     * la keys are read into it.
     */
    @SerializedName(alternate = {"richtextlist"}, value = "rl")
    public ButterflyContentInfo[] richtextlist;

    static {
        b.a("dfebfcd6edb7d39dca6ec5a6ec0c6a6c");
    }

    public String toRichTextString() {
        return RichTextModelUtils.toRichTextString(this);
    }

}
