/*
 * Pre-renders an MRN page in the background. It loads an MRN instance while running the page's
 * configured network requests, and once both have produced a result it renders the component once
 * into a detached root view with the request data passed in. The converted data and the bundle
 * version are kept in maps keyed by name pairs so they can be popped later, along with timestamps
 * set through putTimestamp. Every access to these maps, and the singleton creation, locks on the
 * class object, and the caller's subject gets true when the work ends, whether it succeeded or
 * not.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.MRNRootView;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNMapiRequestModuleImpl;
import com.meituan.android.mrn.network.MRNRequestModuleImp;
import com.meituan.doraemonplugin.plugins.nsr.config.MapiRequest;
import com.meituan.doraemonplugin.plugins.nsr.config.PageConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.functions.FuncN;

public final class NsrPreRenderManager {

  /**
   * Volatile so that the double-checked creation in getInstance hands other threads a fully built
   * object.
   */
  private static volatile NsrPreRenderManager instance = null;
  // bundles、timestamps、versions 相关操作请加锁
  private Map<String, Bundle> bundles;
  /**
   * Entries are stored only through putTimestamp; renderInBackground clears the entry for its key
   * but does not set a new one.
   */
  private Map<String, Long> timestamps;
  private Map<String, String> versions;

  static {
    com.meituan.android.paladin.b.a("d75a13a4731bc450aded9bac59312782");
  }

  private NsrPreRenderManager() {
    bundles = new HashMap<>();
    timestamps = new HashMap<>();
    versions = new HashMap<>();
  }

  public static NsrPreRenderManager getInstance() {
    if (instance == null) {
      synchronized (NsrPreRenderManager.class) {
        if (instance == null) {
          instance = new NsrPreRenderManager();
        }
      }
    }
    return instance;
  }

  public void putTimestamp(String key, long timestamp) {
    synchronized (NsrPreRenderManager.class) {
      timestamps.put(key, timestamp);
    }
  }

  /**
   * Returns and removes the stored version, so a second call with the same names yields null. The
   * key is bundleName + "&" + pageName, so "a" and "b" give "a&b".
   */
  public String popVersion(String bundleName, String pageName) {
    if (bundleName == null || pageName == null) {
      return null;
    }
    synchronized (NsrPreRenderManager.class) {
      String key = bundleName + "&" + pageName;
      if (versions.containsKey(key)) {
        return versions.remove(key);
      }
      return null;
    }
  }

  /**
   * Pops the timestamp and the data bundle together. If either map lacks the key, nothing is
   * removed and null is returned, so a bundle with no timestamp stays stored.
   */
  public Pair<Long, Bundle> popBundle(String bundleName, String pageName) {
    if (bundleName == null || pageName == null) {
      return null;
    }
    synchronized (NsrPreRenderManager.class) {
      String key = bundleName + "&" + pageName;
      if (timestamps.containsKey(key) && bundles.containsKey(key)) {
        return new Pair<>(timestamps.remove(key), bundles.remove(key));
      }
      return null;
    }
  }

  /**
   * combineLatest waits until the instance load and the requests have both emitted, and take(1)
   * keeps only the first combined value, which is then handled on the main thread.
   */
  public void preRender(final Context context, final PageConfig config, final rx.subjects.Subject<Object, Object> subject) {
    Observable.combineLatest(loadInstance(context, config.getPageName(), config.getComponentName()), fetchAll(context, config.getRequests()),
        new Func2<Pair<MRNInstance, MRNBundle>, Map<String, JSONObject>, BundleContext>() {
          @Override
          public BundleContext call(Pair<MRNInstance, MRNBundle> pair, Map<String, JSONObject> map) {
            return new BundleContext(pair, map);
          }
        }).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BundleContext>() {
      @Override
      public void call(BundleContext bundleContext) {
        if (bundleContext.instanceBundle != null && bundleContext.configs != null) {
          MRNInstance instance = bundleContext.instanceBundle.first;
          MRNBundle bundle = bundleContext.instanceBundle.second;
          Map<String, JSONObject> configs = bundleContext.configs;
          // An empty map, which comes from having no requests or none with a usable api name,
          // turns rendering off.
          boolean canCommand = configs.size() > 0;
          Set<String> set = configs.keySet();
          Map<String, JSONObject> jsonmap = new HashMap<>();
          for (String str : set) {
            if (str == null || configs.get(str) == null) {
              canCommand = false;
              break;
            }
            // Each response must carry a data object whose code is 200. One missing object or any
            // other code, such as 500 on a single request, cancels the render for all of them.
            JSONObject json = configs.get(str).optJSONObject("data");
            if (json == null || json.optInt("code") != 200) {
              canCommand = false;
              break;
            }
            jsonmap.put(str, json);
          }
          if (instance != null && bundle != null && canCommand) {
            if (renderInBackground(context, instance, bundle, config.getPageName(), config.getComponentName(), jsonmap)) {
              instance.fetch_bridge_type = 4;
            }
          }
        }
        // The subject is signalled after a skipped, failed or successful render alike, and the
        // error handler below does the same, so a waiting caller is released either way.
        if (subject != null) {
          subject.onNext(true);
        }
      }
    },
    new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        if (subject != null) {
          subject.onNext(true);
        }
      }
    });
  }

  /**
   * Wraps one request as an observable that emits a single value and is subscribed on the main
   * thread. The service name picks the mapi module or the plain request module, and any other name
   * fails at once.
   */
  private Observable<JSONObject> fetchRequest(final Context context, final MapiRequest request) {
    return Observable.create(new Observable.OnSubscribe<JSONObject>() {
      @Override
      public void call(final Subscriber<? super JSONObject> subscriber) {
        MRNModuleCallback callback = new MRNModuleCallback() {
          @Override
          public void onSuccessResult(JSONObject json) {
            subscriber.onNext(json);
            subscriber.onCompleted();
          }
          @Override
          public void onFailResult(String s, Throwable throwable, JSONObject jsonObject) {
            subscriber.onError(throwable);
          }
        };
        if ("mapi".equals(request.getServiceName())) {
          new MRNMapiRequestModuleImpl(context).requestWithoutInterceptor(request.getParams(), callback);
        } else if ("request".equals(request.getServiceName())) {
          new MRNRequestModuleImp(context).requestWithoutInterceptor(request.getParams(), callback);
        } else {
          subscriber.onError(new Exception());
        }
      }
    }).subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Runs every request and combines the results into a map from api name to response. take(1)
   * stops after the first full set, and an error from any one request fails the whole stream.
   */
  private Observable<Map<String, JSONObject>> fetchAll(final Context context, final List<MapiRequest> configs) {
    final List<Observable<JSONObject>> observables = new ArrayList<>();
    for (MapiRequest config: configs) {
      observables.add(fetchRequest(context, config));
    }
    // With no requests, an empty map is emitted at once so the outer combineLatest can still fire.
    if (observables.isEmpty()) {
      return Observable.<Map<String, JSONObject>>just(new HashMap<String, JSONObject>());
    }
    return Observable.combineLatest(observables, new FuncN<Map<String, JSONObject>>() {
      @Override
      public Map<String, JSONObject> call(Object... objects) {
        return toMap(objects);
      }

      public Map<String, JSONObject> toMap(Object... objects) {
        Map<String, JSONObject> map = new HashMap<>();
        // Results arrive in the same order as configs, so index i pairs each response with
        // configs.get(i). Entries that are not JSONObjects, or that have no api name, are left
        // out.
        if (observables.size() == configs.size()) {
          for (int i = 0; i < objects.length; ++i) {
            if (objects[i] instanceof JSONObject && configs.get(i) != null && !TextUtils.isEmpty(configs.get(i).getApiName())) {
              map.put(configs.get(i).getApiName(), (JSONObject) objects[i]);
            }
          }
        }
        return map;
      }
    }).take(1);
  }

  private Observable<Pair<MRNInstance, MRNBundle>> loadInstance(Context context, String pageName, String componentName) {
    return Observable.create(new InstanceLoader(this, context, pageName, componentName))
        .subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Returns true only when the component has been started and then unmounted in a root view. A
   * missing ReactInstanceManager, failed measuring, failed data conversion or any other throwable
   * returns false.
   */
  private boolean renderInBackground(Context context, MRNInstance instance, MRNBundle bundle, String pageName, String componentName, Map<String, JSONObject> jsonmap) {
    try {
      ReactInstanceManager reactInstanceManager = instance.getReactInstanceManager();
      if (reactInstanceManager == null) {
        return false;
      }
      // 该对象不会被addView到界面上
      MRNRootView reactRootView = new MRNRootView(context);

      // 通过反射调用 View.setMeasuredDimension，以屏幕的宽、高作为测量尺寸。
      try {
        // Walks up the class chain to View, which declares setMeasuredDimension, so that
        // getDeclaredMethod can find it. If View is never reached, the view stays unmeasured and
        // rendering goes on.
        Class viewClass = reactRootView.getClass();
        while (viewClass != null && View.class != viewClass) {
          viewClass = viewClass.getSuperclass();
        }
        if (viewClass != null) {
          Method setMeasuredDimension = viewClass.getDeclaredMethod("setMeasuredDimension", int.class, int.class);
          setMeasuredDimension.setAccessible(true);
          final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
          // The screen's pixel size becomes the measured size; a 1080 by 2340 display measures the
          // view at 1080 by 2340.
          setMeasuredDimension.invoke(reactRootView, metrics.widthPixels, metrics.heightPixels);
        }
      } catch (Throwable ignored) {
        return false;
      }

      // The key is the page name + "&" + the component name. The old data, timestamp, version and
      // CommandCache entry for this key are cleared under the lock before the new data is stored.
      String key = pageName + "&" + componentName;
      Bundle nsrBundle = new Bundle();
      try {
        synchronized (NsrPreRenderManager.class) {
          bundles.remove(key);
          timestamps.remove(key);
          versions.remove(key);
          CommandCache.getInstance().removeKey(key);
          for (Map.Entry<String, JSONObject> entry : jsonmap.entrySet()) {
            // Each response becomes a nested Bundle under its api name. A JSONException here
            // leaves the key cleared and returns false.
            nsrBundle.putBundle(entry.getKey(), toBundle(entry.getValue()));
          }
          bundles.put(key, nsrBundle);
          if (instance.bundle != null && !TextUtils.isEmpty(instance.bundle.version)) {
            versions.put(key, instance.bundle.version);
          }
        }
      } catch (Exception e) {
        return false;
      }
      Bundle data = new Bundle();
      data.putBundle("nsrData", nsrBundle);
      data.putBoolean("nsrPreRender", true);
      // Splitting the page name on underscores gives the business and entry names: "rn_group_home"
      // yields mrn_biz "group" and mrn_entry "home". With fewer than three parts, both are left
      // out.
      String[] pageNameArr = pageName.split("_");
      if (pageNameArr.length >= 3) {
        data.putString("mrn_biz", pageNameArr[1]);
        data.putString("mrn_entry", pageNameArr[2]);
      }
      data.putString("mrn_component", componentName);
      data.putBoolean("mrn_deep_preload", true);
      // The application is started with the prepared data and unmounted right away, so the
      // component renders once and the view does not stay mounted.
      reactRootView.startReactApplication(reactInstanceManager, bundle.name, componentName, data);
      reactRootView.unmountReactApplication();
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * Copies a JSONObject into a Bundle recursively by value type. Nested objects become nested
   * Bundles, and arrays become lists of Bundles.
   */
  private Bundle toBundle(JSONObject json) throws JSONException {
    Iterator<String> keyIter = json.keys();
    Bundle bundle = new Bundle();
    while (keyIter.hasNext()) {
      String key = keyIter.next();
      Object object = json.opt(key);
      // A value that matches none of these branches, such as JSON null, is skipped without error.
      if (object instanceof String) {
        bundle.putString(key, (String) object);
      } else if (object instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) object);
      } else if (object instanceof Float) {
        bundle.putFloat(key, (Float) object);
      } else if (object instanceof Double) {
        bundle.putDouble(key, (Double) object);
      } else if (object instanceof Integer) {
        bundle.putInt(key, (Integer) object);
      } else if (object instanceof Long) {
        bundle.putLong(key, (Long) object);
      } else if (object instanceof Byte) {
        bundle.putByte(key, (Byte) object);
      } else if (object instanceof Short) {
        bundle.putShort(key, (Short) object);
      } else if (object instanceof JSONObject) {
        bundle.putBundle(key, toBundle((JSONObject) object));
      } else if (object instanceof JSONArray) {
        ArrayList<Bundle> list = new ArrayList<>();
        JSONArray array = (JSONArray) object;
        for (int i = 0; i < array.length(); ++i) {
          list.add(toBundle(array.getJSONObject(i)));
        }
        bundle.putParcelableArrayList(key, list);
      }
    }
    return bundle;
  }
}
