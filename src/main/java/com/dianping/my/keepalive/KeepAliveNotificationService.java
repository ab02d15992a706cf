/*
 * A notification listener service that ignores every notification and listener event; it exists to
 * run in the foreground. onCreate and onStartCommand both call promoteToForeground. On API 26 and
 * later, that method builds a notification on the static channel id and passes it to
 * startForeground; on older versions it does nothing. Tapping the notification opens this app's
 * system details page.
 */
package com.dianping.my.keepalive;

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

@SuppressLint({"NewApi", "OverrideAbstract"})
public class KeepAliveNotificationService extends NotificationListenerService {
    // Public and mutable. The foreground notification uses whatever value this holds when onCreate
    // or onStartCommand runs.
    public static String channelId;

    static {
        com.meituan.android.paladin.b.a("a4b5f5558044234b4afd678c4c2c643f");
        channelId = "notification_normal";
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    } // Do nothing in onNotificationPosted()

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
    }

    @Override
    public void onListenerConnected() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called again on every start command, so the foreground notification is reposted with the
        // same id.
        promoteToForeground("ListenerService" ,this, 0, channelId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        promoteToForeground("ListenerService" ,this, 0, channelId);
    }

    public static void promoteToForeground(String name, @NonNull Service service, int notifyId, String channelId) {
        try {
            if (service == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = buildNotification(service, channelId);
                // startForeground rejects an id of 0, so 0 is replaced by the fixed id -37201; any
                // other id is used as given.
                service.startForeground(notifyId == 0 ? -37201 : notifyId, notification);
            }
        } catch (Throwable e) {
            // Any Throwable, including one from startForeground, is printed so that service
            // startup continues.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification buildNotification(@NonNull Service service, String channelId) {
        Context context = service.getApplicationContext();

        Intent goToSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        goToSettingIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and updates it each
        // time a notification is built.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, goToSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel-id constructor needs API 26, which matches the TargetApi annotation and the
        // caller's version check. The app's own icon serves as the small icon.
        Notification.Builder builder = new Notification.Builder(service, channelId)
                .setContentTitle("NotificationTitle")
                .setContentText("NotificationContent").setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();

        return notification;
    }
}
