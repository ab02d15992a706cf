/*
 * Mutable record for one log item: times, duration, status, message, tags and a realtime flag.
 * extra starts empty rather than null, and hasMessage is false for a null or empty message.
 */
package com.dianping.networklog;

import android.text.TextUtils;

class NetworkLogEntry {
    long duration;
    long endTime;
    String extra = "";
    boolean isRealtime;
    String message;
    long startTime;
    int statusCode;
    String[] tags;

    static {
        com.meituan.android.paladin.b.a("74c7de8dcf57bd15b7f922488c58beb3");
    }

    boolean hasMessage() {
        return !TextUtils.isEmpty(this.message);
    }

    NetworkLogEntry() {
    }
}
