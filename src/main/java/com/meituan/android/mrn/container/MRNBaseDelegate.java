/*
 * Keeps at most one pending Promise or KNB callback wrapper per Activity in a static weak map, and
 * delivers one page result to it. addPromise and addCallback store the entry, lazily create the
 * map and the lifecycle listener, and register that listener with the Application on first use.
 * When onPageRouterActivityResult runs for mActivity, it removes the entry and resolves it with a
 * WritableMap or a JSON string. If the Activity is destroyed first, the listener drops the entry
 * so nothing is called. A later registration for the same Activity replaces the earlier one.
 */
package com.meituan.android.mrn.container;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.services.KNBBridgeStrategy;
import com.meituan.android.paladin.b;

import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * 按Activity保存待回调的promise或callback，在activity destroy的时候就clear
 * activity或promise为空时不做任何操作
 */
public class MRNBaseDelegate {
    /**
     * Key used to look up the pending entry; when it is null, onPageRouterActivityResult does
     * nothing.
     */
    protected Activity mActivity;
    //注册Promise的时候,如果指定了对应的activity,就用这个Activity, check到这里没有该activity Promise就不执行
    //设计成WeakHashMap，是防止泄漏
    private static WeakHashMap<Activity, Object> promiseMaintains;
    static {
        b.a("971855fbf60c59e0d1a9e26558d766dc");
        initMaintains();
        initLifecycleCallback();
    }

    private static void initMaintains()
    {
        promiseMaintains = new WeakHashMap<>();
    }
    private static void initLifecycleCallback()
    {
        // Lifecycle callbacks exist only from API 14; below that, lifecycleCallbacks stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only the destroy event acts: it removes the destroyed Activity's entry, so a
                    // result arriving afterward finds nothing to call.
                    if (activity != null && promiseMaintains != null && promiseMaintains.containsKey(activity)) {
                        System.out.println("remove:" + activity);
                        promiseMaintains.remove(activity);
                    }
                }
            };
        }
    }
    /**
     * Set once the listener is registered, so later add calls do not register it again.
     */
    private static boolean hasRegister = false;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;


    /**
     * 把页面返回的结果回调给当前activity对应的promise或callback
     */
    protected void onPageRouterActivityResult(int requestCode, int resultCode, Intent data) {
        Object res = null;
        try {
            if (mActivity != null && promiseMaintains != null && promiseMaintains.containsKey(mActivity)) {
                System.out.println("onPageRouterActivityResult:" + mActivity);
                // The entry is removed rather than read, so delivery happens once: a second result
                // for the same Activity finds no entry.
                res = promiseMaintains.remove(mActivity);
                if (res instanceof Promise) {
                    Promise promise = (Promise) res;
                    WritableMap map = Arguments.createMap();
                    if (data != null) {
                        // A non-empty string extra "resultData" is passed as is; otherwise all
                        // extras become a map under the same key. For example, extras {"id":"5"}
                        // with resultCode 0 and requestCode 3 give {resultData:{id:"5"},
                        // resultCode:0, requestCode:3}.
                        if (data.hasExtra("resultData") && !TextUtils.isEmpty(data.getStringExtra("resultData"))) {
                            map.putString("resultData", data.getStringExtra("resultData"));
                        } else {
                            if (data.getExtras() != null) {
                                map.putMap("resultData", Arguments.fromBundle(data.getExtras()));
                            }
                        }
                    }
                    // At this point the map holds at most resultData, so both codes are always
                    // added.
                    if (!map.hasKey("resultCode")) {
                        map.putInt("resultCode", resultCode);
                    }
                    if (!map.hasKey("requestCode")) {
                        map.putInt("requestCode", requestCode);
                    }
                    promise.resolve(map);
                } else if (res instanceof KNBBridgeStrategy.CallbackWrapper) {
                    JSONObject map = new JSONObject();
                    if (data != null) {
                        if (data.hasExtra("resultData") && !TextUtils.isEmpty(data.getStringExtra("resultData"))) {
                            map.put("resultData", data.getStringExtra("resultData"));
                        } else {
                            if (data.getExtras() != null) {
                                // Here the extras are sent as the Bundle's toString text rather
                                // than as a nested object, so the callback receives a string.
                                map.put("resultData", data.getExtras().toString());
                            }
                        }
                    }
                    if (!map.has("resultCode")) {
                        map.put("resultCode", resultCode);
                    }
                    if (!map.has("requestCode")) {
                        map.put("requestCode", requestCode);
                    }
                    final KNBBridgeStrategy.CallbackWrapper wrapper = (KNBBridgeStrategy.CallbackWrapper) res;
                    if (wrapper.callback != null) {
                        // The callback gets its callbackId plus the JSON text, for example
                        // {"resultCode":0,"requestCode":3} when there are no extras.
                        wrapper.callback.invoke(wrapper.callbackId, map.toString());
                    }
                }
            }
        } catch (Throwable e) {
            System.out.println(e);
            // Only a Promise is rejected on failure. A callback wrapper gets no error call, and an
            // entry that was already removed stays removed.
            if (res instanceof Promise) {
                ((Promise) res).reject(e);
            }
        }
    }


    public static void addPromise(Activity activity, final Promise promise) {
        addPromiseOrCallback(activity, promise);
    }
    public static void addCallback(Activity activity, final KNBBridgeStrategy.CallbackWrapper callback) {
        addPromiseOrCallback(activity, callback);
    }

    /**
     * A null activity or callback is ignored. Missing static fields are rebuilt before use. The
     * listener is registered on the Application of the first Activity passed here, and put
     * overwrites any earlier entry for the same Activity.
     */
    private static void addPromiseOrCallback(Activity activity, final Object callback) {
        if (activity != null && callback != null) {
            if (promiseMaintains == null) {
                initMaintains();
            }
            if (lifecycleCallbacks == null) {
                initLifecycleCallback();
            }
            if (!hasRegister) {
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
                hasRegister = true;
            }
            promiseMaintains.put(activity, callback);
        }
    }
}
