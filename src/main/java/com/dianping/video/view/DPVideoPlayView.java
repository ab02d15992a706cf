/*
 * Plays a video file onto this view's surface through a MediaPlayer, with optional looping, a
 * start-to-end segment, muting, progress callbacks and one-shot seek callbacks. setPlayVideoPath
 * reads the frame size and rotation up front. playVideo either waits until onSurfaceInit marks the
 * surface created, or builds a player whose prepared listener picks one path: run queued tasks,
 * restore a saved position, seek to the segment start, or start directly. The seek-complete
 * listener then starts playback and a CountDownTimer, which reports progress and ends or loops the
 * segment. mPlayerStatus and mSeekStatus hold the shared state that the public methods check, and
 * stopVideo releases the player so the next playVideo builds a fresh one.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.dianping.video.videofilter.gpuimage.Rotation;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Relies on the base view for mSurfaceTexture, mRotation, mSurfaceWidth/mSurfaceHeight,
 * surfaceIsValid, the watchdog calls, doVideoEnterAni and the onSurfaceInit hook, none of which
 * are declared here.
 */
public class DPVideoPlayView extends DPVideoBaseView {

    private static final String TAG = "DPVideoPlayView";

    /**
     * Default tick period in milliseconds for the progress timer; setRequestProgressInterval
     * replaces it with any positive value.
     */
    private static final int REQUEST_PROGRESS_INTERVAL = 100;

    private String mPlayVideoPath;

    private MediaPlayer mMediaPlayer;

    private boolean mLooping;

    private boolean mIsSquare;

    private boolean mIsFullMode;

    /**
     * True once a segment start was applied by the prepared listener or playVideo(int, int); it
     * decides whether the timer ends at mPlayEndPoint or at the full duration, and whether
     * onFinish loops or stops.
     */
    private boolean mABRepeating;

    private boolean mMute;

    /**
     * Set when playVideo runs before the surface exists, so onSurfaceInit can start playback
     * later.
     */
    private boolean mIsPlayWhenCreate;

    /**
     * Status flow: WAITING while preparing, READY once prepared, PLAYING, PAUSE, ERROR from the
     * error listener or a failed setup, RELEASE after stopVideo.
     */
    public static final int STATUS_READY = 0;

    public static final int STATUS_WAITING = 1;

    public static final int STATUS_PLAYING = 2;

    public static final int STATUS_PAUSE = 3;

    public static final int STATUS_ERROR = 4;

    public static final int STATUS_RELEASE = 5;

    /**
     * Seek states kept in mSeekStatus: forcePlayerSeekTo refuses to run while WAITING, the seek
     * listener sets COMPLETE, and errors set FAIL.
     */
    public static final int SEEK_WAITING = 6;

    public static final int SEEK_COMPLETE = 7;

    public static final int SEEK_FAIL = 8;

    private int mPlayerStatus;

    private int mSeekStatus = SEEK_COMPLETE;

    /**
     * Set only by onSurfaceInit and never reset in this class.
     */
    private boolean mIsCreated;

    /**
     * Segment bounds in milliseconds, where -1 means unset. A start of 0 or more makes the
     * prepared listener seek to it instead of starting directly.
     */
    private int mPlayStartPoint = -1;

    private int mPlayEndPoint = -1;

    /**
     * Stay -1 until setPlayVideoPath parses them; adjustSurfaceViewSize does nothing while either
     * one is negative.
     */
    private int mPlayVideoWidth = -1;

    private int mPlayVideoHeight = -1;

    private CountDownTimer mCountDownTimer;

    private int mRequestProgressInterval = REQUEST_PROGRESS_INTERVAL;

    /**
     * Position saved by onPause. The prepared listener seeks back to it when mNeedRestoreStatus is
     * set, then resets it to -1.
     */
    private int mLastPosition = -1;

    private OnPlayerStatusListener mPlayerStatusListener;

    private boolean mNeedVideoEnterAni = false;

    private boolean mNeedRestoreStatus = true;

