/*
 * Helpers for image messages: reading width and height from url query parameters, mapping image
 * type codes to and from names, writing scaled thumbnails, and decoding downsampled bitmaps from
 * files or byte arrays. Decoding takes two passes. A bounds-only decode fills
 * BitmapFactory.Options with the source size, a sample finder picks a power-of-two divisor, and
 * that same Options object is then reused for the full RGB_565 decode. The SmallerThanDesire path
 * shrinks the image to at most the requested size; the LargerThanDesire path keeps it at least
 * that size.
 */
package com.sankuai.xm.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static final String PREFIX = "image/";
    /**
     * The largest gap allowed between the width and height scale ratios; past it, both sample
     * finders return 1 and decode at full size.
     */
    private static final int WIDTH_HEIGHT_RATIO_LIMIT = 10;
    /**
     * A 16 KB scratch buffer given to the decoder, used only for file decodes.
     */
    private static final int BITMAP_OPTIONS_TEMP_SIZE = 16 * 1024;

    public static String getImageCacheFileName(String str) {
        // The current millisecond time keeps names for the same input apart across calls made in
        // different milliseconds.
        return "IMG_" + System.currentTimeMillis() + "_" + str;
    }

    public static int getImageWidthFromUrl(String url) {
        int i = 0;
        if (!TextUtils.isEmpty(url)) {
            // A missing or empty w leaves 0; a value that is not a number throws
            // NumberFormatException out of this method.
            String w = Uri.parse(url).getQueryParameter("w");
            if (!TextUtils.isEmpty(w))
                i = Integer.valueOf(w);
        }
        return i;
    }

    public static int getImageHeightFromUrl(String url) {
        int i = 0;
        if (!TextUtils.isEmpty(url)) {
            // The same rules as the width reader, applied to the h parameter.
            String h = Uri.parse(url).getQueryParameter("h");
            if (!TextUtils.isEmpty(h))
                i = Integer.valueOf(h);
        }
        return i;
    }

    public static String imageTypeInt2String(int type) {
        String s;
        // Codes 1, 3 and 4 map to png, bmp and gif; every other code, including 2, gives jpg.
        switch (type) {
            case 1:
                s = "png";
                break;
            case 3:
                s = "bmp";
                break;
            case 4:
                s = "gif";
                break;
            default:
                s = "jpg";
                break;
        }
        return s;
    }

    public static int imageTypeString2Int(String type) {
        // Defaults to 2, which imageTypeInt2String turns into jpg; only full MIME strings such as
        // image/png match, ignoring case, so a bare png also gives 2.
        int i = 2;
        if (!TextUtils.isEmpty(type)) {
            String s = type.toLowerCase();
            if (TextUtils.equals(s, "image/png"))
                i = 1;
            else if (TextUtils.equals(s, "image/bmp"))
                i = 3;
            else if (TextUtils.equals(s, "image/gif"))
                i = 4;
        }
        return i;
    }

    public static boolean isAvalidImageType(String type) {
        boolean isAvalid = false;
        if (!TextUtils.isEmpty(type)) {
            String s = type.toLowerCase();
            // Takes bare extensions, not MIME strings, so image/png is rejected here.
            if (s.equals("jpg") || s.equals("jpeg") || s.equals("bmp") || s.equals("gif") || s.equals("png"))
                isAvalid = true;
        }
        return isAvalid;
    }

    public static void createThumbnail(Bitmap bitmap, String thumbnail, int reqWidth, int reqHeight) {
        try {
            int width = reqWidth;
            int height = reqHeight;

            // Fits the requested box to the source aspect, truncating with integer division: a
            // 400x200 bitmap with a 100x100 request gives height 200*100/400 = 50, so 100x50; a
            // square source keeps the requested size.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                height = bitmap.getHeight() * width / bitmap.getWidth();
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                width = bitmap.getWidth() * height / bitmap.getHeight();
            }

            // extractThumbnail scales and centre-crops to exactly width x height.
            Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            FileOutputStream fos = new FileOutputStream(thumbnail);
            // If compress or flush throws, written stays false and the finally block deletes the
            // partial file before closing; the exception then reaches the outer catch and is only
            // logged.
            boolean written = false;
            try {
                // Bitmaps with alpha are saved as PNG to keep transparency, others as JPEG; the
                // quality of 70 only affects JPEG.
                if (thumbnailBitmap.hasAlpha()) {
                    thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                } else {
                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }

                fos.flush();
                written = true;
            } finally {
                if (!written) {
                    new File(thumbnail).delete();
                }
                fos.close();
            }

            if (!thumbnailBitmap.isRecycled()) {
                thumbnailBitmap.recycle();
            }
            IMLog.log("ImageMsgHandler.createThumbnail, path = " + thumbnail);
        } catch (Exception e) {
            IMLog.error("ImageMsgHandler.createThumbnail, exception = " + e.toString());
        }
    }

    public static Bitmap getCompressBitmap(int reqWith, int reqHeight, String filePath) {
        Bitmap bitmap;
        BitmapFactory.Options options = getBoundOptionByUri(filePath);
        // Null from getBoundOptionByUri means the file does not exist, so null is returned without
        // decoding.
        if (options == null) {
            bitmap = null;
        } else {
            // Chooses a sample so the decoded image fits within reqWith x reqHeight.
            int sampleSize = findSampleSizeSmallerThanDesire(options.outWidth, options.outHeight, reqWith, reqHeight);
            bitmap = getBitmapByUri(filePath, options, sampleSize);
        }
        return bitmap;
    }

    public static Bitmap getCompressBitmap2(int reqWith, int reqHeight, String filePath) {
        Bitmap bitmap;
        BitmapFactory.Options options = getBoundOptionByUri(filePath);
        if (options == null) {
            bitmap = null;
        } else {
            // Chooses a sample so the decoded image stays at least reqWith x reqHeight.
            int sampleSize = findSampleSizeLargerThanDesire(options.outWidth, options.outHeight, reqWith, reqHeight);
            bitmap = getBitmapByUri(filePath, options, sampleSize);
        }
        return bitmap;
    }

    private static Bitmap getBitmapByUri(String filePath, BitmapFactory.Options options, int sampleSize) {
        Bitmap result = null;
        if (!FileUtils.isFileExist(filePath)) return result;

        FileInputStream is = null;
        try {
            // Changes the caller's Options object, turning the bounds-only request from the first
            // pass into a full decode at the chosen sample size.
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[BITMAP_OPTIONS_TEMP_SIZE];
            // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and keeps no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            is = new FileInputStream(filePath);
            // Any Exception or OutOfMemoryError is logged and leaves null; the stream is closed in
            // every case.
            result = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);

        } catch (Exception e) {
            IMLog.error("ImageUtils.getBitmapByUri,Exception____" + e.getMessage());
        } catch (OutOfMemoryError e) {
            IMLog.error("ImageUtils.getBitmapByUri,OutOfMemoryError___" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static Bitmap getCompressBitmapByBytes(byte[] bytes, int reqWith, int reqHeight) {
        Bitmap bitmap;
        BitmapFactory.Options options = getBoundOptionByBytes(bytes);
        if (options == null) {
            bitmap = null;
        } else {
            int sampleSize = findSampleSizeSmallerThanDesire(options.outWidth, options.outHeight, reqWith, reqHeight);
            bitmap = getBitmapByBytes(bytes, options, sampleSize);
        }
        return bitmap;
    }

    public static Bitmap getCompressBitmapByBytes2(byte[] bytes, int reqWith, int reqHeight) {
        Bitmap bitmap;
        BitmapFactory.Options options = getBoundOptionByBytes(bytes);
        if (options == null) {
            bitmap = null;
        } else {
            int sampleSize = findSampleSizeLargerThanDesire(options.outWidth, options.outHeight, reqWith, reqHeight);
            bitmap = getBitmapByBytes(bytes, options, sampleSize);
        }
        return bitmap;
    }

    private static Bitmap getBitmapByBytes(byte[] bytes, BitmapFactory.Options options, int sampleSize) {
        Bitmap result = null;
        // Null or empty bytes return null; unlike the file path, only OutOfMemoryError is caught
        // here.
        if (bytes == null || bytes.length <= 0) return result;
        try {
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
        return result;
    }

    public static BitmapFactory.Options getBoundOptionByUri(String path) {
        // Returns null only for a missing file; a file that cannot be decoded still returns
        // Options, with outWidth and outHeight set to -1.
        if (!FileUtils.isFileExist(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try {
            // With inJustDecodeBounds set, decodeFile only fills in the size fields and returns
            // null, so the recycle below normally has nothing to free.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return options;
    }

    public static final BitmapFactory.Options getBoundOptionByBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This path checks neither null nor length, so null bytes throw a NullPointerException.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options;
    }

    public static int findSampleSizeSmallerThanDesire(int actualWidth, int actualHeight, int desireWidth, int desireHeight) {
        int n = 1;
        // Example: a 4000x3000 source with a 1000x1000 request gives wr 4 and hr 3, so the ratio
        // is 4; n doubles 1, 2, 4 and the decode is 1000x750.
        double wr = (double) actualWidth / (double) desireWidth;
        double hr = (double) actualHeight / (double) desireHeight;
        double ratio = Math.max(wr, hr);
        // A wide gap turns sampling off: a 12000x1000 strip asked at 1000x1000 gives wr 12 and hr
        // 1, a gap of 11, so n stays 1.
        if (Math.abs(hr - wr) > WIDTH_HEIGHT_RATIO_LIMIT) {
            n = 1;
        } else {
            // Smallest power of two not below the larger ratio, so both sides end at or under the
            // requested size.
            while (n < ratio) {
                n <<= 1;
            }
        }
        return n;
    }

    public static int findSampleSizeLargerThanDesire(int actualWidth, int actualHeight, int desireWidth, int desireHeight) {
        int n = 1;
        double wr = (double) actualWidth / (double) desireWidth;
        double hr = (double) actualHeight / (double) desireHeight;
        // Example: 4000x3000 at 1000x1000 gives a smaller ratio of 3; n stops at 2 because 4
        // exceeds 3, so the decode is 2000x1500, with neither side below the request.
        double ratio = Math.min(wr, hr);
        if (Math.abs(hr - wr) > WIDTH_HEIGHT_RATIO_LIMIT) {
            n = 1;
        } else {
            // Largest power of two not above the smaller ratio; a ratio below 2 leaves n at 1.
            while (n << 1 <= ratio) {
                n <<= 1;
            }
        }
        return n;
    }

}
