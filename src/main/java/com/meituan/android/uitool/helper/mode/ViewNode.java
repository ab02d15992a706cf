/*
 * Wraps a view with its on-screen bounds rectangle and a parent node that is created lazily, for
 * use in hit tests. Bounds are read at construction and copied into initialBounds; updateBounds
 * later refreshes only the live bounds. Equality and hash code follow the wrapped view, so two
 * nodes over the same view compare equal.
 */
package com.meituan.android.uitool.helper.mode;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.ActivityUtils2;

public class ViewNode {
  static {
    b.a("ec2998f8968b587fe820a1cbf408a6b6");
  }

  private View view;
  private Rect initialBounds;
  private Rect bounds;
  private int[] screenLocation;
  private ViewNode parentNode;

  public ViewNode(View view) {
    this.initialBounds = new Rect();
    this.bounds = new Rect();
    this.screenLocation = new int[2];
    this.view = view;
    updateBounds();
    initialBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }

  public View getView() {
    return view;
  }

  /**
   * Returns the live Rect itself, so a caller that changes it changes this node's bounds.
   */
  public Rect getBounds() {
    return bounds;
  }

  public void updateBounds() {
    view.getLocationOnScreen(screenLocation);
    int width = view.getWidth();
    int height = view.getHeight();
    int left = screenLocation[0];
    int right = left + width;
    int top = screenLocation[1];
    // On KitKat and older, the status bar offset is taken off top; bottom is derived from top, so
    // the whole rectangle moves up.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      top -= ActivityUtils2.getStatusBarOffset();
    }
    int bottom = top + height;
    bounds.set(left, top, right, bottom);
  }

  public boolean hasParentNode() {
    return getParentNode() != null;
  }

  @Nullable
  public ViewNode getParentNode() {
    // The parent node is built on first request and then cached, with bounds from the moment it
    // was created. A view whose parent is not a View yields null, and the lookup is repeated on
    // every call.
    if (parentNode == null) {
      ViewParent node = view.getParent();
      if (node instanceof View) {
        parentNode = new ViewNode((View) node);
      }
    }
    return parentNode;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    ViewNode that = (ViewNode) obj;

    return view != null ? view.equals(that.view) : that.view == null;
  }

  @Override
  public int hashCode() {
    return view != null ? view.hashCode() : 0;
  }
}
