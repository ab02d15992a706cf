/*
 * Draws the previous page shifted by half of the swiped page's displacement, for a parallax
 * effect. The container's edge flag picks one of four branches; each translates the canvas and
 * clips it to the strip the target has uncovered, and any other flag leaves the canvas untouched.
 */
package com.dianping.swipeback.transform;

import android.graphics.Canvas;
import android.view.View;

import com.dianping.swipeback.SwipeBackLayout;

public class ParallaxTransform implements ViewTransform {
    static {
        com.meituan.android.paladin.b.a("0257b2b2d5d31f67cdcea47f7f0d15c6");
    }

    @Override
    public void applyTransform(Canvas canvas, SwipeBackLayout container, View target) {
        int edgeFlag = container.getEdgeFlag();
        final int containerWidth = container.getWidth();
        final int containerHeight = container.getHeight();
        int systemLeft = container.getSystemLeft();
        int systemTop = container.getSystemTop();

        if (edgeFlag == 1) {
            // Width 1080, target left 400: offset (400-1080)/2 = -340, clip right -340+1080 = 740,
            // which after the shift is screen x 400, exactly the target's left edge.
            int offset = (target.getLeft() - containerWidth) / 2;
            canvas.translate(offset, 0);
            canvas.clipRect(0, 0, offset + containerWidth, target.getBottom());
        } else if (edgeFlag == 4) {
            // Vertical counterpart of the first branch, with the status-bar top added to the clip
            // height.
            int offset = (target.getTop() - target.getHeight()) / 2;
            canvas.translate(0, offset);
            canvas.clipRect(0, 0, target.getRight(), target.getHeight() + offset + systemTop);
        } else if (edgeFlag == 2) {
            // Mirror case: left -300, width 1080, systemLeft 0 gives offset 390; clipping from x
            // 390 lands at screen 780, the target's right edge.
            int offset = (target.getLeft() + target.getWidth() - systemLeft) / 2;
            canvas.translate(offset, 0);
            canvas.clipRect(offset + systemLeft, 0, containerWidth, target.getBottom());
        } else if (edgeFlag == 8) {
            int offset = (target.getBottom() - systemTop) / 2;
            canvas.translate(0, offset);
            canvas.clipRect(0, offset + systemTop, target.getRight(), containerHeight);
        }
    }
}
