/*
 * Button that records how long the last press lasted, in milliseconds, while leaving click
 * handling to the base class.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.meituan.android.paladin.PaladinResources;

public class StatisticsButton extends Button {
    private long pressStartTime;
    /**
     * Zero until an up event follows a recorded down.
     */
    private int clickDuration;

    static {
        PaladinResources.register("249bc1d925ac739b3af37c5ec8204fae");
    }

    public StatisticsButton(Context context) {
        super(context);
    }

    public StatisticsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickDuration = 0;
                pressStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A down at 1000 ms and an up at 1180 ms give 180; an up with no down before it,
                // or a second up, yields 0. Clearing pressStartTime afterward makes the next
                // measurement start from a new down.
                if (pressStartTime > 0 && clickDuration == 0) {
                    clickDuration = (int) (System.currentTimeMillis() - pressStartTime);
                } else {
                    clickDuration = 0;
                }
                pressStartTime = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    public int getClickDuration() {
        return clickDuration;
    }
}
