/*
 * Draws a circle sized to the view's smaller side: a light-grey ring when unchecked, a solid disc
 * in checkedColor with a white tick when checked; both setters repaint and return the view for
 * chaining.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round check of a list row: a ring, filled with a tick in the checked colour once checked.
 */
public class RoundCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    private int checkedColor = Color.BLACK;

    public RoundCheckBox(Context context) {
        super(context);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCheckBox setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public RoundCheckBox setCheckedColor(int color) {
        this.checkedColor = color;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the size, at least 1 px; e.g. 48 px gives a 4 px stroke and r
        // = 24 - 4 = 20.
        float stroke = Math.max(1f, size / 12f);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? checkedColor : Color.LTGRAY);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // The path is rebuilt on each draw so it follows the current size.
            tick.reset();
            // The tick runs from left of centre, down to just left of centre below, then up to the
            // right.
            tick.moveTo(cx - r / 2, cy);
            tick.lineTo(cx - r / 8, cy + r / 3);
            tick.lineTo(cx + r / 2, cy - r / 3);
            canvas.drawPath(tick, paint);
        }
    }
}
