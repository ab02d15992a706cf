/*
 * Defines the short string keys used for style entries, plus a map from most of these keys to full
 * lowercase names. It also holds two maps that pair single digits, the dot and uppercase letters
 * with one-character strings. All three maps are filled by static blocks the first time the class
 * loads, so styleNames stores the key values as they are at that moment.
 */
package com.dianping.richtext;

import java.util.HashMap;

public class StyleKeys {

    static {
        com.meituan.android.paladin.b.a("3796b5b852e832729070c04dbcbbe126");
    }

    /**
     * The key fields are not final, so reassigning one changes what readers of the field see but
     * not the key already stored in styleNames.
     */
    public static String alignmentKey = "al";
    public static String verticalAlignmentKey = "va";
    public static String lineSpacingKey = "ls";
    public static String richTextListKey = "rl";
    public static String labelColorKey = "lc";
    public static String startColorKey = "sc";
    public static String endColorKey = "ec";
    public static String gradientOrientationKey = "go";
    public static String cornerRadiusKey = "cr";
    public static String rectCornerKey = "rc";
    public static String borderColorKey = "bc";
    public static String borderWidthKey = "bw";
    public static String firstLineIndentKey = "fhi";
    public static String paddingKey = "pd";
    public static String paddingTopKey = "pdt";
    public static String paddingRightKey = "pdr";
    public static String paddingBottomKey = "pdb";
    public static String paddingLeftKey = "pdl";
    public static String textTagKey = "tp";
    public static String textKey = "te";
    public static String textStyleKey = "tst";
    public static String kerningKey = "ke";
    public static String backgroundColorKey = "bgc";
    public static String textColorKey = "tc";
    public static String strikethroughKey = "st";
    public static String underlineKey = "ul";
    public static String textSizeKey = "ts";
    public static String fontNameKey = "fn";

    /**
     * These keys, along with textTagKey, have no entry in styleNames, so looking them up there
     * returns null.
     */
    public static String heightKey = "h";
    public static String widthKey = "w";
    public static String unitKey = "u";
    public static String indentKey = "in";

    public static String linkKey = "lk";
    public static String layoutKey = "la";

    // maps short style keys to their full names
    public static HashMap<String, String> styleNames = new HashMap<String, String>();

    static {
        styleNames.put(alignmentKey, "alignment");
        styleNames.put(verticalAlignmentKey, "verticalalignment");
        styleNames.put(lineSpacingKey, "linespacing");
        styleNames.put(richTextListKey, "richtextlist");
        styleNames.put(labelColorKey, "labelcolor");
        styleNames.put(startColorKey, "startcolor");
        styleNames.put(endColorKey, "endcolor");
        styleNames.put(gradientOrientationKey, "gradientorientation");
        styleNames.put(cornerRadiusKey, "cornerradius");
        styleNames.put(rectCornerKey, "rectcorner");
        styleNames.put(borderColorKey, "bordercolor");
        styleNames.put(borderWidthKey, "borderwidth");
        styleNames.put(firstLineIndentKey, "firstlineheadindent");
        styleNames.put(paddingKey, "padding");
        styleNames.put(paddingTopKey, "paddingtop");
        styleNames.put(paddingRightKey, "paddingright");
        styleNames.put(paddingBottomKey, "paddingbottom");
        styleNames.put(paddingLeftKey, "paddingleft");
        styleNames.put(textKey, "text");
        styleNames.put(textStyleKey, "textstyle");
        styleNames.put(kerningKey, "kerning");
        styleNames.put(backgroundColorKey, "backgroundcolor");
        styleNames.put(textColorKey, "textcolor");
        styleNames.put(strikethroughKey, "strikethrough");
        styleNames.put(underlineKey, "underline");
        styleNames.put(textSizeKey, "textsize");
        styleNames.put(fontNameKey, "fontname");

    }

    /**
     * Only the strings "0" to "9" and "." are keys, so callers must map one character at a time; a
     * multi-character string or any other character returns null.
     */
    public static HashMap<String, String> digitIcons = new HashMap<String, String>();
    static {
        digitIcons.put("0", "\ue90e");
        digitIcons.put("1", "\ue90f");
        digitIcons.put("2", "\ue910");
        digitIcons.put("3", "\ue911");
        digitIcons.put("4", "\ue912");
        digitIcons.put("5", "\ue913");
        digitIcons.put("6", "\ue914");
        digitIcons.put("7", "\ue915");
        digitIcons.put("8", "\ue916");
        digitIcons.put("9", "\ue917");
        digitIcons.put(".", "\ue918");
    }

    /**
     * Only uppercase A to Z are keys, so lowercase input returns null. O, P and T break the
     * otherwise consecutive run of values, so this table cannot be replaced by adding an offset to
     * the letter.
     */
    public static HashMap<String, String> letterIcons = new HashMap<String, String>();
    static {
        letterIcons.put("A", "\ue938");
        letterIcons.put("B", "\ue939");
        letterIcons.put("C", "\ue93a");
        letterIcons.put("D", "\ue93b");
        letterIcons.put("E", "\ue93c");
        letterIcons.put("F", "\ue93d");
        letterIcons.put("G", "\ue93e");
        letterIcons.put("H", "\ue93f");
        letterIcons.put("I", "\ue940");
        letterIcons.put("J", "\ue941");
        letterIcons.put("K", "\ue942");
        letterIcons.put("L", "\ue943");
        letterIcons.put("M", "\ue944");
        letterIcons.put("N", "\ue945");
        letterIcons.put("O", "\ue92e");
        letterIcons.put("P", "\ue92f");
        letterIcons.put("Q", "\ue946");
        letterIcons.put("R", "\ue947");
        letterIcons.put("S", "\ue948");
        letterIcons.put("T", "\ue932");
        letterIcons.put("U", "\ue949");
        letterIcons.put("V", "\ue94a");
        letterIcons.put("W", "\ue94b");
        letterIcons.put("X", "\ue94c");
        letterIcons.put("Y", "\ue94d");
        letterIcons.put("Z", "\ue94e");
    }

}
