/*
 * Carries what stringParseSpan produces: the built text plus optional whole-text settings such as
 * spacing, indent, alignment, padding and background. Most boxed fields stay null when the input
 * did not give that setting.
 */
package com.dianping.richtext;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;

import com.meituan.android.paladin.b;

public class RichTextModel {
    public Integer mFontStyle;
    public Float mLineSpacing; // 行距（整体）
    public SpannableStringBuilder mStringBuilder;
    public Double mFirstLineHeadIndent; // 空格首行缩进
    public Integer mTextAlignment; // 判断排列方式
    public Integer mPadding; // 四面padding全用这个字段
    public Integer mPaddingTop; // 单独的padding字段
    public Integer mPaddingRight;
    public Integer mPaddingLeft;
    public Integer mPaddingBottom;
    public GradientDrawable mDrawable;
    public Float mTextSize;
    /**
     * True only when the text parsed as a JSON object or array without throwing.
     */
    public boolean isJsonText;

    static {
        b.a("a238be06b723be7df7cf5322b24fd558");
    }
}
