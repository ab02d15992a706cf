/*
 * Holds a foreground notification's title, body text and content PendingIntent in mutable public
 * fields. They can be set directly after the no-argument constructor or all at once through the
 * three-argument one.
 */
package com.dianping.base.push.pushservice;

import android.app.PendingIntent;

import com.meituan.android.paladin.b;

public class ForegroundNotificationConfig {

  public String title;
  public String contentText;
  public PendingIntent contentIntent;

  static {
    b.a("314173f1ce461b70c9df4f45f637d830");
  }

  public ForegroundNotificationConfig() {
  }

  public ForegroundNotificationConfig(String title, String contentText, PendingIntent contentIntent) {
    this.title = title;
    this.contentText = contentText;
    this.contentIntent = contentIntent;
  }
}
