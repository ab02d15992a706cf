/*
 * Detects screenshots by watching the device's internal and external image collections and telling
 * registered listeners when a fresh image looks like one. startWatch creates one shared watcher
 * for the first listener and registers two content observers. stopWatch removes listeners and
 * unregisters the observers once none are left. Each change in a collection sends its newest image
 * row to a task, which reads the path, capture time and size. The task then applies a minimum-size
 * filter and checkScreenShot's time, screen-size and path-keyword tests before calling
 * onScreenshoted on every listener. The listener set is guarded by the class lock that the static
 * start and stop methods also hold.
 */
package com.meituan.doraemon.sdk.media.screenshot;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.util.CameraLogTag;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ScreenShotWatcher {

    protected static final String TAG = "ScreenShotWatcher";

    static {
        PaladinResources.register("c3ac0ce0c8fc8f196aee77c7a8851524");
    }

    /**
     * Substrings looked for in the lowercased file path; one match is enough, so a path such as
     * "/Pictures/Screenshots/Screenshot_1.png" matches "screenshot".
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
    };
    /**
     * Columns fetched for the newest image row: its file path and its capture time in
     * milliseconds.
     */
    private static final String[] MEDIA_PROJECTIONS = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };
    /**
     * Created by the first addListener call; being a HashSet, adding the same listener twice keeps
     * one entry, so that listener is notified once.
     */
    private Set<ScreenShotListener> listenerList;
    /**
     * Both observers are kept in fields so deinit can unregister the same objects that init
     * registered.
     */
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * The one live watcher, or null when nobody is watching; it is created and cleared only inside
     * the class-locked startWatch and stopWatch.
     */
    private static volatile ScreenShotWatcher instance;

    private ScreenShotWatcher() {

    }

    private void addListener(@NonNull ScreenShotListener listener) {
        if (listenerList == null)
            listenerList = new HashSet<>();
        listenerList.add(listener);
    }

    private void removeListener(@NonNull ScreenShotListener listener) {
        if (listenerList == null)
            return;
        listenerList.remove(listener);
    }

    private boolean hasListeners() {
        return listenerList != null && !listenerList.isEmpty();
    }

    private void init() {
        // A null Handler means the framework calls onChange directly instead of posting it to a
        // looper.
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        // notifyForDescendants is false, so each observer fires for changes reported on its exact
        // collection URI or on that URI's ancestors.
        MCEnviroment.getAppContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        MCEnviroment.getAppContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
    }

    private void deinit() {
        MCEnviroment.getAppContext().getContentResolver().unregisterContentObserver(mInternalObserver);
        MCEnviroment.getAppContext().getContentResolver().unregisterContentObserver(mExternalObserver);

    }

    /**
     * Reads only the image header: inJustDecodeBounds makes decodeStream fill outWidth and
     * outHeight without allocating pixels.
     */
    private Point getImageSize(String path) {
        Uri sUri = Uri.fromFile(new File(path));
        Point point;
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            is = MCEnviroment.getAppContext().getContentResolver().openInputStream(sUri);
            BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
        } finally {
            if (null != is) {

                try {
                    is.close();
                } catch (IOException e) {
                }
                is = null;
            }

            // The point is built in finally from whatever bounds the options hold, so a file that
            // could not be opened still yields a Point, whose unset bounds fail the caller's size
            // check.
            point = new Point();
            point.x = options.outWidth;
            point.y = options.outHeight;
        }

        return point;
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending, with "limit 1" appended to the sort clause,
            // returns only the most recently added image.
            cursor = MCEnviroment.getAppContext().getContentResolver().query(
                    contentUri,
                    MEDIA_PROJECTIONS, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            // A null cursor or an empty result leaves nothing to check.
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                return;
            }
            int columnIndexOrThrow_DATA = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int columnIndexOrThrow_DATE_TAKEN = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

            String data = cursor.getString(columnIndexOrThrow_DATA);
            if (data == null) {
                return;
            }
            long dateTaken = cursor.getLong(columnIndexOrThrow_DATE_TAKEN);
            int width = 0;
            int height = 0;
            // getColumnIndex returns -1 for a column the cursor lacks; in that case the size is
            // read from the file header instead.
            if (widthIndex >= 0 && heightIndex >= 0) {
                // Fast path! Many image files include width and height information. That means
                // no file access is needed.
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // Slow path! Fall back to loading the file from disk to get the width and height.
                Point size = getImageSize(data);
                width = size.x;
                height = size.y;
            }

            // Images of 100 px or less on either side are ignored: 100x2000 is dropped, while
            // 101x101 goes on to checkScreenShot.
            if (width <= 100 || height <= 100) {
                return;
            }

            handleMediaRowData(data, dateTaken, width, height);
        } catch (Exception e) {
            MCLog.i(TAG, "handleMediaContentChange failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Notifies while holding the class lock, the same lock startWatch and stopWatch hold, so the
     * listener set cannot change during the loop.
     */
    private void handleMediaRowData(String path, long dateTaken, int width, int height) {
        if (checkScreenShot(path, dateTaken, width, height)) {
            MCLog.i(TAG, path + " " + dateTaken);
            synchronized (ScreenShotWatcher.class) {
                for (ScreenShotListener listener : listenerList) {
                    listener.onScreenshoted();
                }
            }
        } else {
            MCLog.i(TAG, "Not screenshot event");
        }
    }

    /**
     * All three tests must pass: the image was taken within 10 s of now, it is not larger than the
     * screen, and its path contains a keyword.
     */
    private boolean checkScreenShot(String path, long dateTaken, int width, int height) {
        long currentTime = System.currentTimeMillis();
        // The gap counts in both directions: with now at 50,000 ms, a dateTaken of 41,000 passes
        // (gap 9,000), while 39,000 fails (gap 11,000).
        if (Math.abs(currentTime - dateTaken) > 10000L) {
            return false;
        }

        int screenWidth = CameraLogTag.getScreenWidth(MCEnviroment.getAppContext());
        int screenHeight = CameraLogTag.getScreenHeight(MCEnviroment.getAppContext());
        // Rejects an image larger than the screen in both dimensions, or one whose width exceeds
        // both screen sides; on a 1080x2340 screen, 1440x3120 fails the first test and 2400x1000
        // fails the second.
        if ((width > screenWidth && height > screenHeight)
                || (width > screenWidth && width > screenHeight)) {
            return false;
        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Lowercasing with the default locale lets "Screenshot" or "SCREENSHOT" in the path match
        // the lowercase keywords.
        String lowerCasePath = path.toLowerCase(Locale.getDefault());

        for (String item : KEYWORDS) {
            if (lowerCasePath.contains(item)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Each observer stores the collection URI it watches, so the follow-up query targets that same
     * collection.
     */
    private class MediaContentObserver extends ContentObserver {
        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MCLog.i(TAG, mContentUri.toString());
            // The cursor query and any file read run in the task passed to MCThreadUtil.execute,
            // not inside onChange itself.
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    handleMediaContentChange(mContentUri);
                }
            });
        }
    }

    /**
     * Null listeners are ignored; the first real listener creates the watcher and registers both
     * observers, and later listeners only join the set.
     */
    public synchronized static void startWatch(ScreenShotListener listener) {
        if (null == listener) {
            return;
        }
        if (null == instance) {
            instance = new ScreenShotWatcher();
            instance.init();
        }
        instance.addListener(listener);
    }

    /**
     * When the last listener leaves, the observers are unregistered and instance is cleared, so
     * the next startWatch builds a fresh watcher.
     */
    public synchronized static void stopWatch(ScreenShotListener listener) {
        if (null == listener || null == instance) {
            return;
        }
        instance.removeListener(listener);
        if (!instance.hasListeners()) {
            instance.deinit();
            instance = null;
        }
    }
}
