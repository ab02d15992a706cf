/*
 * Wraps a DPVideoPlayer in a FrameLayout that adds a cover image, an optional frame capture, a
 * loading spinner, a control panel and a cellular-data reminder, and decides when playback may
 * start, pause or resume. Start requests pass through network checks first: on a mobile network an
 * asynchronous free-data check answers through onCheckCallback, which uses freeCheckTarget to pick
 * the action, before startInternal plays. The startLevel and pauseLevel pair records whether the
 * last start or pause came from the user, from code or from a network block, and activity
 * lifecycle, audio focus, Wi-Fi changes and temporary-left flags read it to decide whether to
 * resume. Player events reach the view through the inner listener holder, a handler polls progress
 * into the panel, and positions are saved per url in a shared progress store so playback can
 * continue where it stopped. Fullscreen moves the inner container into the activity's decor view
 * and back.
 */
package com.dianping.videoview.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.imagemanager.utils.lifecycle.ActivityLifecycleHelper;
import com.dianping.imagemanager.utils.lifecycle.LifecycleListener;
import com.dianping.imagemanager.utils.lifecycle.LifecycleObserver;
import com.dianping.util.CameraLogTag;
import com.dianping.videocache.cache.CacheListener;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.dianping.videoview.listeners.DpOnActionEventListener;
import com.dianping.videoview.listeners.DpOnBufferingUpdateListener;
import com.dianping.videoview.listeners.DpOnCompletionListener;
import com.dianping.videoview.listeners.DpOnCurrentStateChangeListener;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.videoview.listeners.DpOnInfoListener;
import com.dianping.videoview.listeners.DpOnPreparedListener;
import com.dianping.videoview.listeners.DpOnSeekCompletelistener;
import com.dianping.videoview.listeners.DpOnSeekStartListener;
import com.dianping.videoview.listeners.DpOnTargetStateChangeListener;
import com.dianping.videoview.listeners.DpOnVideoSizeChangedListener;
import com.dianping.videoview.utils.AudioFocusManager;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.utils.OrientationChangeMonitor;
import com.dianping.videoview.utils.SharedProgressHelper;
import com.dianping.imagemanager.video.WifiStatusMonitor;
import com.dianping.videoview.utils.buffermonitor.BufferTimeOutMonitor;
import com.dianping.videoview.utils.buffermonitor.Monitor;
import com.dianping.videoview.utils.cellularfree.CellularFreeHelper;
import com.dianping.videoview.utils.cellularfree.CellularIgnoreHelper;
import com.dianping.videoview.utils.cellularfree.CheckFreeCallBack;
import com.dianping.videoview.widget.control.SimpleMediaPlayerControl;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.ui.CellularReminderView;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.dianping.videoview.widget.video.ui.VideoPreviewImageView;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.ActivityToast;

import java.io.File;

/**
 * Implements the control interface the panel drives, plus the lifecycle, cache, audio focus, Wi-Fi
 * and free-check callbacks, and supplies view parameters to its own player through
 * ViewParamsGetter.
 */
