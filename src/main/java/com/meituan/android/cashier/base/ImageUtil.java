package com.meituan.android.cashier.base;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/** Picture helpers of the pay pages. */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** The square of the given side whose top left corner is at (left, top), cut out as a circle. */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int side, int left, int top) {
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = side / 2f;
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        return output;
    }
}
