/*
 * Shows a network or local video inside a frame that stacks a player, a cover image and a loading
 * overlay, and drives download and playback from a small state machine. setVideo resets the view,
 * then either hands a local path straight to the player or submits a cache request whose result
 * decides whether to play, download now or wait for a tap. Download callbacks, taps, lifecycle
 * events and window attach or detach all move loadState through setLoadState, which also picks
 * what a tap does and what the overlay shows. Watched time is measured from playStartTime and
 * posted through the shared static mapiService whenever playback stops, pauses or resets.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.utils.DataRequireState;
import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.imagemanager.utils.ImageLoadListener;
import com.dianping.imagemanager.utils.lifecycle.ActivityLifecycleHelper;
import com.dianping.imagemanager.utils.lifecycle.LifecycleCallbacks;
import com.dianping.imagemanager.utils.lifecycle.LifecycleListener;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.video.ui.VideoLoadingView;
import com.dianping.util.Logger;
import com.dianping.videoview.listeners.DpOnCompletionListener;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.videoview.listeners.DpOnInfoListener;
import com.dianping.videoview.listeners.DpOnPreparedListener;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.DPVideoPlayer;
import com.dianping.videoview.widget.video.ui.VideoPreviewImageView;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the player's info, prepared and completion listener, and as its own click
 * handler, so all player events and taps come back through this class.
 */
public class DPNetworkVideoView extends FrameLayout implements View.OnClickListener, DpOnCompletionListener, DpOnInfoListener, DpOnPreparedListener {

    /**
     * Shared by every instance; reportPlayDuration posts through it, and it must be assigned
     * before any play time can be reported.
     */
    public static MApiService mapiService;
    static {
        PaladinResources.register("f9900dcdc5a0e2397856aec5162094b2");
    }

    /**
     * Picks when the video is fetched and whether it starts by itself; shouldDownloadNow and
     * shouldAutoPlay interpret each value.
     */
    public static enum Strategy {
        DOWNLOAD_IMEDIATELY_AND_AUTOPLAY(0),   //立即下载视频，并自动播放,无论wifi还是2g/3g/4g网络
        DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY(1),    //点击后下载视频并自动播放,无论wifi还是2g/3g/4g网络

        DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK(2),   //立即下载视频，但是需要点击后播放，无论wifi还是2g/3g/4g网络
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY(3),   //在Wi-Fi和自动播放状态下立即下载并播放
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK(4),      //在WiFi状态下，立即下载但需要点击播放

        TRIGGER_PROGRAMMATICALLY(5),    //外部控制，视频下载和播放策略完全有外部调用者决定
        ;

        /**
         * Not read in the shown code; the XML attribute is mapped by ordinal, which equals flag
         * for every value here.
         */
        int flag;

        private Strategy(int flag) {
            this.flag = flag;
        }
    }

    /**
     * Cache validity in milliseconds, for example DAILY is 24 * 60 * 60 * 1000 = 86,400,000; only
     * HALF_MONTH (1,296,000,000) is used by the requests here.
     */
    public static enum CacheType {
        DAILY(24 * 60 * 60 * 1000),
        HALF_MONTH(15 * 24 * 60 * 60 * 1000),
        PERMANENT(365 * 24 * 60 * 60 * 1000L);

        private long validtime;

        private CacheType(long validtime) {
            this.validtime = validtime;
        }

        public long getValidtime() {
            return validtime;
        }
    }

    public static interface PlayStartListener {
        void onPlayStart(String url);
    }

    /**
     * States set through setLoadState; SUCCEED, EMPTY and DETACHED_FROM_WINDOW only record the
     * state and leave clickMode and the overlay as they were.
     */
    public static enum LoadState {
        IDLE,  //未设置视频
        EMPTY,
        WAIT_FOR_DOWNLOAD,  //等待下载
        REQUEST_CACHE,
        LOADING,
        SUCCEED,
        FAILED,

