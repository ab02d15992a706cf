/*
 * Holds a download's completion flag, resume byte offset and total size; @Keep protects it from
 * code shrinking.
 */
package com.meituan.android.downloadmanager.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class DownloadStateData {

    static {
        b.a("d017282ef61a68edcdd415e4d319a5c6");
    }

    public boolean isComplete;
    public long breakPointBytes;
    public long totalBytes;
}
