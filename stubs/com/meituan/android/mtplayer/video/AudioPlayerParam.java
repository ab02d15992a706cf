package com.meituan.android.mtplayer.video;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.mtplayer.video.proxy.ProxyCacheConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's media player SDK (absent here): what an audio player plays, with the
 * members its callers use (the Doraemon wrapper, the audio service): the source, its metadata, whether a notification shows it, whether it is cached, and the
 * cache settings by name. It travels in the audio service's intents as a Parcelable; the cache
 * settings stay in the process that set them.
 */
public class AudioPlayerParam implements Parcelable {
    private final Uri uri;
    private MediaMetadataCompat mediaMetadata;
    private boolean showNotification;
    private boolean useCache;
    private final Map<String, Object> cacheConfigs = new HashMap<>();

    public AudioPlayerParam(Uri uri) {
        this.uri = uri;
    }

    protected AudioPlayerParam(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        mediaMetadata = in.readParcelable(MediaMetadataCompat.class.getClassLoader());
        showNotification = in.readInt() != 0;
        useCache = in.readInt() != 0;
    }

    public static final Creator<AudioPlayerParam> CREATOR = new Creator<AudioPlayerParam>() {
        @Override
        public AudioPlayerParam createFromParcel(Parcel in) {
            return new AudioPlayerParam(in);
        }

        @Override
        public AudioPlayerParam[] newArray(int size) {
            return new AudioPlayerParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeParcelable(mediaMetadata, flags);
        dest.writeInt(showNotification ? 1 : 0);
        dest.writeInt(useCache ? 1 : 0);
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

    public boolean isUseCache() {
        return useCache;
    }

    public void setCacheConfig(String name, ProxyCacheConfig config) {
        cacheConfigs.put(name, config);
    }

    public MediaMetadataCompat getMediaMetadata() {
        return mediaMetadata;
    }

    public boolean isShowNotification() {
        return showNotification;
    }
}
