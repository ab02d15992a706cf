/*
 * Draws totalDot circles of 3 dp radius in a horizontal row centred in the view. The currentIndex
 * dot is orange and the rest are grey. The setters keep the index between 0 and totalDot-1, or at
 * 0 when there are no dots, and onMeasure sizes the view to the row plus padding.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot highlighted.
 */
public class NavigationDot extends View {

    private int totalDot;
    private int currentIndex;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public NavigationDot(Context context) {
        this(context, null);
    }

    public NavigationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // This is the distance between dot centres. Each dot is 2r wide, so neighbours are one
        // radius apart.
        gap = radius * 3;
    }

    public void setTotalDot(int totalDot) {
        this.totalDot = Math.max(0, totalDot);
        // When the count shrinks, an index past the last dot is reset to 0.
        if (currentIndex >= this.totalDot) {
            currentIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public int getTotalDot() {
        return totalDot;
    }

    public void setCurrentIndex(int index) {
        // Wraps any index, including negative ones, into range. With 5 dots, 7 becomes 2 and -1
        // becomes 4.
        currentIndex = totalDot == 0 ? 0 : ((index % totalDot) + totalDot) % totalDot;
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is n diameters plus n-1 spaces of gap-2r. For example, 4 dots at r=6 px give 48
        // + 3×6 = 66 px before padding.
        int w = (int) (totalDot * radius * 2 + Math.max(0, totalDot - 1) * (gap - radius * 2)) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = totalDot * radius * 2 + Math.max(0, totalDot - 1) * (gap - radius * 2);
        // The first centre sits one radius in from the left edge of the centred row.
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < totalDot; i++) {
            paint.setColor(i == currentIndex ? 0xFFFF6633 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