public class DPVideoView extends FrameLayout implements
        LifecycleObserver,
        CacheListener,
        AudioFocusManager.AudioFocusListener,
        WifiStatusMonitor.WifiStatusChangedListener,
        CheckFreeCallBack,
        SimpleMediaPlayerControl,
        DPVideoPlayer.ViewParamsGetter {
    private static final String TAG = "DPVideoView";

    /**
     * Strength of the last start or pause: ZERO means none, BLOCK means held back by the network
     * checks, SOFT means started or paused by code, HARD means by the user. A HARD level is kept
     * until the opposite action resets it, and the resume paths restart only on SOFT or BLOCK, so
     * a user's pause is left alone.
     */
    public enum MediaControlLevel {
        ZERO, BLOCK, SOFT, HARD,
    }

    /** 自动播放被wifi条件阻止 */
    public static final int WIFI_NOT_PLAY_IN_WIFI = 1;
    /** 自动播放时是否只关心Wi-Fi条件 */
    public static final int GPRS_ONLY_CARE_WIFI = 2;
    /** 任何情况下，开始播放都需要展示流量提醒 */
    public static final int GPRS_SHOW_REMINDER = 3;
    /** 需要免流量处理，并且当前免流量判断未通过 */
    public static final int AUTO_START_BLOCK = 4;

    /**
     * this view's status need to be stored in memory
     */
    public static final int MODE_MEMORY = 0;
    /**
     * this view's status need to be persisted
     */
    public static final int MODE_PERSIST = 1;

    /**
     * Length in milliseconds of the cover fade run by hidePreview.
     */
    public static final int COVER_HIDE_ANI_DURATION = 400;
    /**
     * Light flags are handed to the control panel's markStart when playback starts;
     * defaultLightFlag is used when the caller gives none.
     */
    public static final int FLAG_ALWAYS_LIGHT_ON = 0;
    public static final int FLAG_IMMEDIATELY_LIGHT_OFF = 1;
    public static final int FLAG_LIGHT_ON_TEMPORARILY = 2;
    /**
     * don't care light on/off status while video starts playing
     */
    public static final int FLAG_DONT_CHANGE = 3;

    /**
     * Opaque black, used for the container when no background drawable was set before initView
     * ran.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;

    static {
        PaladinResources.register("a5924ffe484d7585c2d70b6c1778dc1b");
    }

    public final static int DEFAULT_PANEL_LAYOUT_RES_ID = PaladinResources.getResourceId(R.layout.panel_default_layout_new);
    /**
     * Returned by getVideoDisplayRect when there is no player.
     */
    private static final Rect DEFAULT_DISPLAY_RECT = new Rect(0, 0, 0, 0);

    /**
     * Message codes for FrontImageHandler; VideoProgressUpdater also sends code 0, but on its own
     * handler, so removing one handler's messages never touches the other's queue.
     */
    private static final int MSG_HIDE_IMAGES = 0;
    private static final int MSG_SHOW_CAPTURE_IMAGE = 1;

    /**
     * Reason bit used by the activity lifecycle callbacks; it lies in the reserved high half, so
     * those callbacks pass allowReservedFlag as true.
     */
    private static final int TEMPORARY_LEFT_FLAG_ACTIVITY = 0x00010000;

    /**
     * Records which action waits on the asynchronous free-data check, so onCheckCallback knows
     * whether to auto-start, finish a start or react to a network change; FREE_CHECK_NONE makes
     * the callback do nothing.
     */
    private static final int FREE_CHECK_NONE = 1;
    private static final int FREE_CHECK_AUTO_START = 2;
    private static final int FREE_CHECK_START = 3;
    private static final int FREE_CHECK_NETCHANGE = 4;

    // bit 1 ~ 16 for user-customize
    public static final int TEMPORARY_LEFT_FLAG_USER_CUSTOMIZE_MASK = 0x0000FFFF;

    // bit 17 ~ 32 reserved
    private static final int TEMPORARY_LEFT_FLAG_RESERVED_MASK = 0xFFFF0000;

    /**
     * Created in initView and kept for the view's life; most control calls forward to it.
     */
    private DPVideoPlayer videoPlayer = null;
    /**
     * Cover image shown before playback and after stop, and faded out once rendering starts.
     */
    VideoPreviewImageView previewImageView;
    /**
     * Still of the current frame, shown over the player while the view is away; it exists only
     * after setShowCaptureEnabled(true).
     */
    VideoPreviewImageView captureImageView;
    protected ImageView loadingIcon;

    /**
     * Holds every visual child and is the piece moved into the decor view for fullscreen, so
     * children and click or touch listeners are placed on it rather than on this view.
     */
    private ContainerFrameLayout mContainer;

    /**
     * Store mode and category for saved positions; an empty category turns the shared progress
     * feature off.
     */
    private int sharedProgressMode = MODE_MEMORY;
    private String sharedProgressCategory;
    private SimpleControlPanel controlPanel;

    /**
     * Width-to-height ratio kept by the content when contentKeepFirstRatio is set; 0 or less means
     * it is taken from the first layout.
     */
    private float firstRatio;

    /**
     * Milliseconds between progress polls; initView hands it to the updater, and
     * setProgressUpdateInterval changes it afterwards.
     */
    private long progressUpdateInterval = 500;

    // 默认添加进去
    protected boolean isControlPanelAttach = true;
    private boolean mute = false;
    /**
     * Looping is done in onCompletion, not by the player, which initView sets to non-looping.
     */
    protected boolean looping = false;

    private VideoScaleType videoScaleType = VideoScaleType.FIT_X;

    /**
     * 标识是否播放结束
     */
    private boolean isEndOfPlay = false;
    /**
     * startLevel starts at ZERO and pauseLevel at HARD, so a view that never started counts as
     * user-paused and the resume paths do not start it.
     */
    protected MediaControlLevel startLevel = MediaControlLevel.ZERO;
    protected MediaControlLevel pauseLevel = MediaControlLevel.HARD;

    /**
     * Current video address; it is also the shared progress key and the proxy cache key.
     */
    protected String url;
    // VideoView controls
    protected boolean hasSetVideoPathToPlayer = false;
    protected boolean isVideoPrepared = false;

    /**
     * Layout used to inflate the control panel; 0 makes inflateControlPanel build an unattached
     * default panel.
     */
    protected int panelLayoutResId = 0;

    /**
     * Set only by the private changeView methods; when one is true onVideoSizeChanged resizes this
     * view to the video's shape instead of notifying the display listener.
     */
    private boolean changeViewHeightAdaptively = false;
    private boolean changeViewWidthAdaptively = false;

    /**
     * Poller that pushes playback progress to the panel while running.
     */
    VideoProgressUpdater updater;
    /**
     * When true every network rule is skipped: starts go straight to startInternal and the Wi-Fi
     * and free-check callbacks return at once.
     */
    private boolean ignoreNetWork;
    LinearInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * Cleared by dismissLoadingAnimation so a delayed or repeating spinner run stops itself.
     */
    boolean showLoading = false;

    /**
     * enableShowCapture asks for the capture view, isCaptureAddToContainer says it is in the
     * container, and lastCapture is the bitmap reused by the next getCaptureBitmap call.
     */
    boolean enableShowCapture = false;
    boolean isCaptureAddToContainer = false;
    Bitmap lastCapture;
    FrontImageHandler mFrontImageHandler = new FrontImageHandler();
    /**
     * coverHiding is true while the fade-out runs, so another hide request does not restart it.
     */
    private boolean coverHideWithAni = true;
    private boolean coverHiding = false;

    /**
     * mRealOrientation is the last device orientation reported by the monitor; mCurrentOrientation
     * is the one last requested from the activity.
     */
    protected int mRealOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected int mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * When true, starts register the orientation listener so turning the device enters or leaves
     * fullscreen.
     */
    private boolean mAutoSetOrientation = false;
    protected boolean isPortraitVideo = false;
    /**
     * When set, portrait videos ignore device rotation and stay portrait in fullscreen.
     */
    private boolean fullscreenPortraitVideoSensitive = false;
    /**
     * detach 时不停止播放
     */
    private boolean notStopWhenDetach = false;

    /**
     * Light flag used by every start that does not pass its own.
     */
    public int defaultLightFlag = FLAG_IMMEDIATELY_LIGHT_OFF;
    private int loadingIconResId = 0;
    private boolean showToastWhenError = true;

    /**
     * initView reads it through enableCellularReminder to decide whether to build the reminder
     * view; later changes affect the network checks but not whether that view exists.
     */
    private boolean mCellularReminderEnabled = true;

    /**
     * Pending free-check purpose; stop and Wi-Fi changes reset it to NONE, as do the auto-start
     * and start branches of onCheckCallback.
     */
    private int freeCheckTarget = FREE_CHECK_NONE;
    /**
     * True once an activity pause or stop has raised the activity temporary-left bit, so onStop
     * does not raise it again.
     */
    private boolean tempPaused;

    /** 视频id */
    private int videoId = 0;

    private boolean contentKeepFirstRatio = false;

    /**
     * Position in milliseconds to seek to on the next startInternal; -1 means none, and
     * startInternal clears it after use.
     */
    protected int seekPositionWhenResume = -1;
    private CellularReminderView cellularReminderView;
    /**
     * Shared position saved when the view last left, compared on return to see whether another
     * holder of the same key moved it.
     */
    private int tempLeftProgress;
    /**
     * autoStartOnlyCareWifi remembers the mode of the last autoStart call so a resume from a
     * network block repeats it; isAutoPlayInWifi allows auto-start on Wi-Fi.
     */
    protected boolean autoStartOnlyCareWifi;
    protected boolean isAutoPlayInWifi;

    private ProgressChangeListener progressChangeListener;

    /**
     * Guards detach handling so stop runs once even when a temporary detach is followed by a full
     * one.
     */
    private boolean isAttached;

    /**
     * Arguments of a start that waits on the free-data check, replayed when the check or a Wi-Fi
     * connection lets it through.
     */
    private SaveStartParam savedStartParam;

    /**
     * Timeouts: buffering for more than 5 seconds is handled as an error, and a seek not completed
     * within 3 seconds as a seek error.
     */
    private Monitor mBufferMonitor;
    private Monitor mVideoSeekMonitor;

    /**
     * Bit set of reasons the view is currently away; playback pauses when the first bit is set and
     * resumes when the last one is cleared.
     */
    private int temporaryLeftFlag = 0;

    protected boolean isFullscreen = false;
    // 用于区分在全屏状态下进入了横屏还是竖屏， 视频横竖屏问题需要单独处理
    protected boolean isLandscape = false;
    /**
     * Caching proxy from the shared environment; stop, cleanUp and network blocks ask it to end
     * caching for the current url.
     */
    protected HttpProxyCacheServer proxy;
    /**
     * System UI flags from before fullscreen, restored on exit; savedActionBarExists says the
     * action bar was showing and must be shown again.
     */
    private int savedWindowSystemUiVisibility = 0;
    private boolean savedActionBarExists = false;

    /**
     * Receives position divided by duration on each progress poll.
     */
    public interface ProgressChangeListener {
        void onProgress(float progress);
    }

    public interface OnVideoPreparedListener {
        void onVideoPrepared();
    }

    /**
     * Called when the fullscreen state or the requested orientation changes, with the new values.
     */
    public interface OnFullScreenStatusChangedListener {
        void OnFullScreenStatusChanged(DPVideoView view, boolean isFullscreen, int orientation);
    }

    public interface OnVideoCompletionListener {
        public void onCompletion(DPVideoView view);
    }

    public interface OnVideoRotationChangeListener {
        void onRotationChange(int degree);
    }

    /**
     * Given the video size and the rectangle it is drawn in when the size changes and no adaptive
     * resize is active.
     */
    public interface OnVideoDisplayUpdateListener {
        void OnVideoDisplayUpdated(int videoWidth, int videoHeight, Rect viewRect);
    }

    private OnFullScreenStatusChangedListener onFullScreenStatusChangedListener;
    private OnVideoCompletionListener onVideoCompletionListener;
    private OnVideoRotationChangeListener onVideoRotationChangeListener;
    private OnVideoDisplayUpdateListener onVideoDisplayUpdateListener;
    private OnVideoPreparedListener onVideoPreparedListener;
    private AutoStartBlockListener autoStartBlockListener;
    private SimpleControlPanel.PanelStatusListener panelStatusListener;
    private TemporaryDetachListener temporaryDetachListener;
    private DpOnCurrentStateChangeListener mOnCurrentStateChangeListener;
    private DpOnTargetStateChangeListener mOnTargetStateChangeListener;
    /**
     * Activity lifecycle manager this view registered with in initView; null when none was found
     * for the context.
     */
    LifecycleListener lifecycle;

    public DPVideoView(Context context) {
        this(context, DPVideoView.DEFAULT_PANEL_LAYOUT_RES_ID);
    }

    /**
     * A resource id of 0 falls back to the default panel layout, so this constructor inflates an
     * attached panel from a layout.
     */
    public DPVideoView(Context context, @LayoutRes int panelLayoutResID) {
        super(context);
        panelLayoutResId = panelLayoutResID == 0 ? DEFAULT_PANEL_LAYOUT_RES_ID : panelLayoutResID;
        isControlPanelAttach = true;
        initView();
    }

    /**
     * Uses a ready panel, attached to the container only when it is non-null and attach is true; a
     * null panel makes initView build the unattached default one.
     */
    public DPVideoView(Context context, SimpleControlPanel controlPanel, boolean attach) {
        super(context);
        this.controlPanel = controlPanel;
        this.panelLayoutResId = 0;
        this.isControlPanelAttach = controlPanel != null && attach;
        initView();
    }

    public DPVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The indexes read below follow this array's order: 0 attachPanel, 1 isLooping, 2 isMute,
        // 3 loadingIconRes, 4 panelLayoutResource, 5 videoScaleType.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                R.attr.attachPanel,
                R.attr.isLooping,
                R.attr.isMute,
                R.attr.loadingIconRes,
                R.attr.panelLayoutResource,
                R.attr.videoScaleType
        }, defStyleAttr, 0);
        if (a != null) {
            // The scale type is stored as the enum's ordinal, so attribute values must follow
            // VideoScaleType's declaration order.
            int scaleTypeValue = a.getInt(5, VideoScaleType.FIT_X.ordinal());
            videoScaleType = VideoScaleType.values()[scaleTypeValue];

            mute = a.getBoolean(2, false);
            looping = a.getBoolean(1, false);
            loadingIconResId = a.getResourceId(3, 0);

            isControlPanelAttach = a.getBoolean(0, true);
            // When the panel is not attached or no layout is given, panelLayoutResId stays 0 and
            // initView builds the default panel, which is not attached.
            if (isControlPanelAttach && a.hasValue(4)) {
                panelLayoutResId = a.getResourceId(4, DEFAULT_PANEL_LAYOUT_RES_ID);
            }

            a.recycle();
        }
        initView();
    }

    /**
     * Posted to the message queue so the free-data permission request runs after construction
     * finishes.
     */
    protected void requestPermission() {
        post(new Runnable() {
            @Override
            public void run() {
                CellularFreeHelper.getInstance().requestPermission(DPVideoView.this.getContext());
            }
        });
    }

    public void contentKeepFirstRatio() {
        this.contentKeepFirstRatio = true;
    }

    /**
     * Fixes the ratio ahead of layout, so onLayout fits the content from the first changed layout
     * instead of recording the parent's shape.
     */
    public void forceContentRatio(float firstRatio) {
        this.contentKeepFirstRatio = true;
        this.firstRatio = firstRatio;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentKeepFirstRatio) {
            int parentHeight = bottom - top;
            int parentWidth = right - left;
            // The first layout with no ratio only records the parent's ratio; fitting begins with
            // a later changed layout.
            if (firstRatio <= 0) {
                firstRatio = parentWidth / (float) parentHeight;
            } else if (changed){
                int width, height, leftMargin, topmargin;
                // Example: a 1080x1920 parent with ratio 16/9 is narrower than the ratio, so width
                // stays 1080, height becomes 1080/1.778 = 607, and the top margin is (1920-607)/2
                // = 656 to centre it.
                if (parentWidth / (float) parentHeight > firstRatio) {
                    height = parentHeight;
                    width = (int) (height * firstRatio);
                    leftMargin = (parentWidth - width) / 2;
                    topmargin = 0;
                } else {
                    width = parentWidth;
                    height = (int) (width / firstRatio);
                    leftMargin = 0;
                    topmargin = (parentHeight - height) / 2;
                }
                // Only the player and the cover are fitted; other children keep their own layout.
                fitLayout(videoPlayer, width, height, leftMargin, topmargin);
                fitLayout(previewImageView, width, height, leftMargin, topmargin);
            }
        }

    }

    /**
     * Pins the child to the top-left so the margins alone centre it; children whose params are not
     * FrameLayout params are left unchanged.
     */
    private void fitLayout(View view, int width, int height, int leftMargin, int topMargin) {
        if (view != null && view.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.setMargins(leftMargin, topMargin, 0, 0);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Builds the children in z-order, player, cover, spinner, panel and then the cellular
     * reminder, and hooks up listeners and the lifecycle. Constructors call it last, after fields
     * and attributes are set, so those values reach the new children.
     */
    protected void initView() {
        mBufferMonitor = new BufferTimeOutMonitor();
        mVideoSeekMonitor = new BufferTimeOutMonitor();
        // The shared environment must be initialised before its proxy is read below.
        IMVideoEnvironment.getInstance().ensureInit(getContext());
        isAutoPlayInWifi = true;
        autoStartOnlyCareWifi = false;
        requestPermission();
        proxy = IMVideoEnvironment.getInstance().getVideoProxy();

	    mContainer = new ContainerFrameLayout(getContext());
	    // A drawable given through setBackground during super construction was kept in
	    // mContainerBackgroundDrawable and is applied here.
	    if(mContainerBackgroundDrawable == null) {
		    mContainer.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
	    } else {
			mContainer.setBackground(mContainerBackgroundDrawable);
	    }
        addView(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The player stays GONE until startInternal shows it, so the cover shows until then.
        videoPlayer = new DPVideoPlayer(getContext());
        videoPlayer.setViewParamsGetter(this);
        videoPlayer.setVideoScaleType(videoScaleType);
        videoPlayer.setMute(mute);

        // One holder receives every player callback and forwards it to this view's protected
        // hooks.
        DpVideoViewListenerHolder listenerHolder = new DpVideoViewListenerHolder();

        // Player looping stays off; onCompletion restarts from 0 itself when looping is set, so
        // completion handling still runs each loop.
        videoPlayer.setLooping(false);
        videoPlayer.setOnInfoListener(listenerHolder);
        videoPlayer.setOnPreparedListener(listenerHolder);
        videoPlayer.setOnCompletionListener(listenerHolder);
        videoPlayer.setOnSeekCompleteListener(listenerHolder);
        videoPlayer.setOnSeekStartListener(listenerHolder);
        videoPlayer.setOnActionEventListener(listenerHolder);
        videoPlayer.setOnVideoSizeChangedListener(listenerHolder);
        videoPlayer.setOnErrorListener(listenerHolder);
        videoPlayer.setOnCurrentStateChangeListener(listenerHolder);
        videoPlayer.setOnTargetStateChangeListener(listenerHolder);

        videoPlayer.setVisibility(GONE);

        mContainer.addView(videoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        previewImageView = new VideoPreviewImageView(getContext());
        previewImageView.setPlaceholder(1, android.R.color.black);
        previewImageView.setVideoScaleType(videoScaleType);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mContainer.addView(previewImageView, layoutParams);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setVisibility(GONE);
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingIcon.setImageResource(loadingIconResId == 0 ?
                PaladinResources.getResourceId(R.drawable.videoplayer_loading_new) : loadingIconResId);

        // The spinner is a 40 dp square centred in the container.
        layoutParams = new LayoutParams(DPVideoView.dip2px(getContext(), 40), DPVideoView.dip2px(getContext(),
                40));
        layoutParams.gravity = Gravity.CENTER;
        mContainer.addView(loadingIcon, layoutParams);

        // A constructor may have set a panel already; otherwise one is inflated from
        // panelLayoutResId.
        if (controlPanel == null) {
            controlPanel = inflateControlPanel();
        }
        // The panel drives playback through this view's SimpleMediaPlayerControl methods.
        controlPanel.setMediaPlayerControl(this);
        if (isControlPanelAttach) {
            mContainer.addView(controlPanel);
        }

        updater = new VideoProgressUpdater(progressUpdateInterval);
        if (lifecycle == null) {
            lifecycle = ActivityLifecycleHelper.getLifecycleManager(getContext());
        }
        if (lifecycle != null) {
            lifecycle.addListener(this);
        }
        // The reminder view is built only when network rules apply, the user has not chosen to
        // ignore cellular warnings, and reminders are enabled; otherwise cellularReminderView
        // stays null and each use checks for that.
        if (!ignoreNetWork && !CellularIgnoreHelper.getInstance().isIgnore() && enableCellularReminder()) {
            cellularReminderView = initCellularReminderView();
            cellularReminderView.setVisibility(GONE);
            // Proceeding records the choice to ignore cellular warnings and starts at once,
            // bypassing the free check; the saved start arguments are dropped rather than
            // replayed.
            cellularReminderView.setOnProceedListener(new CellularReminderView.OnProceedClickListener() {
                @Override
                public void onProceed() {
                    hideCellularReminder();
                    CellularIgnoreHelper.getInstance().setIgnore();
                    startInternal(false, defaultLightFlag);
                    savedStartParam = null;
                }
            });
            addViewToContainer(cellularReminderView);
        }

        // Acts only on a real change of device orientation, so repeated reports of the same value
        // do nothing.
        mOrientationListener = new OrientationChangeMonitor.ScreenOrientationChangeListener() {
            @Override
            public void onOrientationChanged(int newOrientation) {
                if (mRealOrientation != newOrientation) {
                    mRealOrientation = newOrientation;
                    onRealScreenOrientationChanged();
                }
            }
        };
    }

    OrientationChangeMonitor.ScreenOrientationChangeListener mOrientationListener;

    /**
     * Landscape or reverse landscape enters fullscreen with that orientation; any other
     * orientation leaves fullscreen.
     */
    void onRealScreenOrientationChanged() {
        // 对竖屏视频敏感且当前为竖屏视频时，忽略旋转事件
        if(fullscreenPortraitVideoSensitive && isPortraitVideo) {
            return;
        }
        if (mAutoSetOrientation) {
            fullscreenInternal(
                    mRealOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mRealOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                    mRealOrientation);
        } else {
            // mAutoSetOrientation = false,但是动态改变生效了，立即注销listener，防再次接受。在start中有对应操作
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }
    }

    public void setPreviewImage(String url) {
        previewImageView.setImage(url);
    }

    /**
     * A null or unchanged url is ignored, so setting the same address again does not restart
     * playback.
     */
    public void setVideo(String url) {
        if (url != null && !url.equals(this.url)) {
            onVideoPathChanged(url);
        }
    }

    // url发生变化时调用：停止当前播放并记录新的url
    protected void onVideoPathChanged(String url) {
	    // stop runs while this.url still holds the old address, so the old progress and cache are
	    // handled under the old key.
	    try {stop();} catch (Exception ignore) {ignore.printStackTrace();}
        this.url = url;
    }

    /**
     * Hands the url to the player at most once per stop; isVideoPrepared is cleared because the
     * new path has to prepare again.
     */
    protected void setVideoPathToPlayer() {
        if (url == null || hasSetVideoPathToPlayer) {
            return;
        }
        isVideoPrepared = false;
        getVideoPlayer().setVideoPath(url);
        hasSetVideoPathToPlayer = true;
    }
    
	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
		Log.d(TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
	}
    /**
     * Example: at 15000 of 60000 milliseconds the panel gets both values and the listener receives
     * 0.25.
     */
    protected void updateVideoProgress() {
        getControlPanel().updateVideoProgress(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
        if (progressChangeListener != null) {
            progressChangeListener.onProgress((float) videoPlayer.getCurrentPosition() / videoPlayer.getDuration());
        }
    }

    /**
     * Decides an automatic start from the network: no connection reports AUTO_START_BLOCK, Wi-Fi
     * starts when auto-play on Wi-Fi is allowed or a reminder shows over a started video, and a
     * mobile network waits for the free-data check. The Wi-Fi listener is registered first so a
     * later connection change can still start or block playback.
     */
    public void autoStart() {
        if (ignoreNetWork) {
            this.start();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        autoStartOnlyCareWifi = false;
        WifiStatusMonitor.getInstance().addListener(this);
        if (!WifiStatusMonitor.isNetworkConnected()) {
            if (autoStartBlockListener != null) {
                autoStartBlockListener.onAutoPlayBlocked(DPVideoView.AUTO_START_BLOCK);
            }
        } else if (MiscUtils.isWifiConnected(getContext())) {
            // A visible reminder with a non-zero position means playback was held on cellular;
            // once on Wi-Fi it continues even when auto-play on Wi-Fi is off.
            if (isAutoPlayInWifi || (mCellularReminderEnabled && cellularReminderView!= null
                                    && cellularReminderView.getVisibility() == VISIBLE && getCurrentPosition() != 0)) {
                this.start();
            } else if(!isAutoPlayInWifi && autoStartBlockListener != null) {
                autoStartBlockListener.onAutoPlayBlocked(DPVideoView.WIFI_NOT_PLAY_IN_WIFI);
            }
        } else {
            // use cellular network, ask for free check
            freeCheckTarget = FREE_CHECK_AUTO_START;
            CellularFreeHelper.getInstance().check(this);
        }
    }

    /**
     * With onlyCareWifi true, any network other than Wi-Fi blocks the start without a free check
     * and marks the view BLOCK, so a later Wi-Fi connection can start it.
     */
    public void autoStart(boolean onlyCareWifi) {
        if (ignoreNetWork) {
            this.start();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        this.autoStartOnlyCareWifi = onlyCareWifi;
        WifiStatusMonitor.getInstance().addListener(this);

        if (onlyCareWifi) {
            if (MiscUtils.isWifiConnected(getContext())) {
                if (isAutoPlayInWifi || (mCellularReminderEnabled && cellularReminderView!= null
                        && cellularReminderView.getVisibility() == VISIBLE && getCurrentPosition() != 0)) {
                    this.start();
                } else if(!isAutoPlayInWifi && autoStartBlockListener != null) {
                    autoStartBlockListener.onAutoPlayBlocked(DPVideoView.WIFI_NOT_PLAY_IN_WIFI);
                }
            } else {
                // ZERO with BLOCK makes onWifiStatusChanged and performResumeBackFromTemporaryLeft
                // treat the view as held back by the network.
                startLevel = MediaControlLevel.ZERO;
                pauseLevel = MediaControlLevel.BLOCK;
                if (autoStartBlockListener != null) {
                    autoStartBlockListener.onAutoPlayBlocked(DPVideoView.GPRS_ONLY_CARE_WIFI);
                }
            }
        } else {
            autoStart();
        }
    }

    @Override
    public void start() {
        start(false, defaultLightFlag);
    }

    @Override
    public void start(boolean isUserActive) {
        start(isUserActive, defaultLightFlag);
    }


    /**
     * Non-HTTP urls play at once. An HTTP url on a mobile network saves the arguments and waits
     * for the free check, whose callback either shows the reminder and blocks or calls
     * startInternal.
     */
    @Override
    public void start(boolean isUserActive, int lightFlag) {
        if (ignoreNetWork) {
            startInternal(isUserActive, lightFlag);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (MiscUtils.isHttpUrl(url)) {
            WifiStatusMonitor.getInstance().addListener(this);
            if (WifiStatusMonitor.getInstance().getCurrentNetType() == WifiStatusMonitor.NET_TYPE.MOBILE) {
                savedStartParam = new SaveStartParam(isUserActive, lightFlag);
                freeCheckTarget = FREE_CHECK_START;
                CellularFreeHelper.getInstance().check(this);
                return;
            }
        }

        // Reaching here means no cellular check is needed, so a reminder left from earlier is
        // hidden.
        hideCellularReminder();
        startInternal(isUserActive, lightFlag);
    }

    /**
     * Does the real start with no network checks. The path is handed over before the player
     * starts, the levels are set before any callback can read them, and a pending resume seek is
     * applied right after start.
     */
    protected void startInternal(boolean isUserActive, int lightFlag) {
        if (!ignoreNetWork && cellularReminderView != null) {
            cellularReminderView.setVisibility(GONE);
        }
        videoPlayer.setVisibility(VISIBLE);
        if (!hasSetVideoPathToPlayer) {
            setVideoPathToPlayer();
        }
        // A HARD start stays HARD; otherwise the user flag picks HARD or SOFT. Clearing pauseLevel
        // lets the next pause record its own reason.
        if (startLevel != MediaControlLevel.HARD) {
            startLevel = isUserActive ? MediaControlLevel.HARD : MediaControlLevel.SOFT;
        }
        pauseLevel = MediaControlLevel.ZERO;
        Log.d(TAG, "start, level=" + startLevel);
        isEndOfPlay = false;

        // The spinner is scheduled only when the player is not yet in a playback state, and it
        // appears after 500 ms.
        if (!videoPlayer.isInPlaybackState()) {
            showLoadingAnimation();
        }

        getControlPanel().markStart(lightFlag);
        // Before preparation, polling and cover hiding are left to onVideoRenderingStart; once
        // prepared they begin here at once.
        if (isVideoPrepared) {
            updater.start();
            hideFrontImages(0);
        }
        videoPlayer.start();
        if (seekPositionWhenResume != -1) {
            seekTo(seekPositionWhenResume);
        }
        seekPositionWhenResume = -1;

        // An explicit start cancels all temporary-left reasons, so a later resume call finds the
        // flag already clear.
        temporaryLeftFlag = 0;

        // Registered on each start so losing audio focus can pause this view; stop and cleanUp
        // unregister it.
        AudioFocusManager.getInstance().addAudioFocusListener(this);
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().addListener(mOrientationListener);
        }
    }

    /**
     * Saves the position to the shared store before pausing, then stops polling and pauses the
     * player. startLevel drops to ZERO, and a HARD pause stays HARD.
     */
    @Override
    public void pause(boolean isUserActive) {
        if (isVideoPrepared) {
            updateSharedProgress(false);
        }
        getControlPanel().markPause();

        updater.stop();
        videoPlayer.pause();
        dismissLoadingAnimation();

        startLevel = MediaControlLevel.ZERO;
        if (pauseLevel != MediaControlLevel.HARD) {
            pauseLevel = isUserActive ? MediaControlLevel.HARD : MediaControlLevel.SOFT;
        }
        Log.d(TAG, "pause, level=" + pauseLevel);
    }

    @Override
    public void pause() {
        pause(false);
    }

    /**
     * Resets playback to the cover state: levels go to ZERO, network listeners and pending checks
     * are dropped, and the player is stopped and hidden. The teardown block runs only if a path
     * was handed to the player, so stopping an idle view only clears levels and listeners.
     */
    public void stop() {
	    if (isVideoPrepared) {
            videoPlayer.clearUrls();
        }
        startLevel = MediaControlLevel.ZERO;
        pauseLevel = MediaControlLevel.ZERO;

        if (!ignoreNetWork) {
            hideCellularReminder();
            freeCheckTarget = FREE_CHECK_NONE;
            WifiStatusMonitor.getInstance().removeListener(this);
        }

        if (hasSetVideoPathToPlayer) {
            hasSetVideoPathToPlayer = false;
            isVideoPrepared = false;
            // Saved before stopPlayback; unlike the pause path, this call passes checkAlmostEnd as
            // true.
            updateSharedProgress(true);
            videoPlayer.stopPlayback();
            videoPlayer.setVisibility(GONE);

		    resetStatus();
        }

        AudioFocusManager.getInstance().removeAudioFocusListener(this);

        // Ends proxy caching for the url so an abandoned video stops using network data.
        if (proxy != null) {
            proxy.forceTerminateCacheByUrl(url);
        }

        mBufferMonitor.stopMonitor();
        mVideoSeekMonitor.stopMonitor();
    }

    /**
     *
     * 实例不再使用。被remove
     * Release video player instance to reduce memory cost and network data
     * flow.
     *
     */
    public void cleanUp() {
        startLevel = MediaControlLevel.ZERO;
        pauseLevel = MediaControlLevel.ZERO;

        if (hasSetVideoPathToPlayer) {
            hasSetVideoPathToPlayer = false;
            isVideoPrepared = false;
            videoPlayer.releaseAll();
            dismissLoadingAnimation();
            if (proxy != null) {
                proxy.forceTerminateCacheByUrl(url);
            }

            updater.stop();
        }
        AudioFocusManager.getInstance().removeAudioFocusListener(this);
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }
        // Only a view on an activity has a lifecycle to leave (see initView).
        if (lifecycle != null) {
            lifecycle.removeListener(this);
        }
    }

    /**
     * Returns the visuals to idle: cover shown, spinner off, panel marked paused and reset,
     * orientation listener removed and polling stopped.
     */
    public void resetStatus() {
        showPreviewImage();
        dismissLoadingAnimation();
        getControlPanel().markPause();
        getControlPanel().resetStatus();
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }
        updater.stop();
    }

    /**
     * Public entry points accept only the low 16 bits; high bits are logged and dropped.
     */
    public void resumeFromTemporaryLeft(int flag) {
        resumeFromTemporaryLeft(flag, false);
    }

    public void pauseWhenTemporaryLeft(int flag) {
        pauseWhenTemporaryLeft(flag, false);
    }

    /**
     * Clears the given reason bits and resumes when none remain. Example: pauses with 0x1 and 0x2
     * leave the flag at 0x3; resuming 0x1 leaves 0x2 and does nothing, and resuming 0x2 clears it
     * and resumes. A user value of 0x10001 is logged and reduced to 0x1.
     */
    private void resumeFromTemporaryLeft(int reason, boolean allowReservedFlag) {
        if (!allowReservedFlag && ((~TEMPORARY_LEFT_FLAG_USER_CUSTOMIZE_MASK) & reason) != 0) {
            Log.e(TAG,
                    "Do NOT use high 16 bits (which is reserved) for a temporary-left flag.");
            reason = reason & TEMPORARY_LEFT_FLAG_USER_CUSTOMIZE_MASK;
        }

        // Nothing is left to clear, for example when every given bit was reserved.
        if (reason == 0) {
            return;
        }
        temporaryLeftFlag = (~reason) & temporaryLeftFlag;
        if (temporaryLeftFlag == 0) {
            performResumeBackFromTemporaryLeft();
        }
    }

    private void pauseWhenTemporaryLeft(int reason, boolean allowReservedFlag) {
        if (!allowReservedFlag && ((~TEMPORARY_LEFT_FLAG_USER_CUSTOMIZE_MASK) & reason) != 0) {
            Log.e(TAG,
                    "Do NOT use high 16 bits (which is reserved) for a temporary-left flag.");
            reason = reason & TEMPORARY_LEFT_FLAG_USER_CUSTOMIZE_MASK;
        }
        if (reason == 0) {
            return;
        }

        // Only the first reason pauses, since later reasons find the flag non-zero; the bit is
        // ORed in afterwards so this test sees the old value.
        if (temporaryLeftFlag == 0) {
            performPauseWhenTemporaryLeft();
        }
        temporaryLeftFlag = temporaryLeftFlag | reason;
    }

    /**
     * Restarts only when the video has not ended and the pause was SOFT or BLOCK, so a HARD user
     * pause stays paused. BLOCK goes back through autoStart with the saved Wi-Fi mode so the
     * network rules run again.
     */
    protected void performResumeBackFromTemporaryLeft() {
        int position = getSharedProgress();
        // If the shared position still equals the one saved on leaving, the player continues from
        // where it is; if another holder of the same key moved it, for example from 12000 to
        // 30000, the next start seeks to 30000.
        seekPositionWhenResume = position == tempLeftProgress ? -1 : position;
        if (!isEndOfPlay && (pauseLevel == MediaControlLevel.SOFT || pauseLevel == MediaControlLevel.BLOCK)) {
            if (!ignoreNetWork && pauseLevel == MediaControlLevel.BLOCK) {
                autoStart(autoStartOnlyCareWifi);
            } else {
                start(false, defaultLightFlag);
            }
        }
        AudioFocusManager.getInstance().addAudioFocusListener(this);
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().addListener(mOrientationListener);
        }

        // 从后台返回，需隐藏底部 NaviBar 栏
        hideNaviBar();
    }

    /**
     * Records the position before pausing, pauses only if something started and nothing paused
     * yet, and shows the captured frame over the player while it is in a playback state.
     */
    protected void performPauseWhenTemporaryLeft() {
        this.tempLeftProgress = updateSharedProgress(false);
        dismissLoadingAnimation();
        // pause(false) yields a SOFT level, which is what lets performResumeBackFromTemporaryLeft
        // restart it.
        if (startLevel != MediaControlLevel.ZERO && pauseLevel == MediaControlLevel.ZERO) {
            pause(false);
        }
        if (videoPlayer.isInPlaybackState() && shouldHandleCapture()) {
            showCaptureImage();
        }
        AudioFocusManager.getInstance().removeAudioFocusListener(this);
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }
    }

    @Override
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    /**
     * Stops polling until onSeekComplete restarts it, and arms a 3-second timeout that calls
     * onSeekError unless onSeekComplete disarms it first. With updatePanel false the panel is
     * moved to the target at once.
     */
    @Override
    public void seekTo(final int pos, boolean updatePanel) {
            videoPlayer.seekTo(pos);
            updater.stop();
            if (!updatePanel) {
                getControlPanel().updateVideoProgress(pos, videoPlayer.getDuration());
            }
            mVideoSeekMonitor.startMonitor(3000, new Monitor.TimeOutCallback() {
                @Override
                public void onTimeOut() {
                    onSeekError(pos);
                }
            }, true);
    }

    @Override
    public void seekTo(int pos) {
        seekTo(pos, false);
    }

    /**
     * Shows an error toast when hosted by an activity, keeps the target as the resume position
     * only when the player has played and is at or past it, then stops the view.
     */
    public void onSeekError(int lastPosition) {
        if(getContext() instanceof Activity && showToastWhenError) {
            new ActivityToast((Activity) getContext(), "网络错误，请检查网络设置并重试", Toast.LENGTH_SHORT)
                    .show();
        }
        if (videoPlayer.getCurrentPosition() > 0 && lastPosition <= videoPlayer.getCurrentPosition()) {
            seekPositionWhenResume = lastPosition;
        }
        stop();
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return videoPlayer.getBufferPercentage();
    }

	/**
	 * Keeps the field, the panel icon and the player in step; alwaysNeedRefresh is passed on to
	 * the player.
	 */
	@Override
	public void setMute(boolean mute, boolean alwaysNeedRefresh) {
        this.mute = mute;
        getControlPanel().setMuteIcon(mute);
        videoPlayer.setMute(mute, alwaysNeedRefresh);
    }

    /**
     * Read at start, clean-up and temporary leave, so a change takes effect at the next of those.
     */
    public void setAutoChangeOrientation(boolean autoSetOrientation) {
        mAutoSetOrientation = autoSetOrientation;
    }

	public void setLoadingIconResId(int loadingIconResId) {
		this.loadingIconResId = loadingIconResId;
        if (loadingIcon != null) {
            loadingIcon.setImageResource(loadingIconResId);
        }
    }

    public void setDefaultLightFlag(int defaultLightFlag) {
        this.defaultLightFlag = defaultLightFlag;
    }

    /**
     * Entering fullscreen asks for landscape, except a portrait video with portrait sensitivity
     * on, which stays portrait; leaving asks for portrait in both branches.
     */
    @Override
    public void setFullscreenEnabled(boolean isFullscreen) {
        // isFullscreen指进入还是退出全屏还是进入全屏
        if(fullscreenPortraitVideoSensitive && isPortraitVideo) {
            fullscreenInternal(isFullscreen, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            fullscreenInternal(isFullscreen, isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}

	/**
	 * Applies orientation and fullscreen separately and reports once if either changed. The system
	 * UI flags are saved first, before enterFullscreen changes them, so the earlier state can be
	 * restored.
	 */
	protected void fullscreenInternal(boolean isFullscreen, int orientation) {
        saveWindowSystemUiVisibility();
        boolean flag = false;
        if(orientation != mCurrentOrientation) {
            requestScreenOrientation(orientation);
            mCurrentOrientation = orientation;
            isLandscape = mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            flag = true;
        }
        if(isFullscreen != this.isFullscreen) {
            if (isFullscreen) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
            this.isFullscreen = isFullscreen;
            flag = true;
        }
        if(flag) {
            OnFullScreenStatusChanged(this.isFullscreen, mCurrentOrientation);
        }
    }

    /**
     * The panel is told first, then the outside listener.
     */
    protected void OnFullScreenStatusChanged(boolean isFullscreen, int orientation) {
        controlPanel.markFullscreen(isFullscreen, orientation);
        if (onFullScreenStatusChangedListener != null) {
            onFullScreenStatusChangedListener.OnFullScreenStatusChanged(this, isFullscreen, orientation);
        }
    }

    /**
     * 请求屏幕旋转至某特定方向
     * @param orientation
     */
    protected void requestScreenOrientation(int orientation) {
        // Negative orientations, such as SCREEN_ORIENTATION_UNSPECIFIED, and non-activity contexts
        // are ignored.
        if(orientation < 0 || !(getContext() instanceof Activity)) {
            return;
        }
        mCurrentOrientation = orientation;
        ((Activity) getContext()).setRequestedOrientation(orientation);
    }

    @Override
    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setOnFullScreenStatusChangedListener(
            OnFullScreenStatusChangedListener onFullScreenStatusChangedListener) {
        this.onFullScreenStatusChangedListener = onFullScreenStatusChangedListener;
    }

    public void setOnVideoCompletionListener(
            OnVideoCompletionListener onVideoCompletionListener) {
        this.onVideoCompletionListener = onVideoCompletionListener;
    }

    public void setOnVideoDisplayUpdateListener(OnVideoDisplayUpdateListener onVideoDisplayUpdateListener) {
        this.onVideoDisplayUpdateListener = onVideoDisplayUpdateListener;
    }

    public void setOnVideoRotationChangeListener(
            OnVideoRotationChangeListener onVideoRotationChangeListener) {
        this.onVideoRotationChangeListener = onVideoRotationChangeListener;
    }

    public void setOnVideoPreparedListener(OnVideoPreparedListener onVideoPreparedListener) {
        this.onVideoPreparedListener = onVideoPreparedListener;
    }

    /**
     * A non-zero rotation, or a height at least the width, marks the video portrait, so a square
     * video counts as portrait. Height mode example: an inner width of 1080 and a 1280x720 video
     * give 1080*720/1280 = 607, plus vertical padding.
     */
    protected void onVideoSizeChanged(int videoWidth,
                                      int videoHeight, int pixelWidthHeightRatioNum, int pixelWidthHeightRatioDen) {
        isPortraitVideo = (getVideoPlayer().getRotateDegree() != 0) || (videoHeight >= videoWidth);
        if (changeViewHeightAdaptively) {
            if (videoWidth > 0) {
                int v = (getWidth() - getPaddingLeft() - getPaddingRight()) * videoHeight / videoWidth;
                getLayoutParams().width = getWidth();
                getLayoutParams().height = v + getPaddingTop() + getPaddingBottom();
            } else {
                Log.e(TAG, "Can't adjust the view size adaptively since width <= 0");
            }
        } else if (changeViewWidthAdaptively) {
            if (videoHeight > 0) {
                int v = (getHeight() - getPaddingTop() - getPaddingBottom()) * videoWidth / videoHeight;
                getLayoutParams().width = v + getPaddingLeft() + getPaddingRight();
                getLayoutParams().height = getHeight();
            } else {
                Log.e(TAG, "Can't adjust the view size adaptively since height "
                        + "<= 0");
            }
        } else if (onVideoDisplayUpdateListener != null) {
            onVideoDisplayUpdateListener.OnVideoDisplayUpdated(videoWidth, videoHeight, videoPlayer.getVideoDisplayRect());
        }
    }

    /**
     * Shows a toast when hosted by an activity, keeps a played position for the next start, stops
     * the view, and returns true in every case.
     */
    protected boolean onError(int what, int extra) {
        if(getContext() instanceof Activity && showToastWhenError) {
            new ActivityToast((Activity) getContext(), "网络错误，请检查网络设置并重试", Toast.LENGTH_SHORT)
                .show();
        }
        if (videoPlayer.getCurrentPosition() > 0) {
            seekPositionWhenResume = videoPlayer.getCurrentPosition();
        }
        stop();
        return true;
    }

    @Override
    public void setMute(boolean mute) {
        setMute(mute, false);
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public void setFullscreenPortraitVideoSensitive(boolean sensitive) {
        this.fullscreenPortraitVideoSensitive = sensitive;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    public void enableClickToSwitchLightStatus() {
	    setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getControlPanel().switchLightStatus();
            }
        });
    }

    /**
     * Pushes the panel to full duration. Without looping it marks the end, stops polling and
     * removes the saved position so a later play begins at 0; with looping it seeks to 0 and
     * restarts with FLAG_DONT_CHANGE so the light state is left alone.
     */
    protected void onCompletion() {
        getControlPanel().updateVideoProgress(videoPlayer.getDuration(), videoPlayer.getDuration());
        if (!looping) {
            getControlPanel().markEnd();
            dismissLoadingAnimation();
            updater.stop();
            isEndOfPlay = true;
            removeSharedProgress();
            if (onVideoCompletionListener != null) {
                onVideoCompletionListener.onCompletion(this);
            }
        } else {
            seekTo(0);
            start(false, DPVideoView.FLAG_DONT_CHANGE);
        }
    }

    /**
     * Routes 701 to buffering start, 702 to buffering end, 3 to rendering start and 10001 to the
     * rotation listener with the player's current degree; other codes are only logged.
     */
    protected boolean onInfo(int what, int extra) {
        Log.d(TAG, "onInfo, what = " + what + " extra=" + extra);
        if (what == 701) {
            onBufferingStart();
        } else if (what == 702) {
            onBufferingEnd();
        } else if (what == 3) {
            onVideoRenderingStart();
        } else if (what == 10001) {
            if (onVideoRotationChangeListener != null) {
                onVideoRotationChangeListener.onRotationChange(getVideoPlayer().getRotateDegree());
            }
        }
        return false;
    }

    /**
     * Buffering for more than 5 seconds is handled through onError, which stops playback and keeps
     * the position for the next start.
     */
    protected void onBufferingStart() {
        showLoadingAnimation();
        mBufferMonitor.startMonitor(5000, new Monitor.TimeOutCallback() {
            @Override
            public void onTimeOut() {
                onError(0,0);
            }
        }, false);
    }

    /**
     * If the cellular reminder is visible when buffering ends, playback is paused and marked
     * BLOCK, so only a Wi-Fi connection or a passed free check resumes it.
     */
    protected void onBufferingEnd() {
        mBufferMonitor.stopMonitor();
        if (!ignoreNetWork && cellularReminderView != null && cellularReminderView.getVisibility() == VISIBLE) {
            pause();
            pauseLevel = MediaControlLevel.BLOCK;
        }
        dismissLoadingAnimation();
    }

    protected void onVideoRenderingStart() {
        dismissLoadingAnimation();
        // The IJK player hides the cover at once; other player types wait 200 ms.
        if (getVideoPlayer().getCurrentMediaPlayerType() == DPVideoPlayer.MEDIA_PLAYER_TYPE.IJK) {
            hideFrontImages(0);
        } else {
            hideFrontImages(200);
        }
        updater.start();
    }

    /**
     * A saved shared position above 0 is sought to at once; otherwise the spinner is dismissed
     * here.
     */
    protected void onPrepared() {
        isVideoPrepared = true;
        int lastPosition = getSharedProgress();
        if (lastPosition > 0) {
            seekTo(lastPosition);
        } else {
            dismissLoadingAnimation();
        }
    }

    /**
     * Muted views ignore focus. On loss a playing view pauses with a SOFT level; on regain only a
     * SOFT pause that has not reached the end restarts, so a user's HARD pause stays.
     */
    @Override
    public void onAudioFocusChange(boolean focus) {
        if (focus) {
            if (!isMute() && !isPlaying() && !isEndOfPlay && pauseLevel == MediaControlLevel.SOFT) {
                start(false);
            }
        } else {
            if (!isMute() && isPlaying()) {
                pause(false);
            }
        }
    }

    /**
     * Cancels any queued delayed hide so the cover is not hidden right after being shown.
     */
    protected void showPreviewImage() {
        mFrontImageHandler.removeMessages(MSG_HIDE_IMAGES);
        if (shouldHandleCapture()) {
            captureImageView.setVisibility(GONE);
        }
        previewImageView.setVisibility(VISIBLE);
    }

    /**
     * Hides the cover, takes the frame on the calling thread reusing lastCapture, and lets a
     * worker thread prepare it for drawing; the worker then sends MSG_SHOW_CAPTURE_IMAGE so the
     * view is updated on the handler's thread.
     */
    protected void showCaptureImage() {
        mFrontImageHandler.removeMessages(MSG_HIDE_IMAGES);
        previewImageView.setVisibility(GONE);
        try {
            lastCapture = videoPlayer.getCaptureBitmap(lastCapture);
            new Thread() {
                @Override
                public void run() {
                    // 在子线程中预先准备截图的绘制
                    if(lastCapture != null) {
                        lastCapture.setPixel(0,0,0);
                        lastCapture.prepareToDraw();
                    }
                    mFrontImageHandler.sendEmptyMessage(MSG_SHOW_CAPTURE_IMAGE);
                }
            }.start();
        } catch (Exception e) {
            ImageLogger.logError(DPVideoView.class, "error occurs in videoPlayer.getCaptureBitmap(lastCapture)");
        }
    }

    /**
     * With a delay the hide is queued on FrontImageHandler, replacing any earlier queued hide;
     * with 0 it happens now.
     */
    protected void hideFrontImages(int delayMilis) {
        mFrontImageHandler.removeMessages(MSG_HIDE_IMAGES);
        if (delayMilis > 0) {
            mFrontImageHandler.sendEmptyMessageDelayed(MSG_HIDE_IMAGES, delayMilis);
        } else {
            hidePreview();
            if (shouldHandleCapture()) {
                captureImageView.setVisibility(GONE);
            }
        }
    }

    public void setCoverHideWithAni(boolean withAni) {
	    this.coverHideWithAni = withAni;
    }

    /**
     * Without animation the cover is hidden at once. With animation it fades out over 400 ms and
     * is set GONE when the fade ends; nothing happens if the cover is already hidden or fading.
     */
    protected void hidePreview() {
	    if (!coverHideWithAni) {
            previewImageView.setVisibility(GONE);
            return;
        } else {
            if (previewImageView.getVisibility() == VISIBLE && !coverHiding) {
                previewImageView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(COVER_HIDE_ANI_DURATION);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        coverHiding = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        previewImageView.setVisibility(GONE);
                        coverHiding = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                previewImageView.startAnimation(alphaAnimation);
            }
            return;
        }
    }

    /**
     * Both checks are needed because the capture view exists only after
     * setShowCaptureEnabled(true) and is removed again on false.
     */
    protected boolean shouldHandleCapture() {
        return enableShowCapture && captureImageView != null;
    }

    /**
     * Inserts the capture view at index 1, above the player and below the cover, and removes it
     * when disabled; enabling twice does not add a second view.
     */
    public void setShowCaptureEnabled(boolean enable) {
        this.enableShowCapture = enable;
        if (enableShowCapture) {
            if (!isCaptureAddToContainer) {
                captureImageView = new VideoPreviewImageView(getContext());
                captureImageView.setVideoScaleType(videoScaleType);
                captureImageView.setFadeInDisplayEnabled(false);
                captureImageView.setVisibility(GONE);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mContainer.addView(captureImageView, 1, layoutParams);
                isCaptureAddToContainer = true;
            }
        } else if (isCaptureAddToContainer && captureImageView != null) {
            mContainer.removeView(captureImageView);
            captureImageView = null;
            isCaptureAddToContainer = false;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs the view; the worker in showCaptureImage relies on this to reach that
     * thread.
     */
    private class FrontImageHandler extends Handler {
        public FrontImageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_IMAGES) {
                hidePreview();
                if (shouldHandleCapture()) {
                    captureImageView.setVisibility(GONE);
                }
            } else if (msg.what == MSG_SHOW_CAPTURE_IMAGE) {
				if (shouldHandleCapture()) {
                    captureImageView.setImageBitmap(lastCapture);
                    captureImageView.setRotateDegree(getVideoPlayer().getRotateDegree());
					captureImageView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Reapplies the flags that enterFullscreen sets on top of the current ones, only while
     * fullscreen inside an activity.
     */
    protected void hideNaviBar() {
        if(isFullscreen && getContext() instanceof Activity) {
            int uiOption = getWindowSystemUiVisibility();
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOption);
        }
    }

    /**
     * Resumes here only in picture-in-picture or multi-window mode, where onPause did not pause;
     * otherwise onResume does it.
     */
    @Override
    public void onStart() {
        Log.d(TAG, getClass().getSimpleName() + " onStart");
        if (isInPIPorMultiWindowMode(getContext())) {
            tempPaused = false;
            resumeFromTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
        }
    }

    /**
     * Outside picture-in-picture and multi-window an activity pause counts as leaving; in those
     * modes the video keeps playing.
     */
    @Override
    public void onPause() {
        Log.d(TAG, getClass().getSimpleName() + " onPause");
        if (!isInPIPorMultiWindowMode(getContext())) {
            pauseWhenTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
            tempPaused = true;
        } else {
            tempPaused = false;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, getClass().getSimpleName() + " onResume");
        if (!isInPIPorMultiWindowMode(getContext())) {
            tempPaused = false;
            resumeFromTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
        }
    }

    /**
     * Drops the audio focus and Wi-Fi listeners and raises the activity reason unless onPause
     * already did, which covers the multi-window case where onPause skipped it.
     */
    @Override
    public void onStop() {
        Log.d(TAG, getClass().getSimpleName() + " onStop");
        AudioFocusManager.getInstance().removeAudioFocusListener(this);
        if (!ignoreNetWork) {
            WifiStatusMonitor.getInstance().removeListener(this);
        }
	    if (!tempPaused) {
		    tempPaused = true;
		    pauseWhenTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
	    }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, getClass().getSimpleName() + " onDestroy");
        // Destroying the activity releases the player through cleanUp.
        cleanUp();
    }

    /**
     * Both modes need API 24; on older systems, with a non-activity context or when a call throws,
     * the answer is false.
     */
    private static boolean isInPIPorMultiWindowMode(Context context) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity) {
                if (!((Activity) context).isInPictureInPictureMode()
                        && !((Activity) context).isInMultiWindowMode()) {
                    return result;
                }
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Disarms the seek timeout and restarts the polling that seekTo stopped.
     */
    protected void onSeekComplete() {
        mVideoSeekMonitor.stopMonitor();
        updater.start();
        if (shouldHandleCapture()) {
            captureImageView.setVisibility(GONE);
        }
    }

    /**
     * Polls on the looper of the thread that builds the view: start posts one message at once,
     * each message updates progress and posts the next after interval, and polling ends when stop
     * removes the pending message or the video has ended. isRunning keeps repeated start calls
     * from running two chains.
     */
    protected final class VideoProgressUpdater extends Handler {
        private boolean isRunning = false;
        private long interval;

        public VideoProgressUpdater(long milliInterval) {
            interval = milliInterval;
        }

        public void start() {
            if (!isRunning) {
                isRunning = true;
                sendEmptyMessage(MSG_HIDE_IMAGES);
            }
        }

        public void stop() {
            if (isRunning) {
                removeMessages(MSG_HIDE_IMAGES);
                isRunning = false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            updateVideoProgress();
            if (isEndOfPlay()) {
                isRunning = false;
            } else {
                sendEmptyMessageDelayed(MSG_HIDE_IMAGES, interval);
            }
        }

        /**
         * A new interval takes effect from the next scheduled poll.
         */
        public void setInterval(long interval) {
            this.interval = interval;
        }
    }

    /**
     * Also updates the existing updater, which applies the value from its next poll.
     */
    public void setProgressUpdateInterval(long interval) {
        progressUpdateInterval = interval;
        if (updater != null) {
            this.updater.setInterval(progressUpdateInterval);
        }
    }

    /**
     * The two modes exclude each other; onVideoSizeChanged checks height mode first.
     */
    private void changeViewHeightAdaptively() {
        changeViewHeightAdaptively = true;
        changeViewWidthAdaptively = false;
    }

    @SuppressWarnings("unused")
    private void changeViewWidthAdaptively() {
        changeViewHeightAdaptively = false;
        changeViewWidthAdaptively = true;
    }

    /**
     * Uses the same scale for the cover and the video.
     */
    public void setVideoScaleType(VideoScaleType videoScaleType) {
        setVideoScaleType(videoScaleType, videoScaleType);
    }

    /**
     * The capture view follows the video scale, since it shows a video frame; the cover gets its
     * own type.
     */
    public void setVideoScaleType(VideoScaleType videoScaleType, VideoScaleType imageScaleType) {
        this.videoScaleType = videoScaleType;
        videoPlayer.setVideoScaleType(videoScaleType);
        if (shouldHandleCapture()) {
            captureImageView.setVideoScaleType(videoScaleType);
        }
        previewImageView.setVideoScaleType(imageScaleType);
        // todo 不要在load完毕后再去更改previewImageview的scaletype。所有scaleType的设置应该在load之前
    }

    public DPVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public SimpleControlPanel getControlPanel() {
        return controlPanel;
    }

    /**
     * A resource id of 0 yields the default panel, which also clears isControlPanelAttach.
     */
    protected SimpleControlPanel inflateControlPanel() {
        if (panelLayoutResId != 0) {
            return (SimpleControlPanel) LayoutInflater.from(getContext()).inflate(panelLayoutResId,
                    this, false);
        } else {
            return inflateDefaultControlPanel();
        }
    }

    /**
     * create the default control panel, which is not attached to the container
     */
    protected SimpleControlPanel inflateDefaultControlPanel() {
        isControlPanelAttach = false;
        return new SimpleControlPanel(getContext());
    }


    /**
     * replace ControlPanel when video is playing
     */
    public void replaceControlPanel(SimpleControlPanel newPanel, boolean isAttachToFrame) {
        SimpleControlPanel.PanelStatus status = SimpleControlPanel.PanelStatus.IDLE;
        boolean lightOnEnabled = true;
        if (controlPanel != null) {
            controlPanel.setMediaPlayerControl(null);
            status = controlPanel.getPanelStatus();
            lightOnEnabled = controlPanel.isAutoOffLightEnabled();
            if (isControlPanelAttach) {
                mContainer.removeView(controlPanel);
            }
            if (panelStatusListener != null) {
                controlPanel.removePanelStatusListener(panelStatusListener);
            }
        }
        if (newPanel == null) {
            controlPanel = inflateDefaultControlPanel();
            isControlPanelAttach = false;
        } else {
            controlPanel = newPanel;
            isControlPanelAttach = isAttachToFrame;
        }

        controlPanel.setMediaPlayerControl(this);
        controlPanel.setPanelStatus(status);
        controlPanel.setAutoOffLightEnabled(lightOnEnabled);
        controlPanel.selfUpdate();
        if (isControlPanelAttach) {
            mContainer.addView(controlPanel);
        }
        if (panelStatusListener != null) {
            controlPanel.addPanelStatusListener(panelStatusListener);
        }
    }

    /**
     * replace ControlPanel when video is playing
     */
    public void replaceControlPanel(@LayoutRes int panelLayoutResId) {
        SimpleControlPanel.PanelStatus status = SimpleControlPanel.PanelStatus.IDLE;
        boolean lightOnEnabled = true;
        if (controlPanel != null) {
            controlPanel.setMediaPlayerControl(null);
            status = controlPanel.getPanelStatus();
            lightOnEnabled = controlPanel.isAutoOffLightEnabled();
            if (isControlPanelAttach) {
                mContainer.removeView(controlPanel);
            }
            if (panelStatusListener != null) {
                controlPanel.removePanelStatusListener(panelStatusListener);
            }
        }

        this.panelLayoutResId = panelLayoutResId;
        isControlPanelAttach = true;
        controlPanel = inflateControlPanel();

        controlPanel.setMediaPlayerControl(this);
        controlPanel.setPanelStatus(status);
        controlPanel.setAutoOffLightEnabled(lightOnEnabled);
        controlPanel.selfUpdate();
        if (isControlPanelAttach) {
            mContainer.addView(controlPanel);
        }
        if (panelStatusListener != null) {
            controlPanel.addPanelStatusListener(panelStatusListener);
        }
    }

    /**
     * Moves the listener from the current panel's old one to the new one; passing the same
     * listener again does nothing.
     */
    public void setPanelStatusListener(SimpleControlPanel.PanelStatusListener panelStatusListener) {
        if (this.panelStatusListener != panelStatusListener) {
            if (controlPanel != null) {
                controlPanel.removePanelStatusListener(this.panelStatusListener);
            }
            this.panelStatusListener = panelStatusListener;
            if (controlPanel != null) {
                controlPanel.addPanelStatusListener(panelStatusListener);
            }
        }
    }

    public VideoPreviewImageView getPreviewImageView() {
        return previewImageView;
    }

    public VideoPreviewImageView getCaptureImageView() {
        return captureImageView;
    }

    public String getUrl() {
        return url;
    }

    protected VideoProgressUpdater getProgressUpdater() {
        return updater;
    }

    public boolean isEndOfPlay() {
        return isEndOfPlay;
    }

    /**
     * Rounds to the nearest pixel: 40 dp at density 2.75 gives 110 + 0.5, truncated to 110.
     * Without a context the dp value is returned unchanged, and without display metrics a density
     * of 3 is assumed, giving 120 for 40 dp.
     */
    protected static int dip2px(Context context, float dpValue) {
        if(context == null) {
            return (int)dpValue;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            return (int) (dpValue * displayMetrics.density + 0.5f);
        } else {
            return (int) (0.5f + dpValue * 3.0f);
        }
    }

    /**
     * Saves only while the requested orientation is portrait or nosensor, so a call made already
     * in landscape fullscreen keeps the earlier, non-fullscreen flags.
     */
    private void saveWindowSystemUiVisibility() {
        Activity activity = (Activity) getContext();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            savedWindowSystemUiVisibility = decorView.getWindowSystemUiVisibility();
        }
    }

    /**
     * Hides the support action bar, remembering whether it was showing, applies fullscreen and
     * hidden-navigation flags on top of the saved ones, and moves the container from this view
     * into the decor view so it covers the window.
     */
    protected void enterFullscreen() {
        final Activity activity = (Activity) getContext();
        if (activity instanceof AppCompatActivity) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                if (((AppCompatActivity) activity).getSupportActionBar().isShowing()) {
                    //no feasible method to determine calling-hide or user-hide
                    savedActionBarExists = true;
                }
                // Reflection turns off the action bar's show and hide animation so it disappears
                // at once; if the call fails the error is printed and hide still runs.
                try {
                    ((AppCompatActivity) activity).getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class).invoke(((AppCompatActivity) activity).getSupportActionBar(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
        } else {
            Log.e("Please hide action bar manually when not use support version activity");
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        int uiOption = savedWindowSystemUiVisibility;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOption);
        // The container is removed from this view before being added to the decor view, because a
        // view can have only one parent.
        removeView(this.mContainer);
        this.mContainer.isFullscreen = true;
        decorView.addView(this.mContainer);
    }

    /**
     * Undoes enterFullscreen: the action bar is shown only if it was showing before, the saved
     * flags are restored, and the container is put back into this view, filling it.
     */
    protected void exitFullscreen() {
        final Activity activity = (Activity) getContext();
        if (activity instanceof AppCompatActivity) {
            if (savedActionBarExists && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                try {
                    ((AppCompatActivity) activity).getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class).invoke(((AppCompatActivity) activity).getSupportActionBar(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AppCompatActivity) activity).getSupportActionBar().show();
            }
        } else {
            Log.e("Please show Actionbar manually when not use support version activity");
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(savedWindowSystemUiVisibility);
        decorView.removeView(this.mContainer);
        this.mContainer.isFullscreen = false;
        addView(this.mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 即使detach也继续播放的场景
     */
    public void willNotStopWhenDetach(boolean willNotStopWhenDetach) {
        this.notStopWhenDetach = willNotStopWhenDetach;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    /**
     * Only marks the view attached again; playback is not restarted here, which is left to the
     * listener.
     */
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        isAttached = true;
        if (temporaryDetachListener != null) {
            temporaryDetachListener.onFinishTemporaryDetach(this);
        }
    }

    /**
     * Stops on a real detach unless willNotStopWhenDetach(true) was set; the isAttached check
     * skips a second stop after onStartTemporaryDetach already ran one.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (isAttached) {
            if (!notStopWhenDetach) {
                stop();
            }
            isAttached = false;
        }
        super.onDetachedFromWindow();

    }

    /**
     * Stops whenever the view is marked attached, even with notStopWhenDetach set, and informs the
     * listener before the framework call.
     */
    @Override
    public void onStartTemporaryDetach() {
        if (isAttached) {
	        stop();
            isAttached = false;
        }
        if (temporaryDetachListener != null) {
            temporaryDetachListener.onStartTemporaryDetach(this);
        }
        super.onStartTemporaryDetach();
    }

    public void keepScreenOnWhilePlaying(boolean b) {
        videoPlayer.keepScreenOnWhilePlaying(b);
    }

    public interface TemporaryDetachListener {
        void onFinishTemporaryDetach(DPVideoView videoView);

        void onStartTemporaryDetach(DPVideoView videoView);
    }

    public void setTemporaryDetachListener(TemporaryDetachListener listener) {
        temporaryDetachListener = listener;
    }

    /**
     * The spinner appears only if loading lasts longer than 500 ms.
     */
    protected void showLoadingAnimation() {
        if (loadingIcon != null) {
            showLoading = true;
            this.postDelayed( showLoadingViewRunnable, 500);

        }
    }

    /**
     * Cancels the queued show and any running spin, then hides the icon.
     */
    protected void dismissLoadingAnimation() {
        if (loadingIcon != null) {
            showLoading = false;
            this.removeCallbacks(showLoadingViewRunnable);
            loadingIcon.setVisibility(GONE);
            loadingIcon.animate().cancel();
        }
    }

    /**
     * Each run spins the icon 360 degrees in one second and sets itself as the end action, so it
     * repeats until showLoading is cleared.
     */
    private Runnable showLoadingViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingIcon != null && showLoading) {
                loadingIcon.setVisibility(VISIBLE);
                loadingIcon.animate().rotationBy(360).withEndAction(this).setDuration(1000).setInterpolator(linearInterpolator).start();
            }
        }
    };

    public Rect getVideoDisplayRect() {
        if (videoPlayer == null) {
            return DEFAULT_DISPLAY_RECT;
        }
        return videoPlayer.getVideoDisplayRect();
    }

    @Override
    public void setBackground(Drawable background) {
        mContainerBackgroundDrawable = background;
        if(mContainer != null) {//有中间变量主要避免父类setbackground 调用setbackground时，这时子类还未初始化
            mContainer.setBackground(background);
        }
    }

    private Drawable mContainerBackgroundDrawable;
    /**
     * Listeners go to the container, which is the view touched both inline and in fullscreen.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        mContainer.setOnClickListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mContainer.setOnTouchListener(l);
    }

    public FrameLayout getVideoViewContainer() {
        return mContainer;
    }

    /**
     * Children added here sit in the container and so move with it into fullscreen.
     */
    public void addViewToContainer(View child) {
        mContainer.addView(child);
    }

    public void addViewToContainer(View child, int index) {
        mContainer.addView(child, index);
    }

    public void addViewToContainer(View child, ViewGroup.LayoutParams params) {
        mContainer.addView(child, params);
    }

    public void addViewToContainer(View child, int index, ViewGroup.LayoutParams params) {
        mContainer.addView(child, index, params);
    }

    public void removeViewFromContainer(View view) {
        mContainer.removeView(view);
    }

	/**
	 * isFullscreen is set by enterFullscreen and exitFullscreen; while it is true, every touch
	 * reapplies the hide-navigation and fullscreen flags before normal touch handling.
	 */
	private static class ContainerFrameLayout extends FrameLayout {
        public boolean isFullscreen;

        public ContainerFrameLayout(@NonNull Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            hideNaviBarInternal();
            return super.onTouchEvent(event);
        }

        protected void hideNaviBarInternal() {
            if(isFullscreen && getContext() instanceof Activity) {
                int uiOption = getWindowSystemUiVisibility();
                View decorView = ((Activity) getContext()).getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                }
                uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOption);
            }
        }
    }

    /**
     * Returns the saved position, or -1 when no category is set, the video ended, the url is null
     * or the position is 0 or less; nothing is written in those cases.
     */
    protected int updateSharedProgress(boolean checkAlmostEnd) {
        if (TextUtils.isEmpty(sharedProgressCategory)) {
            return -1;
        }
        if (!isEndOfPlay() && url != null) {
            int currentPosition = getVideoPlayer().getCurrentPosition(checkAlmostEnd);
            if (currentPosition > 0) {
                SharedProgressHelper.getInstance().updateProgress(sharedProgressMode, sharedProgressCategory,
                        getSharedProgressKey(), currentPosition);
                return currentPosition;
            }
        }
        return -1;
    }

    /**
     * Called at completion so a finished video is not resumed near its end.
     */
    protected void removeSharedProgress() {
        if (TextUtils.isEmpty(sharedProgressCategory)) {
            return;
        }
        SharedProgressHelper.getInstance().removeProgress(sharedProgressMode, sharedProgressCategory,
                getSharedProgressKey());
    }

    /**
     * Returns -1 with no category; otherwise whatever the store holds for this url.
     */
    protected int getSharedProgress() {
        if (TextUtils.isEmpty(sharedProgressCategory)) {
            return -1;
        }
        return SharedProgressHelper.getInstance().getProgress(sharedProgressMode, sharedProgressCategory,
                getSharedProgressKey());
    }

    /**
     * Clears every saved position in the category; with remove true the view also drops the
     * category and goes back to memory mode, which turns shared progress off.
     */
    public void clearProgressCategory(boolean remove) {
        if (TextUtils.isEmpty(sharedProgressCategory)) {
            return;
        }
        SharedProgressHelper.getInstance().clearCategory(sharedProgressMode, sharedProgressCategory);
        if (remove) {
            sharedProgressMode = MODE_MEMORY;
            sharedProgressCategory = null;
        }
    }

    public void setSharedProgressParams(int progressMode, String category) {
        this.sharedProgressMode = progressMode;
        this.sharedProgressCategory = category;
    }

    /**
     * The url is the key; a subclass can override this to share progress under another key.
     */
    protected String getSharedProgressKey() {
        return url;
    }

    public LifecycleListener getLifecycle() {
        return lifecycle;
    }

    public void showToastWhenError(boolean b) {
        showToastWhenError = b;
    }

    /**
     * A network change cancels any pending free check by resetting freeCheckTarget, so a late
     * callback finds NONE and does nothing. On connection a BLOCK-paused view resumes with the
     * saved or default start arguments if auto-play on Wi-Fi is allowed or it had started. On a
     * switch to mobile a playing or unprepared view asks for a new check, and a BLOCK-paused one
     * asks without the reminder-setting test.
     */
    @Override
    public void onWifiStatusChanged(boolean connected) {
        if (ignoreNetWork) {
            return;
        }
        Log.d(TAG, "wifiStatus change ");
        freeCheckTarget = FREE_CHECK_NONE;
        if (connected) {
            if (pauseLevel == MediaControlLevel.BLOCK && (isAutoPlayInWifi || getCurrentPosition() != 0)) {
                hideCellularReminder();
                if (savedStartParam != null) {
                    startInternal(savedStartParam.isByUser, savedStartParam.lightFlag);
                } else {
                    startInternal(false, defaultLightFlag);
                }
            }
            savedStartParam = null;
        } else if (WifiStatusMonitor.getInstance().getCurrentNetType() == WifiStatusMonitor.NET_TYPE.MOBILE) {
            if (isPlaying() || !isVideoPrepared) {
                if (mCellularReminderEnabled && !CellularIgnoreHelper.getInstance().isIgnore()) {
                    freeCheckTarget = FREE_CHECK_NETCHANGE;
                    CellularFreeHelper.getInstance().check(this);
                }
            } else if(pauseLevel == MediaControlLevel.BLOCK) {
                freeCheckTarget = FREE_CHECK_NETCHANGE;
                CellularFreeHelper.getInstance().check(this);
            }
        }
    }

    /**
     * Subclasses can return their own reminder view; initView adds it to the container hidden.
     */
    protected CellularReminderView initCellularReminderView() {
        return new CellularReminderView(getContext());
    }

    /**
     * Reports GPRS_SHOW_REMINDER to the block listener even when no reminder view exists.
     */
    protected void showCellularReminder() {
        if (cellularReminderView != null) {
            cellularReminderView.setVisibility(VISIBLE);
        }
        if (autoStartBlockListener != null) {
            autoStartBlockListener.onAutoPlayBlocked(DPVideoView.GPRS_SHOW_REMINDER);
        }
    }

    protected void hideCellularReminder() {
        if (cellularReminderView != null) {
            cellularReminderView.setVisibility(GONE);
        }
    }

    @Nullable
    public CellularReminderView getCellularReminderView() {
        return cellularReminderView;
    }

    protected boolean enableCellularReminder() {
        return mCellularReminderEnabled;
    }

    /**
     * 是否启用展示cellular流量提醒
     */
    public void setEnableCellularReminder(boolean mCellularReminderEnabled) {
        this.mCellularReminderEnabled = mCellularReminderEnabled;
    }

    /**
     * The pending target picks the action. The auto-start and start branches clear the target,
     * then either block or start: a failed check blocks only when reminders are on and the user
     * has not chosen to ignore them, otherwise playback goes ahead. A passed check shows the
     * free-data toast before starting.
     */
    @Override
    public void onCheckCallback(boolean freeModel) {
        if (ignoreNetWork) {
            return;
        }
        Log.d(TAG, "checkCallback: free " + freeModel + " checkTarget: "
                + Integer.toHexString(freeCheckTarget));
        switch (freeCheckTarget) {
            case FREE_CHECK_AUTO_START:
                freeCheckTarget = FREE_CHECK_NONE;
                if (!freeModel && mCellularReminderEnabled && !CellularIgnoreHelper.getInstance().isIgnore()) {
                    startLevel = MediaControlLevel.ZERO;
                    pauseLevel = MediaControlLevel.BLOCK;
                    if (autoStartBlockListener != null) {
                        autoStartBlockListener.onAutoPlayBlocked(DPVideoView.AUTO_START_BLOCK);
                    }
                } else {
                    if (freeModel) {
                        showCellularFreeToast();
                    }
                    startInternal(false, defaultLightFlag);
                }
                break;
            // A blocked start shows the reminder, moves the panel out of front, ends caching for
            // the url and marks BLOCK, so a Wi-Fi connection or the proceed button can start it
            // later.
            case FREE_CHECK_START:
                freeCheckTarget = FREE_CHECK_NONE;
                if (!freeModel && mCellularReminderEnabled && !CellularIgnoreHelper.getInstance().isIgnore()) {
                    showCellularReminder();
                    getControlPanel().setPanelStatus(SimpleControlPanel.PanelStatus.NOT_IN_FRONT);
                    if (proxy != null) {
                        proxy.forceTerminateCacheByUrl(url);
                    }
                    startLevel = MediaControlLevel.ZERO;
                    pauseLevel = MediaControlLevel.BLOCK;
                } else {
                    if (freeModel) {
                        showCellularFreeToast();
                    }
                    if (savedStartParam != null) {
                        startInternal(savedStartParam.isByUser, savedStartParam.lightFlag);
                        savedStartParam = null;
                    } else {
                        startInternal(false, defaultLightFlag);
                    }
                }
                break;
            // On a network change a passed check resumes a BLOCK-paused view or only toasts if
            // playing; a failed check shows the reminder, pauses, ends caching and marks BLOCK.
            case FREE_CHECK_NETCHANGE:
                if (freeModel) {
                    if (pauseLevel == MediaControlLevel.BLOCK) {
                        showCellularFreeToast();
                        hideCellularReminder();
                        startInternal(false, defaultLightFlag);
                    } else {
                        if (videoPlayer.isPlaying()) {
                            showCellularFreeToast();
                        }
                    }
                } else {
                    showCellularReminder();
                    if (isPlaying()) {
                        pause();
                    }
                    getControlPanel().setPanelStatus(SimpleControlPanel.PanelStatus.NOT_IN_FRONT);
                    if (proxy != null) {
                        proxy.forceTerminateCacheByUrl(url);
                    }
                    startLevel = MediaControlLevel.ZERO;
                    pauseLevel = MediaControlLevel.BLOCK;
                }
                break;
        }
    }

    /**
     * The toast is placed at the container's vertical centre on screen: a container at y 300 with
     * height 600 gives 300 + 300 = 600.
     */
    private void showCellularFreeToast() {
        if (mCellularReminderEnabled) {
            int[] loc = new int[2];
            mContainer.getLocationOnScreen(loc);
            int y = loc[1] + mContainer.getMeasuredHeight() / 2;
            // 容器尚未测量时，使用屏幕中间位置
            if (mContainer.getMeasuredHeight() == 0) {
                y = CameraLogTag.getScreenHeight(getContext()) / 2;
            }
            CellularFreeHelper.getInstance().showToast(this, y);
        }
    }

    public void setAutoPlayInWifi(boolean isAutoPlayInWifi) {
        this.isAutoPlayInWifi = isAutoPlayInWifi;
    }

    public interface AutoStartBlockListener{
        /** @param result --> DPVideoView.xx */
        void onAutoPlayBlocked(int result);
    }

    public void setAutoStartBlockListener(AutoStartBlockListener listener){
        autoStartBlockListener = listener;
    }

    /**
     * 设置视频进度的回调
     */
    public void setProgressChangeListener(ProgressChangeListener listener){
        progressChangeListener = listener;
    }

    public void setOnCurrentStateChangeListener(DpOnCurrentStateChangeListener listener) {
        mOnCurrentStateChangeListener = listener;
    }

    public void setOnTargetStateChangeListener(DpOnTargetStateChangeListener listener) {
        mOnTargetStateChangeListener = listener;
    }


    /**
     * Holds the arguments of a start deferred by the free-data check until onCheckCallback or a
     * Wi-Fi connection replays them.
     */
    private class SaveStartParam {
        boolean isByUser;
        int lightFlag;

        public SaveStartParam(boolean isByUser, int lightFlag) {
            this.isByUser = isByUser;
            this.lightFlag = lightFlag;
        }

        public boolean isByUser() {
            return isByUser;
        }

        public void setLightFlag(int flag) {
            this.lightFlag = flag;
        }
    }

    public void setIgnoreNetWork(boolean ignore) {
        this.ignoreNetWork = ignore;
    }


    /** 视频id */
    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * A non-zero id from an overriding getVideoId wins; otherwise the id given to setVideoId is
     * used, so a view with neither reports "0".
     */
    @Override
    public String getVideoIdStr() {
        int id = getVideoId();
        return String.valueOf(id == 0 ? videoId : id);
    }

    //cid信息
    public void setCid(String cid) {
        videoPlayer.setCid(cid);
    }
    //视频type信息
    public void setVideoType(String videoType) {
        videoPlayer.setVideoType(videoType);
    }

    public void setPlayId(String playId) {
        videoPlayer.setOutPlayId(playId);
    }

    /**
     * Returns 0 here, which makes getVideoIdStr fall back to the stored videoId.
     */
    protected int getVideoId() {
        return 0;
    };

    /**
     * Forwards player callbacks to this view's hooks; pause, resume, stop, seek start and
     * buffering updates are ignored. onInfo and onError return true to the player whatever the
     * hooks return.
     */
    public class DpVideoViewListenerHolder implements
            DpOnActionEventListener,
            DpOnBufferingUpdateListener,
            DpOnCompletionListener,
            DpOnCurrentStateChangeListener,
            DpOnErrorListener,
            DpOnInfoListener,
            DpOnPreparedListener,
            DpOnSeekCompletelistener,
            DpOnSeekStartListener,
            DpOnTargetStateChangeListener,
            DpOnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight, int pixelWidthHeightRatioNum, int pixelWidthHeightRatioDen) {
            DPVideoView.this.onVideoSizeChanged(videoWidth, videoHeight, pixelWidthHeightRatioNum, pixelWidthHeightRatioDen);
        }

        @Override
        public void onSeekStart() {

        }

        @Override
        public void onSeekComplete() {
            DPVideoView.this.onSeekComplete();
        }

        @Override
        public void onPrepared() {
            // The view's own handling runs before the outside prepared listener, so the listener
            // already sees isVideoPrepared as true.
            DPVideoView.this.onPrepared();
            if (DPVideoView.this.onVideoPreparedListener != null) {
                DPVideoView.this.onVideoPreparedListener.onVideoPrepared();
            }
        }

        @Override
        public boolean onInfo(int what, int extra) {
            DPVideoView.this.onInfo(what, extra);
            return true;
        }

        @Override
        public void onCompletion() {
            DPVideoView.this.onCompletion();
        }

        @Override
        public boolean onError(int what, int extra) {
            DPVideoView.this.onError(what, extra);
            return true;
        }



        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onCurrentStateChange(int state) {
            if (DPVideoView.this.mOnCurrentStateChangeListener != null) {
                DPVideoView.this.mOnCurrentStateChangeListener.onCurrentStateChange(state);
            }
        }

        @Override
        public void onTargetStateChange(int state) {
            if (DPVideoView.this.mOnTargetStateChangeListener != null) {
                DPVideoView.this.mOnTargetStateChangeListener.onTargetStateChange(state);
            }
        }
    }

}
