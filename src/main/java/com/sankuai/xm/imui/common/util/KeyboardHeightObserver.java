/*
 * Listens to global layouts of an activity's decor view and measures the soft keyboard as screen
 * height minus the bottom of the visible frame. It remembers the last positive height and can
 * persist it to Prefs. In resize mode it also shrinks the content view to leave room for the
 * keyboard, and restores the original height when the keyboard closes. The constructor registers
 * the listener and detach removes it. applyKeyboardHeight lets callers pre-size the content using
 * the remembered height.
 */
package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.Prefs;

public class KeyboardHeightObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String KEY_KEYBOARD_HEIGHT = "xm_sdk_keyboard_height";

    private Activity activity;
    private int keyboardHeight;
    private boolean persistEnabled;
    private int lastVisibleHeight;
    private boolean resizeMode;
    private int screenHeight;
    private View contentView;
    private ViewGroup.LayoutParams contentLayoutParams;
    private int originalHeight;

    static {
        b.a("9f6b595e7cff075389dc483759ebb055");
    }

    public KeyboardHeightObserver(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(this);
            resizeMode = DisplayUtils.isResizeMode(this.activity);
            screenHeight = DisplayUtils.getScreenHeight((Context) this.activity);
            contentView = activity.findViewById(android.R.id.content);
            contentLayoutParams = contentView.getLayoutParams();
            originalHeight = contentLayoutParams.height;
        }
        // Loads the height saved by an earlier persisting instance, or 0 if there is none, so
        // getKeyboardHeight has a value before any keyboard appears.
        keyboardHeight = Prefs.getPreferences().getInt(KEY_KEYBOARD_HEIGHT, 0);
    }

    public void detach() {
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        activity = null;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setPersistEnabled(boolean persistEnabled) {
        this.persistEnabled = persistEnabled;
    }

    public void applyKeyboardHeight() {
        if (contentLayoutParams != null && resizeMode) {
            contentLayoutParams.height = screenHeight - keyboardHeight;
            contentView.requestLayout();
        }
    }


    @Override
    public void onGlobalLayout() {
        int height = computeKeyboardHeight();
        // Global layout fires often, so the method only continues when the measured height
        // changes. lastVisibleHeight holds the last measured keyboard height and starts at 0.
        if (height == lastVisibleHeight) {
            return;
        }

        lastVisibleHeight = height;

        if (resizeMode) {
            // Example: with a screen height of 2000 and a keyboard of 800, the content height
            // becomes 1200. A height of 0 or less restores the height recorded at construction.
            int targetHeight = height > 0 ? screenHeight - height : originalHeight;
            if (contentLayoutParams.height != targetHeight) {
                contentLayoutParams.height = targetHeight;
                contentView.requestLayout();
            }
        }

        // Only positive heights are stored, so after the keyboard closes, keyboardHeight keeps the
        // last open height for applyKeyboardHeight.
        if (height > 0) {
            keyboardHeight = height;
            if (persistEnabled) {
                Prefs.getPreferences().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
            }
        }
    }

    private int computeKeyboardHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return screenHeight - (r.bottom);
    }
}
