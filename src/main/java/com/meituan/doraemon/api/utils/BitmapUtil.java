/*
 * Bitmap and file helpers: they turn content and file URIs into paths, decode an image with
 * down-sampling, EXIF rotation and size caps, draw images that have alpha onto white, pick a cache
 * directory, and write bitmaps to JPEG or PNG files. getImageFromUriAndContainer passes the result
 * of getPathFromUri to createSuitableImage. compressImage runs getFileUri, a full-size decode and
 * saveBitmap, which passes on to saveBitmapLimitSize. The class keeps no mutable state, but
 * several methods recycle a bitmap they were given or made along the way, so callers must not use
 * a source bitmap again after it has been replaced.
 */
package com.meituan.doraemon.api.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.dianping.imagemanager.imagedecode.FileDecoder;
import com.dianping.imagemanager.imagedecode.ImageDecoder;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String FILE_SCHEME = "file://";
    public static final String FILE_SCHEME_UPPERCASE = "FILE://";
    /**
     * Largest side in pixels that createSuitableImage allows for the side that is not governed by
     * the caller's limit.
     */
    public static final int IMAGE_SIDE_LENGTH_LIMIT = 4096;

    static {
        b.a("6d35c0bcabaea90d1f4f2ce4d5c8f345");
    }

    /**
     * Only the image size is read into outWidth and outHeight; no pixels are allocated. If the URI
     * cannot be opened, the exception is swallowed and the options come back without those fields
     * filled in.
     */
    public static BitmapFactory.Options getBoundOptionByUri(Context context, Uri photoUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(photoUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return options;
    }

    /**
     * A file: URI gives its scheme-specific part directly. A content: URI is queried for the
     * MediaStore DATA column, and the first row's value is used. Any other scheme, a null cursor
     * or an empty cursor gives null.
     */
    public static String getPathFromUri(Context context, Uri photoUri) {
        String path = null;
        String scheme = photoUri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = photoUri.getSchemeSpecificPart();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Returns null when the context, the URI or the resolved path is null. Otherwise it decodes
     * the file at that path through createSuitableImage with the same two limits.
     */
    public static Bitmap getImageFromUriAndContainer(Context context, Uri photoUri, int maximumEdge ,
            int containerSide) {
        if (context == null || photoUri == null) {
            return null;
        }
        String path = getPathFromUri(context, photoUri);
        if (path == null) {
            return null;
        }
        FileDecoder fileDecoder = new FileDecoder(path);

        Bitmap bitmap = createSuitableImage(fileDecoder, maximumEdge, containerSide);

        return bitmap;
    }

    /**
     * Decoding and scaling only run when both limits are positive. If either one is zero or
     * negative, bitmap stays null and the method returns null. On the main path it picks a
     * power-of-two sample size, decodes with up to five tries, scales down so the governed side
     * meets its limit and the other side stays within IMAGE_SIDE_LENGTH_LIMIT, and rotates by the
     * orientation value.
     */
    public static Bitmap createSuitableImage(@NotNull ImageDecoder fileDecoder, int maximumEdge ,
                                             int containerSide) {
        Bitmap bitmap = null;
        ImageTypeHelper.ImageType imageType = fileDecoder.getImageType();
        if (maximumEdge > 0 && containerSide > 0) {
            final int maximumSide = maximumEdge;

            final BitmapFactory.Options bitmapBound = fileDecoder.decodeBounds();
            int imageOrientation = fileDecoder.getExifOrientation();
            int rawHeight, rawWidth;
            boolean isLandscape;
            if(imageOrientation == 0){
                rawHeight = bitmapBound.outWidth;
                rawWidth  = bitmapBound.outHeight;
            }else if(imageOrientation == 180){
                rawHeight = bitmapBound.outWidth;
                rawWidth  = bitmapBound.outHeight;
            }else{
                rawHeight = bitmapBound.outHeight;
                rawWidth = bitmapBound.outWidth;
            }
            // A square image counts as landscape. This flag decides whether maximumSide or
            // containerSide drives both the sampling and the later scaling.
            isLandscape = rawHeight <= rawWidth;
            // Double the sample size while the next step still leaves the side above its limit
            int inSampleSize = 1;
            // Example: landscape with rawHeight 3000 and maximumSide 1000. 3000/2 = 1500 is over
            // 1000, so the size becomes 2; 3000/4 = 750 is within the limit, so the loop stops at
            // 2. Because the limit is positive, the integer division always gets there.
            while (true) {
                int nextSampleSize = inSampleSize * 2;
                if (isLandscape) {
                    if (rawHeight / nextSampleSize <= maximumSide)
                        break;
                } else {
                    if (rawWidth / nextSampleSize <= containerSide)
                        break;
                }
                inSampleSize = nextSampleSize;
            }

            bitmapBound.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmapBound.inPurgeable = true;
            bitmapBound.inInputShareable = true;
            // The same options object that was filled by the bounds pass is reused for the pixel
            // decode, so the bounds-only flag is switched off here.
            bitmapBound.inJustDecodeBounds = false;
            // Up to five tries. Each failure, including OutOfMemoryError since Throwable is
            // caught, doubles the sample size: starting at 2 the tries use 2, 4, 8, 16 and 32.
            // After a success the size is also doubled, but the value is not read again.
            for (int tryTimes = 1; (tryTimes <= 5) && (bitmap == null); tryTimes++) {
                try {
                    bitmapBound.inSampleSize = inSampleSize;
                    bitmap = fileDecoder.decodeBitmap(bitmapBound);
                    inSampleSize *= 2;
                } catch (Throwable e) {
                    MCLog.codeLog("createSuitableImage", e);
                    inSampleSize *= 2;
                }
            }
            if (bitmap == null) {
                return null;
            }

            float bmpWidth, bmpHeight;
            // The decoded size is smaller than the bounds by the sample size. It is mapped to
            // width and height by the same orientation rule used for the raw sizes.
            if(imageOrientation == 0 || imageOrientation == 180) {
                bmpHeight = bitmap.getWidth();
                bmpWidth = bitmap.getHeight();
            }else {
                bmpWidth = bitmap.getWidth();
                bmpHeight  = bitmap.getHeight();
            }

            float scale_w, limitScaleSize;
            // limitScaleSize brings the governed side to its limit, and scale_w caps the other
            // side at 4096. Example: landscape, bmpHeight 1500, bmpWidth 2000, maximumSide 1000:
            // 0.667 against 2.048, so the scale is 0.667.
            if (isLandscape) {
                limitScaleSize = maximumSide / bmpHeight;
                scale_w = IMAGE_SIDE_LENGTH_LIMIT / bmpWidth;
            } else {
                limitScaleSize = containerSide / bmpWidth;
                scale_w = IMAGE_SIDE_LENGTH_LIMIT / bmpHeight;
            }
            // Starts as the decoded bitmap, so when no scaling or rotation is needed the decoded
            // bitmap is returned as it is.
            Bitmap safeBitmap = bitmap;
            try {
                float scaleSize = Math.min(scale_w, limitScaleSize);
                Matrix scale = new Matrix();
                // Only factors below 1 are applied, so the image is never enlarged.
                if (scaleSize < 1) {
                    scale.postScale(scaleSize, scaleSize);
                }

                if (imageOrientation != 0) {
                    // The orientation value is used as a rotation angle in degrees, applied after
                    // the scale.
                    scale.postRotate(imageOrientation);
                }

                if (scaleSize < 1 || imageOrientation != 0) {
                    safeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), scale, true);
                    // createBitmap can return the source itself when the matrix changes nothing,
                    // so the source is recycled only when a new bitmap was made.
                    if (bitmap != safeBitmap) {
                        bitmap.recycle();
                    }
                }
            } catch (Throwable e) {
                // If the scaled copy fails, for instance by running out of memory, the copy is
                // tried again with both sides capped at 1400 pixels. A second failure returns
                // null.
                MCLog.codeLog("createSuitableImage", e);
                limitScaleSize = 1400f / bmpHeight;
                scale_w = 1400f / bmpWidth;
                try {
                    float scaleSize = Math.min(scale_w, limitScaleSize);
                    Matrix scale = new Matrix();
                    if (scaleSize < 1) {
                        scale.postScale(scaleSize, scaleSize);
                    }
                    if (imageOrientation != 0) {
                        scale.postRotate(imageOrientation);
                    }
                    if (scaleSize < 1 || imageOrientation != 0) {
                        safeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), scale, true);
                        if(safeBitmap != bitmap){
                            bitmap.recycle();
                        }
                    }
                } catch (Throwable e1) {
                    MCLog.codeLog("createSuitableImage", e1);
                    return null;
                }
            }
            bitmap = safeBitmap;
        }
        if (bitmap != null) {
            // On API 27, an RGBA_F16 source gets an ARGB_8888 target in the alpha step instead of
            // its own config.
            boolean shouldConvertF16AsSRGB = Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && bitmap.getConfig() == Bitmap.Config.RGBA_F16;
            // For image types that have alpha, the bitmap is drawn onto a bitmap filled with
            // opaque white, so transparent areas turn white, and the source is recycled. If that
            // fails, the original bitmap is kept.
            if (imageType != null && imageType.hasAlpha()) {
                try {
                    Bitmap argbBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                            shouldConvertF16AsSRGB ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
                    argbBitmap.eraseColor(0xffffffff);
                    Canvas canvas = new Canvas(argbBitmap);
                    canvas.drawBitmap(bitmap, 0f, 0f, null);
                    bitmap.recycle();
                    bitmap = argbBitmap;
                } catch (Throwable e) {
                    MCLog.codeLog("createSuitableImage", e);
                }
            }

            // On API 27, an RGBA_F16 bitmap is copied to ARGB_8888
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && bitmap.getConfig() == Bitmap.Config.RGBA_F16) {
                Bitmap argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                bitmap.recycle();
                bitmap = argbBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Returns the larger of bitmap/view width and bitmap/view height, using the view's measured
     * size. A zero view side leaves that ratio at 1, and a null view or bitmap gives 1. When the
     * bitmap is narrower than the view, the result is divided by the width ratio: a 200x800 bitmap
     * in a 400x400 view gives ratios 0.5 and 2, so the maximum is 2, and 2 / 0.5 = 4.
     */
    public static float getScale(View view, Bitmap bmp) {
        float scale = 1f;
        if (view != null && bmp != null) {
            float bitmapWidth = bmp.getWidth();
            float bitmapHeight = bmp.getHeight();
            float containerWidth = view.getMeasuredWidth();
            float containerHeight = view.getMeasuredHeight();

            float scaleWidth = 1f;
            float scaleHeight = 1f;

            if (containerWidth != 0f) {
                scaleWidth = bitmapWidth / containerWidth;
            }
            if (containerHeight != 0f) {
                scaleHeight = bitmapHeight / containerHeight;
            }
            scale = Math.max(scaleWidth, scaleHeight);
            if (bitmapWidth < containerWidth) {
                scale = scale / scaleWidth;
            }
        }
        return scale;
    }

    /**
     * Prefers the app folder on external storage when that storage is mounted and write permission
     * is granted, and falls back to the internal cache directory. If both are null, a toast is
     * shown, the event is logged and null is returned.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (externalMemoryAvailable() && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            Toast.makeText(context,"\u8bf7\u91cd\u65b0\u5b89\u88c5APP",Toast.LENGTH_SHORT).show();
            MCLog.codeLog(TAG, "Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        // The path is built by hand as <external storage>/Android/data/<package>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                MCLog.codeLog(TAG, "Unable to create external cache directory");
                return null;
            }
            try {
                // The .nomedia file is created only when the directory is first made, so media
                // scanners skip it. If that file cannot be made, the failure is only logged and
                // the directory is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                MCLog.codeLog(TAG, "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    /**
     * Any exception while reading the storage state counts as not mounted.
     */
    public static boolean externalMemoryAvailable() {
        boolean result = false;
        try {
            result = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception ignored) {

        }
        return result;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes a JPEG named photo_<millis>.jpg into dir, first creating dir when missing (the mkdirs
     * result is not checked). Returns the file: URI, or null for a null bitmap or an IOException.
     */
    public static Uri saveBitmapLimitSize(Bitmap bitmap, String dir, int quality, long sizeLimit) {
        if (bitmap == null) {
            return null;
        }
        File target_file_dir = new File(dir);
        if (!target_file_dir.exists()) {
            target_file_dir.mkdirs();
        }
        // The name is unique only to the millisecond, and a second file with the same name would
        // replace the first.
        String fileName = "/photo_" + System.currentTimeMillis() + ".jpg";
        File outputImage = new File(target_file_dir + fileName);
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Lower the quality step by step until the data fits the size limit
            while (baos.toByteArray().length > sizeLimit) {
                // Quality drops by 10 on each pass and the loop stops at 10 or below, even if the
                // data is still too large. Starting at 85, the tries are 85, 75, …, 15, 5, and the
                // 5 result is written whatever its size.
                if (quality <= 10) {
                    break;
                }
                quality -= 10;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            fos = new FileOutputStream(outputImage);
            fos.write(baos.toByteArray());
            fos.flush();
            return Uri.fromFile(outputImage);
        } catch (IOException e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Height of the default display in pixels, or 0 for a null activity.
     */
    public static int getScreenHeight(Activity context) {
        if (context != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }
        return 0;
    }

    /**
     * Same steps as saveBitmapLimitSize but writes a lossless PNG at quality 100 under a .png
     * name, with no size loop.
     */
    public static Uri saveBitmap(Bitmap bitmap, String dir) {
        if (bitmap == null) {
            return null;
        }
        File target_file_dir = new File(dir);
        if (!target_file_dir.exists()) {
            target_file_dir.mkdirs();
        }
        String fileName = "/photo_" + System.currentTimeMillis() + ".png";
        File outputImage = new File(target_file_dir + fileName);
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            fos = new FileOutputStream(outputImage);
            fos.write(baos.toByteArray());
            fos.flush();
            return Uri.fromFile(outputImage);
        } catch (IOException e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static Uri saveBitmap(Bitmap bitmap, String dir, int quality) {
        // No byte array can be longer than Integer.MAX_VALUE, so the quality loop never runs and
        // the JPEG is written at the given quality.
        return saveBitmapLimitSize(bitmap, dir, quality, Integer.MAX_VALUE);
    }

    public static <T> boolean isEmpty(List<T> list) {
        // Null and empty lists both count as empty, so size() returns 0 for either.
        return list == null || list.isEmpty() ? true : false;
    }

    public static <T> int size(List<T> data) {
        return isEmpty(data) ? 0 : data.size();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String format(Date date, String pattern) {
        // A new formatter is built on each call. Locale.CHINA controls locale-dependent fields
        // such as month and weekday names.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return simpleDateFormat.format(date);
    }

    public static String format(long date, String pattern) {
        return format(new Date(date), pattern);
    }


    /**
     * Returns a File in the public Pictures directory with the given name, without creating the
     * file. Returns null when storage is not mounted or the directory cannot be made.
     */
    public static File getOutputMediaFile(String photoname) {
        if (!externalMemoryAvailable()) {
            return null;
        }
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + photoname);
        return mediaFile;
    }


    /**
     * Rotates the bitmap; the source is recycled when a new bitmap is created.
     *
     * @param b
     * @param rotateDegree
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap b, float rotateDegree) {
        if(b == null) return null;
        Bitmap rotatedBitmap;
        int w = b.getWidth();
        int h = b.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(rotateDegree);
        // With filter set to false, no smoothing is applied. For angles that are not multiples of
        // 90, the new bitmap is larger so that it can hold the rotated corners.
        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, w, h, mtx, false);
        if (rotatedBitmap != b) {
            b.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * For content URIs this looks up the DATA column and returns a file: URI for that path. A
     * query failure, a null or empty cursor, or any other scheme leaves path empty, so the input
     * uri is returned unchanged.
     */
    public static Uri getFileUri(Context context, Uri uri) {
        String path = "";
        if (uri.getScheme() != null && uri.getScheme().startsWith("content")) {
            Cursor cursor = null;
            try {
                String column = MediaStore.Images.ImageColumns.DATA;
                String[] projection = { column };
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Throwable t) {
                MCLog.codeLog(TAG, t);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (!TextUtils.isEmpty(path)) {
            return Uri.fromFile(new File(path));
        } else {
            return uri;
        }
    }

    /**
     * Turns the EXIF orientation code into a direction word. 0, which means the tag is missing or
     * the file cannot be read, and any unknown code fall back to "up".
     */
    public static String getImageOrientationDesc(String filePath) {
        int orientation = getImageOrientation(filePath);
        String d = "up";
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                d = "up";
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                d = "right";
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                d = "down";
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                d = "left";
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                d = "left-mirrored";
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                d = "right-mirrored";
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                d = "down-mirrored";
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                d = "up-mirrored";
                break;
        }
        return d;
    }

    /**
     * The argument is passed to ExifInterface as a file path. The result is 0 when the file cannot
     * be read or the tag is missing, and a tag value that is not a number throws
     * NumberFormatException.
     */
    public static int getImageOrientation(String uri) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(uri);
        } catch (IOException e1) {
            // Ignore
        }

        if (exif != null) {
            String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int ro = 0;
            if (!TextUtils.isEmpty(rotationAmount)) {
                ro = Integer.parseInt(rotationAmount);
            }

            return ro;
        }
        return 0;
    }


    /**
     * The argument is parsed as a URI, and content URIs are turned into files. A plain path has no
     * scheme, so getSchemeSpecificPart gives back the whole path. The image is decoded at full
     * size and written as JPEG at the given quality. Returns the file URI string, or null for an
     * empty path, a failed decode or a failed write.
     */
    public static String compressImage(Context context, String path, int quality, @NotNull String targetDir){
        if(TextUtils.isEmpty(path)) return null;
        Uri uri = Uri.parse(path);
        Uri fileUri = getFileUri(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decodeFile = BitmapFactory.decodeFile(fileUri.getSchemeSpecificPart(), options);
        if(decodeFile == null) return null;
        Uri targetUri = saveBitmap(decodeFile, targetDir, quality);
        return targetUri != null ? targetUri.toString() : null;
    }
}
