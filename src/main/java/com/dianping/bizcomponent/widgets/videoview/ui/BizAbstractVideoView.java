/*
 * Extends DPVideoView with rounded-corner clipping, an identity key for saving playing and mute
 * state in BizVideoPlayerManager, and tracking of watched time. playBeginPosition marks where the
 * current watched stretch began. Seeks, buffering, stop and completion add that stretch to
 * totalWatchDuration, while seek completion, buffering end and rendering start reopen it at the
 * current position. For seekTo and buffering, 0 means no open stretch, and -1, set after a
 * non-looping completion, means it was already counted.
 */
package com.dianping.bizcomponent.widgets.videoview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.bizcomponent.widgets.videoview.manager.BizVideoPlayerManager;
import com.dianping.videoview.widget.video.DPVideoView;

public abstract class BizAbstractVideoView extends DPVideoView implements View.OnClickListener {

    protected String identity = null;

    private final String PERSIST_CATEGORY = "gc_playprogress";

    private float mCornerRadius;
    private RectF rect;

    public BizAbstractVideoView(Context context) {
        super(context);
        cusInit();
    }

    public BizAbstractVideoView(Context context, int defaultStyle) {
        super(context, defaultStyle);
        cusInit();
    }

    public BizAbstractVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cusInit();
    }

    protected boolean isTracePlayer = false;
    protected int totalWatchDuration = 0;
    private int playBeginPosition = 0;


    /**
     * Runs from every constructor: registers the progress category with the superclass, makes the
     * view its own click listener and drops any background.
     */
    private void cusInit() {
        setSharedProgressParams(0, PERSIST_CATEGORY);
        setOnClickListener(this);
        setBackground(null);
    }


    public void resetVideoView(String urlString) {
        url = urlString;
        removeSharedProgress();
    }

    public void resetVideoView() {
        clearProgressCategory(false);
    }

    public void resetVideoTrace() {
        totalWatchDuration = 0;
        playBeginPosition = 0;
    }

    /**
     * 短视频非WIFI提示文案
     */
    public void setReminderText(String text) {
        if (getCellularReminderView() != null && !TextUtils.isEmpty(text)) {
            getCellularReminderView().setReminderText(text);
        }
    }

    /**
     * 设置否需要统计视频播放信息
     *
     * @param tracePlayer
     */
    public void setTracePlayer(boolean tracePlayer) {
        isTracePlayer = tracePlayer;
    }

    /**
     * Identity which can help to extract current video status by BizVideoPlayerManager
     *
     * @param identity
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * 描述：更改圆角大小
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip rectangle is rebuilt only when the size really changes, and dispatchDraw reads
        // it on every draw.
        if (w != oldw || h != oldh) {
            rect = new RectF(0, 0, w, h);
        }
    }

    /**
     * 描述：更改圆角大小
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clips all child drawing to a rectangle with mCornerRadius on each corner. A radius of 0
        // leaves a plain rectangular clip.
        Path path = new Path();
        path.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    @Override
    public void setVideo(String urlString) {
        // Setting the same url again is ignored so playback is not interrupted. A new url first
        // stops the old video, which also counts its watched time, before the counters are zeroed.
        if (urlString == null || urlString.equals(url)) {
            return;
        }

        stop();

        this.url = urlString;
        removeOverlays();

        totalWatchDuration = 0;
        playBeginPosition = 0;
    }

    protected void removeOverlays() {
    }

    @Override
    public void start(boolean saveStatus, int forceMode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Captured before super.start so the stretch opens at the position playback resumes from.
        playBeginPosition = getCurrentPosition();

        getPreviewImageView().setVisibility(View.GONE);
        removeOverlays();

        super.start(saveStatus, forceMode);

        // The playing flag is stored under getIdentityKey: the identity, or the url when the
        // identity is empty.
        if (saveStatus) {
            BizVideoPlayerManager.getInstance().setVideoPlayingStatus(getIdentityKey(), true);
        }
    }

    @Override
    public void setMute(boolean isMute, boolean needSave) {
        super.setMute(isMute, needSave);
        if (needSave) {
            BizVideoPlayerManager.getInstance().setVideoMuteStatus(getIdentityKey(), isMute);
        }
    }


    /**
     * 短视频在播放过程中，wifi断开链接，切换成移动网络，给出提示是否继续播放
     * <p>当确定继续播放后，调用此方法
     */
    public void continuePlayWhenWifiRecovered() {
        if (isPlaying()) {
            return;
        }
        start();
        getPreviewImageView().setVisibility(GONE);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Looping videos skip this, so their time stays in the open stretch. The -1 set afterwards
        // keeps calculateVideoTrace and seekTo from counting the finished stretch again.
        if (!looping) {
            calculateVideoTrace(true);
            playBeginPosition = -1;
        }
    }

    @Override
    public void pause(boolean saveStatus) {
        super.pause(saveStatus);
        // 更新播放状态
        if (saveStatus) {
            BizVideoPlayerManager.getInstance().setVideoPlayingStatus(getIdentityKey(), false);
        }
    }

    public void calculateVideoTrace(boolean needSync) {
        // Example: a stretch that began at 3000 ms and ends at 8000 ms adds 5000 ms. Afterwards
        // the begin mark is 0 until a later callback reopens it.
        if (playBeginPosition != -1) {
            int currentPosition = getVideoPlayer().getCurrentPosition(needSync);
            totalWatchDuration += (currentPosition - playBeginPosition);
        }
        playBeginPosition = 0;
    }

    public int getVideoTrace() {
        // Example: 5400 ms gives 5.4 s, returns 5 and zeroes the counters. 800 ms gives 0.8 s,
        // returns 0 and keeps the 800 ms so later watching adds to it.
        float totalDuration = (float) totalWatchDuration / 1000F;
        if (totalDuration < (float) 1) {
            return 0;
        } else {
            totalWatchDuration = 0;
            playBeginPosition = 0;
            return Math.round(totalDuration);
        }
    }

    @Override
    public void onPrepared() {
        playBeginPosition = 0;
        super.onPrepared();
    }

    @Override
    public void seekTo(int pos, boolean fast) {
        // Closes the open stretch before jumping so the skipped span is not counted, and
        // onSeekComplete reopens it at the new position.
        if (playBeginPosition != 0 && playBeginPosition != -1) {
            long currentPosition = getVideoPlayer().getCurrentPosition();
            totalWatchDuration += (currentPosition - playBeginPosition);
            playBeginPosition = 0;
        }

        super.seekTo(pos, fast);
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        playBeginPosition = getCurrentPosition();
    }

    @Override
    protected void onBufferingStart() {
        super.onBufferingStart();
        // Time spent stalled is left out by closing the stretch here and reopening it in
        // onBufferingEnd.
        if (playBeginPosition != 0 && playBeginPosition != -1) {
            long currentPosition = getVideoPlayer().getCurrentPosition();
            totalWatchDuration += (currentPosition - playBeginPosition);
            playBeginPosition = 0;
        }
    }

    @Override
    protected void onBufferingEnd() {
        super.onBufferingEnd();
        playBeginPosition = getCurrentPosition();
    }

    @Override
    protected void onVideoRenderingStart() {
        super.onVideoRenderingStart();
        playBeginPosition = getCurrentPosition();
    }

    @Override
    protected void updateVideoProgress() {
        super.updateVideoProgress();
    }

    @Override
    public boolean isPlaying() {
        return !isEndOfPlay() && getVideoPlayer().isPlaying();
    }

    @Override
    public void stop() {
        // Returns early when both startLevel and pauseLevel are ZERO, which skips trace counting
        // and overlay removal.
        if (startLevel == DPVideoView.MediaControlLevel.ZERO
                && pauseLevel == DPVideoView.MediaControlLevel.ZERO) {
            return;
        }

        // After the end of play, onCompletion has already counted the stretch, so it is not
        // counted twice.
        if (!isEndOfPlay()) {
            calculateVideoTrace(true);
        }

        getControlPanel().resetStatus();
        removeOverlays();
        super.stop();
    }

    /**
     * Two views playing the same url without identities share one saved state.
     */
    public String getIdentityKey() {
        return TextUtils.isEmpty(identity) ? getUrl() : identity;
    }

    public void setCornerRadius(int mCornerRadius) {
        this.mCornerRadius = mCornerRadius;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        getControlPanel().switchLightStatus();
        hideNaviBar();
    }
}
