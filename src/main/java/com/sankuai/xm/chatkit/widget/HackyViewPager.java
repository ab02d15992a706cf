/*
 * ViewPager whose touch interception can be switched off: while shouldIntercept is true, it never
 * intercepts and leaves gestures to child views. Otherwise it defers to ViewPager.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean shouldIntercept;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldIntercept) {
            return false;
        }

        // Any exception from ViewPager's interception is printed and treated as no interception,
        // so the event still reaches children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置事件是否交给子view处理
     */
    public void setShouldIntercept(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

}
