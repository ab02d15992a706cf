package com.sankuai.xm.file.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Puts a local file into an intent that another app opens: through the app's file provider (the
 * authority the caller names) where a bare file uri may not leave the app (Android 7 and later),
 * with the read (and, when asked, write) grant; as a file uri before.
 */
public class FileIntentUtils {

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file,
                                            String authority, boolean writable) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
    }
}
