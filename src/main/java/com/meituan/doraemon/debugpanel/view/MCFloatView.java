/*
 * Makes a LinearLayout draggable while keeping it clickable. A down event records the raw touch
 * point and the view's position, and a move shifts the view by how far the finger has travelled.
 * An up event calls performClick only when the finger ends within distance pixels of where it went
 * down on both axes.
 */
package com.meituan.doraemon.debugpanel.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.meituan.android.paladin.b;

public class MCFloatView extends LinearLayout {
    static {
        b.a("96a5c24e2815bc40201a361a2326fe7b");
    }

    private int distance;
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private float moveX;
    private float moveY;

    public MCFloatView(Context context, int moveDistance) {
        super(context, null, 0);
        distance = moveDistance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                moveY = event.getRawY();
                // Example: the view is at x 100, the touch goes down at raw x 300 and the finger
                // is now at 340, so setX(140).
                setX(startX + (moveX - downX));
                setY(startY + (moveY - downY));
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getRawX();
                float upY = event.getRawY();
                // Only the end point is compared, so dragging away and back to within distance
                // still counts as a click.
                if (Math.abs(upX - downX) <= distance && Math.abs(upY - downY) <= distance) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

}
