/*
 * Moves a Service into the foreground on Android O and later. It first makes sure a silent
 * notification channel with no importance exists, then posts a notification on that channel. Below
 * O it does nothing. The channel id comes from the service's class name, so each service class
 * gets its own channel, and that channel is created only once.
 */
package com.dianping.live.live.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.dianping.util.Logger;

public class ForegroundNotificationHelper {
    public static void startForegroundNotification(@NonNull Service context) {
        // The @NonNull annotation is not enforced at runtime, so null is checked here.
        if (context == null) {
            return;
        }

        // Any failure, including startForeground throwing, is printed and swallowed, and the
        // service is left in the background.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Example: a service class named FloatService gets the channel id
                // default_dp_FloatService, which is used as both the channel id and the name
                // passed in.
                String channelId = "default_dp_" + context.getClass().getSimpleName();
                createNotificationChannel(context, channelId, channelId);

                // 创建 Notification Builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                builder.setContentTitle("");
                builder.setContentText("悬浮窗已开启");
                Notification notification = builder.build(); // 获取构建好的 Notification
                context.startForeground(-37201, notification);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the channel only when the NotificationManager is available and no channel with this
     * id exists yet. Repeated calls therefore keep the first channel's settings. Channel sound is
     * cleared.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setSound(null, null);
                notificationChannel.setName("");
                notificationManager.createNotificationChannel(notificationChannel);
                Logger.info("ServiceForegroundHelper", "createNotificationChannel,channelId = " + channelId);
            }
        }
    }
}
