/*
 * Builds and posts a system notification from a push message JSON, then records the message id in
 * a capped list in preferences. showPushNotification handles releases below API 26 itself and
 * passes newer ones to showPushNotificationEx, which first makes sure a high-importance channel
 * exists. Both paths require pushmsgid and content, take title and url with environment defaults,
 * pick a notification id, and wrap a VIEW intent for the url inside a click intent for
 * ACTION_NOTIFICATION_CLICKED. Any failure is logged with its stack trace, and then nothing is
 * posted or recorded. containsMsgId and setReceivedMsgId share the semicolon-joined msgIds
 * preference.
 */
package com.dianping.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushLog;
import com.dianping.base.push.pushservice.PreferenceStore;
import com.dianping.base.push.pushservice.Push;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class MerPushNotificationHelper {
    /**
     * Created on the first call to intance and reused afterwards. The context passed on later
     * calls is ignored.
     */
    private static MerPushNotificationHelper notificationHelper;

    private static final String TAG = MerPushNotificationHelper.class.getSimpleName();

    private NotificationManager mNotificationManager;
    private Context appContext;
    /**
     * Upper bound on stored message ids. setReceivedMsgId trims the list to MAX_MSG - 1 before
     * appending, so at most 100 ids are kept.
     */
    public static final int MAX_MSG = 100;
    /**
     * Large icon decoded once at construction. It is null if decoding failed, and notifications
     * are then posted without a large icon.
     */
    private Bitmap logo;

    public static final String ACTION_NOTIFICATION_CLICKED = "com.dianping.push.CLICK_NOTIFICATION";

    static {
        b.a("65d393f3feffa4752662792deca82ff2");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private MerPushNotificationHelper(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        appContext = context.getApplicationContext();
        try {
            // Catches Throwable so that any error during decoding, not only exceptions, falls back
            // to no large icon.
            logo = BitmapFactory.decodeResource(context.getResources(), Push.environment.getNotificationIcon());
        } catch (Throwable t) {
            logo = null;
        }
    }

    public static MerPushNotificationHelper intance(Context context) {
        if (notificationHelper == null) {
            notificationHelper = new MerPushNotificationHelper(context);
        }
        return notificationHelper;
    }

    public void showPushNotification(JSONObject messageJson) {
        // API 26 and up require a notification channel, so that path is handed off. Everything
        // below runs only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showPushNotificationEx(messageJson);
            return;
        }
        try {
            // getString throws if pushmsgid or content is missing, which skips the whole
            // notification. Fields read with optString fall back to the environment defaults
            // instead.
            String pushId = messageJson.getString("pushmsgid");
            String title = messageJson.optString("title", Push.environment.getNotificationTitle());
            String tips = messageJson.getString("content");
            String url = messageJson.optString("url", Push.environment.getNotificationUrl());
            // The notification id is the channel field if it is nonzero, otherwise the hash of
            // pushmsgid. For example, every message with channel 5 uses id 5, so a newer one
            // replaces the older. With channel 0 or absent, each message id gets its own slot.
            int noticeId = messageJson.optInt("channel");
            if (noticeId == 0) {
                noticeId = messageJson.getString("pushmsgid").hashCode();
            }

            // 创建Notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setTicker(tips).setAutoCancel(true);

            if (logo != null) {
                builder = builder.setLargeIcon(logo);
            }

            // On Lollipop and later the small icon comes from getNotificationWhiteIcon and is
            // tinted with the environment's background color. Older releases use the plain small
            // icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(Push.environment.getNotificationWhiteIcon())
                        .setColor(appContext.getResources().getColor(Push.environment.getNotificationIconBgColor()));
            } else {
                builder.setSmallIcon(Push.environment.getNotificationSmallIcon());
            }

            builder.setContentText(tips).setContentTitle(title);

            builder.setPriority(Notification.PRIORITY_MAX);
            int soundType = messageJson.optInt("sound");
            // A sound value of 1 selects the default sound, 2 the default vibration and 3 the
            // default lights. Any other value, including 0 or a missing field, selects all
            // defaults.
            builder.setDefaults(soundType == 1 ? Notification.DEFAULT_SOUND
                    : soundType == 2 ? Notification.DEFAULT_VIBRATE
                    : soundType == 3 ? Notification.DEFAULT_LIGHTS
                    : Notification.DEFAULT_ALL);

            // 为了兼容低版本的Android，没有Channel的不用管 IMPORTANCE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }

            Notification notification = builder.build();

            // 数字含义
            // 0 震动/铃声/呼吸灯
            // 1 铃声
            // 2 震动
            // 3 呼吸灯
            int tipsType = messageJson.optInt("sound");
            // These fields are set on the already built Notification, on top of the builder
            // defaults. The {0, 500} pattern means no delay, then 500 ms of vibration. Sound 0
            // sets the ringtone, the vibration and the light flag together.
            if (tipsType == 1) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if (tipsType == 2) {
                long[] vibrates = {0, 500};
                notification.vibrate = vibrates;
            } else if (tipsType == 3) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            } else if (tipsType == 0) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                long[] vibrates = {0, 500};
                notification.vibrate = vibrates;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }

            // The target intent opens the url, limited to activities in this package, and is
            // flagged as coming from a push.
            Intent realIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            realIntent.setPackage(appContext.getPackageName());
            realIntent.putExtra("isFromPush", true);
            // A tap starts an activity for ACTION_NOTIFICATION_CLICKED in this package. It carries
            // the target intent and the raw message JSON, so the click goes through that action
            // before anything else.
            Intent intent = new Intent(ACTION_NOTIFICATION_CLICKED);
            intent.putExtra("realIntent", realIntent);
            intent.putExtra("jsonMsg", messageJson.toString());
            intent.setPackage(appContext.getPackageName());
            // noticeId doubles as the request code. With FLAG_UPDATE_CURRENT, messages that share
            // an id share one PendingIntent, and its extras are replaced by those of the newest
            // message.
            notification.contentIntent = PendingIntent.getActivity(appContext,
                    noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancelling first removes any shown notification with the same id, so the new one is
            // posted fresh rather than updated in place.
            mNotificationManager.cancel(noticeId);
            mNotificationManager.notify(noticeId, notification);

            // The id is recorded only after notify returns. An exception at any earlier step
            // leaves it unrecorded.
            setReceivedMsgId(pushId);
        } catch (Exception e) {
            StringBuilder e2string = new StringBuilder();
            e2string.append(e.toString()).append("\n");

            for (StackTraceElement element : e.getStackTrace()) {
                e2string.append(element.toString()).append("\n");
            }
            PushLog.error(TAG, e2string.toString());
        }
    }

    /**
     * The single channel that every notification from showPushNotificationEx is posted to.
     */
    private static final String CHANNEL_ID = "com.dianping.jla.push.DEFAULT_NOTIFICATION_CHANNEL_ID";

    private void showPushNotificationEx(JSONObject messageJson) {
        try {
            String pushId = messageJson.getString("pushmsgid");
            String title = messageJson.optString("title", Push.environment.getNotificationTitle());
            String tips = messageJson.getString("content");
            String url = messageJson.optString("url", Push.environment.getNotificationUrl());
            int noticeId = messageJson.optInt("channel");
            if (noticeId == 0) {
                noticeId = messageJson.getString("pushmsgid").hashCode();
            }

            // Notification Channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Created once. On API 26 and up the channel's importance, not the builder
                // priority, controls how the notification alerts. The platform keeps a channel's
                // importance after creation, so changing the importance here does not affect a
                // channel that already exists.
                if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "notification_channel", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("notification_channel_description");
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            // 创建Notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setTicker(tips).setAutoCancel(true);

            if (logo != null) {
                builder = builder.setLargeIcon(logo);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(Push.environment.getNotificationWhiteIcon())
                        .setColor(appContext.getResources().getColor(Push.environment.getNotificationIconBgColor()));
            } else {
                builder.setSmallIcon(Push.environment.getNotificationSmallIcon());
            }

            builder.setContentText(tips).setContentTitle(title);

            builder.setPriority(Notification.PRIORITY_MAX);
            // Unlike the older path, the sound field does not choose the builder defaults here.
            // Only the fields set after build vary with it.
            builder.setDefaults(Notification.DEFAULT_ALL);

            // 为了兼容低版本的Android，没有Channel的不用管 IMPORTANCE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }

            Notification notification = builder.build();

            // 数字含义
            // 0 震动/铃声/呼吸灯
            // 1 铃声
            // 2 震动
            // 3 呼吸灯
            int tipsType = messageJson.optInt("sound");
            if (tipsType == 1) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if (tipsType == 2) {
                long[] vibrates = {0, 500};
                notification.vibrate = vibrates;
            } else if (tipsType == 3) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            } else if (tipsType == 0) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                long[] vibrates = {0, 500};
                notification.vibrate = vibrates;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }

            Intent realIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            realIntent.setPackage(appContext.getPackageName());
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            realIntent.putExtra("isFromPush", true);
            Intent intent = new Intent(MerPushNotificationHelper.ACTION_NOTIFICATION_CLICKED);
            intent.putExtra("realIntent", realIntent);
            intent.putExtra("jsonMsg", messageJson.toString());
            intent.setPackage(appContext.getPackageName());
            // As in the older path, the id is the request code, so a newer message with the same
            // id updates this PendingIntent's extras.
            notification.contentIntent = PendingIntent.getActivity(appContext,
                    noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mNotificationManager.cancel(noticeId);
            mNotificationManager.notify(noticeId, notification);

            setReceivedMsgId(pushId);
        } catch (Exception e) {
            StringBuilder e2string = new StringBuilder();
            e2string.append(e.toString()).append("\n");

            for (StackTraceElement element : e.getStackTrace()) {
                e2string.append(element.toString()).append("\n");
            }
            PushLog.error(TAG, e2string.toString());
        }
    }

    /**
     * Rebuilds the list from the preference on every call. A read failure or an empty value gives
     * an empty list and false. Matching is by exact string equality, so a null argument is never
     * found.
     */
    public boolean containsMsgId(String msgId) {
        ArrayList<String> list = new ArrayList<String>();
        String msgIds = null;
        try {
            msgIds = PreferenceStore.getInstance(appContext)
                    .getString("msgIds", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(msgIds)) {
            String[] ids = msgIds.split(";");
            list.addAll(Arrays.asList(ids));
        }
        return list.contains(msgId);
    }

    /**
     * Reads the stored ids, drops the oldest from the front until fewer than MAX_MSG remain,
     * appends the new id and writes the list back. For example, with 100 ids stored the first is
     * dropped and the new id goes last, leaving 100. Ids already present are not checked, so a
     * repeated id is stored again.
     */
    public void setReceivedMsgId(String msgId) {
        ArrayList<String> list = new ArrayList<String>();
        String msgIds = null;
        try {
            msgIds = PreferenceStore.getInstance(appContext)
                    .getString("msgIds", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(msgIds)) {
            String[] ids = msgIds.split(";");
            list.addAll(Arrays.asList(ids));
        }
        // 最多只保存MAX_MSG条推送
        while (list.size() >= MAX_MSG) {
            list.remove(0);
        }
        list.add(msgId);
        msgIds = TextUtils.join(";", list);
        try {
            PreferenceStore.getInstance(appContext)
                    .putString("msgIds", msgIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
