/*
 * Fills its bounds with a single-colour rounded rectangle whose corner radius is 3 dp, converted
 * to pixels in the constructor. Each setBounds overload copies the bounds into a RectF that draw
 * passes straight to drawRoundRect, so the rectangle stays empty until bounds are set. Alpha and
 * colour filter go to the one paint. Intrinsic size falls back to the Drawable default while no
 * bitmap is held.
 */
package com.meituan.android.yoda.widget.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import com.meituan.android.paladin.PaladinResources;

/**
 * 圆角矩形，简单实现 :D
 */
public final class RoundRectDrawable extends Drawable {

    static {
        PaladinResources.register("5efae68dc57a4f15ba4878554e819e43");
    }

    private static final String TAG = RoundRectDrawable.class.getSimpleName();

    public RoundRectDrawable(Context context, int color) {
        // paint is usable here because field initialisers run before the constructor body, even
        // though it is declared further down.
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The pixel value is cast to int, which truncates it; at density 1.5 the 3 dp radius
        // becomes 4.5 and is stored as 4.
        cornerRadius = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics());
    }

    private int cornerRadius = 3;    // dp

    private Bitmap bitmap;

//*---------------------------------------- drawable overwrite start. ----------------------------------------*//

    private RectF bounds = new RectF();
    private Paint paint = new Paint();

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        updateBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void updateBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Passing the same radius for both axes gives circular corners.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Anti-aliased corners and a settable alpha leave partly transparent pixels, so the result
        // is reported as TRANSLUCENT.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? super.getIntrinsicWidth() : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? super.getIntrinsicHeight() : bitmap.getHeight();
    }

//*---------------------------------------- drawable overwrite end. ----------------------------------------*//
}
