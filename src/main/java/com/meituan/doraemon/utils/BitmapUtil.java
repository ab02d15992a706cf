/*
 * Loads images from file and content URIs as downsampled, EXIF-rotated bitmaps and writes bitmaps
 * back out as JPEG files; it also has small display, storage, list and date helpers. Loading
 * starts with getPathFromUri, which turns a URI into a file path. getBoundOptionByUri reads the
 * dimensions, calculateInSampleSize picks a power-of-two sample size, and the image is decoded
 * from the path in RGB_565 and then rotated by the angle from getExifOrientation. getHugeImage
 * first tries getBitmapAsLargeAsPossible, which retries with larger sample sizes after a failed
 * decode, and otherwise falls back to a 640x1000 target. Saving goes through saveBitmapLimitSize,
 * which lowers JPEG quality in steps of ten until a size limit is met. The class holds no mutable
 * state, and every method is static.
 */
package com.meituan.doraemon.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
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
    /**
     * Prefixes that getExifOrientation checks, in either case, so it can reduce a file URI to its
     * path before reading EXIF data.
     */
    public static final String FILE_SCHEME = "file://";
    public static final String FILE_SCHEME_UPPERCASE = "FILE://";
    /**
     * Checked by hasExternalStoragePermission; without it getCacheDirectory skips external
     * storage.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION =
            "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String TAG = "BitmapUtil";

    static {
        b.a("b731deee25dfae17b69b603c3a199cc5");
    }

    /**
     * Returns the smallest power of two, starting at 1, at which half of each source dimension
     * divided by it no longer exceeds the requested size; images already within the request keep
     * 1. Example: a 4000x3000 source with a 1000x1000 request gives halves 2000x1500; at 1 the
     * height half 1500 is too big, at 2 the halves become 1000x750 and neither exceeds 1000, so 2
     * is returned and the decode is about 2000x1500. Non-positive dimensions, as left by a failed
     * bounds read, never exceed a non-negative request, so 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Double inSampleSize until both half dimensions fit within the
            // requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Works in two passes over the same image: a bounds-only read through the content resolver,
     * then a real decode from the resolved file path with the computed sample size. Returns null
     * when the URI doesn't resolve to an existing file or memory runs out.
     */
    public static Bitmap getCompressBitmapByUri(Context context, Uri uri, int dstWidth, int dstHeight) {
        BitmapFactory.Options tmpOptions = getBoundOptionByUri(context, uri);
        int inSampleSize = calculateInSampleSize(tmpOptions, dstWidth, dstHeight);
        return getBitmapByUri(context, uri, tmpOptions, inSampleSize);
    }

    /**
     * With inJustDecodeBounds set, decodeStream fills outWidth, outHeight and outMimeType without
     * allocating pixels. If the stream cannot be opened, the options come back with those fields
     * unfilled. The returned object still has inJustDecodeBounds set, so callers must clear it
     * before a real decode.
     */
    public static BitmapFactory.Options getBoundOptionByUri(Context context, Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, bounds);
        } catch (FileNotFoundException exception) {
            return bounds;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }

        return bounds;

    }

    /**
     * Changes the passed options for a full decode: sets the sample size, clears bounds-only mode
     * and requests RGB_565, which uses two bytes per pixel instead of four. Decodes from the file
     * path rather than the URI stream, so a content URI without a readable _data path yields null.
     */
    private static Bitmap getBitmapByUri(Context context, Uri uri, BitmapFactory.Options options, int inSampleSize) {

        String uriPath = getPathFromUri(context, uri);
        Bitmap bitmap = null;

        // A null path from getPathFromUri ends up here as well; isFileExist reports false for it.
        if (isFileExist(uriPath)) {
            InputStream inputStream = null;
            try {
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                inputStream = new FileInputStream(uriPath);
                Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
                int degree = getExifOrientation(uriPath);
                // Rotates by the EXIF angle so the bitmap comes back upright; mirrored EXIF
                // orientations map to 0 and are left as stored. Filtering is on for a smoother
                // rotated result.
                if (decoded != null && degree != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                            decoded.getHeight(), m, true);
                } else {
                    bitmap = decoded;
                }
            } catch (FileNotFoundException | OutOfMemoryError e) {
                // ignored, returns null
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return bitmap;
    }

    /**
     * Resolves only two schemes: a file URI gives its scheme-specific part, and a content URI
     * gives the _data column of the first row. Any other scheme, an empty cursor or a null cursor
     * gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String uriPath;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            uriPath = uri.getSchemeSpecificPart();
        } else {
            uriPath = null;
            if ("content".equals(scheme)) {
                String[] contentSchema = new String[]{"_data"};
                Cursor cursor = context.getContentResolver().query(uri, contentSchema, null,
                        null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        uriPath = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
        }
        return uriPath;
    }

    public static Bitmap getHugeImage(Context context, Uri uri) {
        Bitmap bitmap;
        Runtime info = Runtime.getRuntime();
        // Free headroom is the heap ceiling minus what is already allocated, plus the free part of
        // that allocation. Example: max 256 MB, total 200 MB and free 40 MB give 96 MB, enough to
        // try decodes at sample size 1, 2 and then 4.
        long freeSize = info.maxMemory() - info.totalMemory() + info.freeMemory();
        if (freeSize >= 16777216) {
            bitmap = getBitmapAsLargeAsPossible(context, uri, 1, 4);
        } else {
            bitmap = null;
        }

        // Reached when headroom is below 16777216 bytes or every large attempt failed; the image
        // is then downsampled towards 640x1000.
        if (bitmap == null) {
            bitmap = getCompressBitmapByUri(context, uri, 640, 1000);
        }
        return bitmap;
    }

    /**
     * Returns the larger of the per-axis bitmap-to-view ratios; a view axis measured at zero
     * contributes 1. When the bitmap is narrower than the view, the result is further divided by
     * the width ratio. Example: a 2000x500 bitmap in a 1000x500 view gives ratios 2 and 1, so 2; a
     * 500x1000 bitmap in the same view gives 0.5 and 2, max 2, then 2 / 0.5 = 4. Returns 1 when
     * either argument is null.
     */
    public static float getScale(View view, Bitmap bitmap) {
        float scale = 1f;
        if (view != null && bitmap != null) {
            float viewWidth = view.getMeasuredWidth();
            float viewHeight = view.getMeasuredHeight();

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            float widthScale = 1f;
            if (viewWidth != 0) {
                widthScale = bitmapWidth / viewWidth;
            }

            float heightScale = 1f;
            if (viewHeight != 0) {
                heightScale = bitmapHeight / viewHeight;
            }

            scale = Math.max(widthScale, heightScale);

            // 若图片宽度比View小，计算尺寸差距
            if (bitmapWidth < viewWidth) {
                scale = scale / widthScale;
            }
        }

        return scale;
    }

    /**
     * Writes the bitmap as photo_<current millis>.jpg under storePath, creating the directory if
     * missing, and returns the file's URI. Returns null for a null bitmap or any IOException. The
     * whole JPEG is built in memory first so its size can be tested before anything touches disk.
     */
    public static Uri saveBitmapLimitSize(Bitmap bitmap, String storePath, int qualityPercent, long maxSize) {
        if (bitmap == null) {
            return null;
        }

        File pathFile = new File(storePath);

        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        String filename = "/photo_" + System.currentTimeMillis() + ".jpg";
        File file = new File(pathFile + filename);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercent, out);
            // Quality drops by 10 per pass while the output exceeds maxSize and quality is still
            // above 10. Example: starting at 85 against a tight limit gives 75, 65, and so on down
            // to 15, then 5, where the loop stops even if the data is still too large; starting at
            // 100 stops at 10.
            while (out.toByteArray().length > maxSize && qualityPercent > 10) {
                qualityPercent -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercent, out);//压缩比
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(out.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            return null;
        }

        return Uri.fromFile(file);
    }

    public static Uri saveBitmap(Bitmap bitmap, String storePath, int qualityPercent) {
        // A maxSize of Integer.MAX_VALUE means the size loop never runs, since a byte array cannot
        // be longer than that, so the bitmap is saved once at the given quality.
        return saveBitmapLimitSize(bitmap, storePath, qualityPercent, Integer.MAX_VALUE);
    }

    /**
     * Decodes from the resolved file path at minInSampleSize and doubles the sample size after
     * each failed attempt, whether the failure is an OutOfMemoryError, a missing file or a null
     * decode. Stops at the first bitmap or once an attempt has used a size of at least
     * maxInSampleSize. Example: 1 and 4 try 1, 2, 4; 3 and 4 try 3, then 6. Returns null when the
     * path does not exist or every attempt fails.
     */
    public static Bitmap getBitmapAsLargeAsPossible(Context context, Uri uri,
                                                    int minInSampleSize, int maxInSampleSize) {
        Bitmap bitmap = null;

        String imagePath = getPathFromUri(context, uri);

        if(isFileExist(imagePath)) {
            // Bounds come from the content resolver and the decode from the file path. The same
            // options object is reused across attempts, with only the sample size changed.
            BitmapFactory.Options options = getBoundOptionByUri(context, uri);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            int inSamplerSize = minInSampleSize;

        /*
         * 先试着去new Bitmap，失败后增大inSampleSize，
         * 直到maxInSampleSize为止，或者成功new出了Bitmap
         */
            do {
                options.inSampleSize = inSamplerSize;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(imagePath);
                    Bitmap decoded = BitmapFactory.decodeStream(fis, null, options);
                    // EXIF is re-read on each attempt, and the rotated copy replaces the decoded
                    // bitmap.
                    int degree = getExifOrientation(imagePath);
                    if (decoded != null && degree != 0) {
                        Matrix m = new Matrix();
                        m.postRotate(degree);
                        // 使用缩放后的
                        decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(),
                                decoded.getHeight(), m, true);
                    }
                    bitmap = decoded;
                } catch (FileNotFoundException e) {
                    MCLog.codeLog(TAG, e);
                } catch (OutOfMemoryError e) {
                    MCLog.codeLog(TAG, e);
                } finally {
                    closeSafely(fis);
                }
                if (bitmap != null || inSamplerSize >= maxInSampleSize) {
                    break;
                }
                inSamplerSize = inSamplerSize * 2;
            } while (true);
        }

        return bitmap;
    }

    /**
     * A null path makes the File constructor throw, which is caught and reported as false, so
     * callers can pass getPathFromUri results without checking them.
     */
    public static boolean isFileExist(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public static int getExifOrientation(String imagePath) {
        int degrees = 0;

        try {
            if (imagePath.startsWith(FILE_SCHEME) || imagePath.startsWith(FILE_SCHEME_UPPERCASE)) {
                Uri uri = Uri.parse(imagePath);
                imagePath = uri.getPath();
            }

            ExifInterface exifInterface = new ExifInterface(imagePath);
            String orientation = exifInterface
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(orientation)) {
                switch (Integer.parseInt(orientation)) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degrees = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            MCLog.codeLog(TAG, e);
        }
        return degrees;
    }


    /**
     * 获取屏幕的高度（px）
     */
    public static int getScreenHeight(Activity instance) {
        // Returns 0 for a null activity.
        int height = 0;
        if (instance != null) {
            DisplayMetrics dm = new DisplayMetrics();
            instance.getWindowManager().getDefaultDisplay().getMetrics(dm);

            height = dm.heightPixels;
        }
        return height;
    }

    /**
     * Returns application cache directory. Cache directory will be created on
     * SD card
     * ("/Android/data/[app_package_name]/cache") if card is mounted and app has
     * appropriate permission. Else - Android defines cache directory on device's
     * file system.
     *
     * @param context Application context
     * @return Cache {@link File directory}.<br />
     * <b>NOTE:</b> Can be null in some unpredictable cases (if SD card
     * is unmounted and {@link Context#getCacheDir()
     * Context.getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (externalMemoryAvailable() && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        // When both external and internal lookups fail, a toast is shown and the message is
        // logged, but null is still returned, so callers must handle null.
        if (appCacheDir == null) {
            Toast.makeText(context, "请重新安装APP", Toast.LENGTH_SHORT).show();
            MCLog.codeLog(TAG, "Can't define system cache directory! "
                    + "The app should be re-installed.");
        }
        return appCacheDir;
    }

    /**
     * 创建sd卡cache文件夹
     */
    private static File getExternalCacheDir(Context context) {
        // Builds <external storage>/Android/data/<package>/cache by hand. The .nomedia marker is
        // only attempted when the directory is newly created; if creating it fails, that is logged
        // and the directory is still returned. If the directory itself cannot be created, null is
        // returned so the caller falls back to the internal cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(),
                "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                MCLog.codeLog(TAG, "Unable to create external cache directory");
                return null;
            }
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                MCLog.codeLog(TAG, "Can't create \".nomedia\" file "
                        + "in application external cache directory");
            }
        }
        return appCacheDir;
    }

    /**
     * 判断手机的内存卡是否可用(是否插入内存卡)
     *
     * @return true eg : push to sdcard false eg : push to memory
     */
    public static boolean externalMemoryAvailable() {
        try {
            // Any exception from the storage state query is treated as not mounted.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasExternalStoragePermission(Context context) {
        // Uses checkCallingOrSelfPermission, so the permission counts if either the calling
        // process or this app holds it.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static <T> boolean isEmpty(List<T> object) {
        // Treats null and empty lists alike; size relies on this to return 0 for null.
        return object == null || object.isEmpty();
    }

    public static <T> int size(List<T> list) {
        return isEmpty(list) ? 0 : list.size();
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel for positive values.
        // Example: 10 dp at density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String format(Date date, String pattern) {
        // Creates a new SimpleDateFormat on each call, since instances are not thread-safe;
        // Locale.CHINA decides how month and day names in the pattern are written.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(date);
    }

    public static String format(long timestamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns a File under the public Pictures directory with path appended; neither the file nor
     * any subdirectories inside path are created. Returns null when external storage is not
     * mounted or the Pictures directory cannot be created.
     */
    public static File getOutputMediaFile(String path) {
        // To be safe, you should check that the SDCard is mounted
        if (!externalMemoryAvailable()) {
            return null;
        }

        // sdCard外部储存可用
        String relativeLocation = path;
        File mediaStorage = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!mediaStorage.exists()) {
            if (!mediaStorage.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        return new File(mediaStorage.getPath() + File.separator + relativeLocation);
    }

    /**
     * Returns a rotated copy, made without filtering, and recycles the input whenever a different
     * bitmap comes back. Callers must not use the input afterwards unless the result equals it.
     * Returns null for null input.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degrees);

        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);

        if (!result.equals(bitmap)) {
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Ignores null and swallows any IOException from close, for use in finally blocks where a
     * close failure must not mask the result.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * 将 ContentUri 转换为 FileUri，无法获取文件路径时返回原 Uri
     */

    public static Uri getFileUri(Context context, Uri uri) {
        // Only schemes beginning with content are queried for the MediaStore DATA column; any
        // Throwable from the query is logged. A non-empty path becomes a file URI. Otherwise the
        // input URI comes back unchanged, including for file and scheme-less URIs.
        String filePath = "";

        if (uri.getScheme() != null && uri.getScheme().startsWith(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                String[] schema = new String[]{MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, schema, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
            } catch (Throwable e) {
                MCLog.codeLog(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (!TextUtils.isEmpty(filePath)) {
            return Uri.fromFile(new File(filePath));
        }

        return uri;
    }

    /**
     * Orientation names returned by getImageOrientationDesc, one for each of the eight EXIF
     * orientations.
     */
    private static final String ORIENTATION_UP = "up";
    private static final String ORIENTATION_UP_MIRRORED = "up-mirrored";
    private static final String ORIENTATION_DOWN = "down";
    private static final String ORIENTATION_DOWN_MIRRORED = "down-mirrored";
    private static final String ORIENTATION_LEFT_MIRRORED = "left-mirrored";
    private static final String ORIENTATION_RIGHT = "right";
    private static final String ORIENTATION_RIGHT_MIRRORED = "right-mirrored";
    private static final String ORIENTATION_LEFT = "left";

    /**
     * Maps the raw EXIF code from getImageOrientation to a name: the three rotations map to right,
     * down and left, and the four mirrored codes to their -mirrored names. Normal, unknown codes
     * and 0 from an unreadable file all give up.
     */
    public static String getImageOrientationDesc(String imagePath) {

        String string = ORIENTATION_UP;

        switch (getImageOrientation(imagePath)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                string = ORIENTATION_RIGHT;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                string = ORIENTATION_DOWN;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                string = ORIENTATION_LEFT;
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                string = ORIENTATION_UP_MIRRORED;
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                string = ORIENTATION_DOWN_MIRRORED;
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                string = ORIENTATION_LEFT_MIRRORED;
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                string = ORIENTATION_RIGHT_MIRRORED;
                break;


            case android.media.ExifInterface.ORIENTATION_NORMAL:
            default:
                // UIImageOrientationUp
                break;
        }

        return string;
    }

    /**
     * Returns the raw EXIF orientation code rather than an angle. Gives 0, the value of
     * ExifInterface.ORIENTATION_UNDEFINED, when the file cannot be opened for EXIF or has no
     * orientation tag.
     */
    public static int getImageOrientation(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            // ignored
        }

        if (exif != null) {
            String orientStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(orientStr)) {
                return Integer.parseInt(orientStr);
            }
        }
        return 0;
    }

    /**
     * origin may be a content URI, a file URI or a plain path. Content URIs are first turned into
     * file URIs, and for a plain path the scheme-specific part is the whole string. The image is
     * decoded at full size and rewritten as a JPEG at the given quality under localPath, and that
     * file's URI string is returned. Returns null for an empty origin, an undecodable file or a
     * failed save.
     */
    public static String compressImage(Context context, String origin, int quality, @NotNull String localPath) {
        if (TextUtils.isEmpty(origin)) {
            return null;
        }

        Uri originUri = getFileUri(context, Uri.parse(origin));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(originUri.getSchemeSpecificPart(), options);
        if (bitmap == null) {
            return null;
        }

        Uri uri = saveBitmap(bitmap, localPath, quality);
        if (uri != null) {
            return uri.toString();
        }

        return null;
    }
}
