/*
 * Draws a moving highlight across skeleton rectangles. An endlessly repeating 0-to-1 animator
 * stores its fraction in radio and invalidates the container, and each draw shifts a horizontal
 * gradient by that fraction. Gradients are cached per paint color, so rectangles that share a
 * color share one shader and the one matrix.
 */
package com.meituan.android.mrn.component.skeleton.anim;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;

public class MrnSkeletonNeonAnim extends MrnSkeletonAnim {

    /**
     * Latest animated fraction, 0 to 1, written on every animator frame and read by onDrawRect.
     */
    private float radio;
    private Matrix matrix = new Matrix();

    /**
     * Keyed by paint color; each entry is built from the container's measured width on first use
     * and is not rebuilt afterwards.
     */
    private SparseArray<LinearGradient> linearGradientSparseArray = new SparseArray<>();

    static {
        PaladinResources.register("6c613484d9829e8ee4e771bdb895a88e");
    }

    public MrnSkeletonNeonAnim(View view) {
        super(view);
    }

    @Override
    protected ValueAnimator getAnimator() {
        ValueAnimator neonAnimator = ValueAnimator.ofFloat(0, 1);
        neonAnimator.setDuration(2600);
        neonAnimator.setRepeatMode(ValueAnimator.RESTART);
        neonAnimator.setRepeatCount(ValueAnimator.INFINITE);
        return neonAnimator;
    }


    @Override
    public void onDrawRect(Canvas canvas, RectF rectF, Paint paint) {
        // Rectangles taller than one eleventh of the screen height get no shader, so large blocks
        // stay flat; with integer division, a 2200 px screen gives a limit of 200 px.
        if (rectF.height() > (getScreenHeight() / 11)) {
            paint.setShader(null);
            return;
        }

        LinearGradient linearGradient = linearGradientSparseArray.get(paint.getColor(), null);

        if (linearGradient == null) {
            // Colors run base, one step darker, two steps darker, two, one, base, giving a dark
            // band centered in a gradient as wide as the container.
            linearGradient = new LinearGradient(0f, container.getMeasuredHeight(),
                    (float) container.getMeasuredWidth(), container.getMeasuredHeight(),
                    new int[]{
                            paint.getColor(),
                            getColorOffsetResult(paint.getColor(), 1),
                            getColorOffsetResult(paint.getColor(), 2),
                            getColorOffsetResult(paint.getColor(), 2),
                            getColorOffsetResult(paint.getColor(), 1),
                            paint.getColor()
                    },
                    null, Shader.TileMode.CLAMP);
            // The first draw for a color places the gradient 1.3 widths to the left, the same
            // position that radio 0 gives.
            matrix.setTranslate((float) (container.getMeasuredWidth() * -1.3), 0);
            linearGradient.setLocalMatrix(matrix);
            paint.setShader(linearGradient);
            linearGradientSparseArray.put(paint.getColor(), linearGradient);
        } else {
            // Offset = width * (2.6 * radio - 1.3). For a 1000 px width it moves from -1300 at
            // radio 0, through 0 at 0.5, to +1300 at 1, sweeping the band fully across the view
            // and off it.
            matrix.setTranslate((float) (container.getMeasuredWidth() * -1.3 + container.getMeasuredWidth() * 2.6 * radio), 0);
            linearGradient.setLocalMatrix(matrix);
            paint.setShader(linearGradient);
        }
    }

    @Override
    protected void onSkeletonAnimUpdate(ValueAnimator animation) {
        radio = animation.getAnimatedFraction();
        container.postInvalidate();
    }

    private int getColorOffsetResult(int originColor, int offset) {
        int red = Color.red(originColor);
        int green = Color.green(originColor);
        int blue = Color.blue(originColor);

        // Each step lowers every channel by 6, so offset 2 darkens each channel by 12; alpha is
        // forced to 255 below.
        red -= (6 * offset);
        green -= (6 * offset);
        blue -= (6 * offset);

        return (0xff & blue) | ((0xff & red) << 16) | (0xff << 24) | ((0xff & green) << 8);
    }

    private int getScreenHeight() {
        return container.getContext().getResources().getDisplayMetrics().heightPixels;
    }

}
