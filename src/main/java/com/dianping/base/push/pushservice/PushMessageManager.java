/*
 * Remembers which push messages this device received and shows each one as a notification. Ids
 * live in PreferenceStore as one ';'-joined string under "receivedMsgIds", trimmed to the newest
 * 100, so a caller can ask isDuplicate before handling a message that comes again. handleMessage
 * records the id, then builds the notification from the message, falling back to the environment's
 * title, url and icon, or the app's icon with no environment.
 */
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The push messages this device received: the ids of the last 100 (so a message that comes
 * again, through another channel, is dropped), and the notification a message shows: its title
 * and content (the environment's title where it has none), opening its url (else the
 * environment's) when tapped.
 */
public class PushMessageManager {

    private static final int MAX_IDS = 100;
    private static PushMessageManager instance;

    private final Context context;

    private PushMessageManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    /**
     * An empty id is never reported as seen, since markReceived never stores one.
     */
    public synchronized boolean isDuplicate(String messageId) {
        return !TextUtils.isEmpty(messageId) && receivedIds().contains(messageId);
    }

    public synchronized void markReceived(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        List<String> ids = receivedIds();
        // Dropping the oldest ids first keeps 100 at most: with 100 stored, one goes and the new
        // id makes 100 again.
        while (ids.size() >= MAX_IDS) {
            ids.remove(0);
        }
        ids.add(messageId);
        PreferenceStore.getInstance(context).putString("receivedMsgIds", TextUtils.join(";", ids));
    }

    public void handleMessage(JSONObject message) {
        // A missing id gives "", which is not recorded; its hashCode 0 then serves as notification
        // id, so such messages replace each other.
        String id = message.optString("pushmsgid");
        markReceived(id);
        PushEnvironment env = Push.environment;
        // optString falls back to the environment's value only when the key is absent; a key
        // present with an empty value stays empty.
        String title = message.optString("title", env == null ? "" : env.getNotificationTitle());
        String url = message.optString("url", env == null ? "" : env.getNotificationUrl());
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setPackage(context.getPackageName());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id's hash as request code and notification id makes a message with the same id
        // replace the earlier notification, with FLAG_UPDATE_CURRENT refreshing its tap intent.
        PendingIntent onTap = PendingIntent.getActivity(context, id.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification needs a channel, so "dppush" is created, named after
        // this message's title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("dppush", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, "dppush")
                .setSmallIcon(env == null ? context.getApplicationInfo().icon : env.getNotificationSmallIcon())
                .setContentTitle(title)
                .setContentText(message.optString("content"))
                .setContentIntent(onTap)
                .setAutoCancel(true)
                .build();
        manager.notify(id.hashCode(), notification);
    }

    private List<String> receivedIds() {
        String ids = PreferenceStore.getInstance(context).getString("receivedMsgIds", "");
        // The split result is copied into an ArrayList because Arrays.asList is fixed-size and
        // markReceived removes and adds.
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(";")));
    }
}
