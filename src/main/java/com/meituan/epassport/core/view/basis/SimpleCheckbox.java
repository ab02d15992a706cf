/*
 * Custom-drawn checkbox view. The constructors read the color, line width and corner radius
 * attributes once and build a stroke Paint. onLayout maps a three-point check mark from a 30x30
 * design grid onto the laid-out size. onDraw draws a border inset by half the stroke, rounded on
 * API 21 and up, and adds the check mark only while checked. Checkable state is held in a single
 * flag, and changing it triggers a redraw.
 */
package com.meituan.epassport.core.view.basis;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.core.view.ViewUtils;

public class SimpleCheckbox extends View implements Checkable {
    /**
     * Used when checkbox_color is not set in the layout attributes.
     */
    private static final int defaultColor;
    private int lineWidth;
    private int strokeColor;
    private Paint paint;
    private int roundWidth;
    private boolean checked;
    private Point[] checkPoints;
    private Path checkPath;
    private int measuredWidth;
    private int measuredHeight;

    static {
        b.a("3a709b871e26af6691fa0b24b76adeeb");
        defaultColor = Color.parseColor("#666666");
    }

    public SimpleCheckbox(Context context) {
        super(context);
        initAttributes(null);
    }

    public SimpleCheckbox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SimpleCheckbox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @TargetApi(21)
    public SimpleCheckbox(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Redraws so the check mark reflects the new state.
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // These fields are cached for onDraw. They stay 0 until the first layout, so nothing
        // visible is drawn before that.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Check mark points on a 30x30 grid, scaled to the view size
        checkPoints[0].x = Math.round(measuredWidth / 30f * 5);
        // Worked example for a 60x60 view: 60/30 is 2, giving points (10,28), (24,46) and (50,14),
        // which form a short stroke down and a long stroke up.
        checkPoints[0].y = Math.round(measuredHeight / 30f * 14);
        checkPoints[1].x = Math.round(measuredWidth / 30f * 12);
        checkPoints[1].y = Math.round(measuredHeight / 30f * 23);
        checkPoints[2].x = Math.round(measuredWidth / 30f * 25);
        checkPoints[2].y = Math.round(measuredHeight / 30f * 7);

    }

    private void initAttributes(AttributeSet attrs) {
        Context context = getContext();
        // The TypedArray indices 0, 1 and 2 follow the order of this int array. A null attrs, as
        // from the one-argument constructor, yields the defaults below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.checkbox_color, R.attr.checkbox_line_width, R.attr.checkbox_round_width});
        strokeColor = typedArray.getColor(0, defaultColor);
        // The defaults are 1dp for the stroke and 2dp for the corner radius, converted to pixels.
        lineWidth = typedArray.getDimensionPixelSize(1, ViewUtils.dpToPx(getContext(), 1f));
        roundWidth = typedArray.getDimensionPixelSize(2, ViewUtils.dpToPx(getContext(), 2f));
        // The TypedArray must be recycled after all values are read.
        typedArray.recycle();

        // The points are allocated once here and only mutated in onLayout, so onLayout can assume
        // all three exist.
        checkPoints = new Point[3];
        checkPoints[0] = new Point();
        checkPoints[1] = new Point();
        checkPoints[2] = new Point();

        checkPath = new Path();

        initPaint();
    }

    private void drawBorder(Canvas canvas) {
        // A stroke is centered on its path, so the rectangle is pulled in by half the line width
        // plus one pixel to keep the border inside the view. For example, lineWidth 3 gives an
        // offset of 3/2+1 = 2.
        int offset = lineWidth / 2 + 1;
        // The float drawRoundRect overload exists only from API 21. Older devices get square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(offset, offset, measuredWidth - offset, measuredHeight - offset, roundWidth, roundWidth, paint);
        } else {
            canvas.drawRect(offset, offset, measuredWidth - offset, measuredHeight - offset, paint);
        }
    }

    private void drawCheckMark(Canvas canvas) {
        // The shared path is reset on each draw so segments from earlier frames do not pile up.
        checkPath.reset();
        checkPath.moveTo(checkPoints[0].x, checkPoints[0].y);
        checkPath.lineTo(checkPoints[1].x, checkPoints[1].y);
        checkPath.moveTo(checkPoints[1].x, checkPoints[1].y);
        checkPath.lineTo(checkPoints[2].x, checkPoints[2].y);
        canvas.drawPath(checkPath, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        if (isChecked()) {
            drawCheckMark(canvas);
        }
    }
}
