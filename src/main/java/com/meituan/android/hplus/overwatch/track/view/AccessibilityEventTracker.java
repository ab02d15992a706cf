/*
 * Single shared accessibility delegate that turns click and long-click accessibility events from
 * the views it is installed on into recorded actions (1 for a click, 2 for a long click). After
 * recording, it lets the default delegate send the event as usual.
 */
package com.meituan.android.hplus.overwatch.track.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

public final class AccessibilityEventTracker extends View.AccessibilityDelegate {

    private static AccessibilityEventTracker instance;

    static {
        com.meituan.android.paladin.b.a("2c534bfe3fbf5a2e8553838943574a15");
    }

    private AccessibilityEventTracker() {
    }

    public static AccessibilityEventTracker getInstance() {
        if (instance == null) {
            synchronized (ViewTreeWalker.class) {
                if (instance == null) {
                    instance = new AccessibilityEventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * A view routes its accessibility events through its delegate, so clicks are seen here as they
     * are announced. Other event types pass straight through without being recorded.
     */
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        if (AccessibilityEvent.TYPE_VIEW_CLICKED == eventType) {
            Recorder.recordAction(host, 1);
        } else if (AccessibilityEvent.TYPE_VIEW_LONG_CLICKED == eventType) {
            Recorder.recordAction(host, 2);
        }
        // Calling super keeps the event going out; without it the host view would stop emitting
        // accessibility events.
        super.sendAccessibilityEvent(host, eventType);
    }
}
