/*
 * Decodes an image stream into a Bitmap shrunk by a power-of-two sample size so it comes near a
 * requested maximum. It makes two passes over the same stream: a bounds-only decode fills outWidth
 * and outHeight, the stream is reset to its mark, and calculateInSampleSize chooses the factor for
 * the real decode.
 */
package com.dianping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    static {
        com.meituan.android.paladin.b.a("cc603f88b34a1840075ee42876e276f2");
    }

    /**
     * 从大文件（如gif）中解码出合适尺寸的Bitmap
     * @param preferred_config 颜色格式，比如ARGB_8888等
     * @param is               图片对应的流
     * @param maxWidth         最大的宽度
     * @param maxHeight        最大的高度
     * @return 解码得到的Bitmap对象
     */
    public static Bitmap decodeSampledBitmap(Bitmap.Config preferred_config, InputStream is, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = preferred_config;
        options.inPurgeable = true;
        options.inInputShareable = true;
        if (is != null) {
            if (!is.markSupported()) {
                is = new BufferedInputStream(is);
            }
            // Marking with no limit lets reset return to the start however many bytes the bounds
            // pass consumed. The BufferedInputStream wrapper above supplies mark support when the
            // source lacks it.
            is.mark(Integer.MAX_VALUE);
            BitmapFactory.decodeStream(is, null, options);
            try {
                is.reset();
            } catch (IOException e) {
                // If the stream cannot be rewound, the method returns null without a second
                // decode.
                return null;
            }
        }
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * 计算inSampleSize
     * @param options   BitmapFactory.Options
     * @param reqWidth  希望得到的Bitmap的宽度
     * @param reqHeight 希望得到的Bitmap的高度
     * @return 缩放系数
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null)
            return -1;

        int insampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // The factor doubles while half the size divided by the factor still exceeds the
            // request in both dimensions. For 4000x3000 with a 1000x1000 limit, the halves are
            // 2000x1500; factor 1 passes, then 750 > 1000 fails, so the result is 2.
            while ((halfHeight / insampleSize) > reqHeight && (halfWidth / insampleSize) > reqWidth) {
                insampleSize *= 2;
            }
        }

        return insampleSize;
    }
}
