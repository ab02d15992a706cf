/*
 * Gives JavaScript developer tools for page navigation: it opens a page by URL or by bundle and
 * module inside a chosen activity class, and it closes pages. The activity class is resolved from
 * its name by ReflectUtil.getClass, with the current activity's class as the second argument. Each
 * method settles its Promise and turns caught failures into rejections.
 */
package com.meituan.android.mrn.debug.module;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.debug.MRNDebugUtils;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MRNDevModule extends ReactContextBaseJavaModule {
  static {
    b.a("32774dac397aead44977b39f0e1ce6f1");
  }

  public static final String MODULE_NAME = "MRNDevModule";

  public MRNDevModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void jumpByUrlWithGivenContainer(String activityName,
                                       String url,
                                       ReadableMap queriesMap,
                                       Promise promise) {
    try {
      // A current activity is required both to launch from and to resolve the class; without one,
      // the promise rejects with WRONG_ARGUMENT.
      Activity activity = getCurrentActivity();
      if (activity == null) {
        promise.reject("WRONG_ARGUMENT", "Current activity can't be null!");
        return;
      }
      // jumpByUrl's JSON result is converted into a React value and resolved. The specific catches
      // come before Throwable, so a JSONException maps to LOCAL_SERVER_RESPONSE_ERROR and an
      // IOException maps to CONNECTION_EXCEPTION.
      promise.resolve(ConversionUtil.jsonToReact(MRNDebugUtils.jumpByUrl(
          activity,
          ReflectUtil.getClass(activityName, activity.getClass()),
          url,
          ConversionUtil.toMap(queriesMap))));
    } catch (JSONException e) {
      promise.reject("LOCAL_SERVER_RESPONSE_ERROR", "本地server返回数据异常");
    } catch (IOException e) {
      promise.reject("CONNECTION_EXCEPTION", "连接异常,请确保手机和电脑在同一网段");
    } catch (Throwable t) {
      promise.reject(t);
      Log.e(MODULE_NAME, "jumpByUrl() throw a Exception", t);
    }
  }

  @ReactMethod
  public void closePage(String containerName, Promise promise) {
    try {
      // Finishes the current activity of the named container's React context only when the whole
      // chain is non-null; the promise resolves true even when nothing was closed.
      ReactInstanceManager rim = DeveloperSettingsModule.getReactInstanceManager(containerName);
      if (rim != null
          && rim.getCurrentReactContext() != null
          && rim.getCurrentReactContext().getCurrentActivity() != null) {
        rim.getCurrentReactContext().getCurrentActivity().finish();
      }
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void closeMyself(Promise promise) {
    try {
      Activity activity = getCurrentActivity();
      // An activity that is already finishing is left alone, and the promise resolves true in
      // either case.
      if (activity != null && !activity.isFinishing()) {
        activity.finish();
      }
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void openMRNPageWithGivenContainer(String activityName,
                                            String bundleName,
                                            String moduleName,
                                            String bundleVersion,
                                            ReadableMap     initPropJson,
                                            Promise promise) {
    try {
      Map<String, String> initProps = null;
      Map<String, Object> map = null;
      // initProps stays null when no map is given. Otherwise each value is flattened with
      // toString, and a null value becomes "", so {a: null} yields a="".
      if (initPropJson != null) {
        initProps = new HashMap<>();
        map = ConversionUtil.toMap(initPropJson);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          Object value = entry.getValue();
          String val = value != null ? value.toString() : "";
          initProps.put(entry.getKey(), val);
        }
      }
      // Props are converted before the activity check, so a conversion failure rejects through the
      // Throwable catch even when there is no activity.
      Activity activity = getCurrentActivity();
      if (activity == null) {
        promise.reject("WRONG_ARGUMENT", "Current activity can't be null!");
        return;
      }
      MRNDebugUtils.startMRNPageWithGivenContainer(
          activity,
          ReflectUtil.getClass(activityName, activity.getClass()),
          bundleName,
          moduleName,
          bundleVersion,
          initProps);
      promise.resolve(true);
    } catch (Throwable t) {
      promise.reject(t);
      t.printStackTrace();
    }
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }
}
