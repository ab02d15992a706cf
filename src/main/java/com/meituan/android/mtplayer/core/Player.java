package com.meituan.android.mtplayer.core;

import android.view.SurfaceHolder;

/** The player a video view drives: it draws into the view's surface and plays its data source. */
public interface Player {
    void setDisplay(SurfaceHolder holder);

    void setDataSource(DataSource dataSource);

    void prepare();

    void start();

    void pause();

    void seekTo(int position);

    void release();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setVolume(float leftVolume, float rightVolume);
}
