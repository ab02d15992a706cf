/*
 * Infers drag, fling and stop actions for ScrollView and HorizontalScrollView from touch events
 * plus per-frame scroll polling. The touch listener moves each view through UNDECIDED, DRAG and
 * FLING states and stores its scroll offset. After a drag ends, a Choreographer frame callback
 * compares the stored offset with the current one every frame, recording 4 while it changes and 5
 * once it stops. Both maps are weak, so views that are gone are not kept alive.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.graphics.Point;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ScrollViewTouchTracker {

    private static volatile ScrollViewTouchTracker instance;

    /**
     * Scroll offset of each view at its last touch sample or frame check; the frame callback
     * compares against it to detect movement.
     */
    private Map<View, Point> startPoints;
    /**
     * Current gesture state per view; the frame callback keeps reposting itself while this map has
     * any entry, whatever its state.
     */
    private Map<View, ScrollState> scrollStates;

    /**
     * Each frame, a flinging view whose offset has not moved since the last check counts as
     * stopped: it records 5 and leaves both maps. A flinging view that moved records 4, and its
     * new offset becomes the reference. For example, a start of (0,120) with scrollY now 300
     * records 4 and stores (0,300); if the next frame still reads 300 it records 5.
     */
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {

            Set<View> handlerList = scrollStates.keySet();
            Set<View> removeList = new HashSet<>();

            if (handlerList.size() != 0) {

                for (View handler : handlerList) {
                    Point startPoint = startPoints.get(handler);
                    if (startPoint == null) {
                        continue;
                    }

                    // 位置没有发生变化
                    if (startPoint.x == handler.getScrollX() && startPoint.y == handler.getScrollY()) {
                        if (scrollStates.get(handler) == ScrollState.FLING) {
                            Recorder.recordAction(handler, 5);
                            // Removal from scrollStates waits until after the loop, because
                            // removing from the key set while iterating it would throw
                            // ConcurrentModificationException.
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

                for (View removeHandler : removeList) {
                    scrollStates.remove(removeHandler);
                }

                // Reposted whenever the map was non-empty at the start of this frame. If this
                // frame removed the last view, the next frame finds the map empty and does not
                // repost.
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false everywhere leaves the touch unconsumed, so the scroll view still
            // handles the gesture itself.
            if (!(v instanceof HorizontalScrollView) && !(v instanceof ScrollView)) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch on a view that is still flinging stops it, so the stop action is
                    // recorded here rather than by the frame callback.
                    if (scrollStates.get(v) == ScrollState.FLING) {
                        Recorder.recordAction(v, 5);
                    }
                    startPoints.put(v, new Point(v.getScrollX(), v.getScrollY()));
                    scrollStates.put(v, ScrollState.UNDECIDED);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Every move sample records action 3 and refreshes the reference offset.
                    scrollStates.put(v, ScrollState.DRAG);
                    startPoints.put(v, new Point(v.getScrollX(), v.getScrollY()));
                    Recorder.recordAction(v, 3);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Only a gesture that reached DRAG starts fling polling; a tap that never
                    // moved stays UNDECIDED. Removing the callback before posting keeps it from
                    // being queued twice for the same frame.
                    if (scrollStates.get(v) == ScrollState.DRAG) {
                        scrollStates.put(v, ScrollState.FLING);
                        Choreographer.getInstance().removeFrameCallback(frameCallback);
                        Choreographer.getInstance().postFrameCallback(frameCallback);
                    }
                    break;
            }
            return false;
        }
    };

    static {
        com.meituan.android.paladin.b.a("cd99c287010aead6013afada8d9b801f");
    }

    private ScrollViewTouchTracker() {
        startPoints = new WeakHashMap<>();
        scrollStates = new WeakHashMap<>();
    }

    public static ScrollViewTouchTracker getInstance() {
        if (instance == null) {
            synchronized (ScrollViewTouchTracker.class) {
                if (instance == null) {
                    instance = new ScrollViewTouchTracker();
                }
            }
        }
        return instance;
    }

    /**
     * setOnTouchListener replaces any touch listener the view already had.
     */
    public void attach(ScrollView scrollView) {
        scrollView.setOnTouchListener(touchListener);
    }

    public void attach(HorizontalScrollView scrollView) {
        scrollView.setOnTouchListener(touchListener);
    }
}
