package com.dianping.share.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dianping.utils.BitmapUtils;

/**
 * The share module's app settings: the app's own icon, the picture a share falls back to.
 */
public class ConfigUtil {

    public static Bitmap getAppIcon(Context context) {
        return BitmapUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getApplicationInfo()));
    }
}
