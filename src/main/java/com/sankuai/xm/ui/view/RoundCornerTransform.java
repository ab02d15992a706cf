/*
 * Picasso transformation that redraws a bitmap into a new one of the same size, through a clamped
 * bitmap shader, as a rectangle whose corners are rounded by a tenth of the shorter side.
 */
package com.sankuai.xm.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Rounds a loaded portrait's corners (a tenth of its shorter side) for the chat kit's lists.
 */
public class RoundCornerTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // For a 200 by 150 image the radius is 15 px.
        float radius = Math.min(source.getWidth(), source.getHeight()) / 10f;
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        if (rounded != source) {
            // Picasso requires a transformation to recycle its input whenever it returns a
            // different bitmap.
            source.recycle();
        }
        return rounded;
    }

    @Override
    public String key() {
        // Picasso uses this key to cache transformed results apart from untransformed ones.
        return "round_corner";
    }
}
