/*
 * Starts the audio service in the way each Android version allows and turns the running service
 * into a foreground service. On Android O and later, startServiceCompat uses
 * startForegroundService, which obliges the service to call startForeground soon after.
 * promoteToForeground does that from the service's onCreate, using a low-importance channel and a
 * notification with empty title and text.
 */
package com.meituan.android.mtplayer.audio;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meituan.android.paladin.PaladinResources;

final class ForegroundHelper {

    static {
        PaladinResources.register("fa40a8774816008de12d1213a49e3842");
    }

    @SuppressLint("NewApi")
    static void startServiceCompat(Context context, Intent intent) {
        // Null arguments are ignored silently.
        if (context == null || intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    static void promoteToForeground(Service service) {
        if (service == null) {
            return;
        }
        try {
            // Below Android O nothing happens here, matching the plain startService used on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(
                        "com.meituan.android.mtplayer.video.MUSIC_CHANNEL_ID",
                        "notification_channel", NotificationManager.IMPORTANCE_LOW
                );
                channel.setDescription(
                        "notification_channel_description");
                NotificationManager manager = ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
                manager.createNotificationChannel(channel);
                // Uses the same channel ID as NotificationBuilder, so the media notification later
                // lands on the channel created here.
                service.startForeground(-37201, new NotificationCompat.Builder(service, "com.meituan.android.mtplayer.video.MUSIC_CHANNEL_ID")
                        .setContentTitle("")
                        .setContentText("").build());
            }
        } catch (Throwable throwable) {
            // Any failure, including channel creation, is printed and swallowed so service
            // creation continues.
            throwable.printStackTrace();
        }
    }

}
