/*
 * Draws the previous page directly against the swiped page so both move at full speed. The edge
 * flag picks the direction; only the right- and bottom-edge branches also clip, and unknown flags
 * do nothing.
 */
package com.dianping.swipeback.transform;

import android.graphics.Canvas;
import android.view.View;

import com.dianping.swipeback.SwipeBackLayout;

public class SlideTransform implements ViewTransform {
    static {
        com.meituan.android.paladin.b.a("729dfca0e1cf91eba822a705968452a3");
    }

    @Override
    public void applyTransform(Canvas canvas, SwipeBackLayout container, View target) {
        int edgeFlag = container.getEdgeFlag();
        final int containerWidth = container.getWidth();
        final int containerHeight = container.getHeight();
        int systemLeft = container.getSystemLeft();
        int systemTop = container.getSystemTop();

        if (edgeFlag == 1) {
            // Left 400, width 1080, systemLeft 0: translate -680, so the page's right edge sits at
            // 400, touching the target's left edge.
            canvas.translate(target.getLeft() - target.getWidth() - systemLeft, 0);
        } else if (edgeFlag == 4) {
            canvas.translate(0, target.getTop() - target.getHeight() + systemTop);
        } else if (edgeFlag == 2) {
            // Target right 700, systemLeft 0: the page starts at x 700, and the clip keeps it
            // inside the container.
            canvas.translate(target.getRight() - systemLeft, 0);
            canvas.clipRect(systemLeft, 0, containerWidth, containerHeight);
        } else if (edgeFlag == 8) {
            canvas.translate(0, target.getBottom() - systemTop);
            canvas.clipRect(0, systemTop, target.getRight(), containerHeight);
        }
    }
}
