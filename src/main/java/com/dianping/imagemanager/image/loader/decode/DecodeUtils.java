/*
 * Decodes one still bitmap. It reads the bounds and picks a power-of-two sample size from the
 * upright size. It then decodes with a pixel format chosen by alpha and rotates by the EXIF
 * orientation. Failures come back as error results rather than exceptions: 10001 for unreadable
 * data, 10005 for running out of memory.
 */
package com.dianping.imagemanager.image.loader.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.imagedecode.ImageDecoder;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;

/**
 * Decodes the first frame of an image into a bitmap no larger than needed for the requested
 * height and width, turned upright by its EXIF orientation.
 */
public class DecodeUtils {

    public static ImageResult decodeFrame(ImageDecoder decoder, ImageTypeHelper.ImageType imageType, String key,
                                          long height, long width, boolean argb8888, CacheBucket bucket, boolean cacheable) {
        BitmapFactory.Options bounds = decoder.decodeBounds();
        if (bounds == null || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new ImageResult(10001);
        }
        int rotation = decoder.getExifOrientation();
        // Only quarter turns swap the sides; the sizes below are those of the upright image.
        boolean turned = rotation == 90 || rotation == 270;
        int imageWidth = turned ? bounds.outHeight : bounds.outWidth;
        int imageHeight = turned ? bounds.outWidth : bounds.outHeight;
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles while the next halving still covers the request on both sides. For 4000x3000
            // and a 900x700 request, 2 gives 2000x1500 and 4 gives 1000x750, but 8 gives 500 wide,
            // so 4 is kept. A non-positive side keeps the full size.
            while (imageWidth / (sampleSize * 2) >= width && imageHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // RGB_565 takes two bytes a pixel instead of four, but has no alpha.
        options.inPreferredConfig = argb8888 || imageType.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            bitmap = decoder.decodeBitmap(options);
        } catch (OutOfMemoryError e) {
            return new ImageResult(10005);
        }
        if (bitmap == null) {
            return new ImageResult(10001);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            // createBitmap may return the source itself, which must not be recycled then.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        ImageResult result = new ImageResult(true, 0)
                .setResource(new BitmapResource(bitmap, bucket, cacheable, imageWidth, imageHeight))
                .setImageType(imageType);
        // The recorded size is the full upright image's, not the sampled bitmap's.
        result.originalWidth = imageWidth;
        result.originalHeight = imageHeight;
        return result;
    }
}
