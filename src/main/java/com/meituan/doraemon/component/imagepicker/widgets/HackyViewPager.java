/*
 * ViewPager that swallows IllegalArgumentException thrown while handling touches, returning false,
 * and can be locked so it neither intercepts nor handles touches.
 */
package com.meituan.doraemon.component.imagepicker.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meituan.android.paladin.b;

/**
 * 屏蔽触摸事件处理中抛出的 IllegalArgumentException 的 ViewPager
 */

public class HackyViewPager extends ViewPager {

    /**
     * When true, both touch methods return false without running the ViewPager logic.
     */
    private boolean isLocked = false;

    static {
        b.a("5bafd8dcf035068c07e0efe56380bc97");
    }

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        if (!isLocked) {
            try {
                return super.onInterceptTouchEvent(evt);
            } catch (IllegalArgumentException e) {
                // Returning false leaves the event with the child views.
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The && short-circuits, so a locked pager never reaches super.onTouchEvent.
            return !isLocked && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
