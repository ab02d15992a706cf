/*
 * Plays one video at a time into a TextureView that this FrameLayout creates on demand, and tracks
 * two states: the current state the player has reached and the target state the caller asked for.
 * setVideoPath resolves the path, through the caching proxy for HTTP URLs, and tears down the old
 * player and surface. It then calls openVideo, which returns early until the TextureView delivers
 * its SurfaceTexture; the texture listener calls openVideo again to build the player, attach every
 * listener and prepare it asynchronously. onPrepared reconciles the two states by applying a
 * pending seek, arming the A/B repeat timer and starting playback if the target is PLAYING.
 * scaleVideoSize recomputes the view transform whenever the video size, view size or scale type
 * changes, and keep-screen-on follows the states through a Handler.
 */
package com.dianping.videoview.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.dianping.videoview.listeners.DpOnActionEventListener;
import com.dianping.videoview.listeners.DpOnCompletionListener;
import com.dianping.videoview.listeners.DpOnCurrentStateChangeListener;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.videoview.listeners.DpOnInfoListener;
import com.dianping.videoview.listeners.DpOnPreparedListener;
import com.dianping.videoview.listeners.DpOnSeekCompletelistener;
import com.dianping.videoview.listeners.DpOnSeekStartListener;
import com.dianping.videoview.listeners.DpOnTargetStateChangeListener;
import com.dianping.videoview.listeners.DpOnVideoSizeChangedListener;
import com.dianping.videoview.player.AbstractMediaPlayer;
import com.dianping.videoview.player.AndroidMediaPlayer;
import com.dianping.videoview.player.IMediaPlayer;
import com.dianping.videoview.utils.AudioFocusManager;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.widget.control.MediaPlayerControl;
import com.dianping.videoview.widget.scale.VideoScaleManager;
import com.dianping.videoview.widget.scale.VideoScaleSize;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.meituan.android.paladin.PaladinResources;

import java.io.IOException;

/**
 * The public start, pause and seekTo methods only act on the player in a playback state; otherwise
 * they record intent in the target state or a pending seek for onPrepared to apply.
 */
public class DPVideoPlayer extends FrameLayout implements MediaPlayerControl {

    static {
        PaladinResources.record("3725ab0b95b0176a454560e2533b64ea");
    }

    /**
     * Only a Context constructor is declared, so the view is built in code; initVideoPlayer zeroes
     * the video size, sets both states to IDLE and fetches the proxy.
     */
    public DPVideoPlayer(Context context) {
        super(context);
        initVideoPlayer();
    }

    /**
     * Supplies the string returned by getVideoId; without one, getVideoId falls back to
     * VIDEO_TYPE_SHORT.
     */
    public interface ViewParamsGetter {
        String getVideoIdStr();
    }

    public void setViewParamsGetter(ViewParamsGetter viewParamsGetter) {
        this.viewParamsGetter = viewParamsGetter;
    }

    /**
     * getCurrentMediaPlayerType reports whatever was stored last: IJK after construction, ANDROID
     * once openVideo builds a player, or any value passed to setMediaPlayerType.
     */
    public enum MEDIA_PLAYER_TYPE {
        IJK, ANDROID;
    }

    private ViewParamsGetter viewParamsGetter;

