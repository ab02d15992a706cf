/*
 * Resolves a content-scheme video Uri to a filesystem path by querying its DATA column. Any other
 * scheme, an empty result or a query error gives null.
 */
package com.meituan.doraemon.api.component.videopicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

public class VideoUtils {
    private static final String TAG = "VideoUtils";

    static {
        b.a("fbe70902ba7367a34b0354fbaeb249d7");
    }

    public static String getVideoPathFromUri(Context context, Uri contentUri) {
        String videoPath = null;
        if (contentUri.getScheme() != null && contentUri.getScheme().startsWith(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.Video.Media.DATA};
                // The projection has a single column, so index 0 below is the DATA value. The
                // cursor is closed in finally even when the query or the read throws.
                cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    videoPath = cursor.getString(0);
                } else {
                    videoPath = null;
                }

            } catch (Throwable localException) {
                MCLog.codeLog(TAG, localException);
                videoPath = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return videoPath;
    }
}
