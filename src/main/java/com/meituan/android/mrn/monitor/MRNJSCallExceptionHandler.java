/*
 * Reports JavaScript call exceptions raised in an MRN React Native instance. handleException first
 * finds the instance this handler is attached to and special-cases one init failure on fake-app
 * instances. It then asks LogUtils for ReactNativeJNI error output and passes it to reportError.
 * reportError builds a formatted stack, environment text from getLoganNormalInfo and an
 * MRNErrorRequest, then uploads the request through the Retrofit IMRNApiLog service on mExecutor.
 * Unless the soft flag is set, handleException then forwards the exception to the registered
 * delegates, whose list is guarded by this object's monitor. Outside DEBUG it also shows an error
 * view, plus an error dialog when not APP_ONLINE.
 */
package com.meituan.android.mrn.monitor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.StackTraceHelper;
import com.facebook.react.devsupport.interfaces.StackFrame;
import com.facebook.react.log.ReactPageManager;
import com.facebook.react.log.b;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.config.RawCallProvider;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.JSCallExceptionHandler;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.utils.LogUtils;
import com.meituan.android.mrn.utils.MRNErrorUtil;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.hotel.android.compat.bean.CityBean;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import rx.Observer;

public class MRNJSCallExceptionHandler implements JSCallExceptionHandler {
    private static final String MRN_INIT_ERROR_MSG = "Module AppRegistry is not a registered callable module (calling runApplication)";
    private static final String MRN_INIT_SUC_MSG = "console.error: \"mrn init suc\"";
    private static final String TAG = MRNJSCallExceptionHandler.class.getSimpleName();
    private static final int SUB_START = 0;
    /**
     * Report titles keep at most the first SUB_END characters of the message's first line,
     * starting at SUB_START.
     */
    private static final int SUB_END = 200;

    private Context mContext;

    /**
     * Delegate handlers, read and changed only while holding this object's monitor. Entries are
     * unique by equals and non-null.
     */
    private List<JSCallExceptionHandler> jsCallExceptionHandlers = new ArrayList<>();

    /**
     * When true, errors are reported as "warn" and handleException stops before delegating and
     * before showing any error UI.
     */
    private boolean isSoftType;

    private IMRNApiLog mAPILogService;
    /**
     * Every upload is posted here, so the network call runs off the thread that reported the
     * exception.
     */
    private Executor mExecutor = Jarvis.a("mrn_log", 1);
    private static final int HTTP_CONNECT_TIMEOUT_MS = 60 * 1000;
    private static final int HTTP_READ_TIMEOUT_MS = 20 * 1000;
    private static final String DEBUG_REPORT_ERROR_BASE_URL = "http://report-test.example/";
    private static final String RELEASE_REPORT_ERROR_BASE_URL = "http://report.example/";


    public MRNJSCallExceptionHandler(Context context) {
        mContext = context;
        // The base URL depends on Environments.APP_ONLINE. The RxJava call adapter makes log()
        // return an Observable, which reportError subscribes to in order to send the request.
        mAPILogService = new Retrofit.Builder().baseUrl(Environments.APP_ONLINE ? RELEASE_REPORT_ERROR_BASE_URL : DEBUG_REPORT_ERROR_BASE_URL)
                .callFactory(RawCallProvider.getInstance(context))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(MRNStrategyManager.sharedInstance().getConverterFactory()).build().create(IMRNApiLog.class);
    }

