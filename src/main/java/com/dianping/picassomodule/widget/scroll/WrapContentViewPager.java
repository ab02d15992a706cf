/*
 * Measures the pager as tall as its tallest child and lets callers turn off swipe handling
 * entirely.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;

//ViewPager高度按最高的子View包裹内容
public class WrapContentViewPager extends DirectionalViewPager {

    static {
        PaladinResources.record("47028e9405728dc63b2332e2b64b3cb2");
    }

    //user is allowed to scroll ViewPager
    protected boolean userScrollEnabled = true;

    public WrapContentViewPager(Context context) {
        this(context, null);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first. Each child is then measured again with its height
        // unspecified so it reports its natural height, and the largest wins: children of 120 and
        // 300 give 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }
        // The tallest height is set exactly; with no children it is 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setUserScrollEnabled(boolean userScrollEnabled) {
        this.userScrollEnabled = userScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, the call short-circuits to false before the ViewPager sees the
        // event, so it neither intercepts nor drags; onTouchEvent behaves the same way.
        return userScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return userScrollEnabled && super.onTouchEvent(ev);
    }
}
