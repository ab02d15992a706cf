/*
 * Routes named method calls for one channel to module instances that are created on demand, and
 * passes each module's result back to the caller's callback. invoke finds a module through
 * getModule. On first use, getModule loads the name-to-class table from DefaultModulesFactory,
 * builds one module per method name with the shared MCContext and caches it. When the manager is
 * built with an activity, it listens to application-wide lifecycle callbacks filtered to that
 * activity and forwards create, resume, pause and destroy to MCContext. On destroy it also calls
 * onDestroy on every cached module, empties the cache and unregisters itself.
 */
package com.meituan.doraemon.api.basic;

import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.DefaultModulesFactory;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.task.FunctionTask;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.sdk.MCEnviroment;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCMethodManager implements IContainerLifecycleEventListener, IMCContext, IMCMethodInvoke {
    /**
     * Held weakly so the manager does not keep the host activity alive. It is null when the
     * manager was created without an activity, and getContext and getActivity use that to fall
     * back.
     */
    private WeakReference<FragmentActivity> bindActivity;
    private final MCContext mcContext;

    /**
     * Maps each method name to a module class and is loaded on the first getModule call. invoke
     * also reads it to tell an unknown name apart from a known name whose module failed to
     * construct.
     */
    private volatile Map<String, Class<? extends MCBaseModule>> methodMaps;
    /**
     * Created modules, keyed by method name, so two names mapped to the same class get separate
     * instances. Access is guarded by this object's monitor, both in getModule and in the destroy
     * callback.
     */
    private HashMap<String, MCBaseModule> modulesMap;

    static {
        b.a("ac84e010a2da0b38555e5168b6a5b141");
    }

    /**
     * Shared by all managers; each call hands out a new, empty JSON-backed map or array for
     * modules to fill.
     */
    private static IModuleMethodArgumentFactory argFactory = new IModuleMethodArgumentFactory() {
        @Override
        public IModuleMethodArgumentMap createMethodArgumentMapInstance() {
            return new JSONObjectWrapper(new JSONObject());
        }

        @Override
        public IModuleMethodArgumentArray createMethodArgumentArrayInstance() {
            return new JSONArrayWrapper(new JSONArray());
        }
    };
    private final MiniAppEviroment miniAppEviroment;
    /**
     * Records whether create was forwarded, so onHostResume can supply the create when the
     * creation callback was never seen, for example when the manager was built after the
     * activity's onCreate.
     */
    private volatile boolean isHostCreated;
    private final String channel;

    public static IMCMethodInvoke createInstance(@NonNull String channel, @NonNull FragmentActivity activity) {
        return new MCMethodManager(channel, activity);
    }

    /**
     * Without an activity, no lifecycle callbacks are registered, getContext returns the
     * application context and getActivity returns null.
     */
    public static IMCMethodInvoke createInstance(@NonNull String channel) {
        return new MCMethodManager(channel, null);
    }

    @UiThread
    private MCMethodManager(@NonNull String channel, FragmentActivity activity) {
        this.channel = channel;
        miniAppEviroment = new MiniAppEviroment();
        miniAppEviroment.setMiniAppId(channel);
        mcContext = new MCContext(this);
        if (activity != null) {
            bindActivity = new WeakReference<>(activity);

            // These callbacks receive every activity in the application, so each handler compares
            // by identity against the bound activity.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity == bindActivity.get()) {
                        onHostCreate();
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity == bindActivity.get()) {
                        onHostResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == bindActivity.get()) {
                        onHostPause();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == bindActivity.get()) {
                        // Takes the same lock as getModule, so no module is created into the map
                        // while it is being torn down.
                        synchronized (MCMethodManager.this) {
                            if (modulesMap != null && modulesMap.size() > 0) {
                                // Iterates over a copy, so code in a module's onDestroy cannot
                                // disturb the map being walked.
                                List<MCBaseModule> modules = new ArrayList<>(modulesMap.values());
                                for (MCBaseModule m : modules) {
                                    if (m != null) {
                                        m.onDestroy();
                                    }
                                }
                                modulesMap.clear();
                            }
                        }
                        // Modules are destroyed before MCContext receives onHostDestroy.
                        onHostDestroy();
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    /**
     * Returns the cached module for the name, or builds one through its public MCContext
     * constructor, caches it and calls onCreate. Returns null for an unknown name or when
     * construction throws; a failed name is not cached, so the next call tries again.
     */
    private synchronized MCBaseModule getModule(String methodName) {
        if (methodMaps == null) {
            methodMaps = DefaultModulesFactory.getMethodsMap();
        }
        if (modulesMap == null) {
            modulesMap = new HashMap<>(4);
        }

        MCBaseModule module = modulesMap.get(methodName);
        if (module != null) {
            return module;
        } else {
            Class<? extends MCBaseModule> classesModule = methodMaps.get(methodName);
            if (classesModule != null) {
                try {
                    module = classesModule.getConstructor(MCContext.class).newInstance(mcContext);
                    modulesMap.put(methodName, module);
                    module.onCreate();
                } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    // For an InvocationTargetException, logs what the constructor itself threw
                    // rather than the wrapper.
                    MCLog.codeLog("MCMethodManager", methodName + " module create failed: " + (e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e));
                }
            }
            return module;
        }
    }

    @Override
    public void invoke(@NonNull final String method, JSONObject data, @NonNull final IMCMethodInvokeCallback resultCallback) {
        // A call against a bound activity that is finishing or destroyed fails at once with 3200,
        // before any module is created; an activity that has already been collected passes this
        // check.
        if (bindActivity != null && bindActivity.get() != null && (bindActivity.get().isDestroyed() || bindActivity.get().isFinishing())) {
            resultCallback.fail(3200, ErrorCodeMsg.getMsg(3200));
            return;
        }
        final MCBaseModule module = getModule(method);
        // A known name whose module could not be created fails with 3300, not as a wrong name.
        if (module == null && method != null && methodMaps.get(method) != null) {
            resultCallback.fail(3300, ErrorCodeMsg.getMsg(3300));
            return;
        }
        // An unknown name, or a null name, fails with 3100 and is logged.
        if (module == null || method == null) {
            resultCallback.fail(3100, "methodName不正确");
            MCLog.codeLog("MCMethodManager", method + " 对应的module不存在！！");
            return;
        }

        final FunctionTask task = new FunctionTask();
        task.baseModule = module;
        task.params = data == null ? null : new JSONObjectWrapper(data);
        // Wraps the caller's callback so only the first success or fail reaches it and later calls
        // are dropped. A null result is passed on as a null JSONObject.
        task.callback = new IModuleResultCallback() {
            // 保证结果只回调一次
            private boolean invoked;

            @Override
            public void success(@Nullable IModuleMethodArgumentMap result) {
                if (!invoked) {
                    resultCallback.success(result != null ? result.toJSONObject() : null);
                }
                invoked = true;
            }

            @Override
            public void fail(int code, String msg) {
                if (!invoked) {
                    resultCallback.fail(code, msg);
                }
                invoked = true;
            }
        };
        task.methodKey = method;
        // Mode 1 posts the task to the UI thread and returns at once; any other mode runs it
        // synchronously on the calling thread before invoke returns.
        if (module.getScheduleMode() == 1) {
            MCThreadUtil.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            task.run();
        }
    }

    @Override
    public void onHostCreate() {
        mcContext.onHostCreate();
        isHostCreated = true;
    }

    @Override
    public void onHostResume() {
        // Ensures MCContext sees create before the first resume, even when no create event was
        // forwarded.
        if (!isHostCreated) {
            isHostCreated = true;
            mcContext.onHostCreate();
        }
        mcContext.onHostResume();
    }

    @Override
    public void onHostPause() {
        mcContext.onHostPause();
    }

    @Override
    public void onHostDestroy() {
        mcContext.onHostDestroy();
        // Reset so that a later resume forwards create again.
        isHostCreated = false;
    }

    @Override
    public MiniAppEviroment getMiniAppEvn() {
        return miniAppEviroment;
    }

    @Override
    public Context getContext() {
        // Falls back to the application context only when no activity was bound; a bound activity
        // that has been collected yields null.
        return bindActivity != null ? bindActivity.get() : MCEnviroment.getAppContext();
    }

    @Override
    public Activity getActivity() {
        return bindActivity != null ? bindActivity.get() : null;
    }

    @Override
    public IModuleMethodArgumentFactory getModuleArgumentFactory() {
        return argFactory;
    }

    @Override
    public boolean emitEventMessageToJS(String eventName, IModuleMethodArgumentMap params) {
        // Returns false on every call.
        return false;
    }
}
