/*
 * Measures the frame rate of a React Native screen by counting Choreographer frames between resume
 * and pause, and counting how many of those frames the JS side changed the UI in, using a detector
 * registered as both the bridge idle listener and the view hierarchy update listener. A scroll
 * listener on the activity's decor view marks scroll windows. Frame counts and time are
 * snapshotted when a scroll starts and added to running totals when it stops, which gives rates
 * for scrolling alone. Four rates (JS, JS scroll, UI, UI scroll) are sent to MRNDashboard on pause
 * with a bundle, or from startMonitorFps and endMonitotFps. Every resume clears all counters
 * first.
 */
package com.meituan.android.mrn.monitor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.util.TimeUtil;

/**
 * A frame callback that re-posts itself on every frame while resumed, so one instance counts every
 * frame of a session.
 */
public class MRNFpsMonitor extends ChoreographerCompat.FrameCallback {
    static {
        PaladinResources.record("7626299ba2b96d6915c6b03d2aa2b691");
    }

    private static final String TAG = MRNFpsMonitor.class.getSimpleName();

    private final ChoreographerCompat mChoreographer;
    private final ReactContext mReactContext;
    private final UIManagerModule mUIManagerModule;
    private final String mBundleName;
    private final String mComponentName;
    private final com.facebook.react.modules.debug.DidJSUpdateUiDuringFrameDetector mDidJSUpdateUiDuringFrameDetector;
    private final FpsScrollChangeListener mFpsScrollChangeListener;
    private final Handler mMainHandler;
    private boolean mResumed = false;
    /**
     * Upper bound for the whole-session rates; it is 60 when no display refresh rate could be
     * read.
     */
    private final float mRefreshRate;

    /**
     * Zero means no frame has been seen since the last reset, so the next frame only sets the base
     * time.
     */
    private long mLastFrameTime = 0L;
    /**
     * Sum of the nanosecond gaps between consecutive counted frames; it is the denominator for
     * every rate.
     */
    private long mCurrentFrameCostTime = 0L;
    private int mCurrentUIFrameCount = 0;
    private int mCurrentJSFrameCount = 0;

    /**
     * Totals over finished scrolls only; they grow in stopScrollFPS.
     */
    private int mTotalUIScrollFrameCount = 0;
    private int mTotalJSScrollFrameCount = 0;
    private long mTotalScrollFrameCostTime = 0L;
    /**
     * Snapshot of the running counters taken when the current scroll began.
     */
    private int mLastUIScrollFrameCount = 0;
    private int mLastJSScrollFrameCount = 0;
    private long mLastScrollFrameCostTime = 0L;

    // 滚动 FPS 是否已经开启统计
    private boolean mScrollFpsEnabled;

    /**
     * Handler delay after the last scroll event before the scroll counts as over; it is also the
     * base for the duration thresholds in scrollStopped.
     */
    private static final int MAX_SCROLL_GAP_MS = 80;

    /**
     * Component name from the latest startMonitorFps, used to label that session when the next
     * start replaces it.
     */
    private String mCurrentComponentName;


