/*
 * Mutable description of one audio source: a Uri plus optional media metadata, a notification flag
 * and a cache flag. MCAudioPlayerWrapper reads these when setDataSource converts it into the
 * player library's parameter object. customEquals lets callers tell whether two params point at
 * the same source.
 */
package com.meituan.doraemon.media.audioplayer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

import com.meituan.android.paladin.b;

public final class MCAudioPlayerParam {
    static {
        b.a("2477f01267898ccac4e824206e6a4c68");
    }
    /**
     * 音频播放的数据源
     */
    private Uri uri;

    /**
     * Optional; stays null unless setMediaMetaData is called.
     */
    private MediaMetadataCompat mMediaMetaData;
    /**
     * 是否开启系统通知栏
     */
    private boolean mOpenNotification = false;
    /**
     * 是否允许使用本地的缓存
     */
    private boolean mUseCache = true;

    /**
     * Uri.parse does not check the string, so a malformed value still yields a Uri object.
     */
    public MCAudioPlayerParam(@NonNull String uri) {
        this.uri = Uri.parse(uri);
    }

    public MCAudioPlayerParam(@NonNull Uri uri) {
        this.uri = uri;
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
        return this.mUseCache;
    }

    /**
     * The cache flag defaults to true and the notification flag to false; both are read in
     * MCAudioPlayerWrapper.transferToAudioPlayerParam.
     */
    public void useCachePath(boolean cache) {
        this.mUseCache = cache;
    }

    public boolean needNotification() {
        return this.mOpenNotification;
    }

    public void useNotification(boolean notification) {
        this.mOpenNotification = notification;
    }

    /**
     * 自定义比较函数
     *
     * @param playerParam 需要比较的参数选项
     * @return 是否相同播放，相同播放的返回true,否则为false
     */
    public boolean customEquals(MCAudioPlayerParam playerParam) {
        // Compares only the Uri, ignoring metadata and flags, so two params built from the same
        // string return true. A null argument, or an argument whose Uri is null, returns false
        // unless it is this same object, even when this Uri is also null.
        if (playerParam == null) {
            return false;
        }
        if (this == playerParam) {
            return true;
        }
        if (playerParam.getUri() != null) {
            return playerParam.getUri().equals(getUri());
        }
        return false;
    }

}
