/*
 * A ViewPager that can still take over multi-finger gestures after a child has asked it not to
 * intercept touches. For such an event it clears that request for one dispatch and then restores
 * it. Its override of requestDisallowInterceptTouchEvent records the latest requested state.
 */
package com.sankuai.xm.ui.view.photodrawee;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MultiTouchViewPager extends ViewPager {

    private boolean disallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        //有多个触点,不拦截
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            // While the flag is cleared, the pager's own intercept check runs during this dispatch
            // and can claim the gesture.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            // This call goes through the override, so the remembered flag becomes true again and
            // later multi-touch events take this path too.
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Remember the requested state so multi-touch dispatch can restore it.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
