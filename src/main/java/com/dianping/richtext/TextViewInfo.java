/*
 * Groups the layout and styling settings for a rich text view as public mutable fields with no
 * behaviour of its own. The settings cover line limit, indent, spacing, width, truncation,
 * optional start and end icons, font, background, the text itself, a conversion callback and an
 * update listener.
 */
package com.dianping.richtext;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.dianping.richtext.model.ImageModel;
import com.meituan.android.paladin.b;

public class TextViewInfo {
    public int maxLines;
    /**
     * Boxed as Integer, so unlike maxLines it can hold null.
     */
    public Integer firstLineHeadIndent;
    public float lineSpacing;
    public float maxWidth;
    public boolean needEllipsize;
    public TextUtils.TruncateAt ellipsize;
    public ImageModel startIcon = null;
    public ImageModel endIcon = null;
    public float textSize;
    public Typeface typeface;
    public BaseRichTextView.SpannableConvertor transformListener;
    public String text;

    public TextUpdateListener updateListener;
    public String fontName;
    public int fontStyle;
    public boolean needChangeStyle;
    public GradientDrawable backgroundDrawable;

    static {
        b.a("2ef9cb95930bbde64f0808c3d1600da7");
    }


}
