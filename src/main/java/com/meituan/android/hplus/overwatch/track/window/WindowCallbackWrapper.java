/*
 * Sits in front of a window's original Window.Callback and records input before passing it on. Key
 * events and key shortcuts go to Recorder.recordKey and touch events to Recorder.recordMotion.
 * After that, every call, recorded or not, is delegated to the wrapped callback and its result
 * returned. A null wrapped callback is tolerated: boolean methods then return false, view and
 * action-mode methods return null, and void methods do nothing, so the event counts as unhandled.
 */
package com.meituan.android.hplus.overwatch.track.window;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.hplus.overwatch.track.action.Recorder;

public class WindowCallbackWrapper implements Window.Callback {
    static {
        com.meituan.android.paladin.b.a("893658805d0020846472aa37cab28c46");
    }

    /**
     * The callback the window had before wrapping. It may be null and is checked on each call.
     */
    private Window.Callback callback;

    public WindowCallbackWrapper(Window.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Recording happens before delegation, so a key is logged even when the original callback
        // consumes it or is absent.
        Recorder.recordKey(event);
        if (callback != null) {
            return callback.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Recorder.recordKey(event);
        if (callback != null) {
            return callback.dispatchKeyShortcutEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every MotionEvent of a gesture passes through here, from ACTION_DOWN through the moves
        // to ACTION_UP, and each is recorded before the window's views see it.
        Recorder.recordMotion(event);
        if (callback != null) {
            return callback.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball events, and generic motion events such as mouse or joystick input, are passed
        // through without being recorded.
        if (callback != null) {
            return callback.dispatchTrackballEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (callback != null) {
            return callback.dispatchGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (callback != null) {
            return callback.dispatchPopulateAccessibilityEvent(event);
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        if (callback != null) {
            return callback.onCreatePanelView(featureId);
        }
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (callback != null) {
            return callback.onCreatePanelMenu(featureId, menu);
        }
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (callback != null) {
            return callback.onPreparePanel(featureId, view, menu);
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (callback != null) {
            return callback.onMenuOpened(featureId, menu);
        }
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (callback != null) {
            return callback.onMenuItemSelected(featureId, item);
        }
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (callback != null) {
            callback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        if (callback != null) {
            callback.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (callback != null) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (callback != null) {
            callback.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (callback != null) {
            callback.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (callback != null) {
            callback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (callback != null) {
            return callback.onSearchRequested();
        }
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // The SearchEvent overload exists on Window.Callback only from API 23 (M), so on older
        // devices the call is not forwarded and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callback != null) {
            return callback.onSearchRequested(searchEvent);
        }
        return false;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if (this.callback != null) {
            return this.callback.onWindowStartingActionMode(callback);
        }
        return null;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The typed overload was added in API 23, so below M this returns null without delegating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.callback != null) {
            return this.callback.onWindowStartingActionMode(callback, type);
        }
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (this.callback != null) {
            this.callback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (this.callback != null) {
            this.callback.onActionModeFinished(mode);
        }
    }
}
