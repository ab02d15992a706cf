/*
 * Shapes a view into a rounded rectangle or circle inside its padding and draws an optional border
 * along that shape. readAttributes reads the radii, the circle flag and the border settings from
 * XML. It also allocates the path, bounds, region and paint, so it must run before updateSize,
 * updatePath or draw. updateSize rebuilds roundPath and clipRegion for new dimensions. draw then
 * uses roundPath with Porter-Duff modes: it clears a band, paints the border into it, and ends
 * with a DST_IN fill of the shape.
 */
package com.dianping.bizcomponent.widgets.container.roundgroup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class RoundCornerHelper {

    public float cornerRadii[] = new float[8];  //左上、右上、右下、左下 各两个半径
    public Path roundPath;//用于裁剪画布的path
    public int defaultColor;//ColorState的默认颜色
    public ColorStateList strokeColors;//边框颜色
    public int strokeColor;      //边框颜色
    public boolean asCircle = false;    //是否显示成圆形
    public int strokeWidth;      //边框宽度  由于外圈是边框，里面填白。所以宽度为偏移值*2
    public boolean clipBackground;//是否裁减背景
    public int cornerOffset = 10;//路径外扩的偏移像素
    public Paint paint;
    public RectF viewBounds;
    /**
     * Area of roundPath limited to the padded rectangle, rebuilt by updatePath.
     */
    public Region clipRegion;

    static {
        b.a("ed0d13ab7146154fbbd2e48b4df3d852");
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        // Getter indexes are positions in this array (0 circle flag, 1 shared radius, 5 stroke
        // color, and so on), so reordering it means renumbering every read below.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.round_as_circle, R.attr.round_corner, R.attr.round_corner_bottom_left,
                R.attr.round_corner_bottom_right, R.attr.round_corner_clip_background, R.attr.round_corner_stroke_color,
                R.attr.round_corner_stroke_width, R.attr.round_corner_top_left, R.attr.round_corner_top_right});
        asCircle = a.getBoolean(0, false);
        strokeColors = a.getColorStateList(5);
        // Without a stroke color attribute, the border color defaults to white.
        if (strokeColors != null) {
            strokeColor = strokeColors.getDefaultColor();
            defaultColor = strokeColors.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultColor = Color.WHITE;
        }

        strokeWidth = a.getDimensionPixelSize(6, 0);
        clipBackground = a.getBoolean(4, false);

        int cornerSize = a.getDimensionPixelSize(1, 0);
        // Each corner falls back to round_corner. Example: round_corner 12px with only top_left
        // set to 0 gives radii 0, 12, 12, 12.
        int cornerTopLeft = a.getDimensionPixelSize(7, cornerSize);
        int cornerTopRight = a.getDimensionPixelSize(8, cornerSize);
        int cornerBottomLeft = a.getDimensionPixelSize(2, cornerSize);
        int cornerBottomRight = a.getDimensionPixelSize(3, cornerSize);
        a.recycle();

        // Pairs hold x and y radii in the top-left, top-right, bottom-right, bottom-left order
        // that Path.addRoundRect takes.
        cornerRadii[0] = cornerTopLeft;
        cornerRadii[1] = cornerTopLeft;

        cornerRadii[2] = cornerTopRight;
        cornerRadii[3] = cornerTopRight;

        cornerRadii[4] = cornerBottomRight;
        cornerRadii[5] = cornerBottomRight;

        cornerRadii[6] = cornerBottomLeft;
        cornerRadii[7] = cornerBottomLeft;
        viewBounds = new RectF();
        roundPath = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }


    /**
     * 改变大小时 更新Path
     */
    public void updateSize(View view, int w, int h) {
        viewBounds.set(0, 0, w, h);
        updatePath(view);
    }

    public void updatePath(View view) {
        // Uses the size stored by updateSize, so that must have run with real dimensions first.
        int width = (int) viewBounds.width();
        int height = (int) viewBounds.height();
        RectF targetRectF = new RectF();
        targetRectF.left = view.getPaddingLeft();
        targetRectF.top = view.getPaddingTop();
        targetRectF.right = width - view.getPaddingRight();
        targetRectF.bottom = height - view.getPaddingBottom();
        roundPath.reset();//清空路径
        if (asCircle) {
            // The radius is half the shorter padded side, but the center is the whole view's
            // center. Example: 200 by 100 with no padding gives radius 50 at (100, 50).
            float radius = (targetRectF.width() >= targetRectF.height() ? targetRectF.height() : targetRectF.width()) / 2;
            PointF circleCenter = new PointF(width / 2, height / 2);
            roundPath.addCircle(circleCenter.x, circleCenter.y, radius, Path.Direction.CW);
        } else {
            roundPath.addRoundRect(targetRectF, cornerRadii, Path.Direction.CW);
        }
        // Moves the pen to points cornerOffset pixels beyond the view's top-left and bottom-right;
        // no segments follow, so no outline is added.
        roundPath.moveTo(-cornerOffset, -cornerOffset);
        roundPath.moveTo(width + cornerOffset, height + cornerOffset);
        Region targetRegion = new Region((int) targetRectF.left, (int) targetRectF.top, (int) targetRectF.right,
                (int) targetRectF.bottom);
        // The region becomes the path's area intersected with the padded rectangle.
        clipRegion.setPath(roundPath, targetRegion);
    }

    /**
     * 绘制边框、和裁剪边框
     */
    public void draw(Canvas canvas) {
        //1. 绘制边框
        if (strokeWidth > 0) {
            //1.1 Clear 背景 留出边框空位
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            // The stroke straddles the path, so half of this doubled width lies inside the shape,
            // giving strokeWidth as the field comment describes. DST_OUT clears the existing
            // content under that band.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(roundPath, paint);

            //1.2 设置颜色并且填充边框
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // Stroke width and style carry over from the clearing pass, so the color lands on the
            // same band.
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(roundPath, paint);
        }
        //2. 裁掉路径外的内容
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The shared paint keeps its last settings, so the mode, color and style are reset here. A
        // white fill in DST_IN mode keeps existing content where the shape is opaque.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(roundPath, paint);

    }
}
