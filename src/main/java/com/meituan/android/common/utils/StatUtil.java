/*
 * Tracks statistics sessions. A session ID is built and stored in the environment, and
 * launch-channel details are read from an activity's URI. The last quit time is kept in shared
 * preferences so that a later check can decide whether a new session is due.
 */
package com.meituan.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.meituan.android.common.statistics.channel.DefaultEnvironment;

public class StatUtil {
    private static final String QUIT_TIME = "quit_time";
    private static final long SESSION_VALIDITY = 1800000;

    public static Long updateStartTime(Long sStartTime, boolean hasNewSession) {
        // The start time is reset to now only when a new session began; otherwise the given value,
        // which may be null, is returned.
        return hasNewSession ? Long.valueOf(System.currentTimeMillis()) : sStartTime;
    }

    public static void startNewSession(Context context, DefaultEnvironment env) {
        // The session ID is the device ID followed by the current millisecond time, so IDs differ
        // between starts on one device.
        env.setEnvironment("msid", AppUtil.getDeviceId(context) + System.currentTimeMillis());
    }

    /**
     * Any lch query value is recorded, but only "push" reports a new session, and only then is
     * pushid recorded, if present.
     */
    public static boolean lchTriggerNewSession(Activity activity, DefaultEnvironment env) {
        boolean hasNewSession = false;
        Uri uri = activity.getIntent().getData();
        if (!(uri == null || uri.getQueryParameter("lch") == null)) {
            String lch = uri.getQueryParameter("lch");
            if (lch.equals("push")) {
                String pushId = uri.getQueryParameter("pushid");
                if (pushId != null) {
                    env.setEnvironment("pushid", pushId);
                }
                hasNewSession = true;
            }
            env.setEnvironment("lch", lch);
        }
        return hasNewSession;
    }

    public static boolean isMsidValid(Context context, DefaultEnvironment env) {
        // Returns true when no msid is set or more than 1800000 ms (30 minutes) have passed since
        // the stored quit time. For example, a quit at t and a check at t+1800001 gives true. With
        // no stored quit time the value read is 0, which also gives true.
        return env.getEnvironment().get("msid") == null || System.currentTimeMillis() - getQuitTime(context).longValue() > 1800000;
    }

    public static void witheQuitTime(Context context, Long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("report_sdk_store", Context.MODE_PRIVATE).edit();
        editor.putLong("quit_time", time.longValue());
        // commit writes synchronously, so the quit time is on disk before this returns.
        editor.commit();
    }

    public static Long getQuitTime(Context context) {
        return Long.valueOf(context.getSharedPreferences("report_sdk_store", Context.MODE_PRIVATE).getLong("quit_time", 0));
    }
}
