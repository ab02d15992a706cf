/*
 * Infers whether the soft keyboard is open by checking the root view on every global layout. It
 * subtracts the bottom of the visible window frame from the root height, then removes the
 * navigation bar height. The keyboardVisible flag makes listeners fire only on transitions, not on
 * each layout. The constructor registers at once, and detach unregisters and drops all listeners.
 */
package com.meituan.android.uitool.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

  static {
    com.meituan.android.paladin.b.a("8601af475020f05107cb921e45d77a34");
  }

  public interface KeyboardListener {

    void onKeyboardShown(int keyboardHeight);

    void onKeyboardHidden();
  }

  private final View rootView;
  private boolean keyboardVisible;
  private int keyboardHeight;

  private final List<KeyboardListener> listeners = new LinkedList<>();

  public SoftKeyboardObserver(View rootView, boolean keyboardVisible) {
    this.rootView = rootView;
    // Passing true means that, if the first layout already finds the keyboard open, no shown event
    // fires.
    this.keyboardVisible = keyboardVisible;

    rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  public SoftKeyboardObserver(View rootView) {
    this(rootView, false);
  }

  public void detach() {
    if (rootView.getViewTreeObserver().isAlive()) {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    listeners.clear();
  }

  @Override
  public void onGlobalLayout() {

    Rect r = new Rect();
    rootView.getWindowVisibleDisplayFrame(r);

    int navBarHeight = DisplayUtils.getNavigationBarHeight();

    int displayHeight = rootView.getHeight();
    // For example, a root height of 2000 with a visible bottom of 1100 gives 900. With a 120 px
    // navigation bar, 780 > 5 means shown, and listeners receive 900, which includes the bar.
    int heightDiff = displayHeight - r.bottom;

    if (!keyboardVisible && heightDiff - navBarHeight > 5) {
      // keyboard probably just became visible
      keyboardVisible = true;
      notifyKeyboardShown(heightDiff);
    } else if (keyboardVisible && heightDiff - navBarHeight <= 5) {
      // keyboard probably just became hidden
      keyboardVisible = false;
      notifyKeyboardHidden();
    }
  }

  public void addListener(KeyboardListener listener) {
    // Listeners are kept in order and duplicates are allowed. Adding one from inside a callback
    // would break the loops below with a ConcurrentModificationException.
    listeners.add(listener);
  }

  private void notifyKeyboardShown(int keyboardHeight) {
    this.keyboardHeight = keyboardHeight;
    for (KeyboardListener listener : listeners) {
      // Null entries are skipped rather than failing the loop.
      if (listener != null) {
        listener.onKeyboardShown(keyboardHeight);
      }
    }
  }

  private void notifyKeyboardHidden() {
    for (KeyboardListener listener : listeners) {
      if (listener != null) {
        listener.onKeyboardHidden();
      }
    }
  }
}
