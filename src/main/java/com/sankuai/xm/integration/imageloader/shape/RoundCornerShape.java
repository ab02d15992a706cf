/*
 * Draws a bitmap into a new ARGB_8888 bitmap of the same size, filling only a rounded rectangle.
 * The pixels outside the corners are left transparent.
 */
package com.sankuai.xm.integration.imageloader.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * A picture cut to a rectangle with corners of the given radius (pixels).
 */
public class RoundCornerShape {
    private final float radius;

    public RoundCornerShape(float radius) {
        this.radius = radius;
    }

    public Bitmap apply(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle matches the source size, so the CLAMP shader maps each pixel onto itself.
        // Canvas shrinks radii too large for the rectangle, such as the Float.MAX_VALUE that
        // shape(1) passes, so the short sides come out fully round.
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }
}
