/*
 * Image helpers for messages: naming cache files, reading width and height from a URL's query,
 * mapping image types between codes, extensions and MIME strings, writing thumbnails, and decoding
 * downscaled bitmaps. Each decode first reads only the bounds into an Options object. It then
 * picks a power-of-two sample size from the actual and requested sizes, using one of two rules.
 * Finally it decodes again with that same Options object, now changed for a full decode. The file
 * and byte-array paths share the sample-size rules. The file path catches both exceptions and
 * out-of-memory errors, while the byte path catches only out-of-memory errors.
 */
package com.sankuai.xm.pub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.pub.PubLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 16 * 1024 = 16384 bytes, given as the decode scratch buffer in the file path only.
     */
    private final static int BITMAP_OPTIONS_TEMP_SIZE = 16 * 1024;
    private final static int WIDTH_HEIGHT_RATIO_LIMIT = 10; // 宽高缩放比例差值限制,超出该限制时采样率为1

    /**
     * 根据请求id生成图片类消息的缓存文件名
     * @param obj 通常为发送请求的id/md5等
     * @return 图片文件名称
     */
    public static String getImageCacheFileName(String obj) {
        // Names take the form IMG_<current millis>_<obj>, so two calls with the same obj in the
        // same millisecond give the same name.
        return "IMG_" + System.currentTimeMillis() + "_" + obj;
    }

    /**
     * 从图片的url中获取宽度信息
     * @param url 图片的下载地址
     * @return 宽度值
     */
    public static int getImageWidthFromUrl(String url) {
        int result = 0;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // For ".../a.jpg?w=640&h=480" this is "640", giving 640. A missing w gives 0, and a
            // value that is not a number makes Integer.valueOf throw NumberFormatException.
            String w = uri.getQueryParameter("w");
            if (!TextUtils.isEmpty(w)) {
                result = Integer.valueOf(w);
            }
        }

        return result;
    }

    /**
     * 从图片的url获取高度信息
     * @param url 图片下载地址
     * @return 高度值
     */
    public static int getImageHeightFromUrl(String url) {
        int result = 0;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Same rule as the width: "h=480" gives 480, absent gives 0, and a value that is not a
            // number throws.
            String h = uri.getQueryParameter("h");
            if (!TextUtils.isEmpty(h)) {
                result = Integer.valueOf(h);
            }
        }

        return result;
    }

    /**
     * 将图片类型整型转换为字符串格式
     * @param type 图片类型
     * @return 图片类型字符串
     */
    public static String imageTypeInt2String(int type) {
        // Codes 1, 3 and 4 map to png, bmp and gif. Code 2 and any unknown code fall through to
        // jpg.
        switch (type) {
            case 1:
                return "png";
            case 3:
                return "bmp";
            case 4:
                return "gif";
            case 2:
            default:
                return "jpg";
        }
    }

    /**
     * 将图片类型字符串转换为整型
     * @param type 图片类型
     * @return 整型类型值
     */
    public static int imageTypeString2Int(String type) {
        // 2 (jpg) is the default for null, empty or unrecognised types. Matching is on full MIME
        // strings after lower-casing, so "IMAGE/PNG" gives 1 but a bare "png" gives 2.
        int result = 2;

        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (TextUtils.equals(type, "image/png")) {
                result = 1;
            } else if (TextUtils.equals(type, "image/bmp")) {
                result = 3;
            } else if (TextUtils.equals(type, "image/gif")) {
                result = 4;
            }
        }

        return result;
    }

    /**
     * 判断给定的图片类型是否有效
     * @param type 图片类型
     * @return boolean类型
     */
    public static boolean isAvalidImageType(String type) {
        boolean result = false;

        // Unlike imageTypeString2Int, this takes file extensions, not MIME strings. "JPEG" passes
        // after lower-casing, but "image/jpeg" does not.
        if (!TextUtils.isEmpty(type)) {
            type = type.toLowerCase();
            if (type.equals("jpg")
                    || type.equals("jpeg")
                    || type.equals("bmp")
                    || type.equals("gif")
                    || type.equals("png")) {
                result = true;
            }
        }

        return result;
    }

    public static void createThumbnail(Bitmap srcBmp, String dstFile, int width, int height) {
        try {
            // The requested box is shrunk on one side to keep the source's aspect ratio. For a
            // source of 800x600 and a box of 200x200, the height becomes 600*200/800 = 150, giving
            // 200x150. A square source keeps both values.
            int iWidth = width, iHeight = height;
            if (srcBmp.getWidth() > srcBmp.getHeight()) {
                iHeight = (srcBmp.getHeight() * iWidth) / srcBmp.getWidth();
            } else if (srcBmp.getWidth() < srcBmp.getHeight()) {
                iWidth = (srcBmp.getWidth() * iHeight) / srcBmp.getHeight();
            }
            
            Bitmap scale = ThumbnailUtils.extractThumbnail(srcBmp, iWidth, iHeight);
            FileOutputStream fos = new FileOutputStream(dstFile);
            boolean written = false;
            try {
                // PNG keeps transparency for bitmaps with alpha. Images without alpha are written
                // as JPEG at quality 70.
                if (scale.hasAlpha()) {
                    scale.compress(Bitmap.CompressFormat.PNG, 70, fos);
                } else {
                    scale.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }
                fos.flush();
                written = true;
            } finally {
                // If compress or flush throws, the partial file is deleted before the stream is
                // closed, and the outer catch only logs the error.
                if (!written) {
                    new File(dstFile).delete();
                }
                fos.close();
            }
            // Only the scaled copy is recycled here; srcBmp stays the caller's to manage.
            if (!scale.isRecycled()) {
                scale.recycle();
            }
        } catch (Exception e) {
            PubLog.error("ImageMsgHandler.createThumbnail, exception = " + e.toString());
        }
    }
    
    /**
     * 获取根据指定大小压缩的图片bitmap,在宽高中较小值超过相应的指定值得情况下，适合此方案<br/>
     * 
     * 그림이 너비와 높이의 적음>=크기(소형 이미지가 함께 사용하기에 적합)대 문제 적용
     * @param reqWith
     * @param reqHeight
     * @param path 그림 경로
     * @return 지단된 압축 rate 반환의bitmap
     */
    public static Bitmap getCompressBitmap(int reqWith, int reqHeight, String path) {
        // Returns null when the file does not exist. Otherwise the bounds pass supplies outWidth
        // and outHeight for choosing the sample size.
        BitmapFactory.Options option = getBoundOptionByUri(path);
        if (null == option) {
            return null;
        }

        // This rule picks a size that brings the image to no more than the request on either side.
        int sampleSize = findSampleSizeSmallerThanDesire(option.outWidth,
                option.outHeight, reqWith, reqHeight);

        Bitmap bitmap = getBitmapByUri(path, option, sampleSize);

        return bitmap;
    }

    /**
     * 获取根据指定大小压缩的图片bitmap,在宽高中较大值没有超过相应的指定值得情况下，适合此方案<br/>
     * 
     * @param reqWith
     * @param reqHeight
     * @param path
     * @return 지단된 압축 rate 반환의bitmap
     */
    public static Bitmap getCompressBitmap2(int reqWith, int reqHeight, String path) {
        BitmapFactory.Options option = getBoundOptionByUri(path);
        if (null == option) {
            return null;
        }

        // This rule keeps both sides at least as large as the request.
        int sampleSize = findSampleSizeLargerThanDesire(option.outWidth,
                option.outHeight, reqWith, reqHeight);

       Bitmap bitmap = getBitmapByUri(path, option, sampleSize);

        return bitmap;
    }

    private static Bitmap getBitmapByUri(String path, BitmapFactory.Options args,
            int sampleSize) {
        // A missing file gives null without touching args.
        if (!FileUtils.isFileExist(path))
            return null;

        Bitmap bitmap = null;
        FileInputStream inSteam = null;
        try {
            // These settings overwrite the caller's Options, including the bounds-only flag, so
            // the object passed in is changed for good.
            args.inSampleSize = sampleSize;
            args.inJustDecodeBounds = false;
            args.inPurgeable = true;
            args.inInputShareable = true;
            args.inTempStorage = new byte[BITMAP_OPTIONS_TEMP_SIZE];
            // RGB_565 uses 2 bytes per pixel and has no alpha channel, halving memory against
            // ARGB_8888.
            args.inPreferredConfig = Bitmap.Config.RGB_565;

            inSteam = new FileInputStream(path);

            bitmap = BitmapFactory.decodeFileDescriptor(inSteam.getFD(), null, args);
        } catch (Exception e) {
            PubLog.error("ImageUtils.getBitmapByUri,Exception____" + e.getMessage());
        } catch (OutOfMemoryError e) {
            PubLog.error("ImageUtils.getBitmapByUri,OutOfMemoryError___" + e.getMessage());
        } finally {
            if (inSteam != null) {
                try {
                    inSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when decoding fails, throws an exception or runs out of memory; the stream is
        // closed in every case.
        return bitmap;
    }

    /**
     * 获取根据指定大小压缩的图片bitmap,在宽高中较小值超过相应的指定值得情况下，适合此方案<br/>
     * 
     * 그림이 너비와 높이의 적음>=크기(소형 이미지가 함께 사용하기에 적합)대 문제 적용
     * @param bytes 그림의byte[]
     * @param reqWith
     * @param reqHeight
     * @return 지단된 압축 rate 반환의bitmap
     */
    public static Bitmap getCompressBitmapByBytes(byte[] bytes, int reqWith, int reqHeight) {
        BitmapFactory.Options option = getBoundOptionByBytes(bytes);
        if (null == option) {
            return null;
        }

        int sampleSize = findSampleSizeSmallerThanDesire(option.outWidth,
                option.outHeight, reqWith, reqHeight);

        Bitmap bitmap = getBitmapByBytes(bytes, option, sampleSize);

        return bitmap;
    }

    /**
     * 获取根据指定大小压缩的图片bitmap,在宽高中较大值没有超过相应的指定值得情况下，适合此方案<br/>
     * 
     * @param bytes 그림의byte[]
     * @param reqWith
     * @param reqHeight
     * @return 지단된 압축 rate 반환의bitmap
     */
    public static Bitmap getCompressBitmapByBytes2(byte[] bytes, int reqWith, int reqHeight) {
        BitmapFactory.Options mOption = getBoundOptionByBytes(bytes);

        if (null == mOption) {
            return null;
        }

        int sampleSize = findSampleSizeLargerThanDesire(mOption.outWidth,
                mOption.outHeight, reqWith, reqHeight);
        Bitmap bitmap = getBitmapByBytes(bytes, mOption, sampleSize);

        return bitmap;
    }

    private static Bitmap getBitmapByBytes(byte[] bytes,
            BitmapFactory.Options args, int sampleSize) {
        Bitmap bitmap = null;
        // A null or empty array gives null here, before the Options object is changed.
        if (null == bytes || bytes.length <= 0)
            return null;

        // Only out-of-memory errors are caught here, so another exception reaches the caller.
        try {
            args.inSampleSize = sampleSize;
            args.inJustDecodeBounds = false;
            args.inPurgeable = true;
            args.inInputShareable = true;
            args.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, args);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 获取指定uri路径图片的option<br/>
     * 
     * Uri 경로 그림의option 받기
     * @param path 그림의Uri 경로
     * @return 반환상응의Options객체
     */
    public static BitmapFactory.Options getBoundOptionByUri(String path) {
        if (!FileUtils.isFileExist(path))
            return null;

        BitmapFactory.Options mOption = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        mOption.inJustDecodeBounds = true;

        boolean shouldRecycle = false;
        Bitmap bitmap = null;
        try {
            // In bounds-only mode this normally returns null, so the branches below that recycle a
            // bitmap only run if a pixel bitmap is actually returned.
            bitmap = BitmapFactory.decodeFile(path, mOption);
            if (null == bitmap) {
                return mOption;
            }

            shouldRecycle = true;
            return mOption;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (shouldRecycle) {
                bitmap.recycle();
            }
        }

        // Reached only after an exception. The Options object is still returned, so the caller
        // cannot tell that reading the bounds failed.
        return mOption;
    }

    /**
     * 获取图片的opion<br/>
     * 
     * 그림의option 받기
     * @param bytes 그림의byte[]
     * @return Options객체
     */
    public static BitmapFactory.Options getBoundOptionByBytes(byte[] bytes) {
        BitmapFactory.Options mOption = new BitmapFactory.Options();
        // bytes must not be null: bytes.length below throws NullPointerException on null, so
        // getCompressBitmapByBytes never reaches its own null check.
        mOption.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, mOption);
        return mOption;
    }

    public static int findSampleSizeSmallerThanDesire(final int actualWidth,
            final int actualHeoght, final int desireWidth, final int desireHeight)
    {
        // Example: 1000x800 into 300x300 gives wr=3.33 and hr=2.67, so ratio=3.33. n doubles 1, 2,
        // 4 and stops at 4, the first power of two not below the ratio, which decodes to 250x200.
        int n = 1;
        double wr = actualWidth / (double) desireWidth;
        double hr = actualHeoght / (double) desireHeight;
        double ratio = Math.max(wr, hr);
        
        // If the two ratios differ by more than 10, as for 300x6000 into 300x300 (wr=1, hr=20),
        // the image is decoded at full size rather than shrinking its short side.
        if (Math.abs(hr - wr) > WIDTH_HEIGHT_RATIO_LIMIT) {
            return n;
        }
        
        while (n < ratio) {
            n <<= 1;
        }

        return n;
    }
    
    public static int findSampleSizeLargerThanDesire(final int actualWidth,
            final int actualHeoght, final int desireWidth, final int desireHeight)
    {
        // Example: 1000x800 into 300x300 gives ratio=min(3.33, 2.67)=2.67. Doubling again to 4
        // would pass the ratio, so n stays 2 and the decode is 500x400, both sides at least 300.
        // Any ratio below 2 gives 1.
        int n = 1;

        double wr = actualWidth / (double) desireWidth;
        double hr = actualHeoght / (double) desireHeight;
        double ratio = Math.min(wr, hr);

        // Same limit of 10 as the other rule: very lopsided images return 1.
        if (Math.abs(hr - wr) > WIDTH_HEIGHT_RATIO_LIMIT) {
            return n;
        }
        
        while ((n << 1) <= ratio) {
            n <<= 1;
        }

        return n;
    }
}
