/*
 * Behaviour whose own hooks do nothing and return false; it keeps BaseBehavior's onActionUp, so
 * lifting the finger still hit-tests, stores the selection and notifies the listener.
 */
package com.meituan.android.uitool.base.behavior;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.base.painter.MeasurePainter;

public class NoOpBehavior extends BaseBehavior {

    static {
        b.a("d3cb72a9578b30cf2386953e5c743529");
    }

    public NoOpBehavior(MeasurePainter painter) {
        super(painter);
    }

    @Override
    public void onEvent() {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean onActionDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onActionMove(MotionEvent event) {
        return false;
    }
}
