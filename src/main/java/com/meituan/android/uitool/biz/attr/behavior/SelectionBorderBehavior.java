/*
 * Draws the selected node's bounds as a rectangle in a resource color, plus one horizontal and one
 * vertical dimension line. Each line sits margin pixels outside the rectangle and moves to another
 * side when that side would cross the screen edge. Up events go to the parent first and are then
 * reported to the listener.
 */
package com.meituan.android.uitool.biz.attr.behavior;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.dianping.dppos.R;
import com.meituan.android.uitool.base.behavior.NoOpBehavior;
import com.meituan.android.uitool.base.painter.MeasurePainter;
import com.meituan.android.uitool.utils.ResourceUtils;

public class SelectionBorderBehavior extends NoOpBehavior {

    static {
        com.meituan.android.paladin.b.a("f440acff6e3c7927d68c9c9bbbecec9a");
    }

    public SelectionBorderBehavior(MeasurePainter painter) {
        super(painter);
        this.painter.paint.setColor(ResourceUtils.getResources().getColor(R.color.pxe_attr_selected_view_bg));
    }


    /**
     * Returns false after notifying the listener, so the up event is not treated as consumed.
     */
    @Override
    public boolean onActionUp(final MotionEvent e) {
        super.onActionUp(e);
        if (listener != null) {
            listener.onActionUp();
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (node != null) {
            Rect r = node.getBounds();
            //绘制边框
            canvas.drawRect(r, painter.paint);
            //判断是否越界
            if (r.top - painter.margin <= 0 && r.bottom + painter.margin >= painter.screenHeight) {
                painter.drawDimensionLine(canvas, r.left, r.top + painter.margin, r.right, r.top + painter.margin);
            } else if (r.top - painter.margin < 0 && r.bottom + painter.margin < painter.screenHeight) {
                painter.drawDimensionLine(canvas, r.left, r.bottom + painter.margin, r.right, r.bottom + painter.margin);
            } else {
                painter.drawDimensionLine(canvas, r.left, r.top - painter.margin, r.right, r.top - painter.margin);
            }
            //判断是否越界
            if ((r.right + painter.margin >= painter.screenWidth) && (r.left - painter.margin <= 0)) {
                painter.drawDimensionLine(canvas, r.right - painter.margin, r.top, r.right - painter.margin, r.bottom);
            } else if ((r.right + painter.margin >= painter.screenWidth) && (r.left - painter.margin > 0)) {
                painter.drawDimensionLine(canvas, r.left - painter.margin, r.top, r.left - painter.margin, r.bottom);

            } else {
                painter.drawDimensionLine(canvas, r.right + painter.margin, r.top, r.right + painter.margin, r.bottom);
            }
        }
    }
}
