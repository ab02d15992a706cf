/*
 * Bitmap helpers for JPEG compression to a size budget, rotation, decoding and scaling from a
 * file, and drawing a Drawable into a bitmap. loadRotatedBitmap chains the others:
 * decodeSampledBitmap cuts the decode size by a power of two, scaleAndRotateBitmap fits the result
 * within 720 by 1280 on its short and long sides, and rotateBitmap turns it about its centre.
 */
package com.dianping.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Bitmap操作相关工具类
 */
public class BitmapUtils {

    static {
        com.meituan.android.paladin.b.a("ff84e442a74710ec0cca6d929ba8e4a9");
    }

    /**
     * 图片压缩，按JPEG质量压缩到规定大小以内
     *
     * @param maxBitmapSize(单位KB)
     */
    public static ByteArrayInputStream compressBitmapToStream(Bitmap bitmap, int maxBitmapSize) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 output is what gets returned when maxBitmapSize is zero or less, or when the
        // uncompressed size already fits.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 70;
        // The test uses the raw pixel size, rowBytes times height, in KB rather than the encoded
        // size. For example, a 1000x1000 ARGB_8888 bitmap is 4000 * 1000 / 1024 = 3906 KB.
        if (maxBitmapSize > 0 && (bitmap.getRowBytes() * bitmap.getHeight()) / 1024 > maxBitmapSize) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            if (baos.toByteArray().length / 1024 > maxBitmapSize) {
                int bitmapSize = baos.toByteArray().length / 1024;
                // Scales quality by the ratio of the budget to the size at quality 70. For
                // example, a budget of 200 KB against 500 KB gives 200 / 500 * 70 = 28.
                quality = (int) ((double) maxBitmapSize / (double) bitmapSize * 70);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            // A 10 KB tolerance is allowed above the budget. With a 200 KB budget, quality steps
            // 28, 18, 8, then is clamped to 0, and the loop stops at 0 even if the output is still
            // over 210 KB.
            while (baos.toByteArray().length / 1024 > maxBitmapSize + 10 && quality > 0) {
                quality -= 10;
                if (quality < 0) {
                    quality = 0;
                }
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }

        }
        return new ByteArrayInputStream(baos.toByteArray());
    }


    /**
     * 旋转图片
     *
     * @param bitmap jpg图片
     * @param degree 旋转的角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns null for a missing or recycled bitmap. A degree of 0 returns the same instance,
        // not a copy.
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotating about the centre lets createBitmap size the output to the rotated bounds. A 90
        // degree turn of a 960x720 bitmap gives 720x960.
        matrix.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
    }

    /**
     * 采样率缩放图片
     * 与旋转图片合在一起
     * @param mPath 图片路径
     * @param angle 旋转角度
     */
    public static Bitmap loadRotatedBitmap(final String mPath, int angle) {
        int maxlenth;
        int maxwidth;
        Bitmap bitmap = null;
        maxlenth = 1280;
        maxwidth = 720;
        bitmap = decodeSampledBitmap(mPath, maxwidth, maxlenth);
        return scaleAndRotateBitmap(bitmap, angle, maxwidth, maxlenth);
    }

    /**
     * decode sampled bitmap from file
     *
     * @param filePath : jpg image file path
     * @param maxWith  : result bitmap max width
     * @param maxHight  : result bitmap max height
     */
    public static Bitmap decodeSampledBitmap(String filePath, int maxWith, int maxHight) {
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. For an unreadable
            // file, outWidth and outHeight stay non-positive, so the sample size stays 1.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bitmapOptions);
            int rawWidth = bitmapOptions.outWidth;
            int rawHeight = bitmapOptions.outHeight;
            // The swap makes rawWidth the short side, so the short side is compared with maxWith
            // and the long side with maxHight whatever the orientation.
            if (rawWidth > rawHeight) {
                int temp = rawWidth;
                rawWidth = rawHeight;
                rawHeight = temp;
            }
            int inSampleSize = 1;
            if (rawWidth > maxWith || rawHeight > maxHight) {
                int halfWidth = rawWidth / 2;
                int halfHeight = rawHeight / 2;
                // The sample doubles only while both halved sides still exceed their limits. For a
                // 4000x3000 image with limits 720 and 1280, the halves are 1500 and 2000. At
                // sample 1 both exceed, so it becomes 2; at sample 2, 1000 is not above 1280, so
                // it stops. The decode is 2000x1500, still above the limits.
                while ((halfHeight / inSampleSize) > maxHight
                        && (halfWidth / inSampleSize) > maxWith) {
                    inSampleSize *= 2;
                }
            }

            bitmapOptions.inSampleSize = inSampleSize;
            bitmapOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
            return bitmap;
        } catch (Exception e) {
            // After any exception, the file is decoded again at full size with no sampling.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, bitmapOptions);
        }
    }

    public static Bitmap scaleAndRotateBitmap(Bitmap bitmap, int angle, int maxwidth, int maxlenth) {
        Bitmap scalebitmap = null;
        try {
            if (bitmap == null) return null;
            float rawWidth = bitmap.getWidth();
            float rawHeight = bitmap.getHeight();
            float min = Math.min(rawWidth, rawHeight);
            float max = Math.max(rawWidth, rawHeight);
            // Takes the tighter of the two fits, with the long side against maxlenth and the short
            // side against maxwidth. For 2000x1500, 1280 / 2000 = 0.64 and 720 / 1500 = 0.48, so
            // 0.48 gives 960x720. A factor of 1 or more keeps the input unscaled.
            float cale = Math.min(maxlenth / max, maxwidth / min);
            int er;
            if (cale < 1) {
                er = (int) (rawWidth * cale);
                int er1 = (int) (rawHeight * cale);
                scalebitmap = Bitmap.createScaledBitmap(bitmap, er, er1, true);
            } else {
                scalebitmap = bitmap;
            }
        } catch (Throwable e) {
            // Any Throwable, OutOfMemoryError included, leads to a fixed 700x700 scale that
            // ignores the aspect ratio.
            scalebitmap = Bitmap.createScaledBitmap(bitmap, 700, 700, true);
        }
        if (angle == 0) return scalebitmap;
        if (scalebitmap != null)
            return rotateBitmap(scalebitmap, angle);
        return scalebitmap;
    }

    /**
     * Drawble对象转成Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // Drawables that are not fully opaque get ARGB_8888 to keep alpha. Opaque ones use
        // RGB_565, which needs 2 bytes per pixel instead of 4.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // The intrinsic width and height must both be positive. Drawables without an intrinsic
        // size report -1, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
