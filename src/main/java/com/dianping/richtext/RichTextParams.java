package com.dianping.richtext;

import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * What a text component gives the rich-text parser (PaddingHolder.parse): its text (plain, or
 * rich-text JSON) and the plain style the parsed pieces start from.
 */
public class RichTextParams {
    public String text;
    public String fontName;
    public float textSize;
    public int fontStyle;
    public float width;
    public int numberOfLines;
    public Typeface typeface;
    public float lineSpacing;
    public TextUtils.TruncateAt truncateAt;
    public boolean disableBold;
}
