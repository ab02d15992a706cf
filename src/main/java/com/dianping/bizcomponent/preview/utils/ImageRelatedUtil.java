/*
 * Turns drawable resources and drawables into bitmaps, and rotates bitmaps.
 * convertDrawableResToBitmap first tries convertDrawableToBitmap, which handles only bitmap and
 * gradient drawables. When that yields null, it decodes the resource into a mutable ARGB_8888 copy
 * instead. rotateImg works on its own, on any bitmap that has not been recycled.
 */
package com.dianping.bizcomponent.preview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;

import com.meituan.android.paladin.b;

public class ImageRelatedUtil {
    static {
        b.a("c2b645a95ebe665b8cdea3dbda5e8376");
    }

    // 生成drawable缺省位图
    public static Bitmap convertDrawableResToBitmap(Context context, @DrawableRes int res, Integer width, Integer height) {
        // A null context yields null before any resource lookup.
        if (context == null) {
            return null;
        }

        Drawable mDrawable = context.getResources().getDrawable(res);
        Bitmap copyBmp;
        copyBmp = convertDrawableToBitmap(mDrawable, width, height);

        // Other drawable kinds, such as vector or layer drawables, come back null from the
        // converter, so the raw resource is decoded instead; copying with the mutable flag makes
        // the result editable.
        if (copyBmp != null) {
            return copyBmp;
        } else {
            copyBmp = BitmapFactory.decodeResource(context.getResources(), res);
            if (copyBmp != null) {
                copyBmp = copyBmp.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        return copyBmp;

    }


    public static Bitmap convertDrawableToBitmap(Drawable drawable, Integer width, Integer height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            // 取 drawable 的长宽
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // 建立对应 bitmap
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the bitmap before drawing, or the gradient would paint at whatever
            // bounds it held before.
            gradientDrawable.setBounds(0, 0, w, h);
            // 把 drawable 内容画到画布中
            gradientDrawable.setFilterBitmap(true);
            gradientDrawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    public static Bitmap rotateImg(Bitmap bmp,
                                   int rotateAngel){
        if (null == bmp || bmp.isRecycled()){
            return null;
        }
        // A zero angle returns the same instance, so the result can be the input bitmap itself.
        if (rotateAngel == 0) {
            return bmp;
        }

        Matrix m = new Matrix();
        // Rotating about the center and passing the matrix to createBitmap gives a bitmap sized to
        // the rotated bounds; a 90-degree turn of a 200x100 bitmap yields 100x200.
        m.setRotate(rotateAngel, (float) bmp.getWidth() / 2,
                (float) bmp.getHeight() / 2);
        return Bitmap.createBitmap(bmp, 0, 0,
                bmp.getWidth(), bmp.getHeight(), m, false);
    }
}
