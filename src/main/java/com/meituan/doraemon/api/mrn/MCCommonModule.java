/*
 * Exposes one React Native module that routes JS calls by name to a map of native modules and
 * records call metrics. invoke looks up the module, wraps the params and promise into a task and
 * hands it to the runtime scheduler; the task's callback settles the promise and ends the metric
 * entry. Host lifecycle events go to the shared context, and activity results and new intents go
 * to every module. On each resume the metric monitor receives the mini app id and version, and on
 * destroy it reports calls still pending.
 */
package com.meituan.doraemon.api.mrn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.DefaultModulesFactory;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.AbsAPIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IMCContext;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentFactory;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.basic.MiniAppEviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCAPICallMetricMonitor;
import com.meituan.doraemon.api.task.FunctionTask;
import com.meituan.doraemon.api.task.MCRuntimeScheduler;

import java.util.Map;

/**
 * 代理类
 */
@ReactModule(name = MCCommonModule.MODULE_NAME)
public class MCCommonModule extends ReactContextBaseJavaModule
        implements ActivityEventListener, LifecycleEventListener, IMCContext {

    /**
     * Thrown from the constructor in debug builds when the environment is not initialized, and
     * only logged otherwise.
     */
    static final String NON_INITIALIZED_ERROR_MSG = "未初始化环境变量，必须在创建MCCommonModule对象前先调用MCCommonModule.init()方法";
    /**
     * The name registered with the bridge, also returned by getName.
     */
    static final String MODULE_NAME = "MCCommonModule";

    static {
        b.a("efdfc1befa59fdc454ef6dacad9bb25d");
    }

    /**
     * Shared by all instances; each map or array it creates wraps a new React Native writable,
     * which emitEventMessageToJS can unwrap again.
     */
    private static IModuleMethodArgumentFactory argFactory = new IModuleMethodArgumentFactory() {
        @Override
        public IModuleMethodArgumentMap createMethodArgumentMapInstance() {
            return new WritableMapWrapper(Arguments.createMap());
        }

        @Override
        public IModuleMethodArgumentArray createMethodArgumentArrayInstance() {
            return new WritableArrayWrapper(Arguments.createArray());
        }
    };

    /**
     * createModules replaces this map and destoryModules empties it, so after
     * onCatalystInstanceDestroy every invoke finds no module and rejects with 1001.
     */
    private Map<String, MCBaseModule> moduleMap;

    private final MCRuntimeScheduler scheduler;

    private final MCContext mcContext;

    /**
     * Cleared by onHostDestroy, so onHostCreate fires on the first resume after construction and
     * again after each destroy.
     */
    private boolean isHostCreated;

    //lazy init
    private volatile MiniAppEviroment eviroment;

    //mc api call 指标上报
    private MCAPICallMetricMonitor mcAPICallMetricMonitor;


    /**
     * 创建调用原生API所需环境变量
     *
     * @param abstractEnv 环境变量的子类
     */
    public static void initAPIEnv(AbsAPIEnviroment abstractEnv) {
        // Must run before any instance is constructed, or the constructor throws in debug builds.
        APIEnviroment.getInstance().init(abstractEnv);
    }


    public MCCommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        APIEnviroment apiEnviroment = APIEnviroment.getInstance();
        // When the environment is not initialized, debug builds stop here and release builds log
        // the problem and carry on.
        if (!apiEnviroment.isInitialized()) {
            if (apiEnviroment.isDebug()) {
                throw new RuntimeException(NON_INITIALIZED_ERROR_MSG);
            }
            MCLog.logan(MODULE_NAME, NON_INITIALIZED_ERROR_MSG);
        }
        scheduler = MCRuntimeScheduler.instance();
        // mcContext must exist before createModules, because the factory hands it to every module
        // it builds.
        mcContext = new MCContext(this);
        createModules();
        // The monitor starts without app info; onHostResume supplies it.
        mcAPICallMetricMonitor = new MCAPICallMetricMonitor();

        MCLog.logan(MODULE_NAME, "调用MCCommonModule构造函数");
    }

    @Override
    public void initialize() {

        // Modules get onCreate here rather than in the constructor, and only then does this module
        // subscribe to activity and lifecycle events.
        initModules();
        getReactApplicationContext().addActivityEventListener(this);
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Teardown order: stop the scheduler, destroy and clear the modules, then unsubscribe from
        // events.
        scheduler.destory();
        destoryModules();
        getReactApplicationContext().removeActivityEventListener(this);
        getReactApplicationContext().removeLifecycleEventListener(this);
    }

    @Override
    @UiThread
    public void onHostResume() {
        // getMiniAppEvn never returns null; with no environment registered for the activity, the
        // monitor gets the values of a new MiniAppEviroment.
        MiniAppEviroment mcenv = getMiniAppEvn();
        mcAPICallMetricMonitor.setMiniAppInfo(mcenv.getMiniAppId(), mcenv.getMiniAppVersion());

        // onHostCreate fires once before the first onHostResume of each host lifetime.
        if (!isHostCreated) {
            isHostCreated = true;
            mcContext.onHostCreate();
        }

        mcContext.onHostResume();
    }

    @Override
    @UiThread
    public void onHostPause() {
        mcContext.onHostPause();
    }

    @Override
    @UiThread
    public void onHostDestroy() {
        // Report runs before the context is torn down, so calls still pending are sent as noCall
        // failures.
        mcAPICallMetricMonitor.report();

        mcContext.onHostDestroy();
        // Reset so that the next resume calls onHostCreate again.
        isHostCreated = false;

        // Uses the same lock as getMiniAppEvn, so a concurrent lookup cannot cache the old
        // environment between its removal and the clearing of the field.
        synchronized (this) {
            // 小程序退出，移除对应的eviroment
            APIEnviroment.getInstance().removeMiniAppEviroment(getActivity());
            eviroment = null;
        }
    }

    /**
     * Caches the environment registered for the current activity; a null lookup is not cached and
     * is retried on the next call, and callers then get a new empty MiniAppEviroment.
     */
    @Override
    public synchronized MiniAppEviroment getMiniAppEvn() {
        if (eviroment == null) {
            eviroment = APIEnviroment.getInstance().getMiniAppEviroment(getActivity());
        }
        return eviroment != null ? eviroment : new MiniAppEviroment();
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
    public boolean emitEventMessageToJS(String eventName, IModuleMethodArgumentMap params) {
        // Only maps created by argFactory pass their data through; any other implementation, or
        // null, sends the event with null params.
        WritableMap wrapperMap = params instanceof WritableMapWrapper
                ? ((WritableMapWrapper) params).getBaseValue() : null;
        return MRNInstanceManager.emitDeviceEventMessage(getReactApplicationContext(), eventName, wrapperMap);
    }

    /**
     * The metric entry starts before validation. For an unknown module with method "foo", the end
     * message is buildMsg(1001, "foo" + the 1001 text), that is "1001-foo" followed by that text.
     * A null method name is never tracked, so it produces no record.
     */
    @ReactMethod
    public void invoke(String moduleName, String methodName, ReadableMap params, Promise promise) {
        mcAPICallMetricMonitor.nativeAPICallInvokeStart(methodName);

        MCBaseModule module = moduleMap.get(moduleName);
        if (module == null || methodName == null) {
            if(promise !=null){
                promise.reject(String.valueOf(1001),
                        ErrorCodeMsg.getMsg(1001));
            }
            mcAPICallMetricMonitor.nativeAPICallInvokeEnd(methodName,
                    false, ProxyModuleResultCallback.buildMsg(1001,
                            methodName + ErrorCodeMsg.getMsg(1001)));
            MCLog.codeLog(MODULE_NAME, "不存在ModuleName:" + moduleName + " methodName:" + methodName);
            return;
        }

        // The scheduler runs the task later, and its callback ends the metric entry started above.
        FunctionTask task = new FunctionTask();
        task.baseModule = module;
        task.params = params == null ? null : new ReadableMapWrapper(params);
        // With no promise, the callback still ends the metric entry and only skips settling.
        MRNPromiseWrapper promiseWrapper = promise != null ? new MRNPromiseWrapper(promise) : null;
        task.callback = new ProxyModuleResultCallback(methodName, promiseWrapper, mcAPICallMetricMonitor);
        task.methodKey = methodName;

        scheduler.scheduleTask(task);
    }

    /**
     * invokeStart and invokeEnd let JS record its own call timing; calls are paired only through
     * the monitor's name list.
     */
    @ReactMethod
    public void invokeStart(String methodName) {
        mcAPICallMetricMonitor.jsAPICallInvokeStart(methodName);
    }

    @ReactMethod
    public void invokeEnd(String methodName, boolean success, String msg) {
        mcAPICallMetricMonitor.jsAPICallInvokeEnd(methodName, success, msg);
    }



    /**
     * Every module receives every activity result, whatever the request code.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (MCBaseModule baseModule : moduleMap.values()) {
            baseModule.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (MCBaseModule baseModule : moduleMap.values()) {
            baseModule.onNewIntent(intent);
        }
    }

    /**
     * Rebuilds the modules in the same order as construction plus initialize, after resetting the
     * scheduler.
     */
    private void resetStatus() {
        scheduler.reset();
        destoryModules();
        createModules();
        initModules();
    }

    /**
     * Uses a new factory each time and replaces the whole map.
     */
    private void createModules() {
        DefaultModulesFactory factory = new DefaultModulesFactory();
        moduleMap = factory.createModules(mcContext);
    }

    private void initModules() {
        for (MCBaseModule baseModule : moduleMap.values()) {
            baseModule.onCreate();
        }
    }

    /**
     * Modules stay absent until createModules runs again.
     */
    private void destoryModules() {
        for (MCBaseModule baseModule : moduleMap.values()) {
            baseModule.onDestroy();
        }
        moduleMap.clear();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Passes a module's result both to the JS promise, when there is one, and to the native metric
     * entry for methodName; the promise is settled first.
     */
    private static class ProxyModuleResultCallback implements IModuleResultCallback {

        private String methodName;
        private MRNPromiseWrapper mrnPromiseWrapper;
        private MCAPICallMetricMonitor mcAPICallMetricMonitor;

        public ProxyModuleResultCallback(String methodName, MRNPromiseWrapper mrnPromiseWrapper, MCAPICallMetricMonitor mcAPICallMetricMonitor) {
            this.methodName = methodName;
            this.mrnPromiseWrapper = mrnPromiseWrapper;
            this.mcAPICallMetricMonitor = mcAPICallMetricMonitor;
        }

        @Override
        public void success(IModuleMethodArgumentMap result) {
            if (mrnPromiseWrapper != null) {
                mrnPromiseWrapper.success(result);
            }
            // Ends the entry as a success, with the fixed "success" message.
            mcAPICallMetricMonitor.nativeAPICallInvokeEnd(methodName, true, MCAPICallMetricMonitor.MC_API_CALL_MSG_SUCCESS);
        }

        @Override
        public void fail(int errorCode, String msg) {
            if (mrnPromiseWrapper != null) {
                mrnPromiseWrapper.fail(errorCode, msg);
            }
            mcAPICallMetricMonitor.nativeAPICallInvokeEnd(methodName, false, buildMsg(errorCode, msg));
        }

        /**
         * errorCode 2 with msg "denied" gives "2-denied"; an empty or null msg gives just "2".
         */
        public static String buildMsg(int errorCode, String msg) {
            final String finalMsg = errorCode + (TextUtils.isEmpty(msg) ? "" : "-" + msg);
            return finalMsg;
        }

    }

}
