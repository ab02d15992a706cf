/*
 * Detects likely screenshots by watching the internal and external MediaStore image tables and
 * notifying registered listeners. startWatch lazily builds the one shared instance, which
 * registers two MediaContentObserver objects; each change event is handed to MCThreadUtil, which
 * queries the newest image row for its path, capture time and size, and runs them through
 * checkScreenShot. A row reaches the listeners only if it passes every test: taken within ten
 * seconds of now, not larger than the screen, over 100 pixels per side, and a screenshot keyword
 * in its path. stopWatch removes listeners and, once none remain, unregisters the observers and
 * drops the instance, so the next startWatch starts afresh.
 */
package com.meituan.doraemon.api.screenshot;

import android.content.Context;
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
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;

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
        PaladinResources.register("b9e449f1340c5daf7bf07e762c718dcd");
    }

    /**
     * Lowercase substrings checked against the lowercased file path; a path containing any one of
     * them counts as a screenshot name.
     */
    private static final String[] KEYWORDS = new String[]{
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    /**
     * Width and height are not requested here, so their column lookups in handleMediaContentChange
     * normally return -1 and the size is read from the file instead.
     */
    private static final String[] MEDIA_PROJECTIONS = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };

    /**
     * Exists only while at least one listener is registered; created and cleared under the class
     * lock held by the static synchronized startWatch and stopWatch.
     */
    private static volatile ScreenShotWatcher instance = null;

    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * A set, so adding the same listener twice keeps one entry and it is notified once per
     * screenshot.
     */
    private Set<ScreenShotListener> listenerList;

    private ScreenShotWatcher() {

    }

    private void addListener(@NonNull ScreenShotListener listener) {
        if (listenerList == null) {
            listenerList = new HashSet<>();
        }
        listenerList.add(listener);
    }

    private void removeListener(@NonNull ScreenShotListener listener) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(listener);
    }

    /**
     * 当前是否有listener
     */
    private boolean hasListeners() {
        return !(listenerList == null || listenerList.isEmpty());
    }

    /**
     * Runs once per instance before any events can arrive; passing false means only changes to
     * these exact table URIs are delivered, not to their descendants.
     */
    private void init() {
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        Context appContext = APIEnviroment.getInstance().getAppContext();
        appContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver
        );

        appContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver
        );
    }

    private void deinit() {
        Context appContext = APIEnviroment.getInstance().getAppContext();
        appContext.getContentResolver().unregisterContentObserver(mInternalObserver);
        appContext.getContentResolver().unregisterContentObserver(mExternalObserver);
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixels are allocated. A missing
     * file gives Point(0, 0), and an unparseable header leaves outWidth and outHeight at -1; both
     * then fail the 100-pixel check in handleMediaContentChange.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private Point getImageSize(String imagePath) {

        Uri uri = Uri.fromFile(new File(imagePath));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream stream = null;
        try {
            stream = APIEnviroment.getInstance().getAppContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            return new Point();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }

        Point size = new Point();
        size.x = options.outWidth;
        size.y = options.outHeight;
        return size;
    }

    private class MediaContentObserver extends ContentObserver {

        private Uri mContentUri;

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            mContentUri = uri;
        }

        /**
         * The observer was built with a null Handler, so onChange arrives on a binder thread; the
         * query is queued through MCThreadUtil.execute rather than run here.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MCLog.i(TAG, mContentUri.toString());
            MCThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    handleMediaContentChange(mContentUri);
                }
            });
        }
    }

    /**
     * 收到数据库变更事件时拿到截图消息
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        // The sort string also carries a LIMIT clause, so only the single newest row by DATE_ADDED
        // is examined. Any exception from the query or cursor is caught and logged, and the cursor
        // is closed in finally.
        try {
            // 倒序获取最近的截图
            cursor = APIEnviroment.getInstance().getAppContext().getContentResolver().query(
                    contentUri,
                    MEDIA_PROJECTIONS,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1"
            );

            if (cursor == null) {
                return;
            }

            if (!cursor.moveToFirst()) {
                return;
            }

            // When WIDTH and HEIGHT are missing from the cursor their indices are -1, which routes
            // sizing to getImageSize.
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);

            String data = cursor.getString(dataIndex);
            if (data == null) {
                return;
            }
            long dateTaken = cursor.getLong(dateTakenIndex);

            int width = 0;
            int height = 0;
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // Some Android can't get size by width or height
                Point size = getImageSize(data);
                width = size.x;
                height = size.y;
            }

            // Rejects tiny or unreadable images, e.g. a 0x0 or -1x-1 result from getImageSize, or
            // a 100-pixel-wide thumbnail.
            if (width <= 100 || height <= 100) {
                // 截图的宽和高过小，不触发
                return;
            }

            handleMediaRowData(data, dateTaken, width, height);
        } catch (Exception e) {
            MCLog.i(TAG, "media query failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Notification holds the class lock, the same lock startWatch and stopWatch take, so the
     * listener set cannot change mid-iteration; listeners run on whatever thread MCThreadUtil used
     * for the query.
     */
    private void handleMediaRowData(String data, long dateTaken, int width, int height) {
        if (checkScreenShot(data, dateTaken, width, height)) {
            MCLog.i(TAG, data + " " + dateTaken);
            synchronized (ScreenShotWatcher.class) {
                for (ScreenShotListener listener : listenerList) {
                    listener.onScreenshoted();
                }
            }
        } else {
            // 如果在观察区间media数据库有数据变化，则每次都会回调，所以必须过滤，否则会误判
            MCLog.i(TAG, "Not screenshot event");
        }
    }

    /**
     * 判断指定的数据行是否符合截屏条件
     */
    private boolean checkScreenShot(String data, long dateTaken, int width, int height) {

        /**
         * 判断图片时间
         * 防止误判媒体库中早先的截图内容出现误判，只处理近期内发生截屏消息
         */
        long currentTime = System.currentTimeMillis();
        // Accepts capture times within 10 s either side of now, both in milliseconds; e.g. an
        // image taken 4 s ago passes, while one taken 15 s ago is treated as an older file and
        // rejected.
        if (Math.abs(currentTime - dateTaken) > 1000 * 10) { // 截屏消息10s有效期
            return false;
        }

        /**
         * 判断图片大小
         * 通常上，截图文件的大小接近手机屏幕分辨率，若图片的大小大于屏幕，则判定不是截图
         */
        Context appContext = APIEnviroment.getInstance().getAppContext();
        int screenWidth = CameraLogTag.getScreenWidth(appContext);
        int screenHeight = CameraLogTag.getScreenHeight(appContext);
        // Example with a 1080x2340 screen: a 1440x3040 image fails the first test, a 2400x1080
        // image fails the second because its width exceeds both sides, and a 2340x1080 landscape
        // shot passes.
        if ((width > screenWidth && height > screenHeight) || (width > screenWidth && width > screenHeight)) {
            // 如果图片的大小大于屏幕的分辨率，则判定不是截图
            return false;
        }

        /**
         * 判断图片路径
         */
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        // Lowercasing makes the match case-insensitive, e.g. /DCIM/Screenshots/Screenshot_1.png
        // contains "screenshot".
        data = data.toLowerCase(Locale.getDefault());
        for (String keyWork : KEYWORDS) {
            if (data.contains(keyWork)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始监听截屏事件
     *
     * @param listener ScreenShotListener
     */
    public synchronized static void startWatch(ScreenShotListener listener) {

        // A null listener is ignored. The first listener creates the instance and registers the
        // observers; later ones only join the set.
        if (listener == null) {
            return;
        }

        if (instance == null) {
            instance = new ScreenShotWatcher();
            instance.init();
        }

        instance.addListener(listener);
        return;
    }

    /**
     * 需要显式调用反注册
     *
     * @param listener ScreenShotListener
     */
    public synchronized static void stopWatch(ScreenShotListener listener) {
        // Removing an unknown listener changes nothing; when the set becomes empty the observers
        // are unregistered and the instance is discarded, so watching stops until startWatch is
        // called again.
        if (listener == null || instance == null) {
            return;
        }

        instance.removeListener(listener);

        if (!instance.hasListeners()) {
            instance.deinit();
            instance = null;
        }
    }

}
