/*
 * Finds the newest media-store image for a change and hands it to the screenshot window.
 * doInBackground queries off the main thread and returns a path only when that path looks like a
 * screenshot. onPostExecute or onCancelled then runs on the main thread and clears the manager's
 * processing flag whatever the outcome, so the manager can take the next change.
 */
package com.meituan.android.screenshot.task;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.meituan.android.screenshot.ScreenShotActivity;
import com.meituan.android.screenshot.ScreenShotFloatWindowActivity;
import com.meituan.android.screenshot.manager.ScreenShotManager;

import java.util.Locale;

/**
 * Looks, off the main thread, for the image just added to the media store: the newest one, added
 * at or after the change was seen (seconds), whose file path names it a screenshot. When there is
 * one, the screenshot window opens for it; either way the manager takes the next screenshot.
 */
public class ScreenShotProcessorTask extends AsyncTask<Void, Void, String> {

    /**
     * Matched as substrings of the lowercased path, so a file "Screenshot_1.png" or a folder
     * "Screen-Shot" both match.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};

    private final Context context;
    private final Uri uri;
    private final long timestamp;

    public ScreenShotProcessorTask(Context context, Uri uri, long timestamp) {
        // The application context is kept so the task holds no activity while it runs. It is also
        // why the intent started later needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
        this.timestamp = timestamp;
    }

    @Override
    protected String doInBackground(Void... params) {
        Cursor cursor = null;
        try {
            // Rows added up to ten seconds before the timestamp also count: a timestamp of 1000
            // accepts DATE_ADDED 990 or later. The DESC order puts the newest row first, so only
            // the first row is read, and column 0 is DATA from the projection.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                    MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?", new String[]{String.valueOf(timestamp - 10)},
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            return isScreenShot(path) ? path : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        ScreenShotManager.getInstance().setProcessing(false);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(context, ScreenShotFloatWindowActivity.class);
        intent.putExtra(ScreenShotActivity.ARG_SCREEN_SHOT_IMG_URI, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCancelled(String path) {
        ScreenShotManager.getInstance().setProcessing(false);
    }

    private static boolean isScreenShot(String path) {
        if (path == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
