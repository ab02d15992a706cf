/*
 * A FrameLayout holding one translucent 48dp square error-tip image. Each of the three
 * constructors adds that image once through initView. The layout never intercepts touch events, so
 * they continue to its child.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.paladin.b;

public class CircleErrorView extends FrameLayout {
  private static final int ERROR_SIZE;

  static {
    b.a("e95fdbe064082ea742f5f5a186891ef4");
    // Converted from 48dp to pixels once, when the class loads, and used for both the width and
    // the height of the image.
    ERROR_SIZE = (int) PixelUtil.toPixelFromDIP(48.0F);
  }

  public CircleErrorView(Context context) {
    super(context);
    initView(context);
  }

  public CircleErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CircleErrorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    ImageView errorView = new ImageView(context);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ERROR_SIZE, ERROR_SIZE);
    errorView.setLayoutParams(layoutParams);
    errorView.setBackgroundResource(b.a(R.drawable.mrn_error_tip_internal));
    // Alpha 80 of 255 makes the background about 31% opaque.
    errorView.getBackground().setAlpha(80);
    addView(errorView);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Returning false lets every touch event continue to the child image instead of being taken by
    // this layout.
    return false;
  }
}
