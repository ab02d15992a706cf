/*
 * Wraps a window's callback so every touch dispatched to the window is also passed to
 * TouchRecorder, while every other callback method forwards to the original. install leaves
 * windows whose callback already implements WrappedCallback alone, so calling it again doesn't
 * stack wrappers. The wrapper keeps the decor view as the root for recording and the original
 * callback as delegate. With a null delegate, boolean methods return false, view and action-mode
 * methods return null, and void methods do nothing.
 */
package com.meituan.android.yoda.model.behavior.tool;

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

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.WrappedCallback;

public class WindowCallbackInstaller {

    static {
        PaladinResources.register("aefc5da1d0366589409577c16c313476");
    }

    private final static String tag = WindowCallbackInstaller.class.getSimpleName();


    public static void install(Window window) {
        // Read before replacing so the original keeps receiving every call through the wrapper.
        Window.Callback origin = window.getCallback();
        if (origin instanceof WrappedCallback) {
            return;
        }
        // getDecorView creates the decor if the window has none yet; a null origin is still
        // wrapped, and the window then reports every event unhandled.
        window.setCallback(new CallbackWrapper(window.getDecorView(), origin));
    }

    /**
     * Marked with WrappedCallback so install can recognise an already wrapped window.
     */
    private static class CallbackWrapper implements Window.Callback, WrappedCallback {

        private View decorView;
        private Window.Callback delegate;

        CallbackWrapper(View view, Window.Callback callback) {
            // The decor view is fixed at install time and is the view TouchRecorder starts its
            // target search from.
            decorView = view;
            delegate = callback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Key events are forwarded but not recorded.
            return delegate != null && delegate.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return delegate != null && delegate.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Dispatch runs first so the view hierarchy has set its touch targets before
            // TouchRecorder searches them on a down, and so the recorder learns whether any view
            // handled the event.
            boolean result = delegate != null && delegate.dispatchTouchEvent(event);
            // Called for every action, handled or not, and has no effect on the value returned to
            // the window.
            TouchRecorder.record(decorView, event, result);
            return result;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            // Trackball events are forwarded but not recorded.
            return delegate != null && delegate.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            // Generic motion such as hover or mouse-wheel events is forwarded but not recorded.
            return delegate != null && delegate.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
            // Accessibility population is forwarded unchanged so accessibility services see the
            // original behaviour.
            return delegate != null && delegate.dispatchPopulateAccessibilityEvent(accessibilityEvent);
        }

        @Override
        @Nullable
        public View onCreatePanelView(int featureId) {
            // Null tells the window to use its default panel view.
            return delegate != null ? delegate.onCreatePanelView(featureId) : null;
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            // Without a delegate, returning false means no panel menu is shown.
            return delegate != null && delegate.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return delegate != null && delegate.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return delegate != null && delegate.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
            return delegate != null && delegate.onMenuItemSelected(featureId, menuItem);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
            // Void callbacks are simply skipped when there is no delegate.
            if (delegate != null) {
                delegate.onWindowAttributesChanged(layoutParams);
            }
        }

        @Override
        public void onContentChanged() {
            if (delegate != null) {
                delegate.onContentChanged();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Focus changes pass through unchanged; the wrapper keeps no focus state.
            if (delegate != null) {
                delegate.onWindowFocusChanged(hasFocus);
            }
        }

        @Override
        public void onAttachedToWindow() {
            // Attach and detach are forwarded so the original callback's lifecycle stays intact.
            if (delegate != null) {
                delegate.onAttachedToWindow();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            if (delegate != null) {
                delegate.onDetachedFromWindow();
            }
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (delegate != null) {
                delegate.onPanelClosed(featureId, menu);
            }
        }

        @Override
        public boolean onSearchRequested() {
            return delegate != null && delegate.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            // The SearchEvent overload only exists from API 23 (M); below that it returns false
            // without calling the delegate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            return delegate != null && delegate.onSearchRequested(searchEvent);
        }

        @Override
        @Nullable
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            // Null lets the window fall back to its default action-mode handling.
            return delegate != null ? delegate.onWindowStartingActionMode(callback) : null;
        }

        @Override
        @Nullable
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            // The typed overload also only exists from API 23 (M), so older versions get null
            // without calling the delegate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }
            return delegate != null ? delegate.onWindowStartingActionMode(callback, type) : null;
        }

        @Override
        public void onActionModeStarted(ActionMode actionMode) {
            // Action-mode start and finish notifications are forwarded unchanged.
            if (delegate != null) {
                delegate.onActionModeStarted(actionMode);
            }
        }

        @Override
        public void onActionModeFinished(ActionMode actionMode) {
            if (delegate != null) {
                delegate.onActionModeFinished(actionMode);
            }
        }
    }
}
