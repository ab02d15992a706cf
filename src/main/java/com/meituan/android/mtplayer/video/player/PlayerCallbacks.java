/*
 * Every listener setter takes a callback that receives this interface as its player argument, so
 * one listener can serve several players and tell them apart. Positions and durations come back as
 * long, while seekTo takes an int msec and the video size comes as ints.
 */
package com.meituan.android.mtplayer.video.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A media player as the player pool and the video players drive it: where it draws, what it plays,
 * the play controls, and one listener per event.
 */
public interface PlayerCallbacks {

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    /**
     * Three ways to name a source: a path string, a Uri with request headers, or a byte range of
     * an open file descriptor; each may throw the checked IOException when it cannot be opened.
     */
    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSourceWithHeaders(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSourceFd(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Preparation does not block: the OnPreparedListener set below hears when the source is ready
     * to start.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void seekTo(int msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void release();

    void reset();

    void setVolume(float leftVolume, float rightVolume);

    void setSpeed(float speed);

    void setAudioStreamType(int streamType);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(CompletionListener listener);

    void setOnBufferingUpdateListener(BufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnStateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeListener listener);

    void setOnErrorListener(ErrorListener2 listener);

    void setOnInfoListener(InfoListener listener);
}
