/*
 * Forwards BaseVideoPlayer lifecycle events to an MTVideoPlayerView. It also lets callers hand the
 * player's SurfaceHolder to another view, or clear its display. Prepare, progress and buffer
 * callbacks run the base handling before notifying the view, and seeking is reported as
 * unsupported.
 */
package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.View;

class SurfaceVideoPlayer extends BaseVideoPlayer {
    static {
        com.meituan.android.paladin.b.a("ec70439bf88d95b102cd46f7cd90a0b3");
    }

    private final MTVideoPlayerView playerView;

    /**
     * @param playerView 播放视频的载体
     */
    public SurfaceVideoPlayer(@NonNull Context context, @NonNull final MTVideoPlayerView playerView) {
        super(context);
        this.playerView = playerView;
    }


    @Override
    protected void onStart() {
        playerView.onPlayerStart();
    }

    @Override
    protected void onStop() {
        playerView.onPlayerStop();
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        playerView.onVideoSizeChanged(width, height);
    }

    @Override
    protected void onRelease() {
        playerView.onPlayerRelease();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The base class's surfaceHolder is handed over so the view can show the prepared video.
        playerView.onPlayerPrepared(surfaceHolder);
    }

    @Override
    protected void onProgress(int progress) {
        super.onProgress(progress);
        playerView.onPlayerProgress(progress);
    }

    @Override
    protected void onBufferUpdate(int percent, int newDuration) {
        super.onBufferUpdate(percent, newDuration);
        // Passes the base class's rotation along with the buffer figures.
        playerView.onBufferingUpdate(percent, newDuration, rotation);
    }

    @Override
    protected boolean isInvisible() {
        // Counts as invisible when the base says so, or when the view is INVISIBLE or GONE.
        return super.isInvisible() || playerView.getVisibility() != View.VISIBLE;
    }


    /**
     * Does nothing until the holder exists. A null target clears the holder's display; any other
     * target is given the holder to attach.
     */
    void attachSurface(PlayerAttachable attachView) {
        if (surfaceHolder == null) { // not created yet
            return;
        }
        if (attachView == null) {
            surfaceHolder.setDisplay((SurfaceHolder) null);
            return;
        }
        attachView.onPlayerAttached(surfaceHolder);
    }

    void detachSurface() {
        if (surfaceHolder != null) {
            surfaceHolder.setDisplay((SurfaceHolder) null);
        }
    }

    @Override
    protected boolean supportsSeek() {
        return false;
    }
}