    private String TAG = DPVideoPlayer.class.getSimpleName();
    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as playable;
     * ERROR, IDLE and PREPARING are not.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * VIDEO_TYPE_SHORT is the default for videoType and is also getVideoId's fallback value.
     */
    public static final String VIDEO_TYPE_SHORT = "0";
    public static final String VIDEO_TYPE_SMALL = "1";
    /**
     * Both fields change only through setCurrentState and setTargetState, so the state listeners
     * see every transition.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * Wraps mSurfaceTexture; it is created once in openVideo and reused by every new player until
     * releaseSurface drops it.
     */
    private Surface mSurface = null;
    /**
     * Holds the first texture the TextureView delivers. It survives texture destruction, because
     * the destroyed callback returns false while this is non-null, and it is reattached when the
     * view becomes available again.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private TextureView mTextureView = null;
    private AbstractMediaPlayer mMediaPlayer = null;
    private String mPath;
    private VideoScaleType mVideoScaleType = VideoScaleType.FIT_CENTER;
    /**
     * Starts true; setABRepeating forces it to false because the repeat timer does the looping.
     */
    private boolean mLooping = true;
    /**
     * Starts muted. openVideo always sets volume 0, and start() applies this flag through
     * updateAudioStatus.
     */
    private boolean mMute = true;
    private boolean mMuteByUser = false;
    private boolean mKeepScreenOnWhilePlaying = true;
    /**
     * Pending seek for onPrepared. 0 means none, and -1 is stored once a seek has gone straight to
     * the player; onPrepared only seeks when the value is above 0.
     */
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private DpOnCurrentStateChangeListener mOnCurrentStateChangeListener;
    private DpOnTargetStateChangeListener mOnTargetStateChangeListener;
    private DpOnInfoListener mOnInfoListener;
    private volatile boolean mABRepeating = false;
    /**
     * At most one A/B timer is live, because generateABRepeatingCountDownTimer cancels the
     * previous one before creating another.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Repeat points in milliseconds; B is clamped to the player's duration each time a timer is
     * generated.
     */
    private int mMsecRepeatPointA = 0;
    private int mMsecRepeatPointB = 0;
    /**
     * Stored in display orientation: swapped relative to the decoder size when the rotation is 90
     * or 270.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Playback position captured when the view's texture is destroyed; it is reset to 0 when a
     * texture becomes available.
     */
    private int savedPositionWhenSurfaceDestroy = 0;
    /**
     * Reused rectangles so scaleVideoSize allocates none of these per call; videoDisplayRect holds
     * the view bounds mapped through the current transform.
     */
    private Rect viewRect = new Rect();
    private Rect videoDisplayRect = new Rect();
    private RectF tempViewRectF = new RectF();
    private RectF tempVideoDisplayRectF = new RectF();

    /**
     * After an IllegalStateException, openVideo retries at most this many times, 300 ms apart, so
     * there are at most three attempts. retryTimes is reset by setVideoPath and onPrepared.
     */
    static final int RETRY_LIMIT = 2;
    int retryTimes = 0;

    /**
     * Set from the info event handled in mInfoListener; it drives the width/height swap and the
     * rotation in scaleVideoSize.
     */
    private int rotateDegree = 0;
    /**
     * True between onPrepared and the next release; stopPlayback and releaseAll only report onStop
     * to the action listener when it is set.
     */
    private boolean isVideoPrepared = false;

    private DpOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Stores the size with rotation applied: a 1920x1080 stream at 90 degrees becomes
     * mVideoWidth=1080, mVideoHeight=1920. The outer listener still receives the raw width and
     * height arguments.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

            if (rotateDegree == 90 || rotateDegree == 270) {
                mVideoWidth = mp.getVideoHeight();
                mVideoHeight = mp.getVideoWidth();
            } else {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
            }
            Log.d(TAG, "onVideoSizeChanged " + String.format("mVideoWidth=%d,mVideoHeight=%d，" +
                    " rotateDegree=%d", mVideoWidth, mVideoHeight, rotateDegree));
            // A zero dimension would make the scale matrix meaningless, so scaling and buffer
            // sizing wait for a real size.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                scaleVideoSize(mVideoWidth, mVideoHeight);

