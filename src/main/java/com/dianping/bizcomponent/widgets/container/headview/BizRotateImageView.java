/*
 * Draws its drawable turned by a settable angle about the view's centre, and sizes the view to the
 * bounding box of the turned drawable. setAngle stores the angle and asks for a redraw, and
 * onMeasure and onDraw both read that angle. invalidate only redraws, so the size follows a new
 * angle only at the next measure pass.
 */
package com.dianping.bizcomponent.widgets.container.headview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

/**
 * 支持旋转360°的imageView
 */
public class BizRotateImageView extends AppCompatImageView {

    /**
     * 旋转的角度
     */
    private int mAngle;

    static {
        b.a("d5a4d5cd66c3dc55d135c05128f2d5af");
    }

    public BizRotateImageView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    public BizRotateImageView(Context context, AttributeSet set) {
        super(context, set);
    }

    public BizRotateImageView(Context context) {
        super(context);
    }

    /**
     * 设置旋转角度
     * @param angle
     */
    public void setAngle(int angle) {
        mAngle = angle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int intrinsicWidth = getDrawable().getIntrinsicWidth();
        int intrinsicHeight = getDrawable().getIntrinsicHeight();
        // 计算旋转后的宽高，更新视图的大小
        double radian = Math.toRadians(mAngle);
        // Bounding box of the turned drawable: a 100x50 drawable at 90° gives 50x100, while at
        // 540° (same as 180°) it stays 100x50.
        int width = (int) (Math.abs(intrinsicWidth * Math.cos(radian)) + Math.abs(intrinsicHeight * Math.sin(radian)));
        int height = (int) (Math.abs(intrinsicWidth * Math.sin(radian)) + Math.abs(intrinsicHeight * Math.cos(radian)));
        // The parent's measure specs are passed on but then overridden, so the measured size
        // ignores them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // A negative canvas angle turns the drawing anticlockwise about the view centre; 540 % 360
        // gives 180.
        canvas.rotate(-(mAngle % 360), getWidth() / 2, getHeight() / 2);
        // The drawable is drawn directly, so ImageView's scale type and image matrix are not
        // applied here.
        getDrawable().draw(canvas);
        canvas.restore();
    }
}
