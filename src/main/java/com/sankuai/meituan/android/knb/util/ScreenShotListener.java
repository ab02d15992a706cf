/*
 * Turns image-table change notices from MediaObserverHandler into screenshot callbacks. For each
 * notice it queries the changed table for the most recently added row and reads its file path and
 * bucket name. It reports that path as a Uri when the bucket is named screenshots or the path
 * contains a screenshot keyword. Subclasses supply getResolver and onScreenShot, and the check
 * runs on the notifying thread, where it may sleep.
 */
package com.sankuai.meituan.android.knb.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

/**
 * 定义截屏事件, 配合MediaObserverHandler使用
 */

public abstract class ScreenShotListener implements MediaObserverHandler.IMediaContentObserver {

    private static String[] MEDIA_PROJECTIONS = {ImageColumns.DATA, ImageColumns.DATE_TAKEN,
            ImageColumns.BUCKET_DISPLAY_NAME,};

    /**
     * Lowercase keywords, matched as substrings of the lowercased file path.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot",
            "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"};

    @Override
    public void onReceiver(Uri uri) {
        Uri result = getResultUri(uri);
        if (result != null) {
            onScreenShot(result);
        }
    }

    private Uri getResultUri(Uri uri) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return null;
        }

        // " desc limit 1" is appended to the sort order so the query returns only the newest row
        // by DATE_ADDED.
        Cursor cursor =
                resolver.query(uri, MEDIA_PROJECTIONS, null, null, ImageColumns.DATE_ADDED + " desc limit 1");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            int dataIndex = cursor.getColumnIndex(ImageColumns.DATA);
            int dateIndex = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
            int displayIndex = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);

            String data = cursor.getString(dataIndex);
            String displayName = cursor.getString(displayIndex);
            cursor.getLong(dateIndex);

            // A bucket-name match returns at once, without the path check or any sleep.
            if (checkoutPictureBucketName(displayName)) {
                // The Uri is parsed from the file path in the DATA column, not from a content URI.
                return Uri.parse(data);
            }

            // 最多等待500ms, 等待图片路径可用
            int cur = 0;
            // The loop stops when the path check passes or when cur reaches 500, so it sleeps at
            // most five times at 100 ms each.
            while (!checkPicturePath(data) && cur < 500) {
                cur += 100;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (checkPicturePath(data)) {
                return Uri.parse(data);
            }
            return null;
        } finally {
            // The finally block closes the cursor on every return path after the query succeeds.
            cursor.close();
        }
    }

    // 判断截屏bucket_display_name
    private static boolean checkoutPictureBucketName(String displayName) {
        // The comparison is made on the lowercased name: "Screenshots" matches, but "Screenshots2"
        // does not.
        return !TextUtils.isEmpty(displayName) && TextUtils.equals(
                "screenshots", displayName.toLowerCase());
    }

    // 判断截屏path
    private static boolean checkPicturePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Lowercasing lets a path containing "Screenshot_01.png" match the keyword "screenshot".
        path = path.toLowerCase();
        for (String keyWork : KEYWORDS) {
            if (path.contains(keyWork)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 截屏回调, 在子线程执行该回调
     */
    public abstract void onScreenShot(Uri uri);
}
