/*
 * Lets the user drag the selected node's view. On down it records the touch point. On each move
 * past the system touch slop it adds the finger's delta to the view's translation, refreshes the
 * node's bounds and invalidates the target view so the selection is redrawn. Moves inside the
 * slop, and moves with no node, go to the parent behavior. A drag also makes the next up event be
 * consumed here.
 */
package com.meituan.android.uitool.biz.attr.behavior;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.meituan.android.uitool.base.painter.MeasurePainter;

/**
 * 拖动Behavior
 */
public class DragBehavior extends SelectionBorderBehavior {

    private int touchSlop = 0;
    private float lastX = 0;
    private float lastY = 0;

    private View targetView;

    private float downX = 0;
    private float downY = 0;

    private boolean dragging = false;

    static {
        com.meituan.android.paladin.b.a("51ef2a2592b6d1992ef1f6ad826b218b");
    }

    public DragBehavior(Context context, MeasurePainter painter) {
        super(painter);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTargetView(View view) {
        this.targetView = view;
    }

    @Override
    public boolean onActionDown(MotionEvent e) {
        lastX = e.getX();
        lastY = e.getY();
        downX = e.getX();
        downY = e.getY();
        return super.onActionDown(e);
    }

    @Override
    public boolean onActionMove(MotionEvent e) {
        if (node == null || node.getView() == null) {
            return super.onActionMove(e);
        }
        // Until the finger leaves a box of touchSlop around the down point, the move is not a
        // drag: with slop 8, a down at 100 and a move to 105 stays with the parent.
        if (Math.abs(e.getX() - downX) < touchSlop && Math.abs(e.getY() - downY) < touchSlop) {
            return super.onActionMove(e);
        } else {
            // Setting downX/downY far away makes the slop test fail on every later move of this
            // gesture, so once a drag starts it follows the finger with no dead zone.
            downX = Integer.MIN_VALUE;
            downY = Integer.MIN_VALUE;
        }
        // lastX/lastY do not advance during the slop phase, so the first drag step carries the
        // whole offset from the down point (down at 100, move to 112 gives dxm 12).
        float dxm = e.getX() - lastX;
        float dym = e.getY() - lastY;
        View child = node.getView();
        float newTranslationX = child.getTranslationX() + dxm;
        lastX = e.getX();
        child.setTranslationX(newTranslationX);
        float newTranslationY = child.getTranslationY() + dym;
        lastY = e.getY();
        child.setTranslationY(newTranslationY);
        node.updateBounds();
        if (targetView != null) {
            targetView.invalidate();
        }
        dragging = true;
        return true;
    }

    @Override
    public boolean onActionUp(MotionEvent e) {
        // Returning true skips the parent's up handling, so the listener is not told about the up
        // that ends a drag.
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.onActionUp(e);
    }
}
