/*
 * Holds the string names of script-side functions for view controller lifecycle events, layout,
 * child controllers, native data injection and actions. Each constant's value, not its field name,
 * is the function name, and the two often differ.
 */
package com.dianping.picassocontroller.vc;

import com.meituan.android.paladin.b;

public class PicassoVCMethods {

  public static final String onPreLoad = "onPreload"; // 生命周期，预览环节js方法
  public static final String onLoad = "dispatchOnLoad"; // 生命周期，VC loaded时执行js方法
  public static final String onAppear = "dispatchOnAppear"; // 生命周期，VC appear时执行js方法
  public static final String onDisappear = "dispatchOnDisappear"; // 生命周期，VC disappear时执行js方法
  /**
   * Like the other on-prefixed fields, the value adds a dispatch prefix, so the function name is
   * dispatchOnReopen.
   */
  public static final String onReopen = "dispatchOnReopen";
  public static final String onDestroy = "dispatchOnDestroy"; // 生命周期，VC destroy时执行js方法
  public static final String onBackPressed = "dispatchOnBackPressed"; // 生命周期，VC backButton or softButton时执行js方法
  public static final String onKeyboardStatusChanged = "dispatchOnKeyboardStatusChanged";
  /**
   * The value drops the ByNative suffix that the field name carries, so the function name is
   * dispatchLayoutChildVCArray.
   */
  public static final String dispatchLayoutChildVCArrayByNative = "dispatchLayoutChildVCArray";
  public static final String dispatchChildLayoutByNative = "dispatchChildLayoutByNative";
  public static final String callChildVCByNative = "callChildVCByNative";
  public static final String dispatchLayoutByNative = "dispatchLayoutByNative";
  public static final String dispatchComponentLayoutByNative = "dispatchComponentLayoutByNative";
  public static final String injectNativeData = "injectNativeData";
  public static final String destroyChildVCByNative = "destroyChildVCByNative";
  public static final String updateSizeCache = "updateSizeCache";
  public static final String onLayoutFinished = "dispatchOnLayoutFinished";
  public static final String dispatchActionByNative = "dispatchActionByNative";
  /**
   * The field name and value differ here too: onFrameChanged maps to dispatchOnFrameChanged.
   */
  public static final String onFrameChanged = "dispatchOnFrameChanged";

  static {
    b.a("285433d3191ee1e075170f920f17df2f");
  }
}
