/*
 * A ReplacementSpan that draws its own stored string in place of the characters it covers. Its
 * width is that string's measured width, and its line metrics are derived from the string's text
 * bounds. It also carries a string-keyed attribute map, so callers can attach values to the span
 * and read them back.
 */
package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

import java.util.HashMap;
import java.util.Map;

public class TextSpan extends ReplacementSpan {
    private String text;
    private Map<String, Object> attributes = new HashMap<>();
    /**
     * Starts as black. getColor returns it and draw paints the stored text with it.
     */
    private int color = Color.BLACK;

    static {
        com.meituan.android.paladin.b.a("016489ffaa4e0399efcf53e0c58bd4aa");
    }

    public TextSpan(String text) {
        this.text = text;
    }

    /**
     * Draws this.text at baseline y and ignores the text and range it is given.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        paint.setColor(getColor());
        canvas.drawText(this.text, x, y, paint);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Rect bounds = new Rect();
            paint.getTextBounds(this.text, 0, this.text.length(), bounds);
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            int lineHeight = metricsInt.bottom - metricsInt.top;
            int before, after;
            // Worked example: text bounds 20px high and a line height of 40 give after = 10 - 10 =
            // 0. The next line sets before = 10 + 10 = 20, so ascent and top become -20 and
            // descent and bottom become 0.
            before = after = bounds.height()/2 - lineHeight/4;
            before = bounds.height()/2 + lineHeight/4;
            fm.ascent = fm.top = -before;
            fm.descent = fm.bottom = after;
        }
        return (int)paint.measureText(this.text);
    }

    public String getText() {
        return text;
    }

    /**
     * Unchecked cast: it returns null for a missing key, and a wrong type fails only where the
     * caller assigns the result.
     */
    public <T> T getAttribute(String key) {
        return (T)attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public int getColor() {
        return color;
    }

}
