/*
 * Frame layout that first passes every touch event to the current top activity, unless that
 * activity is ignored, and then handles the event itself as usual. The value it returns comes only
 * from this view's own dispatch, not from the activity.
 */
package com.meituan.android.uitool.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.ActivityUtils2;

public class PxeActivityTouchView extends FrameLayout {
  static {
    b.a("d99d1231be1eee7288c802fb485f2e82");
  }

  public PxeActivityTouchView(@NonNull Context context) {
    super(context);
  }

  public PxeActivityTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    Activity activity = ActivityUtils2.getTopActivity();
    if (activity != null && !ActivityUtils2.isIgnoredActivity(activity)) {
      activity.dispatchTouchEvent(ev);
    }
    return super.dispatchTouchEvent(ev);
  }
}
