package com.meituan.android.mtplayer.video;

import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.mtplayer.video.proxy.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's media player SDK (absent here): what an audio player plays, with the
 * members its Doraemon callers use: the source, its metadata, whether a notification shows it,
 * whether it is cached, and the cache settings by name.
 */
public class AudioPlayerParam {
    private final Uri uri;
    private MediaMetadataCompat mediaMetadata;
    private boolean showNotification;
    private boolean useCache;
    private final Map<String, c> cacheConfigs = new HashMap<>();

    public AudioPlayerParam(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Sets the metadata. */
    public void a(MediaMetadataCompat mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }

    /** Sets whether to cache the source. */
    public void a(boolean useCache) {
        this.useCache = useCache;
    }

    /** Sets whether a notification shows the playback. */
    public void b(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /** Whether to cache the source. */
    public boolean b() {
        return useCache;
    }

    /** Puts the cache settings under a name ("music"). */
    public void a(String name, c config) {
        cacheConfigs.put(name, config);
    }

    public MediaMetadataCompat getMediaMetadata() {
        return mediaMetadata;
    }

    public boolean isShowNotification() {
        return showNotification;
    }
}
