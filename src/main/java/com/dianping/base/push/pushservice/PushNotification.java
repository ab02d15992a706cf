/*
 * A plain holder for a notification's title, content and PendingIntent, whose public fields stay
 * null until assigned.
 */
package com.dianping.base.push.pushservice;

import android.app.PendingIntent;

import com.meituan.android.paladin.PaladinResources;

public class PushNotification {
    public String title;
    public String content;

    public PendingIntent pendingIntent;

    static {
        PaladinResources.record("314173f1ce461b70c9df4f45f637d830");
    }
}
