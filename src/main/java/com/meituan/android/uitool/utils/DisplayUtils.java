/*
 * Converts between dp, sp and pixels using the application's display density, and reads the screen
 * size and system bar heights. It also tests rectangles against a screen rectangle and measures
 * text drawn with a Paint. Every resource read goes through ResourceUtils.getResources2, so
 * ApplicationSingleton must be bound before this class is first touched. Otherwise the static
 * screenRect initializer fails while the class loads.
 */
package com.meituan.android.uitool.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.DecimalFormat;

public class DisplayUtils {

  static {
    com.meituan.android.paladin.b.a("508fe7c753e0ec2ff4fa9b1e76b60e56");
  }

  private static final DecimalFormat decimalFormat = new DecimalFormat("0.#");
  /**
   * Built once when the class loads from the size at that moment, and only changes if a caller
   * reassigns it.
   */
  public static Rect screenRect = new Rect(0, 0, getScreenWidth(), getScreenHeight());

  private DisplayUtils() {
    // no instance.
  }

  public static String formatDp(float dpValue) {
    return formatDp(dpValue, false);
  }

  /**
   * Treats the argument as pixels, divides by density and rounds half up by adding 0.5 before
   * truncation. For example, 45 at density 2 gives 22.5 + 0.5 = 23.
   */
  public static String formatDp(float dpValue, boolean withUnit) {
    Resources res = ResourceUtils.getResources2();
    StringBuilder sb = new StringBuilder();
    float scale = res.getDisplayMetrics().density;
    sb.append((int) (dpValue / scale + 0.5f));
    if (withUnit) {
      sb.append("dp");
    }
    return sb.toString();
  }

  public static int dpToPx(float dpValue) {
    Resources res = ResourceUtils.getResources2();
    float scale = res.getDisplayMetrics().density;
    // Rounds half up for positive input, so 10 at density 1.5 gives 15 + 0.5, truncated to 15.
    // Negative results are truncated toward zero instead.
    return (int) (dpValue * scale + 0.5f);
  }

  public static int spToPx(float spValue) {
    Resources res = ResourceUtils.getResources2();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, res.getDisplayMetrics());
  }

  public static float roundSp(float sp) {
    Resources res = ResourceUtils.getResources2();
    // Converts pixels to sp, then snaps to the nearest half. For example, 40 px at scaledDensity 3
    // gives 13.33; its fraction 0.33 lies in [0.25, 0.75), so the result is 13.5.
    float fs = sp / (res.getDisplayMetrics().scaledDensity);
    float value = (int) fs;
    double decimal = fs - value;
    if (decimal >= 0.25 && decimal < 0.75) {
      value += 0.5;
    } else if (decimal >= 0.75) {
      value += 1;
    }
    return value;
  }

  public static int getScreenWidth() {
    Resources res = ResourceUtils.getResources2();
    DisplayMetrics metrics = res.getDisplayMetrics();
    return metrics.widthPixels;
  }

  public static int getScreenHeight() {
    Resources res = ResourceUtils.getResources2();
    return res.getDisplayMetrics().heightPixels;
  }

  /**
   * 获取底部导航栏的高度
   */
  public static int getNavigationBarHeight() {
    Resources res = ResourceUtils.getResources2();
    int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
    // If the system has no such dimen, getIdentifier returns 0 and getDimensionPixelSize then
    // throws Resources.NotFoundException.
    return res.getDimensionPixelSize(resourceId);
  }

  /**
   * 获取系统状态栏的高度
   */
  public static int getStatusBarHeight() {
    Resources res = ResourceUtils.getResources2();
    int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
    return res.getDimensionPixelSize(resourceId);
  }

  public static boolean isRectVisible(Rect targetRect) {
    if (targetRect == null) {
      return false;
    }
    // Empty or inverted rectangles count as invisible.
    if (targetRect.left >= targetRect.right || targetRect.top >= targetRect.bottom) {
      return false;
    }
    // Strict comparisons mean a rectangle that only touches a screen edge, such as right == 0, is
    // not counted as overlapping.
    boolean flag = screenRect.left < targetRect.right && targetRect.left < screenRect.right;
    flag = flag && screenRect.top < targetRect.bottom && targetRect.top < screenRect.bottom;
    if (flag) {
      return true;
    }
    return screenRect.contains(targetRect);
  }

  public static float getTextHeight(String content, Paint textPaint) {
    Rect rect = new Rect();
    textPaint.getTextBounds(content, 0, content.length(), rect);
    // Uses the bounds of the drawn glyphs, so the result depends on the characters and is not the
    // font's line height.
    return rect.height();
  }

  public static float getTextWidth(String content, Paint textPaint) {
    return textPaint.measureText(content);
  }
}
