/*
 * Describes one audio source as a Uri plus options for that source: a notification flag (off by
 * default), a cache flag (on by default) and optional media metadata. MCAudioPlayerWrapper copies
 * these into the player library's own parameter type when the source is set.
 */
package com.meituan.doraemon.sdk.media.audioplayer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.paladin.b;

public final class MCAudioPlayerParam {

    private Uri uri;

    private boolean mOpenNotification = false;
    private boolean mUseCache = true;
    private MediaMetadataCompat mMediaMetaData;

    static {
        b.a("056bb5c0cf517afc85f9a26c3023892a");
    }

    public MCAudioPlayerParam(@NonNull Uri uri) {
        this.uri = uri;
    }

    public MCAudioPlayerParam(@NonNull String url) {
        this.uri = Uri.parse(url);
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setMediaMetaData(MediaMetadataCompat mediaMetaData) {
        this.mMediaMetaData = mediaMetaData;
    }

    public MediaMetadataCompat getMediaMetaData() {
        return mMediaMetaData;
    }

    public boolean needUseCache() {
        return mUseCache;
    }

    public void useCachePath(boolean useCache) {
        this.mUseCache = useCache;
    }

    public boolean needNotification() {
        return mOpenNotification;
    }

    public void useNotification(boolean useNotification) {
        this.mOpenNotification = useNotification;
    }

    /**
     * Two params match when they are the same object or have equal Uris. The options and metadata
     * are ignored, and a null Uri on the other param never matches.
     */
    public boolean customEquals(MCAudioPlayerParam anotherData) {
        if (anotherData == null) {
            return false;
        }
        if (this == anotherData) {
            return true;
        }
        if (anotherData.getUri() != null) {
            return anotherData.getUri().equals(getUri());
        }
        return false;
    }
}
