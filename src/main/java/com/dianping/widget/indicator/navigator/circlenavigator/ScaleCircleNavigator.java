/*
 * A row of circleCount dots centred in the view and spaced four radii apart. The selected dot is
 * drawn one and a half times larger and in the selected colour. onPageSelected picks the dot as
 * the page modulo the count, and a finger lifted near a dot reports that dot's index to the click
 * listener.
 */
package com.dianping.widget.indicator.navigator.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.widget.indicator.ViewpagerIndicator;

/**
 * A row of dots, one per page; the current page's dot is larger and in the selected colour.
 * Tapping a dot tells the click listener its index.
 */
public class ScaleCircleNavigator extends View implements ViewpagerIndicator.Navigator {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private int circleCount;
    private int normalColor = 0xFFCCCCCC;
    private int selectedColor = 0xFFFF6633;
    private int selected;
    private OnCircleClickListener clickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3 dp; e.g. at density 2 the radius is 6 px and the spacing 24 px.
     */
    private final float radius;
    private final float spacing;

    public ScaleCircleNavigator(Context context) {
        super(context);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        spacing = radius * 4;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        invalidate();
    }

    public void setNormalCircleColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        clickListener = listener;
    }

    private float startX() {
        // Left edge that centres the row. Example: width 200 px, 5 dots and spacing 24 px give
        // (200 - 96) / 2 = 52, so the dots sit at 52, 76, 100, 124 and 148.
        return (getWidth() - (circleCount - 1) * spacing) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == selected ? selectedColor : normalColor);
            canvas.drawCircle(startX() + i * spacing, y, i == selected ? radius * 1.5f : radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event is acted on, and x is rounded to the nearest dot. Example: x = 90 with
        // start 52 and spacing 24 gives round(1.58) = 2.
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP && circleCount > 0) {
            int index = Math.round((event.getX() - startX()) / spacing);
            if (index >= 0 && index < circleCount) {
                clickListener.onClick(index);
            }
            // The up is consumed even when it falls outside every dot.
            return true;
        }
        // With a listener every event is claimed, including the down, so the matching up is
        // delivered here.
        return clickListener != null || super.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The modulo maps pages beyond the dot count back onto the dots; e.g. page 7 with 5 dots
        // selects dot 2. With zero dots the index stays 0 and no division by zero happens.
        selected = circleCount == 0 ? 0 : position % circleCount;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only redraws; the dot count comes from setCircleCount.
     */
    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