        WAIT_FOR_PLAY,   //等待播放
        PLAYING,

        /**
         * Marker set on detach so onAttachedToWindow knows it must restore playback or reload.
         */
        DETACHED_FROM_WINDOW
    }

    /**
     * Kept together with coverUrl and videoId so onAttachedToWindow can call setVideo again with
     * the same values.
     */
    private String videoUrl = null;
    private String coverUrl = null;
    private String videoSource;

    private Strategy strategy = Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY;
    protected LoadState loadState = LoadState.IDLE;

    private int clickMode = 0;   /* 0 none / 1 download / 2 play / 3 click listener */
    private OnClickListener loadingClickListener = null;
    private OnClickListener clickListener = null;
    DPVideoPlayer videoPlayer = null;
    private VideoLoadingView loadingView = null;
    VideoPreviewImageView previewImage = null;

    private VideoScaleType scaleType = VideoScaleType.FIT_X;
    private int watermarkResId = 0;

    private LifecycleCallbacks lifecycleListener;
    /**
     * Set by an explicit play request and cleared by pause or reset; when true it forces autoplay
     * and, under TRIGGER_PROGRAMMATICALLY, an immediate download.
     */
    private volatile boolean playRequested = false;
    /**
     * The two request fields are compared by identity in the download callbacks to tell a cache
     * lookup from a real download.
     */
    private BaseImageRequest downloadRequest;
    private BaseImageRequest cacheRequest;
    private PlayStartListener playStartListener;
    private String videoId;
    /**
     * Set in onPrepared and cleared by reset; startPlayback uses it to choose between hiding the
     * cover and calling resume on the player.
     */
    protected boolean prepared = false;
    protected DpOnPreparedListener preparedListener;
    protected DpOnCompletionListener completionListener;

    /**
     * Becomes true on info code 3; until then startPlayback leaves playStartTime unset and onInfo
     * fills it in instead.
     */
    protected boolean renderStarted = false;
    /**
     * Wall-clock start of the current watched span, or -1 when none is running; reportPlayDuration
     * treats only positive values as a span.
     */
    private long playStartTime = -1;
    /**
     * The view loops by itself in onCompletion, because the player is created with looping turned
     * off.
     */
    private boolean looping = true;
    private boolean muted = true;
    LifecycleListener lifecycleHost;

    public DPNetworkVideoView(Context context) {
        this(context, null);
    }

