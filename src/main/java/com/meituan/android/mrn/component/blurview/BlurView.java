/*
 * Draws a blurred, shrunken copy of another view behind a translucent overlay color, using the
 * window's content view if no target is set. When no cached bitmap exists, onDraw posts a runnable
 * that renders the target into a bitmap reduced by the downsample factor, blurs it with a
 * RenderScript intrinsic and invalidates. Later draws scale that bitmap back up and paint the
 * overlay over it. Each setter and onAttachedToWindow drop the cache through refreshBlur so the
 * next draw rebuilds it, and RenderScript is destroyed on detach and recreated on attach.
 */
package com.meituan.android.mrn.component.blurview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.paladin.Paladin;

public class BlurView extends View {

    static {
        Paladin.record("2ec3d6758dc01101fea90d79132fbedc");
    }

    // these are the defaults.
    public static final int DEFAULT_BLUR_RADIUS = 15;
    /**
     * With factor 8, a 400x200 view is blurred from a 50x25 bitmap and scaled up 8x when drawn.
     */
    public static final int DEFAULT_BLUR_DOWNSAMPLE_FACTOR = 8;
    /**
     * ARGB color; its alpha byte is below full, so the blur shows through the overlay.
     */
    public static final int DEFAULT_BLUR_OVERLAY_COLOR = 0xAAFFFFFF;

    /**
     * Target to blur; when null, handleBlur looks up android.R.id.content from the root view and
     * stores it here.
     */
    protected View blurredView;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private int blurRadius = DEFAULT_BLUR_RADIUS;
    /**
     * Overlay color
     */
    private int overlayColor;
    /**
     * 模糊程度。 越大越模糊
     */
    private int downsampleFactor;

    public BlurView(ThemedReactContext context) {
        this(context, null);
    }

    public BlurView(ThemedReactContext context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before setBlurRadius below, which calls blurScript.setRadius and would throw on
        // a null script.
        initializeRenderScript(context);
        {
            // load up defaults
            setBlurRadius(DEFAULT_BLUR_RADIUS);
            // downsampleFactor and overlayColor both start at 0, so these calls always store the
            // defaults.
            setDownsampleFactor(DEFAULT_BLUR_DOWNSAMPLE_FACTOR);
            setOverlayColor(DEFAULT_BLUR_OVERLAY_COLOR);
        }
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        refreshBlur();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * True while the target is drawn into the blur bitmap; if this view lies inside the target,
     * its own onDraw runs during that pass and draws nothing instead of recursing.
     */
    private boolean isDrawing = false;
    private Bitmap blurBmp = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isDrawing) {
            // Blurring is posted rather than done inline, so it runs after the current draw pass.
            if (blurBmp == null) {
                // 如果View刚加载，没有blurBmp则执行一次模糊操作，并在模糊完成后重绘
                post(handleBlurRunnable);
            } else {
                // 如果已经blur下来了，直接绘制
                canvas.save();
                // Scales the small bitmap back up to the view's size, e.g. 50x25 at scale 8 covers
                // 400x200.
                canvas.scale(downsampleFactor, downsampleFactor);
                canvas.drawBitmap(blurBmp, 0, 0, null);
                canvas.restore();

                // Drawn after restore, so the overlay fills the whole unscaled canvas.
                canvas.drawColor(overlayColor);
            }
        }
    }

    private Runnable handleBlurRunnable = new Runnable() {
        @Override
        public void run() {
            handleBlur();
            // If handleBlur returned early, blurBmp is still null and the next onDraw posts this
            // runnable again.
            invalidate(); // re-render
        }
    };

    @SuppressLint("NewApi")
    public void setBlurRadius(int radius) {
        // Uses blurScript, so the script must already exist.
        blurScript.setRadius(radius);
        blurRadius = radius;
        refreshBlur();
    }

    public void setDownsampleFactor(int factor) {
        if (factor <= 0) throw new IllegalArgumentException("Downsample factor must be greater than 0.");

        // An unchanged value keeps the cached bitmap.
        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            refreshBlur();
        }
    }

    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            refreshBlur();
        }
    }

    @SuppressLint("NewApi")
    private void initializeRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        // U8_4 matches the four bytes per pixel of the ARGB_8888 blur bitmap.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    //强制刷新
    public void refreshBlur() {
        // Frees the old pixels; a null bitmap makes onDraw schedule a fresh blur.
        if (blurBmp != null) {
            blurBmp.recycle();
            blurBmp = null;
        }

        postInvalidate();
    }

    @SuppressLint("NewApi")
    protected void handleBlur() {
        // Initialize
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0, and no bitmap can be made.
        if (w <= 0 || h <= 0) {
            // just abort
            return;
        }

        if (blurredView == null) {
            //默认使用 android.R.id.content 做模糊
            blurredView = getRootView().findViewById(android.R.id.content);
        }

        if (blurredView == null) {
            return;
        }
        // max(1, …) keeps the bitmap at least 1x1, e.g. a 5px width with factor 8 gives 0, raised
        // to 1.
        blurBmp = Bitmap.createBitmap(Math.max(1, w / downsampleFactor), Math.max(1, h / downsampleFactor), Bitmap.Config.ARGB_8888);
        if (blurBmp == null) {
            return;
        }

        Canvas blurCanvas = new Canvas(blurBmp);
        // Translate (coordinates are weird otherwise)
        if (blurredView instanceof ViewGroup) {
            // An empty rect at the origin becomes this view's top-left offset in the target's
            // coordinates.
            Rect mRectCache = new Rect();
            try {
                ((ViewGroup) blurredView).offsetDescendantRectToMyCoords(BlurView.this, mRectCache);
                // Translation comes before the scale, so the offset is divided by hand: a view at
                // (80,160) with factor 8 shifts by (-10,-20), placing the area under this view at
                // the bitmap origin.
                blurCanvas.translate(-mRectCache.left / downsampleFactor, -mRectCache.top / downsampleFactor);
            } catch (IllegalArgumentException e) {
                // Thrown when this view is not a descendant of the target; the target is then
                // drawn from its own origin.
                e.printStackTrace();
            }
        }
        // Draw
        blurCanvas.scale(1.f / downsampleFactor, 1.f / downsampleFactor);
        Allocation input = Allocation.createFromBitmap(renderScript,
                blurBmp,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        Allocation output = Allocation.createTyped(renderScript, input.getType());

        //防止重复绘制
        isDrawing = true;
        // Drawn after the allocations are made but before copyFrom, so the input holds the fresh
        // pixels.
        blurredView.draw(blurCanvas);
        isDrawing = false;

        // 将绘制好的bitmap拷贝到输入分配中
        input.copyFrom(blurBmp);
        //让脚本应用模糊
        blurScript.setInput(input);
        //将脚本计算后的输出数据填充到我们建立的 output ,而非self
        blurScript.forEach(output);
        //将数据copy到bitmap里。
        output.copyTo(blurBmp);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow destroys RenderScript; recreating it also makes a new script, so
        // the stored radius is applied again.
        if (renderScript == null) {
            initializeRenderScript(getContext());
            blurScript.setRadius(blurRadius);
        }
        refreshBlur();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling lets onAttachedToWindow tell that it must recreate the script.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
