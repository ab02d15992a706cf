package com.meituan.epassport.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a sign-in screen when the soft keyboard shows or hides: on each layout of the watched
 * view it compares the root height with the visible frame, and a gap of more than 128dp (the
 * measure SystemUtil.isKeyboardShowing uses) means the keyboard is up. The listener hears only
 * changes.
 */
public class KeyboardDetector {

    private static final float KEYBOARD_MIN_HEIGHT_DP = 128.0F;

    private View watchedView;
    private KeyboardVisibilityListener visibilityListener;
    private boolean keyboardVisible;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboard();
                }
            };

    public void attach(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        registerView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public void setActivity(Activity activity) {
        attach(activity);
    }

    public KeyboardDetector registerView(View view) {
        if (watchedView != null) {
            watchedView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        watchedView = view;
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        return this;
    }

    public void setVisibilityListener(KeyboardVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setListener(KeyboardVisibilityListener listener) {
        setVisibilityListener(listener);
    }

    private void checkKeyboard() {
        View view = watchedView;
        if (view == null) {
            return;
        }
        Rect visibleFrame = new Rect();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        int hidden = view.getRootView().getHeight() - visibleFrame.height();
        boolean visible = hidden > KEYBOARD_MIN_HEIGHT_DP * view.getResources().getDisplayMetrics().density;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible);
            }
        }
    }

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
