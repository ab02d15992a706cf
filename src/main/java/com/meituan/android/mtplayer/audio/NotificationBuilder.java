/*
 * Builds and posts the ongoing media notification with a play/pause button and artwork, and
 * receives the broadcasts its buttons send. register attaches the receiver to the application
 * context once and reposts the notification; unregister cancels it and detaches.
 * updatePlaybackState chooses between the two and stores the state that decides the button. The
 * artwork is a default drawable until Picasso delivers the image from the metadata URI, and then
 * artworkTarget reposts with it. register, unregister and the artwork callback share the builder's
 * monitor, so a late image cannot repost after unregister.
 */
package com.meituan.android.mtplayer.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.mtplayer.audio.util.ImageUrlUtils;
import com.meituan.android.paladin.PaladinResources;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class NotificationBuilder extends BroadcastReceiver {

    static {
        PaladinResources.register("81afd18ff2107a82782d7952c59bd948");
    }


    private final Context context;
    /**
     * largeIcon caches the last bitmap shown and iconUrl the last URI handed to Picasso, so
     * repeated loads of the same URI are skipped.
     */
    private Bitmap largeIcon = null;
    private String iconUrl = null;

    private final MediaMetadataCompat mediaMetadata;
    private final int color;
    /**
     * Every post and cancel uses this one ID, so each post replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 41218;

    private final NotificationManager notificationManager;

    private MediaSessionCompat.Callback callback;
    private boolean registered = false;

    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent stopIntent;

    private String title;
    private String subtitle;
    /**
     * The last state from updatePlaybackState; 3 means playing and selects the pause button.
     */
    private int playbackState;


    /**
     * Kept in a field so the Target stays strongly reachable while Picasso, which holds targets
     * weakly, loads the image.
     */
    private Target artworkTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            synchronized (NotificationBuilder.this) {
                largeIcon = bitmap;
                // Reposts only while registered, so an image that arrives after unregister does
                // not bring the notification back. The bitmap is still cached for the next
                // register.
                if (registered) {
                    Notification notification = buildNotification(bitmap);
                    postNotification(notification);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public NotificationBuilder(Context context, MediaMetadataCompat mediaMetadata) {
        this.context = context;
        this.mediaMetadata = mediaMetadata;
        // -1 is 0xFFFFFFFF, so the colour passed to setColor is opaque white.
        this.color = -1;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = context.getPackageName();
        // The three broadcasts share request code 100 but differ in action, so they are distinct
        // PendingIntents; setPackage limits delivery to this app.
        pauseIntent = PendingIntent.getBroadcast(context, 100, new Intent("com.meituan.android.mtplayer.video.pause").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
        playIntent = PendingIntent.getBroadcast(context, 100, new Intent("com.meituan.android.mtplayer.video.play").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
        stopIntent = PendingIntent.getBroadcast(context, 100, new Intent("com.meituan.android.mtplayer.video.stop").setPackage(pkg), PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears notifications this app is showing before this builder posts its own.
        notificationManager.cancelAll();
    }

    /**
     * The callback receives pause and play from the buttons; unregister clears it.
     */
    public void setCallback(MediaSessionCompat.Callback callback) {
        this.callback = callback;
    }

    synchronized void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meituan.android.mtplayer.video.pause");
        filter.addAction("com.meituan.android.mtplayer.video.stop");
        filter.addAction("com.meituan.android.mtplayer.video.play");
        // The registered flag prevents a second registerReceiver on repeated calls, which
        // updatePlaybackState makes on every state other than 7 and -1. The notification is still
        // reposted every time.
        if (!registered) {
            context.getApplicationContext().registerReceiver(this, filter);
            registered = true;
        }

        // loadArtwork also refreshes title and subtitle, which buildNotification reads.
        Bitmap bitmap = loadArtwork();
        Notification notification = buildNotification(bitmap);
        postNotification(notification);
    }

    synchronized void unregister() {
        callback = null;
        registered = false;
        // The ID is cancelled before unregistering. Only an IllegalArgumentException from a
        // receiver that is not registered is swallowed.
        try {
            notificationManager.cancel(NOTIFICATION_ID);
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // ignore if the receiver is not registered.
        }
    }

    void updatePlaybackState(int state) {
        // The state is stored before register so addPlayPauseAction sees it: 3 gives a pause
        // button and any other value a play button.
        playbackState = state;
        // 7: 已停止, -1: 无状态
        if (state == 7 || state == -1) {
            unregister();
        } else {
            register();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Without a callback, as after unregister or when no session helper was supplied, button
        // taps are ignored.
        if (callback == null) {
            return;
        }
        switch (action) {
            case "com.meituan.android.mtplayer.video.pause":
                callback.onPause();
                break;
            case "com.meituan.android.mtplayer.video.play":
                callback.onPlay();
                break;
            default:
                break;
        }
    }


    Notification buildNotification(Bitmap largeIcon) {
        // A null bitmap triggers loadArtwork, which returns the cached or default icon. The
        // artwork callback passes a real bitmap and keeps the title and subtitle from the previous
        // load.
        if (largeIcon == null) {
            largeIcon = loadArtwork();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.meituan.android.mtplayer.video.MUSIC_CHANNEL_ID");
        // The returned index 0 is the only action added, and it is the one shown in the compact
        // view.
        int playPauseButtonPosition = addPlayPauseAction(notificationBuilder);

        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(playPauseButtonPosition)
                .setShowCancelButton(true)
                .setCancelButtonIntent(stopIntent);

        // setOnlyAlertOnce keeps the frequent reposts from sounding or vibrating again.
        notificationBuilder.setStyle(mediaStyle)
                .setDeleteIntent(stopIntent).setColor(color)
                .setSmallIcon(PaladinResources.resolve(R.drawable.mtplayer_ic_notification))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setLargeIcon(largeIcon);
        return notificationBuilder.build();
    }

    void postNotification(Notification notification) {
        // On Android O and later a notification on a missing channel is not shown, so the channel
        // is created on first use. ForegroundHelper may already have created it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("com.meituan.android.mtplayer.video.MUSIC_CHANNEL_ID") == null) {
            NotificationChannel channel = new NotificationChannel(
                    "com.meituan.android.mtplayer.video.MUSIC_CHANNEL_ID",
                    "notification_channel", NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription(
                    "notification_channel_description");
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Worked case: the first call with an icon URI finds largeIcon null, decodes the default
     * drawable, records the URI, starts Picasso and returns the default. After onBitmapLoaded sets
     * largeIcon, the next call keeps that bitmap because the URI is non-empty. It also skips
     * Picasso because the URI matches iconUrl.
     */
    private Bitmap loadArtwork() {
        String iconUri = "";
        if (mediaMetadata != null && mediaMetadata.getDescription() != null) {
            title = (String) mediaMetadata.getDescription().getTitle();
            subtitle = (String) mediaMetadata.getDescription().getSubtitle();
            if (mediaMetadata.getDescription().getIconUri() != null) {
                iconUri = mediaMetadata.getDescription().getIconUri().toString();
            }
        } else {
            title = "";
            subtitle = "";
        }

        // With no URI the default drawable replaces any cached image.
        if (largeIcon == null || TextUtils.isEmpty(iconUri)) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), PaladinResources.resolve(R.drawable.mtplayer_ic_notification));
        }

        if (!TextUtils.isEmpty(iconUri) && !iconUri.equals(iconUrl)) {
            iconUrl = iconUri;
            Picasso.with(context).load(ImageUrlUtils.convert(iconUrl)).into(artworkTarget);
        }
        return largeIcon;
    }

    private int addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // 3: 播放中
        if (playbackState == 3) {
            label = "label_pause";
            icon = PaladinResources.resolve(R.drawable.mtplayer_uamp_ic_pause_white_24dp);
            intent = pauseIntent;
        } else {
            label = "label_play";
            icon = PaladinResources.resolve(R.drawable.mtplayer_uamp_ic_play_arrow_white_24dp);
            intent = playIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
        return 0;
    }

}
