/*
 * Polls a set of marker views on its own background thread, calling updateMarkerIcon on each about
 * every 40 ms while tracking is on. Adding a view starts tracking, and the loop stops itself once
 * the set is found empty. onPause stops the loop, onResume restarts it and onDestroy ends the
 * thread. isStart and the handler queue change only under the instance lock, and removeCallbacks
 * before each post keeps duplicate tasks out of the queue.
 */
package com.meituan.android.mrn.component.map.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.meituan.android.mrn.component.map.view.childview.MRNMarkerView;
import com.meituan.android.paladin.PaladinResources;

import java.util.concurrent.CopyOnWriteArraySet;

public class MarkerViewChangeTracker {
    /**
     * Copy-on-write so views can be added or removed from other threads while the loop iterates;
     * adding the same view twice has no effect.
     */
    private CopyOnWriteArraySet<MRNMarkerView> mMRNMarkerViews = new CopyOnWriteArraySet<>();
    /**
     * Target period between update rounds, in milliseconds.
     */
    private final long mFps = 40;
    private volatile boolean isStart = false;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Runnable mUpdateRunnableTask;

    static {
        PaladinResources.register("4bd3822629b26fe35fef986197c629db");
    }

    public MarkerViewChangeTracker() {
        mHandlerThread = new HandlerThread("trackViewChanges");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mUpdateRunnableTask = new Runnable() {
            @Override
            public void run() {
                if (mMRNMarkerViews.size() > 0) {
                    long start = SystemClock.elapsedRealtime();
                    for (MRNMarkerView markerView : mMRNMarkerViews) {
                        if (markerView != null) {
                            markerView.updateMarkerIcon();
                        }
                    }
                    // Subtracts the round's own cost so rounds start about 40 ms apart; e.g. 15 ms
                    // of updates leaves a 25 ms wait, and an over-long round runs again at once.
                    long delay = mFps - (SystemClock.elapsedRealtime() - start);
                    if (delay < 0) delay = 0;
                    synchronized (MarkerViewChangeTracker.this) {
                        if (isStart) {
                            mHandler.removeCallbacks(mUpdateRunnableTask);
                            mHandler.postDelayed(mUpdateRunnableTask, delay);
                        }
                    }
                } else {
                    // The set was found empty, so it is rechecked under the lock in case a view
                    // was added meanwhile. The loop then either stops, leaving the next add to
                    // restart it, or runs again immediately.
                    synchronized (MarkerViewChangeTracker.this) {
                        if (mMRNMarkerViews.isEmpty()) {
                            isStart = false;
                        } else if (isStart) {
                            mHandler.removeCallbacks(mUpdateRunnableTask);
                            mHandler.post(mUpdateRunnableTask);
                        }
                    }
                }
            }
        };
    }

    public void onResume() {
        startTracking();
    }

    public void onPause() {
        synchronized (this) {
            if (isStart) {
                mHandler.removeCallbacks(mUpdateRunnableTask);
                isStart = false;
            }
        }
    }

    public void onDestroy() {
        onPause();
        // Pending updates are cancelled before the looper quits, so none of them runs after
        // destruction.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    public void addMarkerView(MRNMarkerView markerView) {
        mMRNMarkerViews.add(markerView);
        startTracking();
    }

    public void startTracking() {
        synchronized (this) {
            if (!isStart) {
                isStart = true;
                mHandler.removeCallbacks(mUpdateRunnableTask);
                // The first round waits one full period.
                mHandler.postDelayed(mUpdateRunnableTask, mFps);
            }
        }
    }

    public void removeMarkerView(MRNMarkerView MRNMarkerView) {
        mMRNMarkerViews.remove(MRNMarkerView);
    }
}
