/*
 * Runs bridge method calls for a mini app. Each invoke creates a fresh CommonJsHost and
 * BridgeManager pair and sends the bridge's answer back, either as an "MRNKNBEvent" emitted to JS
 * or through the caller's result callback. Pairs are kept in a static map keyed by Activity, so
 * that permission results, activity results and background or foreground changes reach every
 * bridge of that activity; on destroy the pairs are destroyed and removed. Lifecycle callbacks are
 * registered with the Application on the first invoke, and every access to the map holds the class
 * lock.
 */
package com.meituan.doraemon.api.knb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.JsCallback;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.meituan.android.mrn.monitor.MRNBridgeErrorBean;
import com.meituan.android.mrn.monitor.MRNBridgeErrorReport;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.sankuai.meituan.android.knb.KNBInitCallback;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class MCKNBStrategy {
  static {
    com.meituan.android.paladin.b.a("78ccb66710848d9950309f77db664d1f");
  }

  private static final String TAG = MCKNBStrategy.class.getSimpleName();

  /**
   * Flipped under the class lock on the first invoke, so the first-call setup block runs once per
   * process.
   */
  private static boolean hasRegistered = false;

  /**
   * Counter behind genCallbackId; it starts at 1 and steps by 10.
   */
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Each list holds the bridge and host pairs created by invoke for that activity, in call order.
   */
  private static WeakHashMap<Activity, List<Pair<BridgeManager, CommonJsHost>>> bridgeMaintains;

  /**
   * One callbacks instance serves every activity, so its isFromBackground flag is app-wide rather
   * than per activity.
   */
  private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  private MCKNBStrategy() {
  }

  private static synchronized void initMaintains() {
    bridgeMaintains = new WeakHashMap<>();
  }

  private static void initLifecycleCallback() {
    lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
      // Set in onActivityStopped when the app is judged to be in the background. The next
      // onActivityResumed clears it, so "foreground" is published once per return.
      private boolean isFromBackground = false;

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstance) {

      }

      @Override
      public void onActivityStarted(Activity activity) {

      }

      @Override
      public void onActivityResumed(Activity activity) {
        // Only a resume after a detected background publishes "foreground"; switching between
        // activities while the app stays in front does not.
        if (isFromBackground) {
          synchronized (MCKNBStrategy.class) {
            if (bridgeMaintains != null && bridgeMaintains.containsKey(activity)) {
              List<Pair<BridgeManager, CommonJsHost>> bridges = bridgeMaintains.get(activity);
              for (Pair<BridgeManager, CommonJsHost> item : bridges) {
                CommonJsHost jsHandler = item.second;
                if (jsHandler == null) {
                  continue;
                }
                // Every host of the resumed activity gets the event; pairs with a null host are
                // skipped.
                jsHandler.publish("foreground");
              }
            }
          }

          isFromBackground = false;
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {
        try {
          // If the system query throws, for example because the system process died, the error is
          // logged and the app is treated as backgrounded, so "background" is still published.
          isFromBackground = MCKNBStrategy.isBackground(activity);
        } catch (Throwable mcException) {
          MCLog.babel("BinderFail", mcException);
          isFromBackground = true;
        }
        if (isFromBackground) {
          synchronized (MCKNBStrategy.class) {
            if (bridgeMaintains != null && bridgeMaintains.containsKey(activity)) {
              List<Pair<BridgeManager, CommonJsHost>> bridges = bridgeMaintains.get(activity);
              for (Pair<BridgeManager, CommonJsHost> item : bridges) {
                CommonJsHost jsHandler = item.second;
                if (jsHandler == null) {
                  continue;
                }
                jsHandler.publish("background");
              }
            }
          }
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        // Every bridge of the activity is destroyed, then the entry is removed, so later results
        // for that activity are ignored.
        synchronized (MCKNBStrategy.class) {
          if (bridgeMaintains == null || !bridgeMaintains.containsKey(activity)) {
            return;
          }

          List<Pair<BridgeManager, CommonJsHost>> bridges = bridgeMaintains.get(activity);
          for (Pair<BridgeManager, CommonJsHost> item : bridges) {
            BridgeManager bridge = item.first;
            if (bridge == null) {
              continue;
            }

            bridge.destory();
          }

          bridgeMaintains.remove(activity);
        }
      }
    };
  }

  static {
    // The map and callbacks are created when the class loads, before any invoke can run.
    initMaintains();
    initLifecycleCallback();
  }

  /**
   * addAndGet adds before reading, so the first id is "mcknb_11", followed by "mcknb_21" and
   * "mcknb_31". Because the counter is atomic, concurrent calls get distinct ids.
   */
  public static String genCallbackId() {
    return "mcknb_" + sNextGeneratedId.addAndGet(10);
  }
  /**
   * Needs mcContext with a non-null activity. Sets up the bridge environment if needed, builds a
   * host and bridge for this call, runs method with invokeParams under callbackId, and records the
   * pair. When isFireEventCallback is true, the answer goes to JS as an event carrying callbackId
   * and callback is not used. Otherwise callback gets success with the result, or fail when the
   * result is null.
   */
  public static void invoke(final MCContext mcContext, final String method, final String invokeParams, final String callbackId,
                     final IModuleResultCallback callback, final boolean isFireEventCallback) {
    String messageNull = String.format("%s.invoke: getInitCallback null, method:%s params:%s callbackId:%s ", TAG, method, invokeParams, callbackId);
    String messageSuccess = String.format("%s.invoke: KNBBridge init success,", TAG);
    // If no JS bridge performer exists yet, the pending init callback is run against this activity
    // and then cleared, so a later check finds it null.
    if(BridgeManager.getJSBPerformer() == null){
      KNBInitCallback holder = KNBWebManager.getInitCallback();
      if(holder != null){
        MCLog.i(String.format("%s hasRegistered:%s", messageSuccess, hasRegistered));
        holder.init(mcContext.getActivity());
        KNBWebManager.setInitCallback(null);
      }else{
        MCLog.i(String.format("%s hasRegistered:%s", messageNull, hasRegistered));
      }
    }


    synchronized (MCKNBStrategy.class) {
    // On the first invoke only, this repeats the pending-init attempt, which finds nothing if the
    // block above already cleared it. It then registers the lifecycle callbacks with the
    // Application.
    if (!hasRegistered) {
      hasRegistered = true;
      KNBInitCallback holder = KNBWebManager.getInitCallback();
      if(holder != null){
        MCLog.i(String.format("%s hasRegistered:%s", messageSuccess, hasRegistered));
        holder.init(mcContext.getActivity());
        KNBWebManager.setInitCallback(null);
      }else{
        MCLog.i(String.format("%s hasRegistered:%s", messageNull, hasRegistered));
      }
      // Recreates the callbacks if they are missing, so registration is never passed null.
      if (lifecycleCallbacks == null) {
        initLifecycleCallback();
      }
      mcContext.getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
    }

    // The host answers capture requests with a JPEG of the activity's screen. If allocating the
    // bitmap runs out of memory, the capture fails and the error is reported with this call's
    // method, params and callbackId.
    final CommonJsHost jsHandler = new CommonJsHost(mcContext.getActivity()) {
      @Override
      public void getCapture(String captureType, CaptureJsHandler.BitmapCallbackListener captureCallback) {
        try {
          Bitmap result = getCaptureScreen(getActivity());
          captureCallback.onBitmapReady(result, Bitmap.CompressFormat.JPEG);
        } catch (OutOfMemoryError error) {
          captureCallback.onBitmapFailed();
          String invokeTitle = String
              .format("method:%s invokeParams:%s callbackId:%s captureType:%s", method, invokeParams, callbackId, captureType);
          MRNBridgeErrorBean bridgeErrorBean = new MRNBridgeErrorBean(Log.getStackTraceString(error), "MCKnb_invoke", true, invokeTitle);
          MRNBridgeErrorReport.getInstance().reportError(bridgeErrorBean);
        }
      }
    };

    // Success, failure and action results all go through jsCallback, so only the JSON content
    // tells them apart.
    BridgeManager jsBridge = new BridgeManager(jsHandler, new JsCallback<JSONObject>() {
      @Override
      public void successCallback(JSONObject jsonObject) {
        jsCallback(jsonObject);
      }

      @Override
      public void failCallback(JSONObject jsonObject) {
        jsCallback(jsonObject);
      }

      @Override
      public void actionCallback(JSONObject jsonObject) {
        jsCallback(jsonObject);
      }

      @Override
      public Context getContext() {
        return jsHandler.getContext();
      }

      @Override
      public JsHost getJsHost() {
        return jsHandler;
      }

      private void jsCallback(JSONObject jsonObject) {

        String message = String
            .format("method:%s invokeParams:%s callbackId:%s jsCallbackResult:%s", method, invokeParams, callbackId, jsonObject == null?"":jsonObject.toString());

        if (isFireEventCallback) {
          // Without a context the event cannot be emitted, so the result is dropped after logging.
          if (mcContext.getContext() == null) {
            MCLog.logan(TAG + ":knb reactContext is null");
            return;
          }
          IModuleMethodArgumentMap argumentMap = mcContext.getModuleArgumentFactory()
              .createMethodArgumentMapInstance();
          argumentMap.putString("callbackId", callbackId);
          // A null result still emits the event, carrying only callbackId.
          if (jsonObject != null) {
            try {
              argumentMap.putString("result", jsonObject.toString());
            } catch (Throwable e) {
              String errorMessage = TAG + " :knb putMap has error: " + e.getMessage();
              MCLog.logan(errorMessage);
              MRNBridgeErrorBean bridgeErrorBean = new MRNBridgeErrorBean(errorMessage, "MCKnb_invoke", true, message);
              MRNBridgeErrorReport.getInstance().reportError(bridgeErrorBean);
            }
          }

          boolean result = mcContext.emitEventMessageToJS("MRNKNBEvent", argumentMap);
          MCLog.i(TAG + ":knb emitDeviceEventMessage :" + result);
        } else {
          // On the callback path, a non-null result is appended into a fresh argument map and
          // passed to success.
          if (callback != null && jsonObject != null) {
            IModuleMethodArgumentMap argumentMap = mcContext.getModuleArgumentFactory()
                .createMethodArgumentMapInstance();
            argumentMap.append(jsonObject);
            callback.success(argumentMap);

          } else {
            if (callback == null) {
              MCLog.logan(TAG + ":knb callback is null, " + message);
            }
            // A null result fails the callback with code -100; when the callback itself is null,
            // the case is only logged.
            if (jsonObject == null) {
              if (callback != null) {
                callback.fail(-100, "调用失败了");
              }
              MCLog.logan(TAG + ":knb result is null, " + message);
            }
          }
        }
      }
    });

    jsBridge.invoke(method, invokeParams, callbackId);

    // Recording the pair lets later permission results, activity results, background changes and
    // the destroy call reach this bridge.
    addMaintain(mcContext.getActivity(), jsBridge, jsHandler);
  }

  /**
   * Passes a permission result to every bridge registered for the activity; an activity with no
   * entry is ignored.
   */
  public static synchronized void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
      int[] grantResults) {
    if (bridgeMaintains == null || !bridgeMaintains.containsKey(activity)) {
      return;
    }

    List<Pair<BridgeManager, CommonJsHost>> bridges = bridgeMaintains.get(activity);
    for (Pair<BridgeManager, CommonJsHost> item : bridges) {
      BridgeManager bridge = item.first;
      if (bridge == null) {
        continue;
      }

      bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Passes an activity result to every bridge registered for the activity; an activity with no
   * entry is ignored.
   */
  public static synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (bridgeMaintains == null || !bridgeMaintains.containsKey(activity)) {
      return;
    }

    List<Pair<BridgeManager, CommonJsHost>> bridges = bridgeMaintains.get(activity);
    for (Pair<BridgeManager, CommonJsHost> item : bridges) {
      BridgeManager bridge = item.first;
      if (bridge == null) {
        continue;
      }

      bridge.onActivityResult(requestCode, resultCode, data);
    }
  }

  private static synchronized void addMaintain(Activity activity, BridgeManager jsBridge, CommonJsHost jsHandler) {
    if (jsBridge == null) {
      initMaintains();
    }
    // The activity's list is created on first use and then appended to.
    if (!bridgeMaintains.containsKey(activity)) {
      bridgeMaintains.put(activity, new ArrayList<Pair<BridgeManager, CommonJsHost>>());
    }
    Pair<BridgeManager, CommonJsHost> pair = Pair.create(jsBridge, jsHandler);
    bridgeMaintains.get(activity).add(pair);
  }

  /**
   * Returns true when this app's process is neither at foreground nor visible importance, or when
   * the keyguard restricts input. A missing ActivityManager, KeyguardManager or process list also
   * counts as background. A null context, or no process named after the package, returns false.
   */
  public static boolean isBackground(Context context) throws DeadSystemException, NullPointerException {

    if (context != null) {

      ActivityManager activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
      if(activityManager == null){
        return true;
      }

      KeyguardManager keyguardManager = (KeyguardManager) context
          .getSystemService(Context.KEYGUARD_SERVICE);

      List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
          .getRunningAppProcesses();
      if(keyguardManager == null || appProcesses == null) {
        return true;
      }

      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
          // For example, a process at IMPORTANCE_SERVICE counts as background. One at
          // IMPORTANCE_VISIBLE does not, but it still counts while the screen is locked.
          boolean isBackground = (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
              && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
          boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();

          return isBackground || isLockedState;
          }
        }
    }

    return false;
  }

  /**
   * @param activity
   * @return 不会出现null
   */
  public static Bitmap getCaptureScreen(Activity activity) {
    // Draws the decor view at its current size into an ARGB_8888 bitmap; a 1080x2340 view needs
    // about 10 MB at 4 bytes per pixel. With no activity or window, a 1x1 ALPHA_8 bitmap is
    // returned instead.
    if (activity != null && activity.getWindow() != null) {
      final View root = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      return bitmap;
    } else {
      return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    }
  }

}
