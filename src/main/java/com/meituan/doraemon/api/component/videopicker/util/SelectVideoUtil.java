/*
 * Launches the video picker screen, formats durations and produces cover bitmaps for videos.
 * getVideoCover first asks the media store for a thumbnail by id. When that yields nothing, it
 * decodes a frame straight from the file, so callers get a bitmap or null without handling
 * exceptions.
 */
package com.meituan.doraemon.api.component.videopicker.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dianping.util.exception.ExceptionUtils;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.videopicker.activity.SelectVideoActivity;
import com.meituan.doraemon.api.log.MCLog;

public class SelectVideoUtil {

    private static final String TAG = "SelectVideoUtil";

    public static final int columns = 3;

    static {
        b.a("65a78f9625f4d003e5830e50988f3a2e");
    }

    /**
     * The three extras carry the duration limits and the cover path to SelectVideoActivity. The
     * pick comes back to the caller's onActivityResult under requestCode.
     */
    public static void selectVideo(Activity activity, int maxSec, int minSec, String coverTempPath, int requestCode) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra("SELECT_VIDEO_MAX_SEC", maxSec);
        intent.putExtra("SELECT_VIDEO_MIN_SEC", minSec);
        intent.putExtra("VIDEO_COVER_TEMP_PATH", coverTempPath);
        activity.startActivityForResult(intent, requestCode);
    }
    //秒转 分秒
    public static String secondsToString(int second) {
        int min = second / 60;
        second = second % 60;
        StringBuilder strBuild = new StringBuilder();
        if (min > 0) {
            strBuild.append(min).append("分钟");
        }
        if (second > 0) {
            strBuild.append(second).append("秒");
        }
        return strBuild.toString();
    }

    public static Bitmap getVideoCover(Context context, long videoId, String videoPath) {
        Bitmap cover = getVideoThumbnail(context, videoId);

        if (cover == null) {
            cover = getVideoFrame(videoPath);
        }

        return cover;
    }

    public static Bitmap getVideoThumbnail(Context context, long videoId) {
        Bitmap bitmap = null;
        if (context == null) {
            return bitmap;
        }
        // An id of 0 skips the media-store lookup and returns null, which leaves getVideoCover to
        // fall back to a frame from the file.
        if (videoId != 0) {

            ContentResolver cr = context.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves thumbnail memory but drops
            // alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
            } catch (Exception e) {
                e.printStackTrace();
                MCLog.codeLog(TAG, "VideoCoverImageView" + "fail to get thumbnail for videoId:" + videoId + ExceptionUtils.getStackTraceString(e));
            }
        }

        return bitmap;
    }

    public static Bitmap getVideoFrame(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // Any failure here, such as an unreadable path, is caught below and turns into a null
            // result.
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            return frame;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the retriever is released on both success and failure. The
            // IOException catch satisfies the exception that release declares.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return null;
    }
}
