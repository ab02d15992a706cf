/*
 * Maps interface class names to named implementation class names, and creates instances of those
 * implementations by reflection on request. initSync fills the static serviceMap, first from a
 * hard-coded table and, only if that leaves the map empty, from a text file in the app's assets.
 * init runs the same work on a new thread. loadServices and getServices both fall back to a
 * blocking initSync while no load has succeeded, which relies on the application context kept by
 * an earlier init or initSync call. Failures are passed to the last ErrorListener2 given, when one
 * is set, instead of being thrown.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and static methods; nothing here creates an instance of it.
 */
public class ServiceLoader {
    static {
        PaladinResources.register("88d2dcb4734bbb7ab21477c2f274dd9e");
    }

    /**
     * Application context kept from the last init or initSync. Its class loader builds instances
     * and its assets hold the fallback service file.
     */
    private static Context appContext;
    /**
     * Volatile because isInitialized and loadServices read it without taking the class lock that
     * initSync holds while writing it.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean loading = false;
    /**
     * Interface name to (service name to implementation class name). It is written only inside
     * initSync and the built-in table it calls.
     */
    private static Map<String, Map<String, String>> serviceMap;
    /**
     * May be null; every report site checks for null before calling it.
     */
    private static ErrorListener2 errorListener;
    /**
     * Counts real load attempts and is echoed in error messages to tell retries apart.
     */
    private static int initCount = 0;

    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;
    private static HandlerThread ioThread = null;
    private static Handler ioHandler = null;
    private static Object lock = new Object();

    /**
     * Can report false while initSync is still running on another thread, since no lock is taken.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns a copy two levels deep: new outer and inner maps that hold the same key and
     * class-name strings, so callers can change the result without touching the loader's table.
     * When nothing is loaded the result is an empty map, never null.
     */
    public static Map<String, Map<String, String>> getServices() {
        // A lazy load happens only once an earlier init or initSync has stored a context;
        // otherwise the current table is copied as it is.
        if (!isInitialized() && null != appContext) {
            initSync(appContext, errorListener);
        }
        Map<String, Map<String, String>> result = new HashMap();

        if (serviceMap != null && !serviceMap.isEmpty()) {
            for (Map.Entry<String, Map<String, String>> entry : serviceMap.entrySet()) {
                Map<String, String> subMap = new HashMap();

                // A null inner map is copied as an empty one, so every key in the result maps to a
                // non-null map.
                if (null != entry.getValue()) {
                    subMap.putAll(entry.getValue());
                }
                result.put(entry.getKey(), subMap);
            }
        }
        return result;
    }

    public interface ErrorListener2 {
        void onError(Throwable error);
    }

