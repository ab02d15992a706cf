/*
 * Keeps one shared instance built on the application context, plus a main-thread handler. enqueue
 * reads a DownloadRequest's flags once, hands the download to the system service and reports
 * onStart with the system's id. It then registers a receiver for that download alone, which reads
 * the final status and reports onComplete or onError. When a timeout is set, a runnable posted on
 * the handler under a per-download token cancels the download instead. Whichever of the two runs
 * first removes the other.
 */
package com.dianping.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Downloads a file through the system's download manager into the app's download folder, and
 * tells the caller how it went; where the system has no download manager, the caller's fallback
 * runs instead.
 */
public class DownloadManager2 {
    private static DownloadManager2 instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager2(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used, and only its application context is kept,
            // so the shared instance holds no activity.
            instance = new DownloadManager2(context.getApplicationContext());
        }
        return instance;
    }

    public interface DownloadCallback {
        /** The system cannot download: the caller downloads another way. */
        void onFallback();

        void onStart(long requestId);

        /**
         * code is the system's COLUMN_REASON value, or -1 when the download's row cannot be read.
         */
        void onError(long requestId, int code);

        void onProgress(long requestId, int bytesRead, int totalBytes);

        /** filePath: the file's uri (file:...). */
        void onComplete(long requestId, String filePath);

        void onCancel(long requestId);
    }

    public static class DownloadRequest {
        final Uri uri;
        final DownloadCallback callback;
        boolean showNotification;
        boolean overwrite;
        long timeout;

        public DownloadRequest(Uri uri, DownloadCallback callback) {
            this.uri = uri;
            this.callback = callback;
        }

        public void setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
        }

        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }

        /** Milliseconds after which an unfinished download is cancelled (0: never). */
        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }
    }

    public void enqueue(final DownloadRequest request) {
        final DownloadManager system = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The saved file is named after the URI's last path segment; a URI with no path segments
        // gives null, and the fallback runs.
        String name = request.uri.getLastPathSegment();
        if (system == null || name == null) {
            request.callback.onFallback();
            return;
        }
        File target = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // With overwrite, a file already at the target path is deleted before the system request
        // is made.
        if (request.overwrite && target.exists()) {
            target.delete();
        }
        DownloadManager.Request systemRequest = new DownloadManager.Request(request.uri)
                .setDestinationUri(Uri.fromFile(target))
                .setNotificationVisibility(request.showNotification
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN);
        // This id identifies the download in the completion broadcast, the status query and
        // remove.
        final long id = system.enqueue(systemRequest);
        // A fresh object for each download, so removeCallbacksAndMessages drops only this
        // download's timeout and leaves others posted on the shared handler.
        final Object timeoutToken = new Object();
        request.callback.onStart(id);
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The completion broadcast is sent for every system download, so intents for other
                // ids are ignored; an intent without the id extra reads as -1.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistering at once means each receiver reports at most one result, and
                // removing the timeout stops onCancel from following a completion.
                context.unregisterReceiver(this);
                handler.removeCallbacksAndMessages(timeoutToken);
                Cursor cursor = system.query(new DownloadManager.Query().setFilterById(id));
                try {
                    // Success needs the row to exist and its status to be STATUS_SUCCESSFUL;
                    // COLUMN_LOCAL_URI is then passed on as the file path.
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                            DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        request.callback.onComplete(id, cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    } else {
                        // Any other outcome is an error: -1 when no row comes back, otherwise the
                        // row's COLUMN_REASON.
                        request.callback.onError(id, cursor == null || !cursor.moveToFirst() ? -1
                                : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        // Registered after enqueue and onStart; RECEIVER_EXPORTED lets the system's broadcast
        // reach it.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        // For example, a timeout of 30000 runs the cancel after 30 s of uptime; uptimeMillis stops
        // during deep sleep, so sleep time does not count. A value of 0 or less sets no timeout.
        if (request.timeout > 0) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // The receiver is dropped, the system download is cancelled and removed, and
                    // the caller gets onCancel instead of a completion.
                    context.unregisterReceiver(receiver);
                    system.remove(id);
                    request.callback.onCancel(id);
                }
            }, timeoutToken, android.os.SystemClock.uptimeMillis() + request.timeout);
        }
    }
}
