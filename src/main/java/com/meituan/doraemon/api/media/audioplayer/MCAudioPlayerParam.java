/*
 * Holds one playback request: the audio URI plus optional media metadata and two flags.
 * Notification is off and caching is on by default. The wrapper copies all of these into the
 * player library's parameter object.
 */
package com.meituan.doraemon.api.media.audioplayer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.paladin.b;

/**
 * MCAudioPlayer的参数对象。
 *
 * @see com.meituan.doraemon.api.media.audioplayer.MCAudioPlayer
 */
public final class MCAudioPlayerParam {
    private Uri uri;
    private MediaMetadataCompat mMediaMetaData;
    private boolean mOpenNotification = false;
    private boolean mUseCache = true;

    static {
        b.a("20e38c6b17407e637b6b15e37b608b3b");
    }

    public MCAudioPlayerParam(@NonNull Uri uri) {
        this.uri = uri;
    }

    public MCAudioPlayerParam(@NonNull String uri) {
        this.uri = Uri.parse(uri);
    }

    public Uri getUri() {
        return uri;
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

    public void useNotification(boolean openNotification) {
        mOpenNotification = openNotification;
    }

    /**
     * Equality looks only at the URI, so metadata and flags are ignored. A different instance
     * whose URI is null never matches, even when this URI is also null. For example, two params
     * built from the same string match even if their cache flags differ.
     */
    public boolean customEquals(MCAudioPlayerParam other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (other.getUri() != null) {
            return other.getUri().equals(getUri());
        }
        return false;
    }
}