                if (mSurfaceTexture != null) {
                    // Makes the texture's buffers match the displayed video size, so the transform
                    // maps full-resolution frames.
                    mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
            }
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(width,height,sar_num,
                        sar_den);
            }
        }
    };
    private DpOnPreparedListener mOnPreparedListener;
    /**
     * Prepared callback for the asynchronous prepare started in openVideo.
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set first so that isInPlaybackState is true for the seekTo and start calls below;
            // while PREPARING they would only record intent.
            setCurrentState(STATE_PREPARED);

            Log.d(TAG, "onPrepared");
            retryTimes = 0;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }

            isVideoPrepared = true;

            // Raw decoder size, without the rotation swap that the size-changed listener applies.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            int seekToPosition = mSeekWhenPrepared;  //mSeekWhenPrepared may be changed after seekTo() call
            if (seekToPosition > 0) {
                // seekTo now reaches the player directly and changes mSeekWhenPrepared to -1.
                seekTo(seekToPosition);
            }

            if (mABRepeating) {
                // The timer counts down from the current position to point B.
                CountDownTimer countDownTimer = generateABRepeatingCountDownTimer();
                countDownTimer.start();
            }

            if (mVideoWidth != 0 && mVideoHeight != 0) {

                //如果播放目标的状态是播放，可能由于mediaplayer没有prepare好，或者因为别的原因被pause掉了
                if (mTargetState == STATE_PLAYING) {
                    start();
                } else if (!(isPlaying()) && (seekToPosition == 0)) {
                    getCurrentPosition();  //force media player to render the first frame
                }
            } else if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };
    private DpOnCompletionListener mOnCompletionListener;
    /**
     * Setting both states to PLAYBACK_COMPLETED keeps the view in a playback state, so a later
     * start() or seekTo() acts on the same player without reopening it.
     */
    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.d(TAG, "onCompletion");
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            setTargetState(STATE_PLAYBACK_COMPLETED);

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };
    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(what, extra);
            }

            // 10001: video rotation degree, passed in extra
            if (what == 10001) {
                rotateDegree = extra;
            }

            // The event is always reported as handled.
            return true;
        }
    };
    private DpOnErrorListener mOnErrorListener;
    /**
     * Both states become ERROR, so isInPlaybackState turns false and the next texture availability
     * or resume() calls openVideo again. The outer listener's answer does not change the result;
     * true is returned either way.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "Error: " + framework_err + "," + impl_err);
            setCurrentState(STATE_ERROR);
            setTargetState(STATE_ERROR);

            /* If an error handler has been supplied, use it and finish. */
            if (mOnErrorListener != null) {
                if (mOnErrorListener.onError(framework_err, impl_err)) {
                    return true;
                }
            }

            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };


    /**
     * In A/B mode, a seek that lands after playback reached the end restarts playback, and a fresh
     * timer is armed from the new position. This is how onFinish's seek back to A becomes a loop.
     */
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Log.d(TAG, "onSeekComplete， getCurrentPosition()=" + getCurrentPosition());
            if(mOnSeekCompleteListener != null){
                mOnSeekCompleteListener.onSeekComplete();
            }

            if (mABRepeating) {
                if ((mCurrentState == STATE_PLAYBACK_COMPLETED) && (!isPlaying())) {
                    Log.d(TAG, "start");
                    start();
                }

                CountDownTimer countDownTimer = generateABRepeatingCountDownTimer();
                countDownTimer.start();
            }
        }

    };
    private TextureView.SurfaceTextureListener mOnSurfaceTextureListener;
    private DpOnSeekCompletelistener mOnSeekCompleteListener;
    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged width=" + width + " height=" + height);
            // The view size changed, so the transform is recomputed with the same video size.
            scaleVideoSize(mVideoWidth, mVideoHeight);
            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable width=" + width + " height=" + height);
            savedPositionWhenSurfaceDestroy = 0;
            // The first texture is adopted. Later, the kept texture is put back into the view so
            // the existing Surface, and the player drawing into it, keep their target.
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
            } else {
                mTextureView.setSurfaceTexture(mSurfaceTexture);
            }

            scaleVideoSize(mVideoWidth, mVideoHeight);

            // An already playing or paused player is kept; only a missing, idle, preparing or
            // failed one is reopened.
            if (!isInPlaybackState()) {
                openVideo();
            }

            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            // Gives the player position while in a playback state and 0 otherwise.
            savedPositionWhenSurfaceDestroy = getCurrentPosition(false);
            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
            }
            // Returning false while a texture is held tells the TextureView not to release it, so
            // it can be reattached. After releaseSurface clears it, true lets the view release it.
            return mSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureUpdated(surface);
            }
        }
    };


    private void initVideoPlayer() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        setCurrentState(STATE_IDLE);
        setTargetState(STATE_IDLE);

        currentMediaPlayerType = MEDIA_PLAYER_TYPE.IJK;

        // The proxy may be null; setVideoPath then uses HTTP URLs directly.
        proxy = IMVideoEnvironment.getInstance().getVideoProxy();
        resetPlayId();
    }

    /**
     * Creates the view only once. Its SurfaceTexture arrives later through
     * mSurfaceTextureListener, not from this call.
     */
    private void initTextureView() {

        if (mTextureView == null) {
            mTextureView = new TextureView(getContext());
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            addView(mTextureView);
        }
    }

    /**
     * Re-reads the player's size with the same rotation swap as the size-changed listener, then
     * rescales so the new type applies at once. Without a player, the type only takes effect on
     * the next scaling.
     */
    public void setVideoScaleType(VideoScaleType videoScaleType) {
        mVideoScaleType = videoScaleType;

        if (mMediaPlayer != null) {
            if (rotateDegree == 90 || rotateDegree == 270) {
                mVideoWidth = mMediaPlayer.getVideoHeight();
                mVideoHeight = mMediaPlayer.getVideoWidth();
            } else {
                mVideoWidth = mMediaPlayer.getVideoWidth();
                mVideoHeight = mMediaPlayer.getVideoHeight();
            }
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                scaleVideoSize(mVideoWidth, mVideoHeight);

                if (mSurfaceTexture != null) {
                    mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
            }
        }
    }
    /**
     * When non-empty, this takes precedence over playId in getPlayId.
     */
    public void setOutPlayId(String playId){
        this.outPlayId = playId;
    }
    private HttpProxyCacheServer proxy;


    public void setVideoPath(String path) {
        this.url = path;
        // A new path discards the old player, view and texture. openVideo() creates a new
        // TextureView and waits for it to become available.
        releaseMediaPlayer(false);
        releaseSurface();

        // A null path leaves the view with no player and no TextureView, and nothing is reopened.
        if (this.url != null) {
            // HTTP URLs are rewritten through the caching proxy when one exists. Other paths, or
            // any path when the proxy is null, are used unchanged.
            if(MiscUtils.isHttpUrl(this.url)&&proxy!=null){
                mPath= proxy.getProxyUrl(this.url);
            }else{
                mPath=this.url;
            }
            // A new video drops any pending seek and starts a fresh retry budget.
            mSeekWhenPrepared = 0;
            retryTimes = 0;
            // This creates the TextureView and returns; the player is built once
            // onSurfaceTextureAvailable calls openVideo again.
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Stops and releases the player but keeps the TextureView and Surface; resume() can build a
     * new player on them. onStop is reported only for a prepared video that had not completed or
     * failed.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {

            if (isVideoPrepared) {
                if (onActionEventListener != null && mCurrentState != STATE_PLAYBACK_COMPLETED && mCurrentState !=
                        STATE_ERROR) {
                    onActionEventListener.onStop();
                    onRealStop();
                }
                resetPlayId();
            }
            isVideoPrepared = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            setCurrentState(STATE_IDLE);
            setTargetState(STATE_IDLE);

            AudioFocusManager.getInstance().releaseAudioFocus(hashCode());
        }

        updateScreenOn();

        // Cancels the A/B timer so it does not seek on a player that no longer exists.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void onRealStop() {
    }

    private void resetPlayId(){
    }

    /**
     * Returns early until both a path and a texture exist. It is called again from the texture
     * listener, from resume() and from the IllegalStateException retry.
     */
    private void openVideo() {
        initTextureView();

        if ((mPath == null) || (mSurfaceTexture == null)) {
            return;
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        if (mSurface == null) {
            // The Surface is reused across players, so repeated opens do not create new surfaces
            // on the same texture.
            mSurface = new Surface(mSurfaceTexture);
        }

        // The target state is kept, so a start() issued before the surface existed is honoured in
        // onPrepared.
        releaseMediaPlayer(false);
        try {

            mMediaPlayer = new AndroidMediaPlayer();
            currentMediaPlayerType = MEDIA_PLAYER_TYPE.ANDROID;

            mMediaPlayer.setLooping(mLooping);
            if (mABRepeating) {
                applyABRepeatingToMediaPlayer();
            }
            // Each new player starts silent; start() then applies mMute through updateAudioStatus.
            mMediaPlayer.setVolume(0f, 0f);

            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns immediately; mPreparedListener or mErrorListener reports the outcome later.
            mMediaPlayer.prepareAsync();

            // we don't set the target state here either, but preserve the
            // target state that was there before.
            setCurrentState(STATE_PREPARING);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            setCurrentState(STATE_ERROR);
            setTargetState(STATE_ERROR);
            // Reports the failure through the same path as a player error, so the outer error
            // listener is notified; the player may already have been created at this point.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            setCurrentState(STATE_ERROR);
            setTargetState(STATE_ERROR);
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalStateException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            if (retryTimes < RETRY_LIMIT) {
                retryTimes++;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openVideo();
                    }
                }, 300);
            } else {
                Log.w(TAG, "Unable to open content: " + mPath, ex);
                setCurrentState(STATE_ERROR);
                setTargetState(STATE_ERROR);
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
        }
    }

    /**
     * VideoScaleManager builds a matrix for the scale type from the view size and the video size.
     * For a rotated video, the matrix is first pre-scaled by the swapped view aspect ratio and
     * then pre-rotated, both about the view centre.
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        if ((videoWidth == 0) || (videoHeight == 0)) {
            return;
        }

        VideoScaleSize videoScaleSize = new VideoScaleSize(videoWidth, videoHeight);
        VideoScaleSize windowScaleSize = new VideoScaleSize(getWidth(), getHeight());
        VideoScaleManager videoScaleManager = new VideoScaleManager(windowScaleSize, videoScaleSize);
        Matrix matrix = videoScaleManager.getScaleMatrix(mVideoScaleType);

        if (matrix != null) {

            if (rotateDegree != 0) {
                // Example: for a 1000x500 view at 90 degrees, this is preScale(2.0, 0.5) about
                // (500, 250), followed by a 90 degree rotation about the same point.
                matrix.preScale(getWidth() / (float) getHeight(),
                        getHeight() / (float) getWidth(), getWidth() / 2, getHeight() / 2);

                matrix.preRotate(rotateDegree, getWidth() / 2, getHeight() / 2);
            }

            // Applies the transform to the texture content; the view's own bounds do not change.
            mTextureView.setTransform(matrix);

            viewRect.set(0, 0, getWidth(), getHeight());
            tempViewRectF.set(viewRect);

            // The displayed area is the view rectangle mapped through the matrix, rounded into
            // videoDisplayRect.
            matrix.mapRect(tempVideoDisplayRectF, tempViewRectF);
            tempVideoDisplayRectF.round(videoDisplayRect);
        }
    }


    public void setOnSeekStartListener(DpOnSeekStartListener onSeekStartListener) {
        this.onSeekStartListener = onSeekStartListener;
    }

    public void setOnSeekCompleteListener(DpOnSeekCompletelistener onSeekCompleteListener) {
        this.mOnSeekCompleteListener = onSeekCompleteListener;
    }

    public void setOnActionEventListener(DpOnActionEventListener onActionEventListener) {
        this.onActionEventListener = onActionEventListener;
    }

    public void setOnPreparedListener(DpOnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(DpOnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(DpOnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnVideoSizeChangedListener(DpOnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setOnSurfaceTextureListener(TextureView.SurfaceTextureListener l) {
        mOnSurfaceTextureListener = l;
    }

    public void setOnCurrentStateChangeListener(DpOnCurrentStateChangeListener l) {
        mOnCurrentStateChangeListener = l;
    }

    public void setOnTargetStateChangeListener(DpOnTargetStateChangeListener l) {
        mOnTargetStateChangeListener = l;
    }

    public void setOnInfoListener(DpOnInfoListener l) {
        mOnInfoListener = l;
    }

    public int getSavedPositionWhenSurfaceDestroy() {
        return savedPositionWhenSurfaceDestroy;
    }

    /*
     * release the media player in any state
     */
    private void releaseMediaPlayer(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            setCurrentState(STATE_IDLE);
            if (cleartargetstate) {
                setTargetState(STATE_IDLE);
            }
            isVideoPrepared = false;
        }

        updateScreenOn();

        AudioFocusManager.getInstance().releaseAudioFocus(hashCode());
    }

    /**
     * The Surface is released before the texture is dropped. mSurfaceTexture is cleared before
     * removeView, so if removal destroys the texture the destroyed callback returns true and the
     * TextureView releases it.
     */
    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mTextureView != null) {
            mSurfaceTexture = null;
            removeView(mTextureView);
            mTextureView = null;
        } else if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

    }

    /*
    * release the media player in any state
    */
    public void releaseAll() {
        if (isVideoPrepared) {
            if (onActionEventListener != null && mCurrentState != STATE_PLAYBACK_COMPLETED && mCurrentState != STATE_ERROR) {
                onActionEventListener.onStop();
                onRealStop();
            }
        }
        releaseMediaPlayer(true);
        releaseSurface();
    }

    @Override
    public void start() {
        updateAudioStatus();
        if (isInPlaybackState() ) {
            mMediaPlayer.start();
            setCurrentState(STATE_PLAYING);


        }
        setTargetState(STATE_PLAYING);
        updateScreenOn();
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                setCurrentState(STATE_PAUSED);

                if(onActionEventListener!=null){
                    onActionEventListener.onPause();
                }
            }
        }
        setTargetState(STATE_PAUSED);

        updateScreenOn();
    }

    /**
     * Keeps the Surface and the target state, so resume() reopens into the same texture and
     * honours a pending start.
     */
    public void suspend() {
        releaseMediaPlayer(false);
    }

    public void resume() {
        if (!isInPlaybackState()) {
            openVideo();
        }
    }


    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        return getCurrentPosition(false);
    }
   

    /**
     * The saved position is returned only on request and only once both the player and the Surface
     * are gone. For example, after releaseAll this gives the position captured at texture
     * destruction, where the no-argument form gives 0.
     */
    public int getCurrentPosition(boolean inSurfaceDestroy) {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        if (inSurfaceDestroy && mMediaPlayer == null && mSurface == null) {
            return savedPositionWhenSurfaceDestroy;
        }
        return 0;
    }

    private void setCurrentState(int newState) {
        mCurrentState = newState;
        if (mOnCurrentStateChangeListener != null) {
            mOnCurrentStateChangeListener.onCurrentStateChange(mCurrentState);
        }
    }

    private void setTargetState(int newTargetState) {
        mTargetState = newTargetState;
        if (mOnTargetStateChangeListener != null) {
            mOnTargetStateChangeListener.onTargetStateChange(mTargetState);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            Log.d(TAG, "seek to " + msec);
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = -1;

            if(onSeekStartListener!=null){
                onSeekStartListener.onSeekStart();
            }

        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 when no player exists.
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    public boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    /**
     * Applies to the current player too; a later open reads mLooping again.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setMute(boolean mute) {
        setMute(mute, false);
    }

    /**
     * Both flags are stored and applied at once; without a player, the volume change waits until
     * start().
     */
    public void setMute(boolean mute, boolean muteByUser) {
        mMute = mute;
        mMuteByUser = muteByUser;
        updateAudioStatus();
    }

    /**
     * Unmuting requests audio focus and muting releases it, both keyed by this view's hashCode.
     * Exceptions from the volume or focus calls are caught and printed.
     */
    private void updateAudioStatus() {
        if (mMediaPlayer != null) {
            try {
                if (mMute) {
                    mMediaPlayer.setVolume(0f, 0f);
                    AudioFocusManager.getInstance().releaseAudioFocus(hashCode());
                } else {
                    mMediaPlayer.setVolume(1f, 1f);
                    AudioFocusManager.getInstance().requestAudioFocus(getContext(), hashCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    /**
     * Requires 0 <= A < B. For example, (2000, 5000) is accepted and (5000, 5000) is rejected.
     * With a player present, it seeks to A now, or stores A as the pending seek if the player is
     * not yet playable.
     */
    public void setABRepeating(int msecRepeatPointA, int msecRepeatPointB) {
        if (msecRepeatPointA < 0 || msecRepeatPointA >= msecRepeatPointB) {
            Log.w(TAG, "Invalid setABRepeating parameters!");
            return;
        }

        mABRepeating = true;
        mLooping = false;
        mMsecRepeatPointA = msecRepeatPointA;
        mMsecRepeatPointB = msecRepeatPointB;
        if (mMediaPlayer != null) {
            applyABRepeatingToMediaPlayer();
        }
    }

    /**
     * Stops the timer only; looping stays off and playback continues past B.
     */
    public void disableABRepeating() {
        mABRepeating = false;

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void applyABRepeatingToMediaPlayer() {
        // The A/B timer, not the player's own looping, brings playback back to A.
        mMediaPlayer.setLooping(false);
        seekTo(mMsecRepeatPointA);
    }

    /**
     * Returns a timer from the current position to B, ticking every 100 ms. Example: with A=2000
     * and B=5000 at position 2000, it runs for 3000 ms; onFinish seeks to 2000, and onSeekComplete
     * arms the next timer. With B=8000 and a 6000 ms video, B becomes 6000.
     */
    private CountDownTimer generateABRepeatingCountDownTimer() {
        int repeatDuration;

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mMsecRepeatPointB = mMsecRepeatPointB > mMediaPlayer.getDuration() ? (int) mMediaPlayer.getDuration() : mMsecRepeatPointB;
        repeatDuration = mMsecRepeatPointB - getCurrentPosition();

        Log.d(TAG, "generateABRepeatingCountDownTimer:  repeatDuration=" + repeatDuration + " getCurrentPosition()=" + getCurrentPosition());

        mCountDownTimer = new CountDownTimer(repeatDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The player was released while the timer was running, so the countdown stops
                // without seeking.
                if (mMediaPlayer == null) {
                    Log.d(TAG, "mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                    return;
                }
                // Ends the loop as soon as playback reaches B, without waiting for the wall-clock
                // countdown to run out.
                if (mMediaPlayer.getCurrentPosition() >= mMsecRepeatPointB) {
                    cancel();
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                // If repeating was disabled meanwhile, the timer ends without seeking.
                if (mABRepeating) {
                    seekTo(mMsecRepeatPointA);
                }
            }
        };

        return mCountDownTimer;
    }

    /**
     * Reuses the caller's bitmap only when its size matches the video; otherwise it allocates an
     * RGB_565 bitmap of the video size. For example, passing 640x360 for a 1280x720 video
     * allocates a new one. Returns null when there is no view, the texture is unavailable or the
     * size is unknown.
     */
    public Bitmap getCaptureBitmap(Bitmap bitmap) {
        if (mTextureView != null) {
            if (mTextureView.isAvailable() && (mVideoWidth > 0) && (mVideoHeight > 0)) {

                if (bitmap == null || (bitmap.getWidth() != mVideoWidth || bitmap.getHeight() != mVideoHeight)) {
                    bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.RGB_565);
                }

                return bitmap == null ? mTextureView.getBitmap(mVideoWidth, mVideoHeight) :
                        mTextureView.getBitmap(bitmap);
            }
        }
        return null;
    }

    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Updates only on a real change.
     */
    public void keepScreenOnWhilePlaying(boolean onOrOff) {
        if (mKeepScreenOnWhilePlaying != onOrOff) {
            mKeepScreenOnWhilePlaying = onOrOff;
            updateScreenOn();
        }
    }

    private void updateScreenOn() {
        // Sends 1 when the keep flag is set and either state is PLAYING, otherwise 0; the target
        // counts so the screen stays on while a requested start is still preparing.
        mScreenOnHandler.sendEmptyMessage((mKeepScreenOnWhilePlaying && (mCurrentState==STATE_PLAYING||mTargetState == STATE_PLAYING)) ? 1 : 0);
    }

    /**
     * A no-argument Handler is bound to the Looper of the thread that constructs the view, so
     * setKeepScreenOn runs on that thread.
     */
    final Handler mScreenOnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setKeepScreenOn(msg.what != 0);
        }
    };

    /**
     * Returns the internal rectangle itself, which scaleVideoSize updates in place on every
     * rescale.
     */
    public Rect getVideoDisplayRect() {
        return videoDisplayRect;
    }


    private MEDIA_PLAYER_TYPE currentMediaPlayerType;

    public void setMediaPlayerType(MEDIA_PLAYER_TYPE mediaPlayerType) {
        currentMediaPlayerType = mediaPlayerType;
    }

    public MEDIA_PLAYER_TYPE getCurrentMediaPlayerType() {
        return currentMediaPlayerType;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getTargetState() {
        return mTargetState;
    }

    public String getPlayId() {
        if(!TextUtils.isEmpty(outPlayId))
            return  outPlayId;
        else
            return playId;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }

    /**
     * Each interval is reported as 0 unless both of its timestamps are non-zero.
     */
    public long getStartTime() {
        if ((renderEndTime == 0) || (prepareStartTime == 0))
            return 0;
        return renderEndTime - prepareStartTime;
    }

    public long getPrepareTime() {
        if ((prepareStartTime == 0) || (prepareEndTime == 0))
            return 0;
        return prepareEndTime - prepareStartTime;
    }

    public long getRenderTime() {
        if ((renderStartTime == 0) || (renderEndTime == 0))
            return 0;
        return renderEndTime - renderStartTime;
    }

    /**
     * Falls back to VIDEO_TYPE_SHORT when no ViewParamsGetter is set.
     */
    public String getVideoId() {
        if (viewParamsGetter != null) {
            return viewParamsGetter.getVideoIdStr();
        }
        return VIDEO_TYPE_SHORT;
    }

    private long prepareStartTime;
    private long prepareEndTime;
    private long renderStartTime;
    private long renderEndTime;
    private String playId = "";
    private String outPlayId = "";
    private String videoType = VIDEO_TYPE_SHORT;
    private String cid = null;
    private static final String PKG_MT = "com.sankuai.meituan";
    private boolean skipBufferEnd = false;
    private String url;
    private String startedUrl = null;
    private String renderedUrl = null;

    public void clearUrls() {
        startedUrl = null;
        renderedUrl = null;
    }

    public String getPlayerVersion() {
        return "1.2.2";
    }

    private DpOnActionEventListener onActionEventListener;
    private DpOnSeekStartListener onSeekStartListener;

}
