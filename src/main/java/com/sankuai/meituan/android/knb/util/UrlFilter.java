package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The container's access to a chosen image: a content url or a file path, opened or shrunk to a page's size.
 */
public class UrlFilter {

    public static InputStream openInputStream(Context context, String path) throws IOException {
        if (URLUtil.isContentUrl(path)) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }

    /**
     * Writes the image, scaled to fit maxWidth x maxHeight (a side of 0 or less is not limited), as a JPEG beside
     * the app's cache with "_compress" in its name, and gives that path; the path given back on any failure.
     */
    public static String compressImage(Context context, String path, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = openInputStream(context, path);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return path;
            }
            float scale = 1f;
            if (maxWidth > 0 && bounds.outWidth > maxWidth) {
                scale = Math.min(scale, (float) maxWidth / bounds.outWidth);
            }
            if (maxHeight > 0 && bounds.outHeight > maxHeight) {
                scale = Math.min(scale, (float) maxHeight / bounds.outHeight);
            }
            in = openInputStream(context, path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return path;
            }
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File out = new File(context.getCacheDir(), "knb_" + System.currentTimeMillis() + "_compress.jpg");
            OutputStream os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return path;
        }
    }
}