    public DPNetworkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TypedArray indexes follow the order of the attribute array: 0 isLooping, 1 isMute, 2
        // stratege, 3 videoScaleType, 4 watermark.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.isLooping,
                    R.attr.isMute,
                    R.attr.stratege,
                    R.attr.videoScaleType,
                    R.attr.watermark
            }, 0, 0);
            if (ta != null) {
                int scaleTypeInt = ta.getInt(3, VideoScaleType.FIT_X.ordinal());
                // The integer attribute indexes values() directly, so it must be a valid ordinal
                // of VideoScaleType, and the same holds for Strategy below.
                scaleType = VideoScaleType.values()[scaleTypeInt];

                int strategyInt = ta.getInt(2, Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY.ordinal());
                strategy = Strategy.values()[strategyInt];
                watermarkResId = ta.getResourceId(4, 0);
                looping = ta.getBoolean(0, true);
                muted = ta.getBoolean(1, true);
                ta.recycle();
            }

        }
        // A default opaque background is applied only when XML or style gave none.
        if (getBackground() == null) {
            setBackgroundColor(0xfff0f0f0);
        }

        initViews();
    }

    /**
     * Must run before any setter that touches videoPlayer, loadingView or previewImage; both
     * constructors reach it.
     */
    private void initViews() {
        ImageConfig.getInstance().init(getContext());
        videoPlayer = new DPVideoPlayer(getContext());
        videoPlayer.setVideoScaleType(scaleType);
        videoPlayer.setOnInfoListener(this);
        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnCompletionListener(this);

        videoPlayer.setOnSurfaceTextureListener(surfaceListener);
        // Player looping is off on purpose; onCompletion restarts playback itself so the
        // completion listener can be called when looping is false.
        videoPlayer.setLooping(false);
        videoPlayer.setMute(muted);
        loadingView = new VideoLoadingView(getContext());
        loadingView.setWatermark(watermarkResId);

        previewImage = new VideoPreviewImageView(getContext());
        previewImage.setPlaceholders(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
        previewImage.setPlaceholderBackgroundColor(android.R.color.transparent);
        previewImage.setVideoScaleType(scaleType);
        // Tells the overlay whether a cover bitmap is showing.
        previewImage.setOnLoadChangeListener(new ImageLoadListener() {
            @Override
            public void onImageLoadStart() {
                loadingView.setPreviewLoaded(false);
            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {
                loadingView.setPreviewLoaded(true);
            }

            @Override
            public void onImageLoadFailed() {
                loadingView.setPreviewLoaded(false);
            }
        });

        // FrameLayout draws later children on top: the player is at the bottom, the cover above it
        // and the overlay on top, so hiding the cover reveals the video.
        addView(videoPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(previewImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Calls the superclass directly because the overridden setOnClickListener only stores an
        // outside listener; this keeps onClick as the single dispatcher.
        super.setOnClickListener(this);
        if (lifecycleHost == null) {
            lifecycleHost = ActivityLifecycleHelper.getLifecycleManager(getContext());
        }
        if (lifecycleHost != null) {

            if (lifecycleListener == null) {
                lifecycleListener = new LifecycleCallbacks() {
                    @Override
                    public void onStart() {
                        if (loadState == LoadState.PLAYING) {
                            playStartTime = System.currentTimeMillis();
                            videoPlayer.resume();
                            videoPlayer.start();
                        }
                    }

                    @Override
                    public void onStop() {
                        reportPlayDuration();
                        if (loadState == LoadState.PLAYING) {
                            videoPlayer.stopPlayback();
                            previewImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onDestroy() {
                        // Releases player and downloads, then unregisters so the destroyed host
                        // keeps no reference to this view.
                        reset();
                        lifecycleHost.removeListener(this);
                    }
                };
            }
            lifecycleHost.addListener(lifecycleListener);
        }
    }

    public void setVideo(String videoUrl, String previewImageUrl){
        setVideo(videoUrl,previewImageUrl,null);
    }

    /**
     * An empty URL is treated as null; when both the new and current URL are null there is nothing
     * to clear, so the call returns at once.
     */
    public void setVideo(String videoUrl, String previewImageUrl, String videoId) {
        if (videoUrl != null && videoUrl.length() == 0) {
            videoUrl = null;
        }

        if (videoUrl == null && this.videoUrl == null) {
            return;
        }
        Logger.debug("DPNetworkVideoView", "view:" + hashCode() + " setVideo:" + videoUrl);
        // reset cancels pending requests and releases the player before the new URL replaces the
        // old one, so callbacks for the old request no longer match the fields.
        reset();
        setLoadState(LoadState.IDLE);
        this.coverUrl = previewImageUrl;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        previewImage.setImage(previewImageUrl);

        playStartTime = -1;
        if (videoUrl == null) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            // Only http URLs go through the downloader; anything else is used as a local path and
            // handed to the player at once.
            if (MiscUtils.isHttpUrl(videoUrl)) {
                videoPlayer.setVisibility(View.VISIBLE);
                requestFromCache();
            } else {
                videoPlayer.setVisibility(View.VISIBLE);
                setLoadState(LoadState.SUCCEED);
                videoPlayer.setVideoPath(videoUrl);
                startPlaybackIfReady();
            }
        }
    }

    public void setVideoInfo(String videoId, String videoSource) {
        this.videoId = videoId;
        this.videoSource = videoSource;
    }


    /**
     * For example, with DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY on a cellular link this returns
     * false, so a failed cache lookup leaves the view in WAIT_FOR_DOWNLOAD until a tap.
     */
    private boolean shouldDownloadNow() {
        if (strategy == Strategy.TRIGGER_PROGRAMMATICALLY) {
            return playRequested;
        } else if (strategy == Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY) {
            return false;
        } else if (strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY || strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK) {
            return true;
        } else if (strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY || strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK) {
            return MiscUtils.isWifiConnected(getContext());
        }
        return false;
    }

    /**
     * An explicit play request overrides the strategy: with
     * DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK and no request this is false, so a finished download
     * waits in WAIT_FOR_PLAY.
     */
    private boolean shouldAutoPlay() {
        return playRequested || strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY || strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY || strategy == Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY;
    }

    /**
     * Submits a disk-cache-enabled request first; its failure is what leads to the real download
     * in handleDownloadFailed, and its success plays the file directly.
     */
    private void requestFromCache() {
        NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(videoUrl);
        builder.setExpiry(CacheType.HALF_MONTH.getValidtime());
        builder.setPriority(3);
        builder.setDiskCacheEnabled(true);

        this.cacheRequest = builder.build();
        ImageDownloader.getInstance().submit(cacheRequest, downloadCallback);
        setLoadState(LoadState.REQUEST_CACHE);
    }

    /**
     * Acts only from REQUEST_CACHE or WAIT_FOR_DOWNLOAD, so a repeated call while LOADING starts
     * no second download; the state moves to LOADING only when the downloader reports the start.
     */
    private void resumeDownload() {
        if (loadState == LoadState.REQUEST_CACHE || loadState == LoadState.WAIT_FOR_DOWNLOAD) {
            if (videoUrl == null) {
                setLoadState(LoadState.EMPTY);
            } else if (MiscUtils.isHttpUrl(videoUrl)) {
                NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(videoUrl);
                builder.setExpiry(CacheType.HALF_MONTH.getValidtime());
                builder.setPriority(3);

                this.downloadRequest = builder.build();
                ImageDownloader.getInstance().submit(downloadRequest, downloadCallback);
            } else {
                setLoadState(LoadState.SUCCEED);
                videoPlayer.setVideoPath(videoUrl);
                startPlaybackIfReady();
            }
        }
    }

    /**
     * Every callback forwards to a protected handler so subclasses can override the reaction
     * without replacing the listener.
     */
    private DownloadListener2 downloadCallback = new DownloadListener2() {

        @Override
        public void onDownloadStarted(BaseImageRequest request) {
            handleDownloadStarted(request);
        }

        @Override
        public void onDownloadCanceled(BaseImageRequest request) {
            handleDownloadCanceled(request);
        }

        @Override
        public void onDownloadProgress(BaseImageRequest request, int currentSize,
                                       int totalSize) {
            handleDownloadProgress(request, currentSize, totalSize);
        }

        @Override
        public void onDownloadFailed(BaseImageRequest request,
                                     ImageResult result) {
            handleDownloadFailed(request, result);
        }

        @Override
        public void onDownloadSucceed(BaseImageRequest request,
                                      ImageResult result) {
            handleDownloadSucceed(request, result);
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Shows the cover again when the surface is gone, since the video frame can no longer
            // be drawn.
            if (previewImage != null) {
                previewImage.setVisibility(View.VISIBLE);
            }
            // Returning false follows the TextureView contract: the SurfaceTexture is not released
            // here.
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A surface that comes back while the view is still PLAYING, for example after onStop,
            // restarts the player.
            if (loadState == LoadState.PLAYING) {
                videoPlayer.start();
            }
        }
    };

    protected void handleDownloadStarted(BaseImageRequest request) {
        if (request == cacheRequest) {
            setLoadState(LoadState.REQUEST_CACHE);
        } else if (request == downloadRequest) {
            setLoadState(LoadState.LOADING);
        }
    }

    /**
     * The product is taken in long so large byte counts don't overflow int: 1,500,000 of 3,000,000
     * bytes gives 50; unknown totals (zero or less) are skipped.
     */
    protected void handleDownloadProgress(BaseImageRequest request, int currentSize, int totalSize) {
        if (request == downloadRequest && totalSize > 0) {
            setProgress((int) (currentSize * 100L / totalSize));
        }
    }

    /**
     * A cache miss either escalates to a network download or parks the view in WAIT_FOR_DOWNLOAD,
     * depending on the strategy; a failed download sets FAILED, where a tap retries.
     */
    protected void handleDownloadFailed(BaseImageRequest request, ImageResult result) {
        if (request == cacheRequest) {
            if (shouldDownloadNow()) {
                resumeDownload();
            } else {
                setLoadState(LoadState.WAIT_FOR_DOWNLOAD);
            }
            // Cleared after resumeDownload so later callbacks from the finished lookup no longer
            // match.
            cacheRequest = null;
        } else if (request == downloadRequest) {
            setLoadState(LoadState.FAILED);
            downloadRequest = null;
        }
    }

    protected void handleDownloadSucceed(BaseImageRequest request, ImageResult result) {
        // Results that are missing or not marked successful change nothing.
        if (result == null || !result.isSucceed()) {
            return;
        }
        setLoadState(LoadState.SUCCEED);
        // The player receives the downloaded file path, not the URL.
        videoPlayer.setVideoPath(result.getFilePath());
        startPlaybackIfReady();
        downloadRequest = null;
        cacheRequest = null;
    }

    protected void handleDownloadCanceled(BaseImageRequest request) {

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any outside listener moves clicks to mode 3, even before the video plays.
        clickMode = 3;
        this.clickListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (clickMode) {
            case 0: //none
                if (this.loadingClickListener != null) {
                    this.loadingClickListener.onClick(v);
                }
                break;
            case 1: //download

                // Assigned directly instead of through setLoadState, so that FAILED passes the
                // state guard in resumeDownload without touching the overlay first.
                loadState = LoadState.WAIT_FOR_DOWNLOAD;
                resumeDownload();

                break;
            case 2: //play
                startPlayback();
                break;
            case 3: //click listener
                if (this.clickListener != null) {
                    this.clickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Cancels both request fields only while a download or cache lookup is in flight; the result
     * is always true.
     */
    private boolean discardPendingDownloads() {
        Logger.debug("DPNetworkVideoView", "view:" + hashCode() + "loadState=" + loadState + " discard url=" + videoUrl);
        if (videoUrl != null && (loadState == LoadState.LOADING || loadState == LoadState.REQUEST_CACHE)) {
            Logger.debug("DPNetworkVideoView", "discard loading, url=" + videoUrl);
            ImageDownloader.getInstance().cancel(downloadRequest, downloadCallback);
            ImageDownloader.getInstance().cancel(cacheRequest, downloadCallback);
        }
        return true;
    }

    private void setProgress(int progress) {
        loadingView.setProgress(progress);
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onCompletion() {
        // Restarts the player if it has stopped, then seeks to the start; the completion listener
        // is called only when looping is off.
        if (this.looping) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
            videoPlayer.seekTo(0);

        } else if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        Logger.debug("DPNetworkVideoView","onInfo, what = "+what + " extra="+extra);
        // Info code 3 marks rendering as started; in PLAYING the cover is hidden and timing begins
        // only from this point.
        if (what == 3){
            renderStarted = true;
            if (loadState == LoadState.PLAYING){
                previewImage.setVisibility(View.GONE);
                playStartTime = System.currentTimeMillis();
            }
        }
        // Returning false leaves the info event unconsumed.
        return false;
    }

    @Override
    public void onPrepared() {
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    /**
     * Besides storing the state, sets the tap behaviour (clickMode) and the overlay look; states
     * not listed keep the previous clickMode.
     */
    protected void setLoadState(LoadState loadState) {

        this.loadState = loadState;
        switch (this.loadState) {
            case IDLE:
                loadingView.setState(-1);
                previewImage.setVisibility(View.VISIBLE);
                break;
            case WAIT_FOR_DOWNLOAD:
                clickMode = 1;
                loadingView.setState(0);
                previewImage.setVisibility(View.VISIBLE);
                break;
            case REQUEST_CACHE:
                clickMode = 0;
                break;
            case LOADING:
                loadingView.setProgress(0);
                clickMode = 0;
                loadingView.setState(1);
                break;
            case FAILED:
                clickMode = 1;
                loadingView.setState(4);
                // A cover that did load stays visible behind the error overlay; otherwise it is
                // hidden.
                if (previewImage.getDataRequireState() != DataRequireState.SUCCEED) {
                    previewImage.setVisibility(View.GONE);
                }
                break;
            case WAIT_FOR_PLAY:
                clickMode = 2;
                loadingView.setState(2);
                break;
            case PLAYING:
                // Once playing, taps go to the outside listener, and playStartListener is told
                // each time the view enters PLAYING.
                clickMode = 3;
                if (playStartListener != null) {
                    playStartListener.onPlayStart(videoUrl);
                }
                loadingView.setState(3);
                break;
            default:
                break;

        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
        if (videoPlayer != null) {
            videoPlayer.setMute(muted);
        }
    }

    public void setVideoScaleType(VideoScaleType scaleType) {
        this.scaleType = scaleType;
        if (videoPlayer != null) {
            videoPlayer.setVideoScaleType(this.scaleType);
            previewImage.setVideoScaleType(this.scaleType);
        }
    }

    /**
     * Updates only the overlay; watermarkResId keeps the value read from XML.
     */
    public void setWatermark(int resId) {
        loadingView.setWatermark(resId);
    }

    /**
     * Called after a video path is set: either starts at once or waits in WAIT_FOR_PLAY with the
     * cover shown, where a tap calls startPlayback.
     */
    private void startPlaybackIfReady() {
        if (shouldAutoPlay()) {
            videoPlayer.start();
            setLoadState(LoadState.PLAYING);

        } else {
            setLoadState(LoadState.WAIT_FOR_PLAY);
            previewImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets playRequested first, so a cache lookup or download still in flight autoplays when it
     * finishes; from WAIT_FOR_DOWNLOAD it starts the download, from WAIT_FOR_PLAY it plays.
     */
    public void requireAndStartPlay() {
        Logger.debug("DPNetworkVideoView", "requireAndStartPlay. view:" + hashCode() + "loadState:" + loadState + " url:" + videoUrl);
        playRequested = true;
        if (loadState == LoadState.WAIT_FOR_DOWNLOAD) {
            resumeDownload();
        } else if (loadState == LoadState.WAIT_FOR_PLAY) {
            startPlayback();
        }
    }

    /**
     * Does nothing while already PLAYING; otherwise it always seeks to the start, so a paused
     * video plays again from its beginning.
     */
    public void startPlayback() {
        Logger.debug("DPNetworkVideoView", "start. view:" + hashCode() + " url:" + videoUrl);
        playRequested = true;
        if (this.loadState != LoadState.PLAYING) {
            if (prepared) {
                previewImage.setVisibility(View.GONE);
            } else {
                // An unprepared player is resumed first, for example after reset released it.
                videoPlayer.resume();
            }
            // If rendering has not started yet, onInfo sets the start time when it does.
            if (renderStarted){
                playStartTime = System.currentTimeMillis();
            }
            videoPlayer.seekTo(0);
            // PLAYING is set before start so onInfo and the surface listener already see it when
            // the player's callbacks arrive.
            setLoadState(LoadState.PLAYING);
            videoPlayer.start();
        }
    }

    /**
     * Clearing playRequested makes later loads obey the strategy again, and the watched span is
     * reported before pausing.
     */
    public void pausePlayback() {
        playRequested = false;
        reportPlayDuration();
        if (loadState == LoadState.PLAYING) {
            videoPlayer.pause();
            setLoadState(LoadState.WAIT_FOR_PLAY);
        }
    }

    /**
     * Report comes before the timers are cleared so the final span is counted; a load in flight
     * falls back to WAIT_FOR_DOWNLOAD and a loaded video to WAIT_FOR_PLAY, and other states keep
     * their value.
     */
    public void reset() {
        playRequested = false;
        reportPlayDuration();
        playStartTime = -1;
        renderStarted = false;
        discardPendingDownloads();
        if (loadState == LoadState.LOADING || loadState == LoadState.REQUEST_CACHE) {
            setLoadState(LoadState.WAIT_FOR_DOWNLOAD);
        } else if (loadState == LoadState.PLAYING || loadState == LoadState.WAIT_FOR_PLAY) {
            // Releases the player, which is why startPlayback later calls resume when prepared is
            // false.
            videoPlayer.releaseAll();
            setLoadState(LoadState.WAIT_FOR_PLAY);
            previewImage.setVisibility(View.VISIBLE);
        }
        prepared = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Acts only after a detach; a player still in a playback state resumes through
        // startPlaybackIfReady, otherwise setVideo reloads from the saved URLs.
        if (loadState == LoadState.DETACHED_FROM_WINDOW){
            if (videoPlayer.isInPlaybackState()){
                startPlaybackIfReady();
            } else {
                setVideo(videoUrl, coverUrl, videoId);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // reset runs first, so its state change is replaced by the detach marker that
        // onAttachedToWindow checks.
        reset();
        setLoadState(LoadState.DETACHED_FROM_WINDOW);
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public void setOnPreparedListener(DpOnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(DpOnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    /**
     * Passed straight to the player; this view keeps no error listener of its own.
     */
    public void setOnErrorListener(DpOnErrorListener onErrorListener) {
        videoPlayer.setOnErrorListener(onErrorListener);
    }

    public void setOnPlayStartListener(PlayStartListener playStartListener) {
        this.playStartListener = playStartListener;
    }

    public void setOnClickWhenLoadingListener(OnClickListener onClickWhenLoadingListener) {
        this.loadingClickListener = onClickWhenLoadingListener;
    }

    public void setABRepeating(int startMsec, int endMsec) {
        if (videoPlayer != null) {
            videoPlayer.setABRepeating(startMsec, endMsec);
        }
    }

    public void keepScreenOn(boolean keepScreenOn) {
        videoPlayer.keepScreenOnWhilePlaying(keepScreenOn);
    }

    /**
     * Sends nothing without a running span and a videoId. Seconds are rounded up: 2,300 ms gives
     * ceil(2.3) = 3. Parameters are alternating key and value strings, and source is added only
     * when set.
     */
    private void reportPlayDuration() {
        if (playStartTime > 0 && !TextUtils.isEmpty(videoId)) {
            long duration = System.currentTimeMillis() - playStartTime;
            if (duration > 0) {
                try{
                    List<String> params = new ArrayList<>();
                    params.add("videoid");
                    params.add(videoId);
                    if (!TextUtils.isEmpty(videoSource)) {
                        params.add("source");
                        params.add(videoSource);
                    }
                    int actualDuration = (int) Math.ceil(duration / 1000.0);
                    params.add("duration");
                    params.add(String.valueOf(actualDuration));
                    MApiRequest mApiRequest = (MApiRequest) MApiRequest.post("http://mapi.example/mapi/uservideo/addvideoplay.bin", params.toArray(new String[params.size()]));
                    // The null handler means the response is ignored; any exception, including one
                    // from an unassigned mapiService, is printed and swallowed.
                    mapiService.exec(mApiRequest, (RequestHandler<MApiRequest, MApiResponse>) null);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Cleared whenever there was a span, so the same time is never reported twice.
            playStartTime = -1;
        }
    }

    public DPVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }
}
