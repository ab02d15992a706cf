/*
 * Moves a Service into the foreground on Android 8.0 and later by making sure a notification
 * channel exists and posting a notification with an empty title and text. Each service class gets
 * its own channel, named after its simple class name and created at IMPORTANCE_NONE without sound.
 * On older versions promoteToForeground does nothing.
 */
package com.dianping.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

/**
 * 启动服务前台通知的辅助类
 */
public class ServiceForegroundHelper2 {

    static {
        com.meituan.android.paladin.b.a("5fcb900b12ababf1d683fdfee4e98d75");
    }

    /**
     * 提升当前Service运行于前台
     * @param service 当前Service对象
     */
    public static void promoteToForeground(@NonNull Service service) {
        // Together with the catch-all below, this means failures are only printed and never reach
        // the caller.
        if(service == null)
            return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // For example, a service class named SyncService uses the channel id
                // default_dp_SyncService, which also serves as the channel name.
                String defaultChannelId = "default_dp_" + service.getClass().getSimpleName();
                ensureNotificationChannel(service, defaultChannelId, defaultChannelId);
                Notification notification = new NotificationCompat.Builder(service, defaultChannelId)
                        .setContentTitle("")
                        .setContentText("")
                        .build();
                // The notification id is a fixed constant shared by every service that calls this
                // method.
                service.startForeground(-37201, notification);
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 确保创建NotificationChannel. (Android8.0+需要)
     *
     * @param context     the context
     * @param channelId   the channel id
     * @param channelName the channel name
     */
    public static void ensureNotificationChannel(final Context context, final String channelId, final String channelName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            // If a channel with the same id already exists, it is left unchanged, so later calls
            // do not alter its settings.
            if(notificationManager != null &&
                    notificationManager.getNotificationChannel(channelId) == null){

                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_NONE);
                //设置通知出现时不要声音
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
                Logger.info("ServiceForegroundHelper", "createNotificationChannel,channelId = "+channelId);
            }
        }
    }
}
