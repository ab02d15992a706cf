/*
 * Plays video on a SurfaceView placed inside this FrameLayout-based view, and relays player events
 * to registered PlayerControllerCallback listeners on the main thread. The usual order is
 * setDataSource, then startPlayback. startPlayback recreates the surface, starts the progress
 * timer (which also creates playerHandler) and makes the surface visible. When the surface is
 * created, openVideo builds or reuses an FSPlayer on a background thread and prepares it. FSPlayer
 * callbacks and the timer post numbered messages to PlayerHandler, which maps each number to one
 * listener method. The flags isPrepared, isVideoOnPlay and isPaused, together with the stored
 * positions, are shared by the playback methods, the player callback, the surface callback and the
 * timer thread.
 */
package com.meituan.android.mtplayer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.mtplayer.util.Logger;

import java.util.List;
import java.util.TimerTask;

public class MeituanVideoView extends VideoView {

    private static final String TAG = "MeituanVideoView";

    private SurfaceView surfaceView = null;

    private SurfaceHolder surfaceHolder = null;

    /**
     * Must be set before the surface is created; openVideo does nothing while this is null, and
     * onPrepared reads isAutoPlay from it.
     */
    private DataSource dataSource = null;

    /**
     * Created lazily by addPlayerControllerCallback. While it is null, PlayerHandler drops every
     * message.
     */
    private List<PlayerControllerCallback> playerControllerCallbacks = null;

    private Player player = null;

    /**
     * Created only in startProgressTimer. Until then, every send helper sees null and the event is
     * lost.
     */
    private PlayerHandler playerHandler = null;

    private java.util.Timer progressTimer = null;

    private TimerTask progressTask = null;

    /**
     * Last position in milliseconds, as known to this view. It is written by the timer,
     * seekToPercent and release (reset to 0), and reported in progress messages. playIfPrepared
     * treats a value above 0 as a point to resume from.
     */
    private int currentPosition = 0;

    private int duration = 0;

    /**
     * Position captured at pause time; playIfPrepared seeks to it when pendingPauseSeek is set.
     */
    private int pausePosition = 0;

    /**
     * Position captured by release before the player is dropped; playIfPrepared seeks there first
     * on the next prepare.
     */
    private int savedPosition = 0;

    /**
     * When true, playIfPrepared starts, seeks to pausePosition and pauses again. It also makes
     * resume go through playIfPrepared instead of a direct start.
     */
    private boolean pendingPauseSeek = false;

    /**
     * Set by pause and cleared by resume; while set, onPrepared will not auto-play.
     */
    private boolean isPaused = false;

    /**
     * True between onPrepared and either surface destruction or release; playIfPrepared and
     * restart act only while it holds.
     */
    private boolean isPrepared = false;

    /**
     * True once playback has been started through this view and false after completion, release or
     * surface loss. pause and resume use it to decide whether a direct player call is valid.
     */
    private boolean isVideoOnPlay = false;

    public MeituanVideoView(Context context) {
        super(context);
        initSurfaceView();
    }