	/**
	 * Result of the last seek callback. When true, the seek listener returns without starting
	 * playback or the timer; internal seeks set it to false first so they always resume.
	 */
	private boolean mSeekCompletionAndReturen = false;

	private OnSeekCompletionCallback mOnSeekCompletionCallback;

    /**
     * Positions in milliseconds. When mNeedVideoEnterAni is on, a tick that falls within 100 ms
     * after any divider plays the enter animation.
     */
    private List<Integer> videoDividers = new ArrayList<>();//load animation

    static {
        b.a("c7964c5cc83622efaedd6b6b54082eec");
    }

    /**
     * Held for a single seek only, because runSeekCompletionCallbacks clears it after calling it.
     */
    public interface OnSeekCompletionCallback{

        /**
         * 返回true 表示seek完成后直接return, 不需要播放视频
         * @return
         */
    	boolean onSeekComplete();
	}

	/**
	 * onProgress receives the fraction of the segment elapsed, from mPlayStartPoint to
	 * mPlayEndPoint, and 1.0 at the end.
	 */
	public interface OnPlayerStatusListener {

        public void onProgress(float progress);

        public void onStart();

        public void onCompletion();

        public void onError(int what, int extra);
    }

    public DPVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DPVideoPlayView(Context context) {
        super(context);
    }

    /**
     * The position is read between pause and stop because stopVideo releases the player, after
     * which getCurrentPosition returns 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        mLastPosition = getCurrentPosition();
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int getPlayerStatus() {
        return mPlayerStatus;
    }

    /**
     * An empty path is ignored and the previous path is kept. If reading the metadata fails, the
     * failure is only printed, width and height stay as they were, and mRotation is left
     * unchanged.
     */
    public void setPlayVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        mPlayVideoPath = videoPath;