    /**
     * Stores the application context on the caller's thread before returning, so getServices and
     * loadServices can start a blocking load even if the background thread has not run yet. Both
     * paths meet in the synchronized initSync, so only one load runs at a time.
     */
    public static void init(final Context context, final ErrorListener2 listener2) {
        appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceLoader.initSync(context, listener2);
            }
        }).start();
    }

    /**
     * Synchronized on the class, so concurrent callers wait and, once one succeeds, the rest
     * return at the initialized check. The listener is replaced on every call, even after success,
     * so the latest caller's listener receives later errors.
     */
    public synchronized static void initSync(final Context context, final ErrorListener2 listener2) {
        errorListener = listener2;
        if (initialized) {
            return;
        }
        appContext = context.getApplicationContext();
        long startLoadTime = System.currentTimeMillis();
        initCount++;

        if (serviceMap != null && !serviceMap.isEmpty()) {
            serviceMap.clear();
        }
        //加入内置模块
        try {
            // A failure here is reported but not rethrown, so the assets path below still gets a
            // chance to run.
            registerBuiltinServices();
        } catch (Throwable e) {
            if (null != errorListener) {
                errorListener.onError(new RuntimeException("ServiceLoader init error from inserted map, init time : " + initCount, e));
            }
            e.printStackTrace();
        }
        // The assets file is read only when the hard-coded table leaves serviceMap null or empty.
        if (serviceMap != null && !serviceMap.isEmpty()) {
            initialized = true;
            Log.i("ServiceLoader", "init succeeded from inserted map, cost time: " + (System.currentTimeMillis() - startLoadTime) + " ms");
            return;
        }
        try {
            // The asset path goes through a resolver before opening. If opening fails, the catch
            // below leaves initialized false, so a later call retries.
            InputStreamReader streamReader = new InputStreamReader(appContext.getAssets().open(PaladinResources.resolve("serviceloader/services")));
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line has the form interface:[name,impl][name,impl]. For example,
                // "a.I:[x,a.X][y,a.Y]" splits into "a.I" and "[x,a.X][y,a.Y]". A line with no
                // colon, or with more than one, gives a length other than 2 and is skipped.
                String[] interfaceAndServices = line.split(":");
                if (interfaceAndServices.length == 2 && !TextUtils.isEmpty(interfaceAndServices[0]) && !TextUtils.isEmpty(interfaceAndServices[1])) {
                    // Splits on '[', '][' and ']': "[x,a.X][y,a.Y]" gives "", "x,a.X" and "y,a.Y".
                    // The leading empty piece is skipped below, and String.split drops trailing
                    // empty pieces.
                    String[] classAndImpl = interfaceAndServices[1].split("\\[|\\]\\[|\\]");
                    Map<String, String> implMap = new HashMap(classAndImpl.length);
                    for (String impl : classAndImpl) {
                        if (!TextUtils.isEmpty(impl)) {
                            String[] kv = impl.split(",");
                            // A piece without exactly one comma, or with an empty side, is dropped
                            // silently; a repeated name keeps the last class.
                            if (kv.length == 2 && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
                                implMap.put(kv[0], kv[1]);
                            }
                        }
                    }
                    // An interface whose pieces all fail is left out rather than stored empty. A
                    // repeated interface line replaces the earlier inner map entirely.
                    if (!implMap.isEmpty()) {
                        if (serviceMap == null) {
                            serviceMap = new HashMap();
                        }
                        serviceMap.put(interfaceAndServices[0], implMap);
                    }
                }
            }
            // Success is declared even if no line parsed; the table then stays empty and
            // loadServices reports that on each call.
            initialized = true;
            Log.i("ServiceLoader", "init succeeded from assets, cost time: " + (System.currentTimeMillis() - startLoadTime) + " ms");
        } catch (Throwable e) {
            if (null != errorListener) {
                errorListener.onError(new RuntimeException("ServiceLoader init error from assets, init time : " + initCount, e));
            }
            // Leaves the flag false so the next getServices or loadServices call tries again.
            // Entries parsed before the error stay in serviceMap until that retry clears them.
            initialized = false;
        }
    }

    /**
     * Instantiates the implementations registered under clazz's name: all of them when serviceName
     * is null or empty, otherwise only the one under that name. Fresh instances are built on every
     * call. Classes that fail to load or construct are logged and skipped, so the list may be
     * shorter than the registration; it is empty, never null, when nothing matches.
     */
    public static <T> List<T> loadServices(Class<T> clazz, String serviceName, Object... args) {
        if (clazz == null) {
            return Collections.emptyList();
        }
        if (!initialized) {
            initSync(appContext, errorListener);
        }
        if (serviceMap == null || serviceMap.isEmpty()) {
            if (null != errorListener) {
                errorListener.onError(new RuntimeException("load (" + clazz.getName() + ", " + serviceName + ") service error, serviceMap is empty"));
            }
            return Collections.emptyList();
        }
        T impl;
        List<T> result;
        // The key is Class.getName(), so nested interfaces must be registered with '$' in their
        // name.
        Map<String, String> classImplMap = serviceMap.get(clazz.getName());
        Collection<String> serviceImplMap = null;
        if (classImplMap == null || classImplMap.isEmpty()) {
            return Collections.emptyList();
        }
        if (TextUtils.isEmpty(serviceName)) {
            // values() follows HashMap iteration, so the order of the returned list is
            // unspecified.
            serviceImplMap = classImplMap.values();
        } else {
            // An unknown serviceName yields a singleton holding null, which the loop skips, giving
            // an empty list.
            serviceImplMap = Collections.singleton(classImplMap.get(serviceName));
        }
        if (serviceImplMap != null) {
            result = new ArrayList<T>(serviceImplMap.size());
            ClassLoader loader = appContext.getClassLoader();
            for (String className : serviceImplMap) {
                if (TextUtils.isEmpty(className)) {
                    continue;
                }
                // The cast is unchecked; an implementation of the wrong type fails only when the
                // caller reads the element as T.
                impl = (T) createInstance2(loader, className, args);
                if (impl == null) {
                    Log.w("ServiceLoader", "load class failed, className:" + className);
                    continue;
                }
                result.add(impl);
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Returns null instead of throwing when no instance could be made. With no args it uses the
     * public no-arg constructor. Otherwise it scans public constructors for one whose parameters
     * accept the argument classes, and retries with primitive types for boxed arguments.
     */
    private static <T> T createInstance2(ClassLoader classLoader, String className, Object... args) {
        T impl = null;
        Throwable error = null;

        // Any failure of the no-arg path is reported at once, since there is no retry.
        if (args.length == 0) {
            try {
                impl = (T) classLoader.loadClass(className).newInstance();
            } catch (Throwable e) {
                if (null != errorListener) {
                    errorListener.onError(new RuntimeException("appContext.getClassLoader().createInstance(" + className + ").createInstance() error", e));
                }
            }
        } else {
            Class[] results = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                results[i] = args[i].getClass();
            }
            try {
                Class loadClass = classLoader.loadClass(className);
                Class[] tempClz;
                Constructor[] constructors = loadClass.getConstructors();
                for (Constructor c : constructors) {
                    tempClz = c.getParameterTypes();
                    // A constructor matches when the counts are equal and each parameter type is
                    // assignable from the argument's class; a String argument, for example,
                    // matches an Object or CharSequence parameter. Every matching constructor is
                    // invoked in turn, and impl keeps the last result.
                    if (results.length == tempClz.length) {
                        for (int i = 0; i < results.length; i++) {
                            if (!tempClz[i].isAssignableFrom(results[i])) {
                                break;
                            }
                            if (i == results.length - 1) {
                                Constructor con = loadClass.getConstructor(tempClz);
                                impl = (T) con.newInstance(args);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Only this first-pass exception is kept for the report below.
                error = e;
            }

            // Example: argument Integer 5 against a constructor taking int.
            // int.class.isAssignableFrom(Integer.class) is false, so the first pass finds nothing.
            // Here Integer's static TYPE field gives int.class and the scan repeats. Classes
            // without a public TYPE field throw in getField and keep their own class.
            if (impl == null) {
                // Retry with the primitive types of boxed arguments
                Class tempClz;
                boolean isSuccess = false;
                for (int i = 0; i < args.length; i++) {
                    try {
                        tempClz = (Class) results[i].getField("TYPE").get(null);
                        if (tempClz == null) {
                            continue;
                        }
                        // TYPE must also be a primitive class, since any class may declare a
                        // public static field with that name.
                        if (!tempClz.isPrimitive()) {
                            continue;
                        }
                    } catch (Throwable e2) {
                        continue;
                    }
                    try {
                        results[i] = tempClz;
                        isSuccess = true;
                    } catch (Throwable e3) {
                        continue;
                    }
                }
                // The rescan runs only if at least one argument was swapped.
                // Constructor.newInstance unboxes wrapper arguments for primitive parameters, so
                // the original args are passed unchanged.
                if (isSuccess) {
                    Class loadClass;
                    Class[] paramTypes;
                    try {
                        loadClass = classLoader.loadClass(className);
                        Constructor[] constructors = loadClass.getConstructors();
                        for (Constructor c : constructors) {
                            paramTypes = c.getParameterTypes();
                            if (results.length == paramTypes.length) {
                                for (int i = 0; i < results.length; i++) {
                                    if (!paramTypes[i].isAssignableFrom(results[i])) {
                                        break;
                                    }
                                    if (i == results.length - 1) {
                                        Constructor con = loadClass.getConstructor(paramTypes);
                                        impl = (T) con.newInstance(args);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // the error of the first attempt is reported below
                    }
                }
            }
            // If no constructor matched and nothing threw, error is null and nothing is reported;
            // the caller only logs a warning.
            if (impl == null) {
                if (null != errorListener && null != error) {
                    errorListener.onError(new RuntimeException("appContext.getClassLoader().createInstance(" + className + ").createInstance() error", error));
                }
            }
        }
        return impl;
    }

    /**
     * Replaces serviceMap with a fresh table instead of merging into it. Class names are stored as
     * strings only and nothing is loaded here, so a class absent from the app fails later, in
     * loadServices.
     */
    private static void registerBuiltinServices() {
        serviceMap = new HashMap();
        Map<String, String> classImplMap = null;
        //com.dianping.prenetwork.IPrefetchProvider
        classImplMap = new HashMap();
        classImplMap.put("prefetch", "com.dianping.pndoraemon.DoraemonPrefetchProvider");
        serviceMap.put("com.dianping.prenetwork.IPrefetchProvider", classImplMap);
        //com.dianping.shield.ShieldMappingInterface
        classImplMap = new HashMap();
        classImplMap.put("biz", "com.dianping.bizcomponent.mapping.BizMapping");
        classImplMap.put("picasso", "com.dianping.picassomodule.mapping.PicassoAgentMapping");
        serviceMap.put("com.dianping.shield.ShieldMappingInterface", classImplMap);
        //com.dianping.titans.js.jshandler.BaseJsHandler
        classImplMap = new HashMap();
        classImplMap.put("MRN.closePage", "com.meituan.android.mrn.module.jshandler.PageCloseJsHandler");
        classImplMap.put("MRN.currentSNTPTimeInterval", "com.meituan.android.mrn.module.jshandler.SNTPTimeJsHandler");
        classImplMap.put("MRN.getABStrategy", "com.meituan.android.mrn.module.jshandler.ABTestStrategyJsHandler");
        classImplMap.put("MRN.getBundleInfo", "com.meituan.android.mrn.module.jshandler.MRNInfoJsHandler");
        classImplMap.put("MRN.listContainers", "com.meituan.android.mrn.module.jshandler.pageRouter.ListContainersHandler");
        classImplMap.put("MRN.lxTrack", "com.meituan.android.mrn.module.jshandler.StatisticsJsHandler");
        classImplMap.put("MRN.mapi", "com.meituan.android.mrn.module.jshandler.MapiRequestJsHandler");
        classImplMap.put("MRN.openPage", "com.meituan.android.mrn.module.jshandler.pageRouter.OpenUrlWithResultCustomHandler");
        classImplMap.put("MRN.preLoadByPageURL", "com.meituan.android.mrn.module.jshandler.MRNDeepPreLoadJsHandler");
        classImplMap.put("MRN.registerHorn", "com.meituan.android.mrn.module.jshandler.RegisterHornJsHandler");
        classImplMap.put("MRN.request", "com.meituan.android.mrn.module.jshandler.RequestJSHandler");
        classImplMap.put("MRN.switchPage", "com.meituan.android.mrn.module.jshandler.pageRouter.SwitchPageJsHandler");
        classImplMap.put("MRN.toast", "com.meituan.android.mrn.module.jshandler.MRNToastJsHandler");
        classImplMap.put("meituan.bindQQ", "com.meituan.passport.jsbridge.QQBindJSHandler");
        classImplMap.put("meituan.bindWechat", "com.meituan.passport.jsbridge.WechatBindJSHandler");
        classImplMap.put("meituan.getUIConfig", "com.meituan.passport.jsbridge.UIConfigJSHandler");
        classImplMap.put("meituan.loginByQQ", "com.meituan.passport.jsbridge.QQLoginJSHandler");
        classImplMap.put("meituan.loginByWechat", "com.meituan.passport.jsbridge.WechatLoginJSHandler");
        classImplMap.put("meituan.updateWeixinAvatar", "com.meituan.passport.jsbridge.WechatUpdateAvatarHandler");
        serviceMap.put("com.dianping.titans.js.jshandler.BaseJsHandler", classImplMap);
        //com.meituan.android.mrn.IMRNPackageBuilder
        classImplMap = new HashMap();
        // These keys are the service names that loadServices' serviceName argument selects; an
        // empty name loads all of them.
        classImplMap.put("Lottie", "com.dianping.live.giftLottie.LiveLottiePackBuilder");
        classImplMap.put("MLive", "com.dianping.live.live.mrn.MLivePackageBuilder");
        classImplMap.put("biz-mrn-module", "com.dianping.bizcomponent.mrn.BizModulePackageBuilder");
        classImplMap.put("business-nsr", "com.meituan.doraemonplugin.plugins.nsr.nativemodule.NSRPPackagerBuilder");
        classImplMap.put("live_im_rn_builder", "com.dianping.live.im.mrn.LiveIMPackageBuilder");
        classImplMap.put("mrn-module", "com.dianping.gcmrnmodule.MRNModulePackageBuilder");
        classImplMap.put("prenetwork-module", "com.dianping.prenetwork.module.PrefetchPackageBuilder");
        classImplMap.put("scan-module", "com.dianping.scan.ScanPackageBuilder");
        classImplMap.put("yoda-module", "com.dianping.yoda.YodaPackageBuilder");
        serviceMap.put("com.meituan.android.mrn.IMRNPackageBuilder", classImplMap);
        //com.meituan.android.mrn.event.IMRNListenerRegister
        classImplMap = new HashMap();
        classImplMap.put("mcMRNLisener", "com.meituan.doraemon.api.mrn.MCMRNListenerRegister");
        classImplMap.put("prefetch", "com.dianping.prenetwork.interceptors.PrefetchBundleListeners");
        serviceMap.put("com.meituan.android.mrn.event.IMRNListenerRegister", classImplMap);
        //com.meituan.android.mrn.network.IMRNRequestModuleInterceptors
        classImplMap = new HashMap();
        classImplMap.put("prefetch", "com.dianping.prenetwork.interceptors.PrefetchRequestInterceptors");
        serviceMap.put("com.meituan.android.mrn.network.IMRNRequestModuleInterceptors", classImplMap);
        //com.meituan.doraemon.api.net.interceptors.IMCRequestModuleInterceptors
        classImplMap = new HashMap();
        classImplMap.put("prefetch", "com.dianping.pndoraemon.MCPrefetchRequestInterceptors");
        serviceMap.put("com.meituan.doraemon.api.net.interceptors.IMCRequestModuleInterceptors", classImplMap);
        //com.meituan.doraemonpluginframework.sdk.contract.IContainerPlugin
        classImplMap = new HashMap();
        classImplMap.put("MCPreHeatPlugin", "com.meituan.doraemonplugin.plugins.preheat.MCPreHeatPlugin");
        classImplMap.put("MCPreLoadPlugin", "com.meituan.doraemonplugin.plugins.preload.MCPreLoadPlugin");
        classImplMap.put("MCPreNetworkPlugin", "com.meituan.doraemonplugin.plugins.prenetwork.MCPreNetworkPlugin");
        classImplMap.put("MCSkeletonPlugin", "com.meituan.doraemonplugin.plugins.skeleton.MCSkeletonPlugin");
        serviceMap.put("com.meituan.doraemonpluginframework.sdk.contract.IContainerPlugin", classImplMap);
        //com.sankuai.meituan.skyeye.library.core.ISkyeyeMonitor
        classImplMap = new HashMap();
        classImplMap.put("skyeye", "com.sankuai.meituan.skyeye.library.core.SkyeyeMonitorImpl");
        serviceMap.put("com.sankuai.meituan.skyeye.library.core.ISkyeyeMonitor", classImplMap);
    }
}