    public MeituanVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
    }

    @SuppressLint("NewApi")
    public MeituanVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
    }

    /**
     * Removing any pending message with the same code first keeps at most one of each event
     * queued, so rapid repeats collapse into the latest one.
     */
    private void sendEmptyMessageOnce(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Same collapsing as above for messages carrying arguments. The newer arguments, such as a
     * newer buffering percent, replace the queued ones.
     */
    private void sendMessageOnce(Handler handler, Message msg) {
        if (handler != null) {
            handler.removeMessages(msg.what);
            handler.sendMessage(msg);
        }
    }

    /**
     * Always leaves a fresh, hidden SurfaceView filling this view with surfaceCallback attached.
     * Any previous view is detached and its Surface released first, so a restart never reuses an
     * old surface.
     */
    private void initSurfaceView() {
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView.setVisibility(View.GONE);

            surfaceView.getHolder().getSurface().release();
            surfaceView = null;
            surfaceHolder = null;
        }
        surfaceView = new SurfaceView(getContext());
        surfaceView.setVisibility(View.GONE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        addView(surfaceView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Tears down any earlier timer, task and handler before creating new ones, so only one ticker
     * and one handler are ever live. The handler is bound to the main looper so listener calls run
     * on the UI thread.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler = null;
        }
        playerHandler = new PlayerHandler(Looper.getMainLooper());
        progressTimer = new java.util.Timer();
        progressTask = new ProgressTimerTask();
        // The first tick comes after 500 ms and later ticks every 1000 ms. ProgressTimerTask
        // counts stalls in steps of that 1000 ms period.
        progressTimer.schedule(progressTask, 500, 1000);

    }

    /**
     * Runs the player setup on a new thread, so this method returns before prepare finishes.
     * Readiness is signalled later through onPrepared.
     */
    private void openVideo() {
        if (dataSource == null) {
            Logger.log(TAG, "openVideo() mPlayParam is null, do nothing");
            return;
        }
        new Thread() {
            @Override
            public void run() {

                // Setup is skipped if the surface has been lost before the thread runs.
                if (surfaceHolder != null) {
                    Player player = MeituanVideoView.this.player;

                    if (player == null) {
                        Logger.log(TAG, "openVideo() mPlayer is null, create mPlayer");
                        player = new FSPlayer(playerCallback);
                        MeituanVideoView.this.player = player;
                    }

                    // attach the surface
                    player.setDisplay(surfaceHolder);

                    // mount data source
                    player.setDataSource(dataSource);

                    // begin
                    player.prepare();

                    // Code 1 makes PlayerHandler call onPreparing on every listener.
                    sendEmptyMessageOnce(playerHandler, 1);

                }
            }
        }.start();

        Logger.log(TAG, "openVideo() has invoked play method of player");
    }

    /**
     * start the playback
     */
    public void startPlayback() {

        // The surface is recreated first so the timer and visibility change apply to a fresh
        // surface. Making it visible is what leads to surfaceCreated and openVideo.
        initSurfaceView();

        startProgressTimer();

        if (surfaceView != null) {

            surfaceView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * seek the player to some position
     *
     * @param pos position in the scale of 100
     */
    public void seekToPercent(int pos) {

        if (player != null) {

            // The percentage is applied to the player's current duration in integer math. For
            // example, a duration of 60000 with pos 25 gives 60000*25/100 = 15000.
            currentPosition = player.getDuration() * pos / 100;
            player.seekTo(currentPosition);

            // Code 7 notifies listeners right away, so the progress UI does not wait for the next
            // timer tick.
            sendEmptyMessageOnce(playerHandler, 7);
        }

    }

    /**
     * get data source
     *
     * @return data source
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * set data source
     *
     * @param dataSource dataSource
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * add player controller callback
     *
     * @param playerControllerCallback playerControllerCallback
     */
    public void addPlayerControllerCallback(PlayerControllerCallback playerControllerCallback) {
        Logger.log(TAG, "addPlayerControllerCallback");

        if (playerControllerCallbacks == null) {
            playerControllerCallbacks = new java.util.ArrayList<PlayerControllerCallback>();
        }

        // Adding the same listener twice has no effect; each listener is notified once per event.
        if (!playerControllerCallbacks.contains(playerControllerCallback)) {
            playerControllerCallbacks.add(playerControllerCallback);
        }

    }

    /**
     * play the player if the video is prepared
     */
    public void playIfPrepared() {
        // Does nothing before onPrepared. It first returns to savedPosition, the position stored
        // by the last release.
        if (isPrepared) {
            player.seekTo(savedPosition);

            isVideoOnPlay = true;

            if (pendingPauseSeek) {
                player.start();

                player.seekTo(pausePosition);
                pause();
            } else {
                // A positive currentPosition means an earlier position is known, so playback
                // resumes there through resume(). From position 0, playback starts and code 3
                // sends onPlayStart.
                if (currentPosition > 0) {
                    player.seekTo(currentPosition);
                    resume();
                } else {
                    player.start();
                    sendEmptyMessageOnce(playerHandler, 3);
                }
            }
        }
    }

    /**
     * remove player controller callback
     *
     * @param playerControllerCallback playerControllerCallback
     */
    public void removePlayerControllerCallback(PlayerControllerCallback playerControllerCallback) {
        Logger.log(TAG, "removePlayerControllerCallback");

        if (playerControllerCallbacks != null) {
            playerControllerCallbacks.remove(playerControllerCallback);
        }

    }

    /**
     * restart the player
     */
    public void restart() {

        // With a prepared player, it rewinds in place (seekToPercent(0) also sets currentPosition
        // to 0) and plays. Otherwise the whole surface and player setup runs again through
        // startPlayback.
        if (player != null && isPrepared) {
            seekToPercent(0);
            player.start();

            isVideoOnPlay = true;
        } else {
            startPlayback();
        }

    }

    /**
     * for restore the player to playing status
     */
    public void resume() {
        Logger.log(TAG, "entry resume,isVideoOnPlay==" + isVideoOnPlay);

        // Cleared before any check, so even if the player is not ready yet, a later onPrepared may
        // auto-play.
        isPaused = false;

        // The direct start applies only to a video that was already playing and has no pending
        // paused seek. Code 4 sends onPlayStateChanged(true).
        if (player != null && isVideoOnPlay && !pendingPauseSeek) {

            player.start();

            sendEmptyMessageOnce(playerHandler, 4);

        } else if (player != null && isPrepared) {

            // Otherwise a prepared but not yet started video goes through the full playIfPrepared
            // path.
            playIfPrepared();
        }

    }

    /**
     * pause the player
     */
    public void pause() {
        Logger.log(TAG, "entry pause,isVideoOnPlay==" + isVideoOnPlay);

        if (player != null && isVideoOnPlay) {

            player.pause();

            // Read after pausing so the stored position matches where the player stopped. Code 5
            // sends onPlayStateChanged(false).
            pausePosition = getCurrentPosition();

            sendEmptyMessageOnce(playerHandler, 5);

        }

        // Set even when nothing is playing, so a video still preparing will not auto-play once
        // ready.
        isPaused = true;

    }

    /**
     * release the resources
     */
    public void release() {

        try {

            // Must run before the player is released, because getCurrentPosition returns 0 once
            // player is null.
            savedPosition = getCurrentPosition();

            if (progressTimer != null) {

                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }

            currentPosition = 0;

            // Pending messages are purged before the handler is dropped. Later events then find
            // playerHandler null and are discarded until startPlayback creates a new one.
            if (playerHandler != null) {
                playerHandler.removeCallbacksAndMessages(null);
                sendEmptyMessageOnce(playerHandler, 7);
                playerHandler = null;
            }

            if (player != null) {

                if (isVideoOnPlay) {
                    player.pause();

                    isVideoOnPlay = false;
                }

                player.release();

                player = null;

            }
            if (surfaceView != null) {

                removeView(surfaceView);

                surfaceView.setVisibility(View.GONE);

                surfaceView.getHolder().getSurface().release();

                surfaceView = null;
                surfaceHolder = null;
            }


            // Any exception during teardown is swallowed, so fields after the failing step may
            // keep their old values.
            isPrepared = false;
        } catch (Exception ignore) {

        }

    }

    /**
     * whether the player is playing
     *
     * @return the player is playing
     */
    public boolean isPlaying() {

        // Reports false when no player exists, rather than failing.
        return player != null && player.isPlaying();
    }

    /**
     * get current position
     *
     * @return current position of player
     */
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    /**
     * get play duration
     *
     * @return duration
     */
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }

        return 0;
    }

    /**
     * get video height
     *
     * @return video height
     */
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }

        return 0;
    }

    /**
     * get video width
     *
     * @return video width
     */
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }

        return 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (this.player != null) {
            this.player.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * FSPlayer events may arrive off the main thread. Each one becomes a numbered message so
     * listeners are called only from PlayerHandler on the main looper.
     */
    private FSPlayerCallback playerCallback = new FSPlayerCallback() {


        @Override
        public boolean onError(int what, int extra) {

            Logger.log(TAG, "entry mFSPlayerCallback onError what("
                    + what + "),extra(" + extra + ")");

            Message message = new Message();
            // Code 10 carries the player's what and extra in arg1 and arg2 for listeners' onError.
            message.what = 10;
            message.arg1 = what;
            message.arg2 = extra;

            sendMessageOnce(playerHandler, message);

            return true; // means onError has been handled
        }

        @Override
        public void onPrepared() {
            Logger.log(TAG, "entry mFSPlayerCallback onPrepared");


            // Set before the notification and the auto-play check, so playIfPrepared sees the
            // player as ready.
            isPrepared = true;

            sendEmptyMessageOnce(playerHandler, 2);

            // Auto-play happens only if the data source asks for it and no pause came in while
            // preparing.
            if (dataSource.isAutoPlay() && !isPaused) {

                playIfPrepared();

            }

        }

        @Override
        public void onCompletion() {
            Logger.log(TAG, "entry mFSPlayerCallback onCompletion");

            // Cleared so that a later pause or resume does not treat the finished video as still
            // playing. Code 6 sends onCompletion.
            isVideoOnPlay = false;

            sendEmptyMessageOnce(playerHandler, 6);

        }

        @Override
        public void onSeekComplete() {
            Logger.log(TAG, "entry mFSPlayerCallback onSeekComplete");

        }

        @Override
        public void onBufferingUpdate(int percent) {
            Logger.log(TAG, "entry mFSPlayerCallback onBufferingUpdate "
                    + "percent("
                    + percent + ")");
            Message message = new Message();
            // Code 8 carries the buffer percentage in arg1. Repeated updates collapse to the
            // newest.
            message.what = 8;
            message.arg1 = percent;

            sendMessageOnce(playerHandler, message);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.log(TAG, "entry mFSPlayerCallback " +
                    "onVideoSizeChanged width("
                    + width + "),height(" + height + ")");

            Message message = new Message();
            // Code 9 carries the new width and height in arg1 and arg2.
            message.what = 9;
            message.arg1 = width;
            message.arg2 = height;

            sendMessageOnce(playerHandler, message);
        }

        @Override
        public boolean onInfo(int what, int extra) {
            Logger.log(TAG, "entry mFSPlayerCallback onInfo what("
                    + what + "),extra(" + extra + ")");

            // Info events are only logged and are reported as handled.
            return true;
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.log(TAG, "entry surfaceCreated");
            // The holder from the callback replaces the stored one before openVideo reads it on
            // its worker thread.
            surfaceHolder = holder;

            openVideo();

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            Logger.log(TAG, "entry surfaceChanged");

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log(TAG, "entry surfaceDestroyed");

            // The player is tied to this surface. Losing the surface releases it and clears
            // readiness, so the next surfaceCreated builds a new FSPlayer in openVideo.
            isPrepared = false;

            if (player != null) {


                if (isVideoOnPlay) {
                    player.pause();
                    isVideoOnPlay = false;
                }

                player.release();

                player = null;

            }


            if (surfaceHolder != null) {
                surfaceHolder.getSurface().release();
                surfaceHolder = null;
            }
        }
    };

    /**
     * Runs on the Timer's own thread every second. It polls the player, detects stalled playback
     * and asks the handler to publish progress.
     */
    private class ProgressTimerTask extends java.util.TimerTask {

        /**
         * Position seen on the previous tick; a change resets the stall count.
         */
        private int lastPosition = 0;

        /**
         * Approximate time the position has stayed unchanged, counted in 1000 ms ticks.
         */
        private int stalledMillis = 0;

        @Override
        public void run() {

            Player player = MeituanVideoView.this.player;
            // Paused, finished or missing players are not polled, so stall counting happens only
            // during active playback.
            if (player == null || !player.isPlaying()) {

                return;
            }

            currentPosition = player.getCurrentPosition();

            duration = player.getDuration();


            // Example: the position reads 5000 on four ticks in a row. The first reading records
            // it, and the next three add 1000, 2000 and 3000 ms. The third repeat exceeds 2000, so
            // the player is restarted.
            if (lastPosition == currentPosition) {
                stalledMillis += 1000;

            } else {
                stalledMillis = 0;
                lastPosition = currentPosition;
            }
            // playback looks stuck: pause and start again
            if (stalledMillis > 2000) {
                player.pause();

                player.start();
                stalledMillis = 0;
            }

            // Progress is published only once a positive duration is known, so listeners never
            // receive a zero total.
            if (duration > 0) {
                sendEmptyMessageOnce(playerHandler, 7);
            }

        }

    }

    /**
     * Dispatches on the main looper. Each message code maps to one PlayerControllerCallback
     * method, called on every registered listener in registration order.
     */
    private class PlayerHandler extends Handler {
        PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // With no listener list yet, every event is dropped.
            if (msg == null || playerControllerCallbacks == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onPreparing();
                    }
                    break;
                case 2:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onPrepared();
                    }
                    break;
                case 3:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onPlayStart();
                    }
                    break;
                case 4:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onPlayStateChanged(true);
                    }
                    break;
                case 5:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onPlayStateChanged(false);
                    }
                    break;
                case 6:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onCompletion();
                    }
                    break;
                case 7:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onProgressUpdate(currentPosition, duration);
                    }
                    break;
                case 8:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onBufferingUpdate(msg.arg1);
                    }
                    break;
                case 9:
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {
                        playerControllerCallback.onVideoSizeChanged(msg.arg1, msg.arg2);
                    }
                    break;
                case 10:
                    // stop at the first callback that handles the error
                    for (PlayerControllerCallback playerControllerCallback : playerControllerCallbacks) {

                        // Listeners after the one that returns true do not see this error.
                        if (playerControllerCallback.onError(msg.arg1, msg.arg2)) {
                            break;
                        }

                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);

        }

    }

}
