/*
 * FrameLayout that draws its children and then, when showShimmer is set, paints a moving
 * translucent band over them. The band is a ShimmerDrawable whose infinite animator calls
 * invalidateSelf on each tick through ShimmerUpdateListener. Because this layout is the drawable's
 * callback and verifyDrawable accepts it, each tick redraws the layout. onLayout passes the layout
 * size to the drawable, which rebuilds its gradient, and detaching stops the animator.
 */
package com.sankuai.ehcore.skeleton.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EHShimmerLayout extends FrameLayout {

    static {
        com.meituan.android.paladin.b.a("");
    }

    private final Paint layerPaint = new Paint();
    private final ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
    private boolean showShimmer;

    public EHShimmerLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public EHShimmerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EHShimmerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs in every constructor: start() refuses to run without a callback, and setupShimmer
     * builds the animator that start and setDuration use. Bounds are still empty here, so no
     * shader exists yet and draw does nothing until the first layout.
     */
    void init() {
        // Clears the flag a ViewGroup sets by default that skips its own drawing pass.
        setWillNotDraw(false);
        shimmerDrawable.setCallback(this);
        shimmerDrawable.setupShimmer();
        setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            setTransitionGroup(true);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            setTransitionGroup(true);
        }
    }


    public void startShimmer() {
        shimmerDrawable.start();
    }

    public void stopShimmer() {
        shimmerDrawable.stop();
    }

    /**
     * Only controls painting; the animator keeps invalidating every frame until stopShimmer is
     * called.
     */
    public void setShowShimmer(boolean show) {
        this.showShimmer = show;
    }

    public void setShimmerDuration(int duration) {
        shimmerDrawable.setDuration(duration);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setting the bounds triggers onBoundsChange, which builds the shader for the new size.
        shimmerDrawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShimmer();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showShimmer) {
            shimmerDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // View only repaints for drawables it verifies, so without this the shimmer's
        // invalidateSelf calls would not redraw the layout.
        return super.verifyDrawable(who) || who == shimmerDrawable;
    }

    static class ShimmerDrawable extends Drawable {

        @Nullable
        private ValueAnimator animator;
        /**
         * One listener instance serves every animator that createAnimator builds, since listeners
         * are removed from the old animator before a new one is attached.
         */
        private final ValueAnimator.AnimatorUpdateListener updateListener =
                ShimmerUpdateListener.create(this);

        private final Paint paint = new Paint();
        private final Rect drawRect = new Rect();
        private final Matrix matrix = new Matrix();

        private float gradientWidthRatio = 0.16f;
        private int duration = 1800;

        // one colour for each position: a light band sweeping over the skeleton
        int[] colors = new int[]{0x00FFFFFF, 0x00FFFFFF, 0x33FFFFFF, 0x66FFFFFF, 0x33FFFFFF, 0x00FFFFFF};
        /**
         * Stops pair with colors: transparent up to 45 percent, peak alpha 0x66 at 75 percent, and
         * transparent again from 90 percent, all within the gradient width set in updateShader.
         */
        float[] positions = new float[]{
                0.0f,
                0.45f,
                0.6f,
                0.75f,
                0.9f,
                1.0f
        };

        public ShimmerDrawable() {
            paint.setAntiAlias(true);
        }

        void onAnimationTick(ValueAnimator valueAnimator) {
            invalidateSelf();
        }

        public void setupShimmer() {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            updateShader();
            createAnimator();
            invalidateSelf();
        }

        public void start() {
            // Does nothing before the animator exists, while it already runs, or while no view is
            // attached as callback.
            if (animator == null || isRunning() || getCallback() == null) {
                return;
            }
            animator.start();
        }

        public void stop() {
            if (animator == null || !isRunning()) {
                return;
            }
            animator.cancel();
        }

        /**
         * Rebuilds the animator so the new duration applies, carrying over whether it was running;
         * createAnimator clamps negative values to 0.
         */
        public void setDuration(int duration) {
            this.duration = duration;
            createAnimator();
        }

        public boolean isRunning() {
            //noinspection SimplifiableIfStatement
            if (animator == null) {
                return false;
            }
            return animator.isStarted();
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            final int width = bounds.width();
            final int height = bounds.height();
            drawRect.set(0, 0, width, height);
            updateShader();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The shader stays null until the bounds have nonzero width and height.
            if (paint.getShader() == null) {
                return;
            }

            // Example: tan(20 degrees) is about 0.364, so a 1000-pixel-tall area gives yWidth 364.
            // The band then moves from x = -364 to width + 364 over one cycle, starting and ending
            // off screen. The gradient is rotated 30 degrees about the center before that shift.
            float dx = (float) Math.tan(Math.toRadians(20));

            final float yWidth = drawRect.height() * dx;

            final float maxX = drawRect.width() + yWidth;
            float shimmerTranslate = lerp(-yWidth, maxX, animator != null ? animator.getAnimatedFraction() : 0.0f);
            matrix.reset();
            matrix.setRotate(30, drawRect.width()/2.0f, drawRect.height()/2.0f);
            matrix.postTranslate(shimmerTranslate, 0);
            //noinspection ConstantConditions - paint.getShader() won't be null after updateShader().
            paint.getShader().setLocalMatrix(matrix);

            canvas.drawRect(drawRect, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        private void createAnimator() {
            boolean started = false;
            if (animator != null) {
                started = animator.isStarted();
                // Cancelled and detached so the old animator no longer invalidates this drawable.
                animator.cancel();
                animator.removeAllUpdateListeners();
            }

            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(duration < 0 ? 0 : duration);
            animator.addUpdateListener(updateListener);

            this.animator = animator;

            if (started) {
                animator.start();
            }
        }


        private void updateShader() {

            final Rect bounds = getBounds();
            final int boundsWidth = bounds.width();
            final int boundsHeight = bounds.height();
            if (boundsWidth == 0 || boundsHeight == 0) {
                return;
            }

            // Example: a 1080-pixel-wide layout gives a band 172.8 pixels wide. CLAMP extends the
            // transparent end colors beyond it, so only that band shows at any moment.
            final float width = boundsWidth * gradientWidthRatio;
            final LinearGradient shader = new LinearGradient(0.0f, 0.0f, width, 0.0f,
                    colors, positions, Shader.TileMode.CLAMP);

            paint.setShader(shader);
        }

        private float lerp(float startValue, float endValue, float fraction) {
            return startValue + (fraction * (endValue - startValue));
        }
    }
}
