/*
 * serviceStart packs the url, folder and icon into an Intent. Each accepted onStartCommand starts
 * its own thread running download, which streams the HTTP body to a temporary file, updates a
 * notification keyed by the startId, and renames the file. running and lastStartId, guarded by the
 * service's monitor, let the last thread to finish stop the service.
 */
package com.dianping.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder, under the last segment of its URL, with a progress notification
 * that carries the given logo. The file is written under a ".tmp" name and renamed when complete,
 * so a half-done download is never taken for the file.
 */
public class DefaultDownloadService extends Service {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_DIR = "dir";
    private static final String EXTRA_LOGO = "logo";
    private static final String CHANNEL = "download";

    /**
     * The number of download threads still running; the service stops only when it reaches 0.
     */
    private int running;
    /**
     * The newest startId. stopSelf(int) stops the service only when given the most recent id; e.g.
     * if starts 1 and 2 finish in either order, the second to finish calls stopSelf(2).
     */
    private int lastStartId;

    public static void serviceStart(Context context, String url, File dir, int logo) {
        Intent intent = new Intent(context, DefaultDownloadService.class);
        intent.putExtra(EXTRA_URL, url).putExtra(EXTRA_DIR, dir.getPath()).putExtra(EXTRA_LOGO, logo);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A start with no url ends at once and is not counted in running.
        if (intent == null || intent.getStringExtra(EXTRA_URL) == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        synchronized (this) {
            running++;
            lastStartId = startId;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(intent.getStringExtra(EXTRA_URL), new File(intent.getStringExtra(EXTRA_DIR)),
                        intent.getIntExtra(EXTRA_LOGO, android.R.drawable.stat_sys_download), startId);
                synchronized (DefaultDownloadService.this) {
                    if (--running == 0) {
                        stopSelf(lastStartId);
                    }
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, File dir, int logo, int id) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so calling this for each
            // download is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this))
                .setSmallIcon(logo).setContentTitle(name).setOngoing(true);
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength is -1 when the server sends no length; then percent stays 0 and the
            // progress bar is indeterminate.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int read;
                int done = 0;
                int shown = -1;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // The product is taken in long so it cannot overflow; e.g. 5,000,000 of
                    // 20,000,000 bytes gives 25.
                    int percent = total > 0 ? (int) (done * 100L / total) : 0;
                    // Notifying only when the percent changes keeps updates to at most 101 per
                    // download.
                    if (percent != shown) {
                        shown = percent;
                        nm.notify(id, builder.setProgress(100, percent, total <= 0).build());
                    }
                }
            } finally {
                // Closed even on a read or write failure, before the rename and before the catch
                // deletes the temporary file.
                if (out != null) {
                    out.close();
                }
                in.close();
                conn.disconnect();
            }
            if (!tmp.renameTo(file)) {
                throw new java.io.IOException("rename failed: " + file);
            }
            nm.notify(id, builder.setProgress(0, 0, false).setOngoing(false).setContentText("100%").build());
        } catch (Exception e) {
            // Any failure, including a failed rename, deletes the partial .tmp file and shows the
            // exception's message in place of the progress.
            tmp.delete();
            nm.notify(id, builder.setProgress(0, 0, false).setOngoing(false).setContentText(String.valueOf(e.getMessage())).build());
        }
    }
}
