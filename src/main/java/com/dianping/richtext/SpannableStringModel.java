/*
 * Holds a SpannableStringBuilder together with an int maximum height; both fields are
 * package-private and are set by the constructor.
 */
package com.dianping.richtext;

import android.text.SpannableStringBuilder;

import com.meituan.android.paladin.b;

public class SpannableStringModel {
    SpannableStringBuilder stringBuilder;
    int maxHeight;

    static {
        b.a("f78e8c01f09e7df5cf15513d655d8eca");
    }

    public SpannableStringModel(SpannableStringBuilder spannableStringBuilder, int maxHeight) {
        this.stringBuilder = spannableStringBuilder;
        this.maxHeight = maxHeight;
    }
}
