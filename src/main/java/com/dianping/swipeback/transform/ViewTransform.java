/*
 * Contract for drawing the previous page, moving the canvas based on the container's edge flag and
 * the swiped target.
 */
package com.dianping.swipeback.transform;

import android.graphics.Canvas;
import android.view.View;

import com.dianping.swipeback.SwipeBackLayout;

public interface ViewTransform {
    public void applyTransform(Canvas canvas, SwipeBackLayout container, View target);
}
