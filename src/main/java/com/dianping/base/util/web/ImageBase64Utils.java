package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dianping.util.Base642;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images that a web page hands over or asks for as base64 text ("data:image/...;base64,...").
 */
public class ImageBase64Utils {

    public static boolean isBase64Image(String url) {
        return url != null && url.startsWith("data:image/") && url.contains(";base64,");
    }

    /** The image of the base64 text after the comma; null when it is no image. */
    public static Bitmap decodeBitmap(String base64) {
        return Base64Utils.getBitmapFromBase64Str(base64);
    }

    /** Saves the image as a PNG in the shared Pictures folder; null when it can't be written. */
    public static File saveBitmap(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (bitmap == null || dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Log.e("ImageBase64Utils", e.toString());
            return null;
        }
    }

    /** The image compressed as "png" or else JPEG at the given quality, in base64. */
    public static String encodeBitmap(Bitmap bitmap, String format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        return Base642.encode(out.toByteArray());
    }
}
