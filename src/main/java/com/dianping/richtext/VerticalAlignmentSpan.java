/*
 * Shifts the covered text's baseline by an amount taken from maxHeight and the font ascent, picked
 * by the align code: 1 takes half the gap, 2 takes the whole gap, and any other value adds
 * nothing. Measuring and drawing apply the same shift so that layout matches rendering.
 */
package com.dianping.richtext;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.meituan.android.paladin.b;

public class VerticalAlignmentSpan extends MetricAffectingSpan {
    int maxHeight = 0;

    int verticalAligment = 0;

    static {
        b.a("7f7465d17fe8b9192f6280fccd91ac3d");
    }

    public VerticalAlignmentSpan(int maxHeight, int align) {
        this.maxHeight = maxHeight;
        this.verticalAligment = align;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float vDelta = 0;
        if (verticalAligment == 1) {
            vDelta = (maxHeight + tp.getFontMetrics().ascent) / 2.0f;
        } else if (verticalAligment == 2) {
            vDelta = maxHeight + tp.getFontMetrics().ascent;
        }
        // Example: maxHeight 40, ascent -29 and align 1 give vDelta 5.5, so a shift of 0 becomes
        // -5.5, which the int cast truncates to -5.
        tp.baselineShift = (int) (tp.baselineShift - vDelta);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        float vDelta = 0;
        if (verticalAligment == 1) {
            vDelta = (maxHeight + paint.getFontMetrics().ascent) / 2.0f;
        } else if (verticalAligment == 2) {
            vDelta = maxHeight + paint.getFontMetrics().ascent;
        }
        paint.baselineShift = (int) (paint.baselineShift - vDelta);
    }
}
