/*
 * Loads an image file within a bounded size (720 short side by 1280 long side by default), applies
 * its rotation and JPEG-compresses it toward a size limit. loadScaledBitmap runs
 * decodeSampledBitmap, a cheap power-of-two subsample during decode, then scaleBitmap for the
 * exact shrink and rotation. readExifRotation supplies the angle and compressToStream turns the
 * result into upload bytes; ImageUploader chains all of them.
 */
package com.dianping.parrot.parrotlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.annotation.Size;

import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    static {
        PaladinResources.register("");
    }

    public static Bitmap loadScaledBitmap(String filePath, int rotation){
        Bitmap bitmap = decodeSampledBitmap(filePath, DEFAULT_MAX_SHORT, DEFAULT_MAX_LONG);
        return scaleBitmap(bitmap, rotation, DEFAULT_MAX_SHORT, DEFAULT_MAX_LONG);
    }


    public static Bitmap decodeSampledBitmap(String filePath, int maxShort, int maxLong) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode allocates no pixels and fills only outWidth and outHeight,
            // which the sampling size is computed from.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int shortLength;
            int longLength;
            if (options.outWidth > options.outHeight) {
                shortLength = options.outHeight;
                longLength = options.outWidth;
            } else {
                shortLength = options.outWidth;
                longLength = options.outHeight;
            }

            // Example: a 4000x3000 file with limits 720/1280 gives halves 1500 and 2000; at size 1
            // both exceed the limits so size becomes 2, then 750 > 720 but 1000 is not above 1280,
            // so decoding uses 2 and yields about 2000x1500.
            int inSampleSize = 1;
            if (shortLength > maxShort || longLength > maxLong) {
                int halfShortLength = shortLength / 2;
                int halfLongLength = longLength / 2;
                // Doubling stops as soon as either halved side fits, so the decoded image stays at
                // or above the limits and scaleBitmap does the final exact shrink.
                while (halfShortLength / inSampleSize > maxShort && halfLongLength / inSampleSize > maxLong) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int rotation, int maxShort, int maxLong) {
        if (bitmap == null) {
            return null;
        }
        try {
            // The smaller of the two ratios makes both sides fit; continuing the example,
            // 2000x1500 gives min(1280/2000, 720/1500) = 0.48, so the result is 960x720.
            float ratio = Math.min((float) maxLong / Math.max(bitmap.getWidth(), bitmap.getHeight()),
                    (float) maxShort / Math.min(bitmap.getWidth(), bitmap.getHeight()));

            // Only shrinks; an image already within the limits keeps its size.
            if (ratio < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * ratio),
                        (int) (bitmap.getHeight() * ratio),
                        true);
            }
        } catch (Throwable e) {
            // Fallback ignores the aspect ratio and forces 700x700.
            bitmap = Bitmap.createScaledBitmap(bitmap, 700, 700, true);
        }

        // Rotation happens after scaling, so it works on the smaller bitmap; the min/max ratio
        // does not depend on orientation.
        if (rotation != 0 && bitmap != null) {
            bitmap = com.dianping.util.image.BitmapUtils.rotateImg(bitmap, rotation);
        }

        return bitmap;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees; a missing or unreadable tag, an
     * unreadable file and every other orientation value give 0.
     */
    public static int readExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int exifOrientation = -1;
        if (exif != null) {
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        }
        int exifRotation = 0;
        if (exifOrientation != -1) {
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                exifRotation = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                exifRotation = 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                exifRotation = 270;
            }
        }
        return exifRotation;
    }

    /**
     * Always compresses at quality 100 first; a bitmap under the limit, or a maxKBytes of 0, keeps
     * that result.
     */
    public static ByteArrayInputStream compressToStream(Bitmap bitmap, @Size(min = 0) int maxKBytes) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // The check uses the uncompressed pixel size, not the JPEG size: a 960x720 bitmap at 4
        // bytes per pixel is 3840*720/1024 = 2700 KB, which is under the 10240 KB limit
        // ImageUploader passes, so that image stays at quality 100.
        if (maxKBytes > 0 && bitmap.getHeight() * bitmap.getRowBytes() / 1024 > maxKBytes) {
            quality = 70;
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            if (outputStream.toByteArray().length / 1024 > maxKBytes) {
                // Scales quality in proportion to the overshoot: with a 200 KB limit and a 400 KB
                // output at quality 70, quality becomes 200/400*70 = 35.
                quality = (int) ((double) maxKBytes / (outputStream.toByteArray().length / 1024) * quality);
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }
            // Steps down by 10 while the output is more than 10 KB over the limit, ending at
            // quality 0 even if the output is still too large.
            while (outputStream.toByteArray().length / 1024 > maxKBytes + 10 && quality > 0) {
                quality -= 10;
                if (quality < 0) {
                    quality = 0;
                }
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }
        }
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * Default limits used by loadScaledBitmap; static initialisation sets them before any method
     * of the class can run.
     */
    private static int DEFAULT_MAX_SHORT = 720;
    private static int DEFAULT_MAX_LONG = 1280;
}
