/*
 * Shows a floating DebugInfoView above other apps through the WindowManager, anchored near the
 * bottom-left of the screen. show builds the view and, once per process, the shared layout
 * parameters, then adds the view only when the platform permits overlays. update refreshes the
 * view's counts while it exists, and hide removes it. The WindowManager and layout parameters are
 * static, so every instance reuses the first ones created.
 */
package com.dianping.prenetwork.debug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.dianping.util.CameraLogTag;

class DebugInfoOverlay {
  /**
   * Null means no overlay is attached or pending; isShowing reports on this field alone.
   */
  private DebugInfoView infoView;
  private static WindowManager windowManager;
  private static WindowManager.LayoutParams layoutParams;

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "cbb2db339ec283b3e2d3a57d89fee3f4");
  }

  /**
   * Creating the view and adding it are separate steps. If infoView already exists, its existing
   * params are reused and addView is tried again, with IllegalStateException caught rather than
   * thrown to the caller.
   */
  void show(Context context) {
    WindowManager wm = getWindowManager(context);
    CameraLogTag.getScreenWidth(context);
    int screenHeight = CameraLogTag.getScreenHeight(context);
    if (infoView == null) {
      infoView = new DebugInfoView(context);
      if (layoutParams == null) {
        layoutParams = new WindowManager.LayoutParams();
        // API levels 19 through 23 use the toast window type. Other levels go through
        // setWindowType with the phone type, which becomes the application overlay type on API 26
        // and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
            && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
          layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
          setWindowType(layoutParams, WindowManager.LayoutParams.TYPE_PHONE);
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // 禁止获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = DebugInfoView.debugLayoutWidth;
        layoutParams.height = DebugInfoView.debugLayoutHeight;
        layoutParams.x = CameraLogTag.dip2px(context, 10.0f);
        // Places the top edge 120dp above the screen bottom; for example, a 1920px tall screen at
        // density 3 gives y = 1920 - 360 = 1560.
        layoutParams.y = screenHeight - CameraLogTag.dip2px(context, 120.0f);
      }
    }
    infoView.setParams(layoutParams);
    try {
      // Up to API 24 the view is added without a permission check. Above that it needs the overlay
      // permission, and without it an unattached view is dropped so isShowing returns false.
      if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N || Settings.canDrawOverlays(context)) {
        wm.addView(infoView, layoutParams);
      } else if (infoView.getParent() == null) {
        infoView = null;
      }
    } catch (WindowManager.BadTokenException e) {
      infoView = null;
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  public void update() {
    if (infoView != null) {
      infoView.refreshCounts();
    }
  }

  void hide(Context context) {
    // Nothing to remove when the view was never attached.
    if (infoView == null || infoView.getParent() == null) {
      return;
    }
    WindowManager wm = getWindowManager(context);
    wm.removeView(infoView);
    infoView = null;
  }

  boolean isShowing() {
    return infoView != null;
  }

  private WindowManager getWindowManager(Context context) {
    if (windowManager == null) {
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    return windowManager;
  }

   /**
    * Only the five system window types listed are remapped, and only on API 26 and above; any
    * other value is written unchanged. A null target is ignored.
    */
   public static void setWindowType(@NonNull final WindowManager.LayoutParams origin, int val) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        (val == WindowManager.LayoutParams.TYPE_PHONE ||
            val == WindowManager.LayoutParams.TYPE_PRIORITY_PHONE ||
            val == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ||
            val == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY ||
            val == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR)) {
      // TYPE_APPLICATION_OVERLAY
      val = 2038;
    }
    if(origin != null) {
      origin.type = val;
    }
  }
}