    public MRNFpsMonitor(ChoreographerCompat choreographer, ReactContext reactContext, String bundleName, String componentName) {
        mChoreographer = choreographer;
        mReactContext = reactContext;
        mBundleName = bundleName;
        mComponentName = componentName;
        mUIManagerModule = reactContext.getNativeModule(UIManagerModule.class);
        mDidJSUpdateUiDuringFrameDetector = new com.facebook.react.modules.debug.DidJSUpdateUiDuringFrameDetector();
        mFpsScrollChangeListener = new FpsScrollChangeListener();
        mMainHandler = new Handler(Looper.getMainLooper());

        // 获取设备屏幕刷新率
        float refreshRate = -1.00f;
        if (reactContext != null) {
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    if (display != null) {
                        refreshRate = display.getRefreshRate();
                    }
                }
            }
        }
        // A missing activity, window manager or display, or a non-positive reading, leaves the
        // rate at the fallback of 60.
        mRefreshRate = refreshRate <= 0.0f ? 60.0f : refreshRate;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mResumed || mReactContext == null) {
            return;
        }
        if (mLastFrameTime == 0L) {
            mLastFrameTime = frameTimeNanos;
        } else {
            // Example: frames at 1,000,000,000 and 1,016,666,667 ns add 16,666,667 ns and one UI
            // frame.
            mCurrentFrameCostTime += (frameTimeNanos - mLastFrameTime);
            mCurrentUIFrameCount++;
            // The detector reports whether JS updated the UI between the two frame times and
            // clears its state, so each interval is judged once.
            if (mDidJSUpdateUiDuringFrameDetector.getDidJSHitFrameAndCleanup(mLastFrameTime, frameTimeNanos)) {
                mCurrentJSFrameCount++;
            }
            mLastFrameTime = frameTimeNanos;
        }

        // The callback re-posts itself every frame. The chain ends through the mResumed check
        // above, which returns before this line, or when pause removes the posted callback.
        mChoreographer.postFrameCallback(this);
    }

    public void resume() {
        if (mResumed || mReactContext == null) {
            return;
        }
        mResumed = true;
        reset();
        mReactContext.getCatalystInstance().addBridgeIdleDebugListener(mDidJSUpdateUiDuringFrameDetector);
        mUIManagerModule.setViewHierarchyUpdateDebugListener(mDidJSUpdateUiDuringFrameDetector);
        // The first callback runs one second after resume, so frames from that first second are
        // never counted.
        mChoreographer.postFrameCallbackDelayed(this, 1000L);
        registerGlobalScrollCallback(mReactContext.getCurrentActivity());
    }

    public void pause(MRNBundle bundle) {
        if (!mResumed || mReactContext == null) {
            return;
        }
        mResumed = false;
        mChoreographer.removeFrameCallback(this);
        mReactContext.getCatalystInstance().removeBridgeIdleDebugListener(mDidJSUpdateUiDuringFrameDetector);
        mUIManagerModule.setViewHierarchyUpdateDebugListener(null);
        unRegisterGlobalScrollCallback(mReactContext.getCurrentActivity());
        // Posts only when a non-null bundle is given; startMonitorFps and endMonitotFps pass null
        // here.
        postCurrentFPS(bundle);
    }

    public double getUIFPS() {
        if (mCurrentUIFrameCount <= 0 || mCurrentFrameCostTime <= 0L) {
            return -1.00;
        }
        // Example: 58 frames over 1e9 ns gives 58.0, while 130 frames over 2e9 ns gives 65, which
        // is capped to 60 on a 60 Hz display.
        double count = mCurrentUIFrameCount * 1e9 / mCurrentFrameCostTime;
        return count > mRefreshRate ? mRefreshRate : count;
    }

    public double getJSFPS() {
        if (mCurrentJSFrameCount <= 0 || mCurrentFrameCostTime <= 0L) {
            return -1.00;
        }
        double count = mCurrentJSFrameCount * 1e9 / mCurrentFrameCostTime;
        return count > mRefreshRate ? mRefreshRate : count;
    }

    /**
     * Unlike the whole-session rates, scroll rates are not capped at the refresh rate. The result
     * is -1 until at least one scroll has been added to the totals.
     */
    public double getUIScrollFPS() {
        if (!mScrollFpsEnabled) {
            return -1.0;
        }
        long totalTime = mTotalScrollFrameCostTime;
        int totalCount = mTotalUIScrollFrameCount;
        if (totalCount <= 0 || totalTime <= 0L) {
            return -1.0;
        }
        // Example: 30 frames over 500,000,000 ns gives 60.0.
        return totalCount * 1e9 / totalTime;
    }

    public double getJSScrollFPS() {
        if (!mScrollFpsEnabled) {
            return -1.0;
        }
        long totalTime = mTotalScrollFrameCostTime;
        int totalCount = mTotalJSScrollFrameCount;
        if (totalCount <= 0 || totalTime <= 0L) {
            return -1.0;
        }
        return totalCount * 1e9 / totalTime;
    }

    /**
     * Sends the JS rate to sendAFPS, the JS scroll rate to sendJSFPS, the UI rate to sendNFPS and
     * the UI scroll rate to sendNSFPS; each value is -1 when nothing was measured.
     */
    private void postCurrentFPS(MRNBundle bundle) {
        if (mReactContext == null || mReactContext.getCurrentActivity() == null
                || bundle == null) {
            return;
        }
        MRNDashboard.newInstance().appendBundle(bundle).sendAFPS((float) getJSFPS(), mComponentName, bundle.name, bundle.version);
        MRNDashboard.newInstance().appendBundle(bundle).sendJSFPS((float) getJSScrollFPS(), mComponentName, bundle.name, bundle.version);
        MRNDashboard.newInstance().appendBundle(bundle).sendNFPS((float) getUIFPS(), mComponentName, bundle.name, bundle.version);
        MRNDashboard.newInstance().appendBundle(bundle).sendNSFPS((float) getUIScrollFPS(), mComponentName, bundle.name, bundle.version);
    }

    /**
     * Same as the method above, but sends under a name chosen by the caller.
     */
    private void postCurrentFPS(MRNBundle bundle, String componentName) {
        if (mReactContext == null || mReactContext.getCurrentActivity() == null
                || bundle == null) {
            return;
        }
        MRNDashboard.newInstance().appendBundle(bundle).sendAFPS((float) getJSFPS(), componentName, bundle.name, bundle.version);
        MRNDashboard.newInstance().appendBundle(bundle).sendJSFPS((float) getJSScrollFPS(), componentName, bundle.name, bundle.version);
        MRNDashboard.newInstance().appendBundle(bundle).sendNFPS((float) getUIFPS(), componentName, bundle.name, bundle.version);
        MRNDashboard.newInstance().appendBundle(bundle).sendNSFPS((float) getUIScrollFPS(), componentName, bundle.name, bundle.version);
    }

    /**
     * Called only from resume, so each session starts from zero with scroll counting off.
     */
    private void reset() {
        mLastFrameTime = 0L;
        mCurrentFrameCostTime = 0L;
        mCurrentUIFrameCount = 0;
        mCurrentJSFrameCount = 0;
        mTotalUIScrollFrameCount = 0;
        mTotalJSScrollFrameCount = 0;
        mTotalScrollFrameCostTime = 0L;
        mLastUIScrollFrameCount = 0;
        mLastJSScrollFrameCount = 0;
        mLastScrollFrameCostTime = 0L;
        mScrollFpsEnabled = false;
    }

    /**
     * The decor view's observer receives scroll changes from any view in the window; any exception
     * thrown while registering is swallowed.
     */
    private void registerGlobalScrollCallback(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View root = window.getDecorView();
        if (root != null) {
            try {
                root.getViewTreeObserver().addOnScrollChangedListener(mFpsScrollChangeListener);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void unRegisterGlobalScrollCallback(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View root = window.getDecorView();
        if (root != null) {
            try {
                root.getViewTreeObserver().removeOnScrollChangedListener(mFpsScrollChangeListener);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Records where the running counters stood, so stopScrollFPS can add only the part that came
     * during this scroll.
     */
    private void startScrollFPS() {
        mScrollFpsEnabled = true;
        mLastUIScrollFrameCount = mCurrentUIFrameCount;
        mLastJSScrollFrameCount = mCurrentJSFrameCount;
        mLastScrollFrameCostTime = mCurrentFrameCostTime;
    }

    /**
     * Example: a snapshot of 100 frames and 1.6e9 ns, then 130 frames and 2.1e9 ns at stop, adds
     * 30 frames and 0.5e9 ns. Frames are counted only in doFrame, so a scroll adds nothing when
     * the monitor is not resumed.
     */
    private void stopScrollFPS() {
        if (mScrollFpsEnabled) {
            mTotalUIScrollFrameCount += (mCurrentUIFrameCount - mLastUIScrollFrameCount);
            mTotalJSScrollFrameCount += (mCurrentJSFrameCount - mLastJSScrollFrameCount);
            mTotalScrollFrameCostTime += (mCurrentFrameCostTime - mLastScrollFrameCostTime);
        }
    }

    /**
     * The flag is cleared only while no earlier scroll has added to the totals, so totals that
     * were already collected are kept.
     */
    private void cancelScrollFPS() {
        if (mTotalScrollFrameCostTime <= 0L) {
            mScrollFpsEnabled = false;
        }
    }

    /**
     * Closes any running session under its own name, then starts a fresh one labelled with
     * componentName.
     */
    public void startMonitorFps(MRNBundle bundle, String componentName) {
        // When a session is already running, its values are posted before resume resets the
        // counters.
        if (mResumed){
            postCurrentFPS(bundle, mCurrentComponentName != null ? mCurrentComponentName : mComponentName);
            pause(null);
        }
        mCurrentComponentName = componentName;
        resume();
    }

    /**
     * Posts the session's rates under componentName and then stops measuring. Nothing is sent when
     * bundle is null or there is no current activity.
     */
    public void endMonitotFps(MRNBundle bundle, String componentName) {
        // pause is given no bundle, so it does not post the same values again.
        postCurrentFPS(bundle, componentName);
        pause(null);

    }

    /**
     * A scroll starts with the first event after an idle period. Each further event pushes the
     * stop check back by MAX_SCROLL_GAP_MS, so the check runs only after events stop arriving.
     */
    private class FpsScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
        private static final int MIN_SCROLLING_STEPS = 5;
        boolean scrolling = false;
        private int scrollingCount = 0;
        private long scrollStartStamp;

        /**
         * A scroll is kept when it lasted past twice the gap with at least 5 events, or past one
         * gap with more than 2 events; otherwise it is cancelled. Example: 3 events with elapsed
         * time above 80 but not above 160 take the second branch.
         */
        private Runnable scrollStopped = new Runnable() {
            @Override
            public void run() {
                scrolling = false;
                if (TimeUtil.currentTime() - scrollStartStamp > MAX_SCROLL_GAP_MS * 2 && scrollingCount >= MIN_SCROLLING_STEPS) {
                    stopScrollFPS();
                } else if (TimeUtil.currentTime() - scrollStartStamp > MAX_SCROLL_GAP_MS && scrollingCount > 2) {
                    stopScrollFPS();
                } else {
                    cancelScrollFPS();
                }
            }
        };

        @Override
        public void onScrollChanged() {
            // Drops the pending stop check, so at most one check is pending for the ongoing
            // scroll.
            mMainHandler.removeCallbacks(scrollStopped);
            if (!scrolling) {
                scrolling = true;
                // The count restarts here and is incremented below, so the first event of a scroll
                // counts as 1.
                scrollingCount = 0;
                scrollStartStamp = TimeUtil.currentTime();
                startScrollFPS();
            }
            mMainHandler.postDelayed(scrollStopped, MAX_SCROLL_GAP_MS);
            scrollingCount++;
        }
    }
}
