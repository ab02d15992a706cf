/*
 * A ViewPager that pages either sideways or, when direction is VERTICAL, up and down. It does this
 * by mirroring touch coordinates across the view's diagonal before ViewPager sees them, and by
 * using a page transformer that swaps the horizontal slide for a vertical one. Direction comes
 * from the pcm_direction attribute or from setDirection, and init must run after each change so
 * the transformer matches. Interception tracks finger travel from ACTION_DOWN to claim gestures
 * along the paging axis. Exceptions in touch handling and measuring are logged with the current
 * item, child count and adapter count instead of propagating.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 支持左右及上下滑动的ViewPager
 */

public class PicassoViewPager extends ViewPager {

    /**
     * Expected to be HORIZONTAL or VERTICAL; init tests it against HORIZONTAL, while the touch
     * handlers test it against VERTICAL.
     */
    private int direction;
    /**
     * Summed absolute travel on each axis since the last ACTION_DOWN, plus the previous
     * coordinates used to compute each step.
     */
    float xDistance, yDistance, xLast, yLast;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Pixel gap the summed travel on the paging axis must exceed over the other axis before a move
     * is intercepted.
     */
    private static final int TouchSlop = 16;
    /**
     * When true, both touch handlers return false, so the pager neither steals nor consumes
     * touches.
     */
    private boolean disableScroll = false;

    static {
        b.a("a8b7598d71fcf793e94957e2b161aea9");
    }

    public PicassoViewPager(Context context) {
        super(context);
        init();
    }

    public PicassoViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initIsVertical(attributeSet, 0);
        init();
    }

    public PicassoViewPager(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // defStyleAttr is used only when reading the direction attribute.
        super(context, attributeSet);
        initIsVertical(attributeSet, defStyleAttr);
        init();
    }

    private void initIsVertical(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                new int[]{R.attr.pcm_direction}, defStyleAttr, 0);
        // Missing attribute yields 0, i.e. HORIZONTAL; the TypedArray is recycled right after, so
        // it must not be read later.
        this.direction = a.getInt(0, 0);
        a.recycle();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        init();
    }

    public void setDisableScroll(boolean disable) {
        this.disableScroll = disable;
    }

    private void init() {
        if (direction == HORIZONTAL) {
            // Passing null removes a vertical transformer installed earlier, so switching back
            // restores plain sideways paging.
            setPageTransformer(true, null);
            //去掉滑到头部还可以继续滑动的效果
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setPageTransformer(true, new VerticalPageTransformer());
            //去掉滑到头部还可以继续滑动的效果
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Swaps the axes in place, scaling each by the view's size, so applying it twice restores the
     * event: in a 400x800 view, (100, 400) becomes (400/800*400, 100/400*800) = (200, 200), and
     * then goes back to (100, 400).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (disableScroll) {
            return false;
        }
        // With no child views at the first item there is nothing to page, so the gesture is left
        // to others.
        if(getCurrentItem()==0 && getChildCount()==0){
           return false;
        }
        int adapterCount = -1;
        try {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    yDistance = xDistance = 0f;
                    xLast = event.getX();
                    yLast = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float curX = event.getX();
                    final float curY = event.getY();

                    // Absolute steps are summed, so back-and-forth wobble still counts as travel:
                    // in horizontal mode, x travel 30 and y travel 10 give a delta of 20, which is
                    // above 16, so the move is intercepted.
                    xDistance += Math.abs(curX - xLast);
                    yDistance += Math.abs(curY - yLast);
                    xLast = curX;
                    yLast = curY;
                    if (direction == VERTICAL) {
                        float delta = xDistance - yDistance;
                        if (xDistance < yDistance && Math.abs(delta) > TouchSlop) {
                            return true;
                        }
                    } else {
                        float delta = xDistance - yDistance;
                        if (xDistance > yDistance && Math.abs(delta) > TouchSlop) {
                            return true;
                        }
                    }
                    break;
            }
            // Other actions, and moves still within the slop, fall through to ViewPager's own
            // interception using coordinates oriented for the current direction.
            if (direction == VERTICAL) {
                //再次交换，把event对象内X,Y变量还原为原始值
                boolean result = super.onInterceptTouchEvent(swapXY(event));
                swapXY(event);
                return result;

            } else {
                return super.onInterceptTouchEvent(event);
            }
        } catch (Exception e) {
            adapterCount = getAdapter() != null ? getAdapter().getCount() : -1;
            String exceptionString = String.valueOf(e);
            int index = getCurrentItem();
            int count = getChildCount();
            NovaCodeLog.e(PicassoViewPager.class, exceptionString + " :getCurrentItem() = "
                    + index + ","
                    + "getChildCount() = " + count + ",adaptercount = " + adapterCount);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableScroll) {
            return false;
        }
        if(getCurrentItem()==0 && getChildCount()==0){
            return false;
        }
        int adapterCount = -1;
        try {
            if (direction == VERTICAL) {
                // The event keeps its swapped coordinates after this call.
                boolean result = super.onTouchEvent(swapXY(event));
                return result;
            } else {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            adapterCount = getAdapter() != null ? getAdapter().getCount() : -1;
            String exceptionString = String.valueOf(e);
            int index = getCurrentItem();
            int count = getChildCount();
            NovaCodeLog.e(PicassoViewPager.class, exceptionString + " :getCurrentItem() = "
                    + index + ","
                    + "getChildCount() = " + count + ",adaptercount = " + adapterCount);
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Exceptions thrown while measuring are logged and not rethrown.
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        } catch (Exception e) {
            String exceptionString = String.valueOf(e);
            NovaCodeLog.e(PicassoViewPager.class, ""+ exceptionString);
        }
    }

    /**
     * vertical fade transformer
     */
    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]

                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
