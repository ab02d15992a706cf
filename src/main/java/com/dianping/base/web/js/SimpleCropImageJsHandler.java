/*
 * Crops a local image to a rectangle given by the page and returns the saved result. exec checks
 * that the host context is an Activity, reads path, x, y, width and height, refuses any path
 * containing "http", and passes the resolved local file to crop. crop turns the Uri into a
 * readable File through getFromMediaUri and maps the rectangle into the stored image's frame when
 * EXIF says the image is rotated. It then decodes only that region, rotates it upright and writes
 * it through saveOutput to a cache file. The page receives a local id, a formatted size and the
 * pixel size, or error -1 with a message.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dianping.base.web.utils.FileSizeFormatter;
import com.dianping.base.web.utils.MediaPathResolver;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.FileUtils2;
import com.meituan.android.paladin.PaladinResources;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCropImageJsHandler extends BaseJsHandler {
    /**
     * 请求高度
     */
    double height;
    /**
     * 请求宽度
     */
    double width;

    /**
     * Top-left corner of the crop in pixels. Like width and height, it is read with optDouble,
     * which yields NaN when missing, and the (int) casts in crop turn NaN into 0.
     */
    double x, y;
    /**
     * 保存文件
     */
    Uri destination;

    String url;

    /**
     * Set by exec and used by crop and the media lookups, so crop must not run before exec has set
     * it.
     */
    Activity novaActivity;

    /**
     * Selects PNG instead of JPEG in saveOutput; defaults to false.
     */
    boolean saveAsPng;

    static {
        PaladinResources.register("6530169bf30632ebb158b7680e2b870c");
    }

    @Override
    public void exec() {

        // Without an Activity context, the call ends with no callback.
        if (!(jsHost().getContext() instanceof Activity)) {
            return;
        }
        novaActivity = (Activity) jsHost().getContext();

        // Unique by millisecond timestamp, with no file extension; crop replaces it with a fresh
        // name.
        destination = Uri.fromFile(new File(novaActivity.getExternalCacheDir(), "cropped_" + System.currentTimeMillis()));
        url = jsBean().argsJson.optString("path");
        width = jsBean().argsJson.optDouble("width");
        height = jsBean().argsJson.optDouble("height");
        x = jsBean().argsJson.optDouble("x");
        y = jsBean().argsJson.optDouble("y");

        saveAsPng = jsBean().argsJson.optBoolean("saveAsPng", false);

        // Any path containing "http" anywhere is rejected, not only paths that start with it.
        if (url.contains("http")) {
            jsCallbackError(-1, "url error");
            return;
        }

        File localFile = FileUtils2.getLocalFile(url);
        if (localFile != null) {
            // When the absolute path is empty, no crop runs and no callback is sent.
            if (!com.dianping.util.TextUtils.isEmpty((CharSequence) localFile.getAbsolutePath())) {
                crop(Uri.fromFile(FileUtils2.getLocalFile(url)), x, y, width, height);
            }
        } else {//文件不存在,返回错误
            jsCallbackError(-1, "url error");
        }
    }

    /**
     * Resolves a Uri to a File. File Uris use their path directly, and content Uris use the media
     * DATA column (DISPLAY_NAME for gallery3d Uris). Other schemes, a null Uri, a missing column,
     * an empty value or a permission error give null.
     */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {

            final String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };

            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {

                    int columnIndex = -1;

                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    }

                    // the column may be missing
                    if (columnIndex != -1) {
                        String filePath = cursor.getString(columnIndex);
                        if (!android.text.TextUtils.isEmpty(filePath)) {
                            return new File(filePath);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Providers that reject the column query have their bytes copied into a temp file
                // instead.
                return getFromMediaUriPfd(context, resolver, uri);
            } catch (SecurityException e) {
                // no permission to read the uri
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Copies the Uri's content in 4096-byte chunks to a new file in the app cache dir; any IO
     * error gives null, and all three handles are closed in every case.
     */
    private static File getFromMediaUriPfd(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            input = new FileInputStream(fd);
            String tempFilename = getTempFilename(context);
            output = new FileOutputStream(tempFilename);
            int read;
            byte[] bytes = new byte[4096];
            while ((read = input.read(bytes)) != -1) {
                output.write(bytes, 0, read);
            }
            return new File(tempFilename);
        } catch (IOException ignored) {
            // nothing we can do
        } finally {
            closeSilently(input);
            closeSilently(output);
            closeSilently(pfd);
        }
        return null;
    }

    private static String getTempFilename(Context context) throws IOException {
        File outputDir = context.getCacheDir();
        // The suffix "tmp" has no dot, so names look like image<random>tmp.
        File outputFile = File.createTempFile("image", "tmp", outputDir);
        return outputFile.getAbsolutePath();
    }

    /**
     * @param uri  剪切文件路径
     */
    public void crop(Uri uri, double x, double y, double width, double height) {

        Bitmap bitmap;

        Closeable toClose = null;

        // For the file Uri built by exec, this is simply that same file.
        File tmpFile = getFromMediaUri(novaActivity, novaActivity.getContentResolver(), uri);

        // Gives each crop a new timestamped name, replacing the one exec set.
        destination = Uri.fromFile(new File(novaActivity.getExternalCacheDir(), "cropped_" + System.currentTimeMillis()));

        // The doubles are truncated: x 10.7, y 5, width 100 and height 50 give Rect(10, 5, 110,
        // 55).
        Rect cropRect = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));

        try {
            FileInputStream fis = new FileInputStream(tmpFile);
            toClose = fis;

            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(fis, false);
            int imageWidth = decoder.getWidth();
            int imageHeight = decoder.getHeight();

            int exifRotation = getExifRotation(tmpFile);

            // The rectangle is in upright coordinates, while the decoder works on the stored
            // orientation, so the rectangle is rotated back by -exifRotation. For 90 degrees,
            // (10,5,110,55) maps to (5,-110,55,-10), and the negative top is then shifted by the
            // image height: a height of 4000 gives (5,3890,55,3990).
            if (exifRotation != 0) {
                // Adjust crop area to account for image rotation
                Matrix matrix = new Matrix();
                matrix.setRotate(-exifRotation);

                RectF adjusted = new RectF();
                matrix.mapRect(adjusted, new RectF(cropRect));

                // Adjust to account for origin at 0,0
                adjusted.offset(adjusted.left < 0 ? imageWidth : 0, adjusted.top < 0 ? imageHeight : 0);
                cropRect = new Rect((int) adjusted.left, (int) adjusted.top, (int) adjusted.right, (int) adjusted.bottom);
            }

            // A rect outside the image makes decodeRegion throw. That error is reported to the
            // page with the rect and image size.
            try {
                bitmap = decoder.decodeRegion(cropRect, new BitmapFactory.Options());

                final Matrix matrix = new Matrix();
                // Rotating the decoded region by the EXIF angle makes the output upright, which is
                // why saveOutput then resets the orientation tag.
                matrix.setRotate(exifRotation);

                final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                saveOutput(rotatedBitmap, destination);
                File savedFile = new File(destination.getPath());
                // A missing or empty output file is how a failed compress or write shows up here,
                // since saveOutput reports no status.
                if (!savedFile.isFile() || savedFile.length() == 0) {
                    jsCallbackError(-1, "Error saving cropped image");
                    return;
                }

                try {
                    String path = MediaPathResolver.resolvePath(jsHost().getContext(), destination);
                    String localId = new FileUtils2.LocalIdBuilder(path).build();

                    JSONObject result = new JSONObject();
                    result.put("localId", localId);
                    result.put("imageSizeBytes", FileSizeFormatter.format(path, 1));
                    // These are the rotated image's dimensions, so for 90 or 270 degrees the
                    // crop's width and height are swapped.
                    result.put("width", rotatedBitmap.getWidth());
                    result.put("height", rotatedBitmap.getHeight());
                    jsCallback(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsCallbackError(-1, "internal error");
                }

            } catch (IllegalArgumentException e) {
                // Report with some extra information
                jsCallbackError(-1, "Rectangle " + cropRect + " is outside of the image ("
                        + imageWidth + "," + imageHeight + "," + exifRotation + ")");
            }

        } catch (IOException e) {
            // IO errors and out-of-memory while opening or decoding each end with error -1 and the
            // exception's message.
            jsCallbackError(-1, "Error cropping image: " + e.getMessage());
            return;
        } catch (OutOfMemoryError e) {
            jsCallbackError(-1, "OOM cropping image: " + e.getMessage());
            return;
        } finally {
            // The input stream is closed on every path.
            closeSilently(toClose);
        }
    }

    /**
     * Quality 90 applies to JPEG; PNG ignores it. A failed write leaves no output file. The bitmap is always
     * recycled, so callers must not draw it afterwards.
     */
    private void saveOutput(Bitmap croppedImage, Uri saveUri) {
        if (saveUri != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(saveUri.getPath());
                Bitmap.CompressFormat format = saveAsPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                if (!croppedImage.compress(format, 90, outputStream)) {
                    // Closed before the delete so the partial file is released; the finally
                    // block's second close goes through closeSilently.
                    closeSilently(outputStream);
                    new File(saveUri.getPath()).delete();
                }
            } catch (IOException ignored) {
            } finally {
                closeSilently(outputStream);
            }

            // The bitmap is already rotated, so reset the orientation tag
            setExifRotation(new File(saveUri.getPath()));
        }

        croppedImage.recycle();
    }

    /**
     * Null-tolerant close that swallows anything thrown, including errors, so cleanup never
     * changes the caller's outcome.
     */
    private static void closeSilently(@Nullable Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // close quietly without exceptions
        }
    }

    /**
     * Maps only the three pure rotation tags to degrees; a missing tag, flips, transposes, a null
     * file or a read error give 0.
     */
    private static int getExifRotation(File imageFile) {
        if (imageFile == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e("Error getting Exif data", e.toString());
            return 0;
        }
    }

    /**
     * Rewrites the orientation tag as normal in the saved file; returns false if reading or saving
     * the EXIF data throws an IOException.
     */
    public static boolean setExifRotation(File imageFile) {
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // Clean up Exif data
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
