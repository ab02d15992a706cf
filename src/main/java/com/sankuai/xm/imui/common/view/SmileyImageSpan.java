/*
 * An ImageSpan for inline emoji that reports the paint's own font metrics as the line metrics, so
 * the image does not stretch the line, and that positions the drawable vertically in draw. When a
 * drawable has zero width, getSize gives it square bounds sized to the text height. draw depends
 * on those bounds, so getSize has to have run for such drawables before they are drawn.
 */
package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.sankuai.xm.imui.common.util.ImLog;

public class SmileyImageSpan extends ImageSpan {

    static {
        com.meituan.android.paladin.b.a("50715691f4702528321381679271cb43");
    }

    public SmileyImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    /**
     * Draws nothing when there is no drawable. The canvas is translated by x and transY around the
     * draw call and then restored, so nothing after it is shifted.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        canvas.save();

        int transY;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        if (getVerticalAlignment() == ALIGN_CENTER) {
            int textHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
            // Centres the drawable on the middle of the text box. For example, y=40, ascent=-30
            // and descent=10 give a textHeight of 40 and a centre at 30; a drawable 20px tall then
            // gets transY=20.
            transY = y + fontMetricsInt.descent - textHeight / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;
        } else {
            // Puts the drawable's bottom on the descent line, clamped at 0 so the image never
            // starts above the canvas top.
            transY = y + fontMetricsInt.descent - drawable.getBounds().bottom;
            if (transY < 0) {
                transY = 0;
            }
        }

        canvas.translate(x, transY);

        drawable.draw(canvas);

        canvas.restore();
    }

    /**
     * The returned width is the drawable's right bound, which assumes the left bound is 0. A
     * missing drawable yields width 0.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return 0;

        Rect bounds = drawable.getBounds();
        Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
        paint.getFontMetricsInt(fontMetricsInt);
        // Copying the paint's metrics into fm keeps the line height the same as plain text,
        // however tall the drawable is.
        if (fm != null) {
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.top = fontMetricsInt.top;
            fm.bottom = fontMetricsInt.bottom;
        }
        int size = bounds.right;

        //图片自身Size为0时, 取行高为图片宽高
        if(size <=0) {
            // For example, ascent=-30 and descent=10 give 40x40 bounds.
            size = Math.abs(fontMetricsInt.descent - fontMetricsInt.ascent);
            ImLog.logDebug("SmileyImageSpan.getSize size=%d", size);
            drawable.setBounds(0, 0, size, size);
        }

        return size;
    }
}
