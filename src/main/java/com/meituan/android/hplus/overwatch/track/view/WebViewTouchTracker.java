/*
 * Applies the same touch-plus-frame-polling scheme as the ScrollView tracker to WebViews. A touch
 * listener records each move as action 3 and marks the view DRAG, and lifting a dragged finger
 * switches it to FLING and starts a Choreographer callback. Each frame, that callback records 4
 * while the scroll offset keeps changing and 5 once it holds still, then forgets the view.
 * Per-view offsets and states sit in weak maps, so views that are gone are dropped.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.graphics.Point;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class WebViewTouchTracker {

    private static volatile WebViewTouchTracker instance;

    /**
     * Reference scroll offset per WebView, refreshed on each touch sample and on each frame in
     * which a fling moved.
     */
    private Map<View, Point> startPoints;
    /**
     * Gesture state per WebView; while it holds any entry, in any state, the frame callback keeps
     * reposting.
     */
    private Map<View, ScrollState> scrollStates;

    /**
     * Stop detection compares one frame's offset with the previous one. For example, a stored
     * (0,800) against a current scrollY of 950 records 4 and stores (0,950); an unchanged 950 on
     * the next frame records 5 and removes the view.
     */
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {

            Set<View> handlerList = scrollStates.keySet();
            Set<View> removeList = new HashSet<>();

            if (handlerList.size() != 0) {

                for (View handler : handlerList) {
                    // Views with a state but no stored offset are skipped, since there is nothing
                    // to compare against.
                    Point startPoint = startPoints.get(handler);
                    if (startPoint == null) {
                        continue;
                    }

                    // 位置没有发生变化
                    if (startPoint.x == handler.getScrollX() && startPoint.y == handler.getScrollY()) {
                        if (scrollStates.get(handler) == ScrollState.FLING) {
                            Recorder.recordAction(handler, 5);
                            removeList.add(handler);
                            startPoints.remove(handler);
                        }
                        continue;
                    }

                    // 位置发生变化
                    if (scrollStates.get(handler) == ScrollState.FLING) {
                        Recorder.recordAction(handler, 4);
                        startPoints.put(handler, new Point(handler.getScrollX(), handler.getScrollY()));
                    }
                }

                // Removal waits until iteration over the live key set is over, as removing inside
                // that loop would break the iterator.
                for (View removeHandler : removeList) {
                    scrollStates.remove(removeHandler);
                }

                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!(v instanceof WebView)) {
                return false;
            }

            switch (event.getAction()) {
                // A touch during a fling just resets the state to UNDECIDED, so the frame callback
                // no longer records a stop for that fling.
                case MotionEvent.ACTION_DOWN:
                    startPoints.put(v, new Point(v.getScrollX(), v.getScrollY()));
                    scrollStates.put(v, ScrollState.UNDECIDED);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollStates.put(v, ScrollState.DRAG);
                    startPoints.put(v, new Point(v.getScrollX(), v.getScrollY()));
                    Recorder.recordAction(v, 3);
                    break;
                case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like ACTION_UP, so an intercepted drag also starts
                // fling polling.
                case MotionEvent.ACTION_UP:
                    if (scrollStates.get(v) == ScrollState.DRAG) {
                        scrollStates.put(v, ScrollState.FLING);
                        Choreographer.getInstance().removeFrameCallback(frameCallback);
                        Choreographer.getInstance().postFrameCallback(frameCallback);
                    }
                    break;
            }
            // Not consuming the event lets the WebView scroll and handle taps as usual.
            return false;
        }
    };

    static {
        com.meituan.android.paladin.b.a("0bcf485e235ec701325fb0d04e6a2a83");
    }

    private WebViewTouchTracker() {
        startPoints = new WeakHashMap<>();
        scrollStates = new WeakHashMap<>();
    }

    public static WebViewTouchTracker getInstance() {
        if (instance == null) {
            synchronized (WebViewTouchTracker.class) {
                if (instance == null) {
                    instance = new WebViewTouchTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any touch listener previously set on the WebView.
     */
    public void attach(WebView webView) {
        webView.setOnTouchListener(touchListener);
    }
}
