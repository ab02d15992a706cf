/*
 * Empty annotation with no members and default class-file retention.
 */
package com.meituan.android.mtplayer.video.callback;

public @interface DisplayMode {
}
