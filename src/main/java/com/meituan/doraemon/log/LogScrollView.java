/*
 * ScrollView whose touch scrolling can be switched off with setScroll; it starts enabled.
 */
package com.meituan.doraemon.log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LogScrollView extends ScrollView {

    private boolean scrollEnabled = true;

    public LogScrollView(Context context) {
        super(context);
    }

    public LogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled it returns false without handling the event, so the touch is not consumed
        // here and enclosing views can act on it.
        return scrollEnabled ? super.onTouchEvent(event) : false;
    }

    public void setScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
