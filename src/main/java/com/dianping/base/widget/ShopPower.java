/*
 * Draws a row of five discs filled from left to right in proportion to a clamped power value.
 * setPower stores the value and asks for a redraw; onMeasure and onDraw both take their geometry
 * from the same 12dp disc size, so the measured width matches where the discs are drawn.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A shop's star rating. The power runs from 0 to 50, ten to a star (35 is three and a half
 * stars).
 */
public class ShopPower extends View {

    private static final int STARS = 5;
    private int power;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShopPower(Context context) {
        this(context, null);
    }

    public ShopPower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        // Clamps into 0..50 before storing, so 70 becomes 50 and -5 becomes 0, and onDraw never
        // sees a value past the last star.
        this.power = Math.max(0, Math.min(power, STARS * 10));
        invalidate();
    }

    public int getPower() {
        return power;
    }

    private int starSize() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s = starSize();
        // Five discs of size s with s/2 gaps between them: at s = 36 px that is 180 + 18 × 4 = 252
        // px wide.
        setMeasuredDimension(resolveSize(s * STARS + s / 2 * (STARS - 1), widthMeasureSpec), resolveSize(s, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int s = starSize();
        float r = s / 2f;
        for (int i = 0; i < STARS; i++) {
            float cx = i * (s + s / 2) + r;
            paint.setColor(0xFFDDDDDD);
            canvas.drawCircle(cx, r, r, paint);
            // Each disc takes the next ten points. For 35, disc 3 gets 35 - 30 = 5, so its filled
            // copy is clipped to the left half, and disc 4 gets 0 and shows only the empty colour.
            int filled = Math.min(10, Math.max(0, power - i * 10));
            if (filled > 0) {
                paint.setColor(0xFFFF9900);
                canvas.save();
                canvas.clipRect(cx - r, 0, cx - r + s * filled / 10f, s);
                canvas.drawCircle(cx, r, r, paint);
                canvas.restore();
            }
        }
    }
}