    /**
     * Output is specialMsg, a newline, then one "\tat ..." line per non-null entry. Only index 0
     * fills metric: entry 0 being null leaves metric unset. For file "foo.android.bundle" with
     * getLine()=12 and getColumn()=5 the line ends " (foo.android.bundle:12:5)".
     */
    private String formatStackMessage(String specialMsg, StackFrame[] stackTrace, MRNErrorRequest.DynamicMetric metric) {
        StringBuilder stack = new StringBuilder(specialMsg);
        stack.append((char) 10);
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; ++i) {
                StackFrame entry = stackTrace[i];
                if (entry != null) {
                    stack.append("	at ");
                    stack.append(entry.getMethod());
                    String fileName = this.getBundleFileName(entry);
                    int lineNum = entry.getLine();
                    if (i == 0) {
                        // rowNum is recorded even when the line is zero or negative. The column is
                        // recorded only for a positive line, matching the rule for the printed
                        // text below.
                        metric.rowNum = lineNum;
                        if (lineNum > 0) {
                            metric.colNum = entry.getColumn();
                        }
                        // appKey stays unset when there is no provider or its app name is empty.
                        IAppProvider appProvider = AppProvider.instance();
                        if (appProvider != null && !TextUtils.isEmpty(appProvider.getAppName())) {
                            metric.appKey = appProvider.getAppName();
                        }
                    }
                    if (fileName == null) {
                        stack.append(" (Unknown Source)");
                    } else {
                        stack.append(" (");
                        stack.append(fileName);
                        if (lineNum > 0) {
                            stack.append(":");
                            stack.append(lineNum);
                            int rowNum = entry.getColumn();
                            if (rowNum > 0) {
                                stack.append(":");
                                stack.append(rowNum);
                            }
                        }
                        stack.append(')');
                    }
                    stack.append((char) 10);
                }
            }
        }
        return stack.toString();
    }

    /**
     * A frame without a file name falls back to "<currentBundleName>.android.bundle" of the
     * current instance. A null result makes formatStackMessage print "(Unknown Source)".
     */
    private String getBundleFileName(StackFrame entry) {
        if (entry != null && !TextUtils.isEmpty(entry.getFile())) {
            return entry.getFile();
        }
        if (MRNInstanceManager.getInstance() != null && MRNInstanceManager.getInstance().getCurrentInstance() != null) {
            return String.format("%s.android.bundle", MRNInstanceManager.getInstance().getCurrentInstance().currentBundleName);
        }
        return null;
    }

    /**
     * Only the first entry of the React page stack is inspected, and only when it is an IMRNScene.
     * Its launch options Bundle is converted to a WritableMap and stringified. Any Throwable is
     * swallowed and "" is returned, which getLoganNormalInfo treats as having no props.
     */
    private static String getLaunchOptions() {
        try {
            LinkedList<?> reactPageStack = ReactPageManager.sharedInstance().getReactPageStack();
            if (reactPageStack != null && reactPageStack.size() > 0) {
                ReactPageManager.ReactPageEntry topEntry = (ReactPageManager.ReactPageEntry) reactPageStack.peekFirst();
                if (topEntry != null) {
                    b topPage = topEntry.getPage();
                    if (topPage instanceof IMRNScene) {
                        Bundle bundle = ((IMRNScene) topPage).getLaunchOptions();
                        if (bundle != null) {
                            WritableMap map = Arguments.fromBundle(bundle);
                            if (map != null) {
                                return map.toString();
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds newline-separated diagnostic text: the title, app id and version, then instance
     * details when mInstance is non-null. The instance details are bundle name and version, launch
     * props, the given logs and the JS bundle loaders read by reflection. Every local bundle as
     * name_version is always appended last.
     */
    public static String getLoganNormalInfo(MRNInstance mInstance, String titleInfo, String logs) {
        StringBuffer logBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(titleInfo)) {
            logBuffer.append(titleInfo);
        }
        IAppProvider appProvider = AppProvider.instance();
        if (appProvider != null) {
            logBuffer.append("\nAppId: " + appProvider.getAppId());
            logBuffer.append("\nAppVersion: " + appProvider.getVersionName());
        }
        if (mInstance != null) {
            // Used for both name and version when the instance has no bundle loaded.
            String currentName = "未加载业务";
            String currentVersion = "未加载业务";
            MRNBundle current = mInstance.bundle;
            if (current != null) {
                currentName = current.name;
                currentVersion = current.version;
            }
            logBuffer.append("\nErrorBundleName: " + currentName);
            logBuffer.append("\nErrorBundleVersion: " + currentVersion);

            String props = getLaunchOptions();
            if (!TextUtils.isEmpty(props)) {
                logBuffer.append("\nProps: " + props);
            }

            if (!TextUtils.isEmpty(logs)) {
                logBuffer.append("\n\nReactNativeJNI错误信息: \n" + logs);
            } else {
                logBuffer.append("\n\nReactNativeJNI错误信息: \n无");
            }
            logBuffer.append("\n\n引擎列表:");
            // The loader list can only be read from a CatalystInstanceImpl; any other catalyst
            // instance, or a missing context, gets the fixed "no engine info" text.
            if (mInstance.getReactInstanceManager() != null &&
                    mInstance.getReactInstanceManager().getCurrentReactContext() != null &&
                    mInstance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance() instanceof CatalystInstanceImpl) {
                List<JSBundleLoader> loaders = ReflectUtil.getJsBundleLoaders((CatalystInstanceImpl) mInstance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance());
                if (loaders != null && loaders.size() > 0) {
                    for (JSBundleLoader loader : loaders) {
                        logBuffer.append("\n " + loader);
                    }
                } else {
                    // Appended directly after the heading with no newline.
                    logBuffer.append("引擎列表为空");
                }
            } else {
                logBuffer.append("引擎信息为空");
            }
        }
        List<MRNBundle> bundles = MRNBundleManager.sharedInstance().getAllBundles();
        logBuffer.append("\n\n本地Bundle列表:\n");
        for (MRNBundle bundle : bundles) {
            // Null entries are skipped, and every other bundle is followed by "; ".
            if (bundle != null) {
                logBuffer.append(String.format("%s_%s", bundle.name, bundle.version) + "; ");
            }
        }
        return logBuffer.toString();
    }

    /**
     * Builds the environment text for the instance owning this handler, writes it through MRNLogan
     * and returns it. On an Exception it returns "", so callers can always append the result.
     */
    private String logan(String content) {
        try {
            System.out.println("mrnloganstart:jserror:");
            MRNInstance mInstance = getMRNInstance();
            String titleInfo = "mrnloganstart:jserror:";
            String logs = content;
            String logInfo = MRNJSCallExceptionHandler.getLoganNormalInfo(mInstance, titleInfo, logs);

            MRNLogan.i(TAG, logInfo);
            return logInfo;
        } catch (Exception e) {
            System.out.print(e);
        }
        return "";
    }

    private void reportError(final boolean isSoftException, final MRNInstance instance, final String specialMsg, ReadableArray stack, String logs) {
        // The observer only logs outcomes; a failed upload is not retried.
        Observer responseObserver = new Observer<String>() {
            public void onCompleted() {
                Log.d(TAG, "onCompleted");
            }

            public void onError(Throwable e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }

            public void onNext(String result) {
                Log.d(TAG, "onNext");
                Log.d(TAG, String.format("something wrong while report error."));
            }
        };

        String bundleName = "";
        String pageName = "无";
        String bundleVersion = "";
        String type = isSoftException ? "warn" : "error";
        String title = "default";
        if (specialMsg != null) {
            // Only the first line of the message becomes the title. A 250-character first line is
            // cut to 200, and an empty first line leaves "default".
            String[] strs = specialMsg.split("\n");
            String desc = specialMsg;
            if (strs != null && strs[0] != null) {
                desc = strs[0];
            }
            title = !TextUtils.isEmpty(desc) ? (desc.length() > SUB_END ? desc.substring(SUB_START, SUB_END) : desc) : title;
        }
        CityBean cityInfo = null;
        String cityName = "未知";
        // A failed city lookup is only logged, and cityName keeps its fixed fallback text.
        try {
            GeoService cityProvider = CityProvider.instance(mContext);
            cityInfo = cityProvider.getCity(cityProvider.getLocationCityID());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (cityInfo != null) {
            cityName = cityInfo.cityName;
        }

        String net = AppProvider.instance().getNetworkStatus();
        String uuid = AppProvider.instance().getUUID();
        String time = String.valueOf(System.currentTimeMillis());
        // metric is filled from the first stack frame inside formatStackMessage and attached to
        // the request below.
        StackFrame[] stackTrace = StackTraceHelper.convertJsStackTrace(stack);
        MRNErrorRequest.DynamicMetric metric = new MRNErrorRequest.DynamicMetric();
        String detail = formatStackMessage(specialMsg, stackTrace, metric);

        try {
            // Environment text follows the stack; if building it throws, detail keeps just the
            // stack.
            detail = detail + "\n环境详细信息:" + logan(logs);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (instance != null) {
            if (!TextUtils.isEmpty(instance.currentModuleName)) {
                pageName = instance.currentModuleName;
            }
            if (instance.bundle != null && instance.bundle.location != null) {
                // Every occurrence of the bundle dir is removed from the location. Name "foo",
                // version "1.0", timestamp 123, dir "/d/" and location "/d/index.js" give
                // "foo/1.0/123index.js".
                String sourcemapPath = instance.bundle.location.replace(instance.bundle.dir, "");
                // bundleName and bundleVersion stay "" unless the bundle has a location, a name
                // and a version.
                if (instance.bundle.name != null && instance.bundle.version != null) {
                    bundleName = instance.bundle.name;
                    bundleVersion = String.format("%s/%s/%s%s", instance.bundle.name, instance.bundle.version, String.valueOf(instance.bundle.timestamp), sourcemapPath);
                }
            }
            instance.updateError();
        }

        MRNErrorRequest mRNErrorRequest = new MRNErrorRequest(bundleName, pageName, bundleVersion, "jsError", title, type, cityName, net, "MRN", "Android", uuid, time, detail);
        mRNErrorRequest.dynamicMetric = metric;
        List<MRNErrorRequest> list = new ArrayList();
        list.add(mRNErrorRequest);
        // The service receives a JSON array even though it holds one request.
        final JsonArray array = (new Gson()).toJsonTree(list).getAsJsonArray();

        try {
            final String mFlag = "1";
            final String referer = bundleName;
            // The upload starts only when the task runs and subscribes. A rejected submission is
            // caught below and just logged.
            this.mExecutor.execute(new Runnable() {
                public void run() {
                    MRNJSCallExceptionHandler.this.mAPILogService.log(referer, mFlag, array.toString()).subscribe(responseObserver);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns this so calls can be chained; null and duplicate handlers are ignored.
     */
    public synchronized MRNJSCallExceptionHandler addJSCallExceptionHandler(JSCallExceptionHandler jsCallExceptionHandler) {
        if (jsCallExceptionHandler != null && !jsCallExceptionHandlers.contains(jsCallExceptionHandler)) {
            jsCallExceptionHandlers.add(jsCallExceptionHandler);
        }

        return this;
    }

    /**
     * Scans the instance pool for the instance whose ReactInstanceManager holds this handler,
     * compared by equals. It returns the first match, or null when none matches or the scan
     * throws.
     */
    public MRNInstance getMRNInstance() {
        try {
            for (MRNInstance instance : MRNInstancePool.getPool().getQueue()) {
                if (instance != null) {
                    JSCallExceptionHandler jsCallExceptionHandler = ReflectUtil.getJSCallExceptionHandler(instance.getReactInstanceManager());
                    if (jsCallExceptionHandler != null && jsCallExceptionHandler.equals(this)) {
                        return instance;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleException(final String title, final ReadableArray stack) {
        // Exceptions with an empty title or no stack are dropped entirely.
        if (!TextUtils.isEmpty(title) && stack != null) {
            final MRNInstance instance = getMRNInstance();
            if (instance != null) {
                System.out.println("MRNJSCallExceptionHandler useFakeApp:" + instance.useFakeApp);
                // An init failure on a fake-app instance with no attached root view and at most
                // two retries only notifies the instance and logs. It is not reported, delegated
                // or shown.
                if (instance.useFakeApp && instance.getReactInstanceManager() != null && !ReflectUtil.hasAttachedRootView(instance.getReactInstanceManager()) && instance.retryCount <= 2) {
                    if ("Module AppRegistry is not a registered callable module (calling runApplication)".equals(title)) {
                        System.out.println("mrn initerror");
                        instance.notifyInitFail();
                        Babel.logRT("mrn_init_error", title + this.logan(""));
                        return;
                    }
                }
            }

            MRNLogan.i("MRNLogan", "MRNJSException handleException");
            // reportError runs with whatever content LogUtils passes to this callback. isSoftType
            // is read when the callback runs, not when handleException is called.
            LogUtils.getInstance().reportLog("ReactNativeJNI", "E", new LogUtils.OnLogCatListener() {
                @Override
                public void logContent(String content) {
                    reportError(isSoftType, instance, title, stack, content);
                }
            });

            try {
                if (instance != null) {
                    MRNDashboard.newInstance().appendInstance(instance).sendJSException();
                    if (instance.bundle != null) {
                        MetricsUtil.addJSExceptionEvent(instance.bundle.name, instance.bundle.version);
                    }
                }
                // Soft exceptions are still reported and counted, but never reach delegates or the
                // error UI.
                if (this.isSoftType) {
                    return;
                }

                // Delegates run in registration order while the monitor is held, so add and remove
                // on other threads wait until they finish.
                synchronized (this) {
                    if (this.jsCallExceptionHandlers != null && this.jsCallExceptionHandlers.size() > 0) {
                        for (JSCallExceptionHandler jsCallExceptionHandler : this.jsCallExceptionHandlers) {
                            if (jsCallExceptionHandler != null) {
                                jsCallExceptionHandler.handleException(title, stack);
                            }
                        }
                    }
                }

                // Outside DEBUG the error view is always shown, and the dialog only when not
                // APP_ONLINE.
                if (!Environments.DEBUG) {
                    MRNErrorUtil.showErrorView(instance.getReactInstanceManager().getCurrentReactContext());
                    if (Environments.APP_ONLINE) {
                        return;
                    }

                    MRNErrorUtil.showErrorDialog(instance.getReactInstanceManager().getCurrentReactContext());
                }

            } catch (Throwable th) {
                // Any Throwable from the dashboard, metrics, delegate or UI steps is logged here
                // instead of propagating to the caller.
                MRNLogan.babel("mrn_handle_exception_error", th);
            }
        }
    }

    /**
     * Synchronized so a removal cannot interleave with delegate iteration in handleException.
     */
    public synchronized void removeJSCallExceptionHandler(JSCallExceptionHandler jsCallExceptionHandler) {
        if (jsCallExceptionHandler != null) {
            this.jsCallExceptionHandlers.remove(jsCallExceptionHandler);
        }

    }

    /**
     * Takes effect for the next handleException and for report callbacks that have not yet run.
     */
    public void setSoftType(boolean softType) {
        this.isSoftType = softType;
    }
}