        //获取视频宽高属性
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mPlayVideoPath);
            String rotation = mmr.extractMetadata(24);
            String widthStr = mmr.extractMetadata(18);
            if (!TextUtils.isEmpty(widthStr)) {
                mPlayVideoWidth = Integer.parseInt(widthStr);
            }
            String heightStr = mmr.extractMetadata(19);
            if (!TextUtils.isEmpty(heightStr)) {
                mPlayVideoHeight = Integer.parseInt(heightStr);
            }
            // Only the four strings "0", "90", "180" and "270" are matched; any other value leaves
            // mRotation as it was.
            if (!TextUtils.isEmpty(rotation)) {
                if (rotation.equals("90")) {
                    mRotation = Rotation.ROTATION_90;
                } else if (rotation.equals("270")) {
                    mRotation = Rotation.ROTATION_270;
                } else if (rotation.equals("180")) {
                    mRotation = Rotation.ROTATION_180;
                } else if (rotation.equals("0")) {
                    mRotation = Rotation.NORMAL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
        }
    }

    public void restoreLastPosition(boolean restora) {
        mNeedRestoreStatus = restora;
    }

    public void setLooping(boolean loop) {
        mLooping = loop;
    }

    /**
     * Rejects a negative start or a start after the end; an equal start and end is accepted. It
     * also returns false when the range is unchanged, so playVideo(int, int) does nothing when it
     * is called again with the same values.
     */
    public boolean setABRepeating(int startMs, int endMs) {
        if (startMs < 0 || startMs > endMs) {
            Log.w(TAG, "Invalid setABRepeating parameters!");
            return false;
        }
        if (startMs == mPlayStartPoint && endMs == mPlayEndPoint)
            return false;
        mPlayStartPoint = startMs;
        mPlayEndPoint = endMs;
        return true;
    }

    /**
     * The flag is stored so that a player created later also starts silent.
     */
    public void setMute(boolean mute) {
        mMute = mute;
        if (mMediaPlayer != null) {
            if (mute) {
                mMediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * @param volume 取值范围0-1
     */
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * If playing, it jumps to the new start through the shared seek listener, which rebuilds the
     * timer. The completion listener is removed so the timer's onFinish handles the segment end.
     * Otherwise the player is rebuilt so that the prepared listener applies the new range.
     */
    public void playVideo(int startMs, int endMs) {
        if (!setABRepeating(startMs, endMs)) {
            return;
        }
        if (isPlaying()) {
            if (mPlayStartPoint >= 0) {
            	
				mABRepeating = true;

                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                mSeekCompletionAndReturen = false;
                mMediaPlayer.seekTo(mPlayStartPoint);


                mMediaPlayer.setOnCompletionListener(null);

            }
            
			
        } else {
            stopVideo();
            playVideo();
        }
    }

    public void setRequestProgressInterval(int millis) {
        if(millis <= 0) {
        	return;
        }
        mRequestProgressInterval = millis;
    }

    public void playVideo() {
        // startWatchDog runs before every check, so it is called even when playVideo then returns
        // early.
        startWatchDog();

        // The surface isn't ready yet, so the request is recorded and onSurfaceInit calls this
        // method again.
        if (!mIsCreated) {
            mIsPlayWhenCreate = true;
            return;
        }
        // A second call while preparing or playing is ignored.
        if (mPlayerStatus == STATUS_WAITING || mPlayerStatus == STATUS_PLAYING) {
            return;
        }
        if (TextUtils.isEmpty(mPlayVideoPath)) {
            return;
        }
        mPlayerStatus = STATUS_WAITING;
        // Without a player, one is built and prepared asynchronously; with one, the existing ready
        // or paused player is resumed.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            if (mMute) {
                mMediaPlayer.setVolume(0.0f, 0.0f);
            }

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onCompletion();
                    }

                    // Looping restarts from 0. Because the flag is false, the seek listener keeps
                    // playing and builds a new timer.
                    if (mLooping == true)  {
                        mSeekCompletionAndReturen = false;
                        mMediaPlayer.seekTo(0);
                        mMediaPlayer.start();
                    } else {
                        pauseVideo();
                    }
                }
            });
            // Order of choices: queued tasks first, then the saved position, then a segment seek
            // or a direct start.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayerStatus = STATUS_READY;

					mp.setOnSeekCompleteListener(mSeekCompleteListener);

                    // In segment mode, playback begins through a seek; the seek listener starts
                    // the player and the timer once the seek lands.
                    if (mPlayStartPoint >= 0) {
 
						mABRepeating = true;

                        mSeekCompletionAndReturen = false;

						// run tasks queued before the player was prepared
                        if (!tasks.isEmpty()) {

                            runTasksWhichdoOnPlayerPrepared();
                        } else  if(mNeedRestoreStatus && mLastPosition >=0){

                            // The callback returns true, so the seek listener returns without
                            // starting. The player stays READY, showing the frame at the saved
                            // position.
                            seekTo(mLastPosition, new OnSeekCompletionCallback() {
								@Override
								public boolean onSeekComplete() {
									return true;
								}
                            });

                            mLastPosition = -1;
                        } else {
                            mp.seekTo(mPlayStartPoint);
                        }

                        // In segment mode the timer's onFinish, not MediaPlayer completion,
                        // decides whether to loop or stop.
                        mp.setOnCompletionListener(null);
                    } else {
                        mABRepeating = false;
                        // run tasks queued before the player was prepared
                        if (!tasks.isEmpty()) {
                            runTasksWhichdoOnPlayerPrepared();
                        } else  if(mNeedRestoreStatus && mLastPosition >=0){
                            seekTo(mLastPosition, new OnSeekCompletionCallback() {
								@Override
								public boolean onSeekComplete() {
									return true;
								}
                            });

                            mLastPosition = -1;

                        } else {
                            // With no segment, the timer built below runs from position 0 to the
                            // full duration.
                            mp.start();
                            if (mPlayerStatusListener != null) {
                                mPlayerStatusListener.onStart();
                            }
                            mPlayerStatus = STATUS_PLAYING;
                            //播放重复段
                            try {
                                generateABRepeatingCountDownTimer().start();
                            } catch (RuntimeException e) {
                                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Clears queued tasks so that a pending forced seek is not replayed on a later
            // prepare. Returning false lets MediaPlayer go on to call the completion listener.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    mPlayerStatus = STATUS_ERROR;
                    mSeekStatus = SEEK_FAIL;

                    synchronized (tasks) {
                        tasks.clear();
                    }

                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onError(what, extra);
                    }

                    Log.d(TAG, " on error what=" + what + " extra=" + extra);
                    return false;
                }
            });

            Surface surface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            // On a setup failure the player is dropped and the status is set to ERROR, so a later
            // playVideo or forcePlayerSeekTo builds a new player.
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mPlayVideoPath);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mPlayerStatus = STATUS_ERROR;
                mSeekStatus = SEEK_FAIL;
            }
        } else {
            // Status and onStart are set before start(); if start throws, restartVideo stops and
            // rebuilds the player.
            mPlayerStatus = STATUS_PLAYING;
            if (mPlayerStatusListener != null) {
                mPlayerStatusListener.onStart();
            }
            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                restartVideo();
                return;
            }
            //播放重复段
            try {
                generateABRepeatingCountDownTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                e.printStackTrace();
            }
        }
        Log.d(TAG, " play video");
    }

    /**
     * Listeners are detached first so that callbacks from the released player cannot change this
     * view's state. The countdown timer is not cancelled here; its next tick sees a null player
     * and cancels itself.
     */
    public synchronized void stopVideo() {
        stopWatchDog();
        if (mMediaPlayer != null) {
            mPlayerStatus = STATUS_RELEASE;
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnCompletionListener(null);

            mMediaPlayer.setOnSeekCompleteListener(null);

            try {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;

            Log.d(TAG, " stop video");
        }
    }

    /**
     * Only acts from PLAYING. It cancels the timer so progress and the segment end stop; a later
     * playVideo rebuilds the timer from the current position.
     */
    public void pauseVideo() {
        if (mPlayerStatus != STATUS_PLAYING) {
            return;
        }
        stopWatchDog();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mPlayerStatus = STATUS_PAUSE;
        }
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        Log.d(TAG, " pause video");
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Needs a valid surface. While playing, it seeks to the segment start or to 0 and lets the
     * seek listener rebuild the timer; otherwise it stops and plays again from scratch.
     */
    public void restartVideo() {
        if (!surfaceIsValid) {
            return;
        }
        if (isPlaying()) {
            final int startPos = mABRepeating? mPlayStartPoint : 0;
            Log.d(TAG, "startPos:" + startPos);

                mSeekCompletionAndReturen = false;
                mMediaPlayer.seekTo(startPos);

        } else {
            Log.d(TAG, "stopVideo and playVideo");
            stopVideo();
            playVideo();
        }
        Log.d(TAG, " restart video");
    }

    /**
     * Ignored for a negative position or in ERROR. The callback is stored only when a player
     * exists. On API 26 and above, SEEK_CLOSEST lands on the exact frame rather than a nearby sync
     * frame.
     */
    public void seekTo(int ms, OnSeekCompletionCallback callback) {
        if (ms < 0 || mPlayerStatus == STATUS_ERROR) {
            return;
        }
        if (mMediaPlayer != null) {

            this.mOnSeekCompletionCallback = callback;

            try {
                //重设startMs参数的后果是必须要seek到指定位置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo(ms,
                            MediaPlayer.SEEK_CLOSEST);
                } else {
                    mMediaPlayer.seekTo(ms);
                }
                
                Log.d(TAG, " seekto msec=" + ms);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayerStatusListener(OnPlayerStatusListener l) {
        mPlayerStatusListener = l;
    }

    public void setSquare(boolean square) {
        mIsSquare = square;
    }

    public void setFullMode(boolean fullMode) {
        mIsFullMode = fullMode;
    }

    public int getPlayVideoWidth() {
        return mPlayVideoWidth;
    }

    public int getPlayVideoHeight() {
        return mPlayVideoHeight;
    }

    @Override
    protected int getVideoWidth() {
        return mPlayVideoWidth;
    }

    @Override
    protected int getVideoHeight() {
        return mPlayVideoHeight;
    }

    @Override
    protected void onSurfaceInit() {
        // Marks the surface ready, sizes it from the video dimensions, then runs any playVideo
        // request that arrived too early.
        mIsCreated = true;
        adjustSurfaceViewSize();
        if (mIsPlayWhenCreate) {
            playVideo();
        }
    }

    /**
     * Cancels any previous timer so only one runs. Example: segment 2000–6000 with the current
     * position at 3000 gives a 3000 ms timer ticking every 100 ms. Without a segment, the end
     * becomes the duration and the start becomes 0.
     */
    private CountDownTimer generateABRepeatingCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        if(mABRepeating) {
            //重设endMs参数后果是必须要到达endMs长度，不能超出duration
            mPlayEndPoint = mPlayEndPoint <= mMediaPlayer.getDuration() ?
                    mPlayEndPoint : mMediaPlayer.getDuration();
        } else {
            mPlayEndPoint = mMediaPlayer.getDuration();
            mPlayStartPoint = 0;
        }
        int duration = mPlayEndPoint - getCurrentPosition();
        mCountDownTimer = new CountDownTimer(duration, mRequestProgressInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mMediaPlayer == null) {
                    Log.d(TAG, " mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                } else if (mMediaPlayer.getCurrentPosition() >= mPlayEndPoint){
                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onProgress(1.0f);
                    }
                    cancel();
                    onFinish();
                }

                if (mPlayerStatusListener != null && mPlayerStatus == STATUS_PLAYING) {

                	// If playback is behind the start, for example after looping back to 0, the
                	// start is lowered so progress never goes negative.
                	if(getCurrentPosition() < mPlayStartPoint){
	                	mPlayStartPoint = getCurrentPosition();
                	}

                    // Example: start 2000, end 6000, current 3000 gives (3000-2000)/(6000-2000) =
                    // 0.25.
                    mPlayerStatusListener.onProgress((getCurrentPosition() - mPlayStartPoint) * 1.0f / (mPlayEndPoint - mPlayStartPoint));
                }

                if (mNeedVideoEnterAni) {
                    int currPos = getCurrentPosition();
                    for (Integer divider : videoDividers) {
                        if (currPos >= divider && currPos < divider +100) {
                            doVideoEnterAni(0f, 1f, 1000L);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // A looping segment seeks back to its start and the seek listener starts a new
                // timer; a non-looping segment stops and releases the player. Full-length playback
                // relies on the completion listener instead.
                if (mLooping && mABRepeating && mMediaPlayer != null) {
                	
                	mSeekCompletionAndReturen = false;

                    mMediaPlayer.seekTo(mPlayStartPoint);
                }
                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onProgress(1.0f);
                }
                if (mABRepeating && mPlayerStatusListener != null) {
                    mPlayerStatusListener.onCompletion();
                }
                if (mABRepeating && !mLooping) {
                    stopVideo();
                }
                Log.d(TAG, " countdown timer finish");
            }
        };
        return mCountDownTimer;
    }

    /**
     * Fits the surface to the view while keeping the video's aspect ratio, and swaps width and
     * height for 90/270 rotation. Example: a 1080x1920 view and a 1920x1080 video give 1920/1080 >
     * 1080/1920, so the width is 1080 and the height is (int)(1080*0.5625+0.5) = 608. Square mode
     * uses the smaller of the view's width and height for both sides.
     */
    private void adjustSurfaceViewSize() {
        if (mPlayVideoWidth < 0 || mPlayVideoHeight < 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mIsSquare) {
            if (width >= height) {
                width = height;
            }
            mSurfaceWidth = width;
            mSurfaceHeight = width;
        } else {
            int videoWidth = mPlayVideoWidth;
            int videoHeight = mPlayVideoHeight;
            if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
                videoWidth = mPlayVideoHeight;
                videoHeight = mPlayVideoWidth;
            }
            if (mIsFullMode) {
                mSurfaceWidth = width;
                mSurfaceHeight = (int) (videoHeight * 1.0f / videoWidth * width + 0.5f);
                if (mSurfaceHeight > height) {
                    mSurfaceHeight = height;
                }
            } else {
                if (videoWidth * 1.0f / width > videoHeight * 1.0f / height) {
                    mSurfaceWidth = width;
                    mSurfaceHeight = (int) (width * (videoHeight * 1.0f / videoWidth) + 0.5f);
                } else {
                    mSurfaceHeight = height;
                    mSurfaceWidth = (int) (height * (videoWidth * 1.0f / videoHeight) + 0.5f);
                }
            }
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Returns 0 when there is no player, for example after stopVideo.
     */
    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Filled by doOnPlayerPrepared, drained in order by the prepared listener, and cleared by the
     * error listener.
     */
    private Queue<Runnable> tasks = new LinkedList<Runnable>();

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            mSeekStatus = SEEK_COMPLETE;
        	
        	// The callback runs first so its result can stop the start below.
        	runSeekCompletionCallbacks();
        	
			if(mSeekCompletionAndReturen == true){
				Log.d(TAG, " seek complete and return");
				return;
			}
        	
            // A paused or prepared player is started and reported through onStart; either way the
            // timer is rebuilt from the new position.
            if (!isPlaying()) {
                mediaPlayer.start();
                mPlayerStatus = STATUS_PLAYING;
                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onStart();
                }
                Log.d(TAG, " seek complete and start play");
            } else {
                Log.d(TAG, " seek complete and keep playing");
			}
			try {
				generateABRepeatingCountDownTimer().start();
			} catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
				e.printStackTrace();
			}
        }
    };

    public void doOnPlayerPrepared(Runnable runnable) {
        synchronized (tasks) {
            tasks.add(runnable);
        }
    }

    /**
     * Runs every queued task on the caller's thread while holding the queue lock, in the order
     * they were added.
     */
    public void runTasksWhichdoOnPlayerPrepared() {
        if (!tasks.isEmpty()) {
            synchronized (tasks) {
                while (!tasks.isEmpty()) {
                    tasks.poll().run();
                }
            }
        }
    }

    /**
     * Drops the request while another forced seek is pending. A live player seeks at once; an
     * ERROR or RELEASE player is rebuilt and the seek is queued to run on prepare. Any other
     * status, such as WAITING, ignores the request.
     */
    public void forcePlayerSeekTo(final int msec, final OnSeekCompletionCallback callback) {
        if (mSeekStatus == SEEK_WAITING) {
            return;
        }
        if ((mPlayerStatus == STATUS_READY || mPlayerStatus == STATUS_PLAYING
                || mPlayerStatus == STATUS_PAUSE) && mMediaPlayer != null) {
            mSeekStatus = SEEK_WAITING;
            seekTo(msec, callback);
        } else if (mPlayerStatus == STATUS_ERROR || mPlayerStatus == STATUS_RELEASE) {
            mSeekStatus = SEEK_WAITING;
            if (mPlayerStatus == STATUS_ERROR) {
                stopVideo();
            }
            // Clearing the saved position keeps the prepared listener from restoring it after the
            // queued seek.
            mLastPosition = -1;
            doOnPlayerPrepared(new Runnable() {
                @Override
                public void run() {
                    seekTo(msec, callback);
                }
            });
            playVideo();         
        }
    }

	/**
	 * Calls the stored callback at most once and then clears it. Its result is copied into
	 * mSeekCompletionAndReturen; when no callback is stored, that flag keeps its previous value.
	 */
	private boolean runSeekCompletionCallbacks() {
		boolean result = false;
		if (mOnSeekCompletionCallback != null) {
			synchronized (mOnSeekCompletionCallback) {
				if (mOnSeekCompletionCallback != null) {
					result = mOnSeekCompletionCallback.onSeekComplete();
					mSeekCompletionAndReturen = result;
				}
			}
		}
		mOnSeekCompletionCallback = null;
		
		return result;
	}

    public void setNeedVideoEnterAni(boolean isNeed){
        mNeedVideoEnterAni = isNeed;
    }

    /**
     * Dividers only accumulate here, and the getter returns the same list, so callers can change
     * it directly.
     */
    public void addVideoDivider(int divider) {
        videoDividers.add(divider);
    }

    public List<Integer> getVideoDividers() {
        return videoDividers;
    }
}
