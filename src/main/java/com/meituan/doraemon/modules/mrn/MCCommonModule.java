/*
 * Exposes one bridge method, invoke, through which callers on the JavaScript side reach native
 * modules by name. The module map is built in the constructor. Each module gets onCreate in
 * initialize and onDestroy when the catalyst instance is torn down. Activity results and new
 * intents go to every module, and host lifecycle events go to the shared MCContext. Each call is
 * wrapped in a FunctionTask and handed to this module's scheduler, which picks the thread. Results
 * return through a promise wrapper.
 */
package com.meituan.doraemon.modules.mrn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.UiThread;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ac;
import com.facebook.react.bridge.af;
import com.facebook.react.bridge.ah;
import com.facebook.react.bridge.al;
import com.facebook.react.bridge.v;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.base.MiniAppEviroment;
import com.meituan.doraemon.container.MCMiniAppEnvManager;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.DefaultModulesFactory;
import com.meituan.doraemon.modules.basic.IMCContext;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentFactory;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.modules.basic.task.FunctionTask;
import com.meituan.doraemon.modules.basic.task.MCRuntimeScheduler;

import java.util.Map;

@ReactModule
public class MCCommonModule extends af implements com.facebook.react.bridge.a, v, IMCContext {

    static final String MODULE_NAME = "MCCommonModule";

    static {
        b.a("3ae230697b92f6d3daf3275e1917c642");
    }

    /**
     * Shared by all instances. Each call wraps a newly created writable map or array, which
     * emitEventMessageToJS and MRNPromiseWrapper can later unwrap.
     */
    private static IModuleMethodArgumentFactory argFactory = new IModuleMethodArgumentFactory() {
        @Override
        public IModuleMethodArgumentMap createMethodArgumentMapInstance() {
            return new WritableMapWrapper(com.facebook.react.bridge.b.b());
        }

        @Override
        public IModuleMethodArgumentArray createMethodArgumentArrayInstance() {
            return new WritableArrayWrapper(com.facebook.react.bridge.b.a());
        }
    };

    private final MCRuntimeScheduler scheduler = MCRuntimeScheduler.instance();
    /**
     * Keyed by the module name passed to invoke. destoryModules empties it, after which every
     * invoke is rejected with 1001.
     */
    private Map<String, MCBaseModule> moduleMap;

    /**
     * Set on the first resume after construction or after onHostDestroy, so onHostCreate fires
     * once per host lifetime.
     */
    private boolean isHostCreated;
    /**
     * Cached lookup result, read and written only inside code synchronized on this.
     */
    private volatile MiniAppEviroment eviroment;

    private final MCContext mcContext = new MCContext(this);

    public MCCommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        createModules();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void initialize() {
        initModules();
        getReactApplicationContext().addActivityEventListener(this);
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        scheduler.destory();
        destoryModules();
        getReactApplicationContext().removeActivityEventListener(this);
        getReactApplicationContext().removeLifecycleEventListener(this);
    }

    @UiThread
    @Override
    public void onHostResume() {
        // mcContext gets onHostCreate before its first onHostResume.
        if (!isHostCreated) {
            isHostCreated = true;
            mcContext.onHostCreate();
        }
        mcContext.onHostResume();
    }

    @UiThread
    @Override
    public void onHostPause() {
        mcContext.onHostPause();
    }

    @UiThread
    @Override
    public void onHostDestroy() {
        mcContext.onHostDestroy();
        isHostCreated = false;
        // Uses the same monitor as getMiniAppEvn, so a lookup cannot interleave with removing and
        // clearing the cached environment.
        synchronized (this) {
            MCMiniAppEnvManager.instance().remove(getActivity());
            eviroment = null;
        }
    }

    @Override
    public synchronized MiniAppEviroment getMiniAppEvn() {
        if (eviroment == null) {
            eviroment = MCMiniAppEnvManager.instance().get(getActivity());
        }
        // When no environment is registered for the current activity, a fresh empty one is
        // returned without being cached, so a later call retries the lookup.
        if (eviroment == null) {
            return new MiniAppEviroment();
        }
        return eviroment;
    }

    @Override
    public Context getContext() {
        return getReactApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return getCurrentActivity();
    }

    @Override
    public IModuleMethodArgumentFactory getModuleArgumentFactory() {
        return argFactory;
    }

    @Override
    public boolean emitEventMessageToJS(String event, IModuleMethodArgumentMap map) {
        al params = null;
        // Only a WritableMapWrapper is unwrapped. Any other map, including a ReadableMapWrapper,
        // or null, sends the event with null params.
        if (map instanceof WritableMapWrapper) {
            params = ((WritableMapWrapper) map).getBaseValue();
        }
        return MRNInstanceManager.emitDeviceEventMessage(getReactApplicationContext(), event, params);
    }

    @ReactMethod
    public void invoke(String moduleName, String methodKey, ah arguments, ac promise) {
        final MCBaseModule module = moduleMap.get(moduleName);
        // A null methodKey is treated like an unknown module. Null arguments or a null promise
        // become a null params or callback on the task rather than empty wrappers.
        if (module != null && methodKey != null) {
            FunctionTask task = new FunctionTask();
            task.baseModule = module;
            task.params = arguments == null ? null : new ReadableMapWrapper(arguments);
            task.callback = promise == null ? null : new MRNPromiseWrapper(promise);
            task.methodKey = methodKey;
            scheduler.scheduleTask(task);

        } else {
            if (promise != null) {
                // The numeric code is sent as a string, so 1001 becomes "1001", the same form
                // MRNPromiseWrapper.fail uses.
                promise.reject(String.valueOf(1001), ErrorCodeMsg.getMsg(1001));
            }
            MCLog.codeLog(MODULE_NAME, "不存在ModuleName:" + moduleName + " methodName:" + methodKey);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (MCBaseModule module : moduleMap.values()) {
            module.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (MCBaseModule module : moduleMap.values()) {
            module.onNewIntent(intent);
        }
    }

    /**
     * Order matters: the old modules are destroyed and the map cleared before a new map is built,
     * and onCreate then runs only on the new modules.
     */
    private void resetStatus() {
        scheduler.reset();
        destoryModules();
        createModules();
        initModules();
    }

    private void createModules() {
        DefaultModulesFactory factory = new DefaultModulesFactory();
        moduleMap = factory.createModules(mcContext);
    }

    private void initModules() {
        for (MCBaseModule module : moduleMap.values()) {
            module.onCreate();
        }
    }

    private void destoryModules() {
        // Each module gets onDestroy before the map is cleared, so invoke can no longer reach
        // those instances afterwards.
        for (MCBaseModule module : moduleMap.values()) {
            module.onDestroy();
        }
        moduleMap.clear();
    }
}
