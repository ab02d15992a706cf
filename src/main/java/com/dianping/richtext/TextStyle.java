/*
 * Holds the style values for one block of rich text, along with its background drawable and built
 * text. The boxed fields can be null to mean not set, while isRichTextList is a primitive that
 * defaults to false.
 */
package com.dianping.richtext;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;

public class TextStyle {
    public Integer alignment;
    public Integer verticalAlignment;
    public Float lineSpacingFactor;
    public boolean isRichTextList;
    public Integer labelColor;
    public Integer startColor;
    public Integer endColor;
    public Integer gradientOrientation;
    public Float cornerRadius;
    public Integer borderColor;
    public Double borderWidth;
    public GradientDrawable background;
    public SpannableStringBuilder richText;

    static {
        com.meituan.android.paladin.b.a("a238be06b723be7df7cf5322b24fd558");
    }

}
