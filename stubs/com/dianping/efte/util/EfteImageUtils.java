// Stand-in for the maker's Efte web container SDK (com.dianping.efte.util.EfteImageUtils): a
// picture file as a bitmap, and a bitmap as Base64 text of its compressed form.
package com.dianping.efte.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class EfteImageUtils {

    public static Bitmap getBitmapByImagePath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static String bitmap2Base64Compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
