/*
 * Prepares a local photo for upload. It decodes the file at a power-of-two sample size, scales it
 * to fit a 720 by 1280 box in either orientation, rotates it by an EXIF angle, and re-encodes it
 * as JPEG near a size limit. createUploadImage runs simpleSize and then scaleBitmap.
 * getExifOrientation supplies the degrees that scaleBitmap hands to BitmapUtils.rotateImg.
 * compressBitmap is called separately on the finished bitmap. All methods are static and share no
 * state.
 */
package com.dianping.parrot.parrotlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.annotation.Size;

import com.dianping.util.image.BitmapUtils;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
    static {
        b.a("10892fa9ba1c14e93a24adbbe7d128de");
    }

    /**
     * Both steps use the same 720 by 1280 bounds: subsampling gets within a factor of two cheaply,
     * and scaleBitmap finishes the exact fit and rotation.
     */
    public static Bitmap createUploadImage(String picturePath, int exifOrientation) {
        Bitmap b = ImageUtils.simpleSize(picturePath, 720, 1280);
        return scaleBitmap(b, exifOrientation, 720, 1280);
    }

    public static Bitmap simpleSize(String filepath, int defaultWidth, int defaultHeight) {
        try {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inJustDecodeBounds = true;
            // Bounds-only decode to read the image dimensions
            BitmapFactory.decodeFile(filepath, localOptions);
            int imageWidth = localOptions.outWidth;
            int imageHeight = localOptions.outHeight;
            // Puts the short side in imageWidth so defaultWidth and defaultHeight act as
            // short-side and long-side limits, which treats portrait and landscape files alike.
            if (imageWidth > imageHeight) {
                int temp = imageWidth;
                imageWidth = imageHeight;
                imageHeight = temp;
            }

            // i doubles until halving at the current i would reach a limit on either side. For a
            // 3000 by 4000 file: at i=1, 2000>1280 and 1500>720, so i becomes 2; at i=2,
            // 1000<=1280 stops it, and the decode is 1500 by 2000.
            int i = 1;
            label62:
            if ((imageWidth > defaultWidth) || (imageHeight > defaultHeight))
                while (true) {
                    if (imageHeight / 2 / i <= defaultHeight)
                        break label62;
                    if (imageWidth / 2 / i <= defaultWidth)
                        break label62;
                    i *= 2;
                }
            localOptions.inSampleSize = i;
            localOptions.inJustDecodeBounds = false;
            Bitmap result = BitmapFactory.decodeFile(filepath, localOptions);
            return result;
        } catch (Exception e) {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inSampleSize = 1;
            localOptions.inJustDecodeBounds = false;
            Bitmap result = BitmapFactory.decodeFile(filepath, localOptions);
            return result;
        }
    }

    static public Bitmap scaleBitmap(Bitmap src, int exifOrientation,
                                     int maxNormalSize, int maxLongSize) {
        if (src == null) {
            return null;
        }

        Bitmap dst;
        try {
            // The smaller ratio wins so the short side fits maxNormalSize and the long side fits
            // maxLongSize. For 1500 by 2000: 1280/2000=0.64 and 720/1500=0.48, so 0.48 gives 720
            // by 960. Factors of 1 or more leave src as is, so nothing is enlarged.
            int dstMaxSize = maxLongSize;
            float dstWidthValue = Math.min(src.getWidth(), src.getHeight());
            float dstHeightValue = Math.max(src.getWidth(), src.getHeight());
            float scaleFactor = Math.min(dstMaxSize / dstHeightValue,
                    maxNormalSize / dstWidthValue);
            if (scaleFactor < 1) {
                int scaledWidth = (int) (src.getWidth() * scaleFactor);
                int scaledHeight = (int) (src.getHeight() * scaleFactor);

                dst = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
            } else {
                dst = src;
            }
        } catch (Throwable e) {
            // On any Throwable from scaling, uses a fixed 700 by 700 size whatever the source
            // proportions.
            dst = Bitmap.createScaledBitmap(src, 700, 700, true);
        }

        // Rotation runs after scaling, so it works on the smaller bitmap; 0 is
        // getExifOrientation's value for no rotation.
        if (exifOrientation != 0 && null != dst) {
            dst = BitmapUtils.rotateImg(dst, exifOrientation);
        }

        return dst;
    }

    /**
     * Maps the EXIF tag to clockwise degrees. Normal, flipped, missing or unreadable orientation
     * all give 0, as does a file ExifInterface cannot open.
     */
    public static int getExifOrientation(String picturePath) {
        int exifOrientation = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(picturePath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (exifInterface != null) {
            int exifOrientationValue = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (exifOrientationValue != -1) {
                if (exifOrientationValue == ExifInterface.ORIENTATION_ROTATE_180) {
                    exifOrientation = 180;
                } else if (exifOrientationValue == ExifInterface.ORIENTATION_ROTATE_90) {
                    exifOrientation = 90;
                } else if (exifOrientationValue == ExifInterface.ORIENTATION_ROTATE_270) {
                    exifOrientation = 270;
                }
            }
        }
        return exifOrientation;
    }

    static public ByteArrayInputStream compressBitmap(Bitmap bmp, @Size(min = 0L) int kbLimit) {
        if (bmp == null) {
            return null;
        }

        ByteArrayOutputStream bystr = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bystr);

        int c = 70;
        // The check uses the bitmap's uncompressed memory size in KB, not the JPEG size. A bitmap
        // whose raw size is within the limit keeps the quality-100 encoding.
        if (kbLimit > 0 && bmp.getRowBytes() * bmp.getHeight() / 1024 > kbLimit) {
            bystr.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, c, bystr);
            if (bystr.toByteArray().length / 1024 > kbLimit) {
                // Scales quality by how far over the limit the quality-70 encoding is. With a
                // limit of 100 KB and a 250 KB result, c = 100/250*70 = 28. The divisor is nonzero
                // because this branch needs more than kbLimit KB, and kbLimit is positive.
                c = (int) (((double) kbLimit / (double) (bystr.toByteArray().length / 1024)) * c);
                bystr.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, c, bystr);

            }
            // Then steps quality down by 10 while the output is more than 10 KB over the limit,
            // stopping at quality 0 even if still too large.
            while (bystr.toByteArray().length / 1024 > (kbLimit + 10) && c > 0) {
                c = c - 10;
                if (c < 0) {
                    c = 0;
                }
                bystr.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, c, bystr);
            }
        }
        return new ByteArrayInputStream(bystr.toByteArray());
    }
}
