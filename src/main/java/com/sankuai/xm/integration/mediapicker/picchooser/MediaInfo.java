/*
 * Public holder of one media item's metadata; MediaFilter reads uri for type checks and fileSize
 * for size limits, and every field starts at its Java default.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.net.Uri;

import com.meituan.android.paladin.PaladinResources;

public class MediaInfo {
    public Uri uri;

    public long dateAdded;

    public String filePath;

    public String displayName;

    public String mimeType;

    public int mediaType;

    public long mediaId;

    public long duration;

    public long originalSize;

    public long fileSize;

    static {
        PaladinResources.register("61c84c1482de1a47204a70b5ae9d71ed");
    }
}
