package com.meituan.android.uitool.base.behavior;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * What the UI tool does on the screen it lies over: it hears the touches (true consumes one),
 * draws its marks, is told of a tool event, and forgets its selection on reset.
 */
public interface Behavior {
    boolean onActionDown(MotionEvent event);

    boolean onActionMove(MotionEvent event);

    boolean onActionUp(MotionEvent event);

    void draw(Canvas canvas);

    void onEvent();

    void reset();
}
