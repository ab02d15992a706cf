/*
 * Base for player adapters that stores one client listener per playback event. Subclasses call the
 * protected notify methods when their engine reports that event. Each setter replaces the previous
 * listener, a null listener turns the matching notify into a no-op, and every notify passes this
 * player as the source. clearListeners drops all seven at once, so no later engine event reaches
 * the client.
 */
package com.meituan.android.mtplayer.video.player;

public abstract class AbstractMediaPlayer2 implements PlayerCallbacks {

    private OnPreparedListener preparedListener;
    private CompletionListener completionListener;
    private BufferingUpdateListener bufferingListener;
    private OnStateListener seekCompleteListener;
    private OnVideoSizeListener videoSizeListener;
    private ErrorListener2 errorListener;
    private InfoListener infoListener;

    /**
     * Setters are final; subclasses reach the stored listeners only through the notify methods
     * below.
     */
    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnStateListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public final void setOnErrorListener(ErrorListener2 listener) {
        errorListener = listener;
    }

    @Override
    public final void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    /**
     * Not final, so subclasses may extend it; SystemMediaPlayer calls it right after releasing its
     * engine.
     */
    public void clearListeners() {
        preparedListener = null;
        bufferingListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeListener = null;
        errorListener = null;
        infoListener = null;
    }

    protected final void notifyPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    protected final void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    protected final void notifyBufferingUpdate(int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifySeekComplete() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * Returns false when no listener is set, which tells the caller the error went unhandled;
     * otherwise the listener's own verdict is passed through.
     */
    protected final boolean notifyError(int what, int extra) {
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    /**
     * Same contract as notifyError: false without a listener, otherwise the listener's answer.
     */
    protected final boolean notifyInfo(int what, int extra) {
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }
}
