/*
 * Supplies BaseImageView's getBitmap with a black, anti-aliased oval that fills a bitmap the size
 * of the view. A new ARGB_8888 bitmap starts transparent, so only the oval is opaque.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

public class CircleImageView extends BaseImageView {

    static {
        b.a("a6b90ff3b3f070f446afcc8fe7a1ba94");
    }

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Equal sides give a circle, e.g. 100×100. A width or height of 0, as before layout, makes
     * createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmap(int w, int h) {
        Bitmap output = Bitmap.createBitmap(w,
                h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(0, 0, w, h), paint);
        return output;
    }

    @Override
    public Bitmap getBitmap() {
        return getBitmap(getWidth(),getHeight());
    }
}
