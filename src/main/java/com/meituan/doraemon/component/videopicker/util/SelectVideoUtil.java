/*
 * Static helpers for the video picker. They launch the picker screen with a duration limit and a
 * cover path, format a second count as Chinese minute and second text, and load a cover bitmap.
 * getVideoCover first asks MediaStore for a thumbnail by media id. Only when that gives null does
 * it decode a frame from the file path with MediaMetadataRetriever. Both loaders return null
 * instead of throwing.
 */
package com.meituan.doraemon.component.videopicker.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dianping.util.exception.ExceptionUtil;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.videopicker.activity.SelectVideoActivity;
import com.meituan.doraemon.log.MCLog;

public class SelectVideoUtil {
    private static final String TAG = "SelectVideoUtil";
    public static final int columns = 3;

    static {
        b.a("3cba2c9a28db3f099db7ae83e870392d");
    }

    /**
     * The picker screen reads its limits from these extras and returns its result to the caller's
     * onActivityResult under requestcode.
     */
    public static void selectVideo(Activity activity, int maxSec, String coverTempPath, int requestcode) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra("SELECT_VIDEO_MAX_SEC", maxSec);
        intent.putExtra("VIDEO_COVER_TEMP_PATH", coverTempPath);
        activity.startActivityForResult(intent, requestcode);
    }

    /**
     * Zero parts are left out: 125 gives "2分钟5秒", 60 gives "1分钟", and 0 or any negative value
     * gives an empty string.
     */
    public static String secondToString(int sec) {
        int minutes = sec / 60;
        int seconds = sec % 60;
        StringBuilder builder = new StringBuilder();
        if (minutes > 0) {
            builder.append(minutes);
            builder.append("分钟");
        }
        if (seconds > 0) {
            builder.append(seconds);
            builder.append("秒");
        }
        return builder.toString();
    }

    public static Bitmap getVideoCover(Context context, long videoId, String path) {
        Bitmap bitmap = getVideoThumbnail(context, videoId);
        return bitmap == null ? getVideoFrame(path) : bitmap;
    }

    public static Bitmap getVideoThumbnail(Context context, long videoId) {
        Bitmap bitmap = null;
        if (context == null) {
            return bitmap;
        }

        // An id of 0 is not queried, so the result stays null and getVideoCover falls back to a
        // frame from the file.
        if (videoId != 0) {
            ContentResolver cr = context.getContentResolver();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // RGB_565 uses two bytes per pixel, half of what ARGB_8888 takes.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            try {
                bitmap = android.provider.MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
            } catch (Exception e) {
                e.printStackTrace();
                MCLog.codeLog(TAG, "VideoCoverImageView" + "fail to get thumbnail for videoId:" + videoId + ExceptionUtil.throwable2string(e));
            }
        }

        return bitmap;
    }

    public static Bitmap getVideoFrame(String uri) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(uri)) {
            return bitmap;
        }

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the retriever's native resources are freed even when
            // setDataSource throws on a bad path.
            if (retriever != null) {
                retriever.release();
            }
        }

        return bitmap;
    }
}
