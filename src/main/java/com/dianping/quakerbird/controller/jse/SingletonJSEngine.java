/*
 * Hosts one JavaScript engine for the process on a dedicated looper thread and exposes calls into
 * it. The private constructor starts that thread and posts the setup task, which creates the
 * normal executor and runs initJSBuiltin on it. initJSBuiltin registers bundles, injects the
 * native bridge, require, log and timer functions, and runs the matrix script. Later calls such as
 * loadJSCode and invokeMethod must run on that thread, and they go to whichever executor
 * getJSExecutor returns. switchToDebugExecutor runs the same setup against a WebSocket engine and
 * then recreates every wrapped host.
 */
package com.dianping.quakerbird.controller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.jscore.JSRuntimeException;
import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.SOLibraryLoader;
import com.dianping.jscore.Value;
import com.dianping.jscore.model.Encoding;
import com.dianping.quakerbird.QBEnvironment;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.QBUtils;
import com.dianping.quakerbird.controller.JSBundleManager;
import com.dianping.quakerbird.controller.annotation.AnnotationUtil;
import com.dianping.quakerbird.controller.bridge.PCSBImpl;
import com.dianping.quakerbird.controller.debug.LiveLoadOldClient;
import com.dianping.quakerbird.controller.debug.WebSocketJSEngine;
import com.dianping.quakerbird.controller.monitor.AnchorEntry;
import com.dianping.quakerbird.controller.task.QBHost;
import com.dianping.quakerbird.controller.task.QBHostWrapper;
import com.facebook.soloader.SoLoader;
import com.meituan.android.paladin.b;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SingletonJSEngine {
    /**
     * Volatile so the double-checked locking in instance(Context) never publishes a half-built
     * engine to another thread.
     */
    private static volatile SingletonJSEngine instance;

    /**
     * The handler for the JS thread. Every engine call and every timer callback is queued here, so
     * script execution is serialized on one looper.
     */
    private final Handler jsHandler;

    static {
        b.a("99ed33f9a4fe8a13569db148f61f4d50");
    }

    private static final String TAG = SingletonJSEngine.class.getSimpleName();

    public static final String QB_LOG_TAG = "qbTag";
    /**
     * Levels sent from script to picassoLog: 0 logs as error, 1 as warning, and any other number
     * as info.
     */
    public static final int TYPE_ERROR = 0;
    public static final int TYPE_WARNING = 1;
    public static final int TYPE_INFO = 2;

    /**
     * Once the debug engine is set it takes precedence over the normal executor. Nothing in this
     * class clears it, so the switch is one-way.
     */
    private IJSE getJSExecutor() {
        return webSocketJSExecutor != null ? webSocketJSExecutor : jsExecutor;
    }

    /**
     * Null until the setup task posted by the constructor has run on the JS thread.
     */
    private IJSE jsExecutor;

    private WebSocketJSEngine webSocketJSExecutor;

    private AnchorEntry globalAnchorEntry = new AnchorEntry();

    /**
     * The whole switch runs on the JS thread. The debug engine is assigned before initJSBuiltin
     * runs, so reloadModules inside it already injects into that engine through getJSExecutor.
     */
    public void switchToDebugExecutor(final String ip) {
        //切换前加载全部js
        jsHandler.post(new Runnable() {
            @Override
            public void run() {
                webSocketJSExecutor = new WebSocketJSEngine(ip);
                try {
                    // Blocks the JS thread for five seconds before setup. Everything else posted
                    // to the handler waits behind this.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initJSBuiltin(webSocketJSExecutor, QBEnvironment.globalContext);
                // Only QBHostWrapper hosts are recreated, each from its own stored script content,
                // so they run against the new engine.
                for (QBHost h : QBService.instance().allHosts()) {
                    if (h instanceof QBHostWrapper) {
                        QBHostWrapper qbHostWrapper = ((QBHostWrapper) h);
                        qbHostWrapper.reCreate(qbHostWrapper.getJSContent());
                    }
                }
            }
        });
    }

    public Looper getJSLooper() {
        return jsHandler.getLooper();
    }

    public boolean isInJSThread() {
        // A null handler counts as being on the JS thread. Otherwise the caller's looper must be
        // the handler's looper.
        return jsHandler == null || Looper.myLooper() == jsHandler.getLooper();
    }

    public AnchorEntry newAnchorHook() {
        // Each hook is built from the shared init timing entry.
        return new AnchorEntry(globalAnchorEntry);
    }

    private SingletonJSEngine(Context context) {
        // prepare runs on the calling thread. The matching start and end for "init_all" run later,
        // inside the task posted to the JS thread.
        globalAnchorEntry.prepare("init_all");
        final Context applicationContext = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("singleton_dp_qb_js");
        // Uncaught errors on the JS thread are logged with their full stack through both loggers,
        // not rethrown.
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                String stack = sw.toString();
                NovaCodeLog.e(SingletonJSEngine.class, "JSThread error", stack);
                Log.e("JSThread error", stack);
            }
        });
        handlerThread.start();
        jsHandler = new Handler(handlerThread.getLooper());
        // The handler queue is FIFO, so this setup runs before anything posted to jsHandler after
        // construction returns.
        jsHandler.post(new Runnable() {
            @Override
            public void run() {
                globalAnchorEntry.start("init_all");
                QBEnvironment.globalContext = applicationContext;
                // The shared context and logger are only filled in when unset, so values assigned
                // earlier elsewhere are kept.
                if (SOLibraryLoader.sContext == null) {
                    SOLibraryLoader.sContext = applicationContext;
                }
                if (SOLibraryLoader.sLogger == null) {
                    SOLibraryLoader.sLogger = new SOLibraryLoader.Logger() {
                        @Override
                        public void log(String tag, String msg) {
                            NovaCodeLog.e(SOLibraryLoader.class, tag, msg);
                        }
                    };
                }
                SoLoader.a(applicationContext, false);
                jsExecutor = new JSEWrapper();
                initJSBuiltin(jsExecutor, applicationContext);
                globalAnchorEntry.end("init_all");
            }
        });
    }

    /**
     * Holds the latest bridge table. The injected Encoding reads this field when it is encoded.
     */
    private JSONObject pcs_bridges;

    /**
     * Collects the bridge table again and re-injects it as the global __pcs_bridges. It targets
     * getJSExecutor(), not the executor passed to initJSBuiltin. The object encodes to the JSON
     * and exposes no functions.
     */
    private void reloadModules() {
        pcs_bridges = AnnotationUtil.collectAllBridges();
        getJSExecutor().injectGlobalJSObject("__pcs_bridges", new Encoding() {
            @Override
            public JSONObject encode() {
                return pcs_bridges;
            }

            @Override
            public String[] getFunctionNames() {
                return new String[0];
            }

            @Override
            public JavaScriptInterface[] getFunctions() {
                return new JavaScriptInterface[0];
            }
        });
    }

    @WorkerThread
    private void initJSBuiltin(final IJSE jsExecutor, final Context context) {
        initQBEnvironment(context);

        globalAnchorEntry.start("init_inject");
        reloadModules();
        jsExecutor.addJavaScriptInterface("nativeBridge", new PCSBImpl());
        jsExecutor.addJavaScriptInterface("nativeRequire", new JavaScriptInterface() {

            @Override
            public Value exec(Value[] args) {
                String moduleName = "";
                String jsBundle = "";
                try {
                    moduleName = args[0].string();
                    jsBundle = JSBundleManager.getJSBundle(moduleName);
                    jsExecutor.execJS(generateRequireCode(moduleName, JSBundleManager.getJSBundle(moduleName)), moduleName);
                    return new Value(true);
                } catch (Exception e) {
                    Log.e(TAG, QBUtils.reportException(e, jsBundle, moduleName));
                }
                return new Value(false);
            }
        });
        jsExecutor.injectGlobalJSObject("PCSEnvironment", QBEnvironment.getQBEnvironment(context));
        jsExecutor.addJavaScriptInterface("picassoLog", new JavaScriptInterface() {
            @Override
            public Value exec(Value[] args) {
                // A missing or non-numeric argument lands in the catch and still returns an empty
                // Value. The raw type is forwarded to the live-load client unchanged.
                try {
                    String msg = args[0].string();
                    int type = args[1].number().intValue();
                    switch (type) {
                        case TYPE_ERROR:
                            Log.e(QB_LOG_TAG, msg);
                            break;
                        case TYPE_WARNING:
                            Log.w(QB_LOG_TAG, msg);
                            break;
                        default:
                            Log.i(QB_LOG_TAG, msg);
                            break;
                    }
                    LiveLoadOldClient.instance().sendMessage(msg, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new Value();
            }
        });

        jsExecutor.addJavaScriptInterface("nativeSetTimeout", new JavaScriptInterface() {
            @Override
            public Value exec(Value[] args) {
                try {
                    final long time = args[0].number().longValue();
                    final long callbackId = args[1].number().longValue();
                    jsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                invokeMethod("callTimerCallback", callbackId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, time);
                    return new Value(callbackId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Value();
                }
            }
        });
        globalAnchorEntry.end("init_inject");
        globalAnchorEntry.start("init_matrix_js");
        // A JSRuntimeException in the matrix script is logged inside loadMatrixJS and does not
        // stop initialization.
        loadMatrixJS(jsExecutor, context);
        globalAnchorEntry.end("init_matrix_js");

        // The debug engine runs every registered bundle up front. The normal engine runs each one
        // only when nativeRequire is called.
        if (jsExecutor instanceof WebSocketJSEngine) {
            for (String module : JSBundleManager.allJSBundles()) {
                jsExecutor.execJS(generateRequireCode(module, JSBundleManager.getJSBundle(module)), module + "-bundle.js");
            }
        }
    }

    /**
     * Wraps a bundle in a CommonJS-style closure and registers its result. For example, ("a",
     * "module.exports=1") yields Picasso.registerModule('a', …), where the inner function gets a
     * fresh {exports:{}} and returns module.exports, so 1 is registered. The name is placed
     * between single quotes without escaping.
     */
    private String generateRequireCode(String moduleName, String script) {
        return String.format("Picasso.registerModule('%s',\n" +
                        "(function(__module){\n" +
                        "return (function(exports,module,require){\n" +
                        "    %s;\n" +
                        "    return module.exports;\n" +
                        "})(__module.exports,__module,Picasso.require)\n" +
                        "})({exports:{}}))",
                moduleName, script);
    }

    @WorkerThread
    private void initQBEnvironment(final Context context) {
        globalAnchorEntry.start("init_mapping");
        AnnotationUtil.initMappings(context);
        globalAnchorEntry.end("init_mapping");

        globalAnchorEntry.start("init_module_js");
        // Both core bundles are read from assets and registered under fixed module names, which
        // nativeRequire resolves later.
        JSBundleManager.registerJSBundle("@dp/picasso-controller", QBUtils.readAssetFile(context, "picasso-controller-bundle.js"));
        JSBundleManager.registerJSBundle("@dp/picasso", QBUtils.readAssetFile(context, "picassojs-bundle.js"));
        globalAnchorEntry.end("init_module_js");
    }

    @WorkerThread
    private void loadMatrixJS(IJSE executor, final Context context) {
        final String matrixJSContent = QBUtils.readAssetFile(context, "picasso-matrix.js");
        try {
            executor.execJS(matrixJSContent, "picasso-matrix");
        } catch (JSRuntimeException e) {
            Log.e(TAG, QBUtils.reportException(e, matrixJSContent, "picasso-matrix"));
        }
    }

    /**
     * Double-checked locking: only the first caller's context is used. Later calls return the
     * existing engine and ignore their argument.
     */
    public static SingletonJSEngine instance(final Context context) {
        if (instance == null) {
            synchronized (SingletonJSEngine.class) {
                if (instance == null) {
                    instance = new SingletonJSEngine(context);
                }
            }
        }
        return instance;
    }

    public Handler getJsHandler() {
        return jsHandler;
    }

    @WorkerThread
    public void loadJSCode(String code, String sourceUrl) throws JSRuntimeException {
        // Fails fast with thread and looper details when called from any other thread.
        if (!isInJSThread()) {
            throw new JSRuntimeException("JS Must be evaluated on js thread,please check the stack," +
                    "Current thread name is " + Thread.currentThread().getName() + ",current looper = " + Looper.myLooper() + ",js looper = " + jsHandler.getLooper());
        }
        getJSExecutor().execJS(code, sourceUrl);
    }

    @WorkerThread
    public Value invokeMethod(String method, Object... args) throws Exception {
        if (!isInJSThread()) {
            throw new JSRuntimeException("JS Must be evaluated on js thread,please check the stack," +
                    "Current thread name is " + Thread.currentThread().getName() + ",current looper = " + Looper.myLooper() + ",js looper = " + jsHandler.getLooper());
        }
        // Each argument is converted to a Value by its runtime type. null becomes an empty Value,
        // and Integer, Double, String, Boolean and JSONObject map directly. Anything else becomes
        // its string form, so the boxed long from nativeSetTimeout reaches script as "7", not 7.
        List<Value> argument = new ArrayList<>();
        for (Object a : args) {
            if (a == null) {
                argument.add(new Value());
            } else if (a instanceof JSONObject) {
                argument.add(new Value(((JSONObject) a)));
            } else if (a instanceof String) {
                argument.add(new Value((String) a));
            } else if (a instanceof Integer) {
                argument.add(new Value(((Integer) a).intValue()));
            } else if (a instanceof Double) {
                argument.add(new Value(((Double) a).doubleValue()));
            } else if (a instanceof Boolean) {
                argument.add(new Value(((Boolean) a).booleanValue()));
            } else if (a instanceof Value) {
                argument.add((Value) a);
            } else {
                argument.add(new Value(String.valueOf(a)));
            }
        }
        // The call always goes to a method on the global Picasso object of the current executor.
        return getJSExecutor().invokeMethod("Picasso", method, argument.toArray(new Value[]{}));
    }

    /**
     * 生成在 Picasso.prepareContext 准备的上下文中执行 code 的脚本
     */
    public String generateCreatePCCode(String method, String code, Object... a) {
        // Builds the argument list once and reuses it three times. For example, method "m" with
        // args ("x", 3, null) gives 'm','x',3,null. Strings are single-quoted without escaping.
        // Other values use toString, and null is written as null.
        StringBuilder params = new StringBuilder();
        params.append("'").append(method).append("'");
        for (Object o : a) {
            if (o instanceof String) {
                params.append(",").append("'").append(o.toString()).append("'");
            } else {
                params.append(",").append(o != null ? o.toString() : "null");
            }
        }
        String paramsString = params.toString();
        // The code becomes a function body with `this` and the context parameter both set to a
        // prepared context. Its Picasso parameter is that context's Picasso field, and require is
        // Picasso.require. prepareContext is called three times with the same arguments.
        return String.format(Locale.getDefault(),
                "(function (context,Picasso,require) { \n%s\n" +
                        "}).call(Picasso.prepareContext(%s),Picasso.prepareContext(%s),Picasso.prepareContext(%s).Picasso,Picasso.require);"
                , code, paramsString, paramsString, paramsString);
    }

    /**
     * 运行时注册Module
     */
    public void registerModuleClass(final Class clazz) {
        // Registers and re-injects the bridges at once when already on the JS thread. Otherwise it
        // posts the same two steps there, so the bridge table is only changed on that thread.
        if (isInJSThread()) {
            AnnotationUtil.innerRegisterModuleClass(clazz);
            reloadModules();
        } else {
            getJsHandler().post(new Runnable() {
                @Override
                public void run() {
                    AnnotationUtil.innerRegisterModuleClass(clazz);
                    reloadModules();
                }
            });
        }
    }

}
