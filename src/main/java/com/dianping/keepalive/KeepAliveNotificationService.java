/*
 * A notification listener service that promotes itself to a foreground service, both when it is
 * created and on each start command. It posts a generic notification that opens this app's system
 * details settings page when tapped. Every listener callback has an empty body, so incoming
 * notifications are ignored. startForegroundWithId is static and takes any Service, so any service
 * can reuse it.
 */
package com.dianping.keepalive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;

@SuppressLint({"NewApi", "OverrideAbstract"})
public class KeepAliveNotificationService extends NotificationListenerService {

    private final static String TAG = "ListenerService";

    /**
     * 保活前台服务通道
     */
    public static String WM_NORMAL_NOTIFICATION_CHANNEL_ID;
    /**
     * 保活前台服务通知id
     */
    public final static int FOREGROUND_SERVICE_NOTIFICATION_ID = -37201;

    static {
        b.a("176fa9b9906596965dd615f3d904a5cb");
        WM_NORMAL_NOTIFICATION_CHANNEL_ID = "notification_normal";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeats the call made in onCreate, so each start request posts the foreground
        // notification again under the same id.
        startForegroundWithId(TAG, this, 0, WM_NORMAL_NOTIFICATION_CHANNEL_ID);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundWithId(TAG, this, 0, WM_NORMAL_NOTIFICATION_CHANNEL_ID);
    }

    @Override
    public void onListenerConnected() {
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap ranking) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap ranking) {

    }


    @SuppressLint("NewApi")
    public static void startForegroundWithId(String tag, @NonNull Service context, int notificationId, String channelID) {

        if (context == null) {
            return;
        }
        try {
            // Below API 26 nothing happens and the service is not promoted. Any Throwable from
            // building the notification or from startForeground is printed and swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // 前台服务的notificationId不能为0
                if (notificationId == 0) {
                    notificationId = FOREGROUND_SERVICE_NOTIFICATION_ID;
                }
                context.startForeground(notificationId, buildNotification(context, channelID));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @TargetApi(26)
    private static Notification buildNotification(@NonNull Service context, String channelID) {

        // Title and text are fixed literals rather than string resources, so they are not
        // localized.
        String title = "NotificationTitle";
        String content = "NotificationContent";
        Context applicationContext = context.getApplicationContext();
        Intent contentIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        contentIntent.setData(Uri.fromParts("package", applicationContext.getPackageName(), null));
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated builds share one PendingIntent
        // that is updated in place.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(applicationContext, 0,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification
                .Builder(context, channelID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(applicationContext.getApplicationInfo().icon)
                .setContentIntent(contentPendingIntent)
                .build();

        return notification;
    }
}
