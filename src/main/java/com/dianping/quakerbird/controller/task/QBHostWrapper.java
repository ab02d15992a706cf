/*
 * Runs a JavaScript controller for one piece of content on the shared JS engine's looper thread
 * and times each step with an AnchorEntry. The constructor registers the host with QBService and
 * creates the controller, inline when already on the JS thread and posted otherwise. Controller
 * calls are prefixed with the host id and method name and sent as "callPCMethod". onDestroy runs
 * the controller's onDestroy, then destroyPC, then removes the host. JS exceptions go through
 * onException, which reports them and passes them to an optional catcher on the main thread.
 */
package com.dianping.quakerbird.controller.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.quakerbird.QBService;
import com.dianping.quakerbird.QBUtils;
import com.dianping.quakerbird.controller.bridge.PCSCallback;
import com.dianping.quakerbird.controller.debug.LiveLoadOldClient;
import com.dianping.quakerbird.controller.jse.SingletonJSEngine;
import com.dianping.quakerbird.controller.monitor.AnchorEntry;
import com.dianping.quakerbird.controller.monitor.ExceptionCatcher;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 补充创建、启动、销毁过程监控
 * <p>
 */
public class QBHostWrapper implements ExceptionCatcher, QBHost {
    static {
        b.a("b5f84f983f9e34a48039f5fbdaffb1e2");
    }

    private static final String TAG = QBHostWrapper.class.getSimpleName();

    public static final String ALIAS_QB_TEST = "__for_QBTest_only__";
    private static final int MSG_ID_TIMEOUT = 0;
    private static final int MSG_ID_INTERVAL = 1;

    /**
     * Held weakly, so getContext can return null once the caller's context is collected; the
     * constructor uses it straight away while the argument is still live.
     */
    private final WeakReference<Context> context;
    public String alias = "UNKNOWN";
    private SingletonJSEngine jsEngine;

    private final JSONObject data;
    private final JSONObject option;
    private final String content;
    private final int[] logType;
    private final JSHandler jsHandler;
    private String mPageId;
    protected Handler uiHandler;

    protected ExceptionCatcher exceptionCatcher;
    protected final AnchorEntry anchorEntry;

    private HashMap<String, TimerInfo> timers = new HashMap<>();
    private static class JSHandler extends Handler {
        final WeakReference<QBHostWrapper> ref;

        JSHandler(Looper looper, QBHostWrapper wrapper) {
            super(looper);
            ref = new WeakReference<>(wrapper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
    private static class TimerInfo {
        PCSCallback callback;
        long time;
        int msgId;
    }

    /**
     * Registration with QBService comes before controller creation. The host id is read when the
     * create code runs, which can be before setHostId.
     */
    public QBHostWrapper(Context context, String content, int[] logType, JSONObject data, JSONObject option, String alias) {
        this.context = new WeakReference<>(context);
        this.jsEngine = SingletonJSEngine.instance(getContext());
        this.jsHandler = new JSHandler(jsEngine.getJSLooper(), this);

        // this should execute  on the main thread.
        this.uiHandler = new Handler(getContext().getMainLooper());
        this.anchorEntry = jsEngine.newAnchorHook();

        this.content = content;
        this.logType = logType;
        this.data = data;
        this.option = option;
        if (!TextUtils.isEmpty(alias)) {
            this.alias = alias;
        }
        QBService.instance().addHost(this);
        createController(content, option, data);
    }

    public QBHostWrapper(Context context, String content, int[] logType, JSONObject data, JSONObject option) {
        this(context, content, logType, data, option, null);
    }

    public QBHostWrapper(Context context, String content, int[] logType, JSONObject data) {
        this(context, content, logType, data, null);
    }

    public QBHostWrapper(Context context, String content, int[] logType) {
        this(context, content, logType, null, null);
    }

    /**
     * destroyController either runs inline or posts to the JS thread. Removal is posted
     * afterwards, so it always queues behind destroyPC. Exceptions are printed and swallowed.
     */
    private void destroy(final boolean shouldRemoveHost) {
        try {
            reset();
            destroyController();
            if (shouldRemoveHost) {
                postOnJSThread(new Runnable() {
                    @Override
                    public void run() {
                        QBService.instance().removeHost(QBHostWrapper.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(final Exception e) {
        String report = QBUtils.reportException(e, content, alias);
        if (LiveLoadOldClient.instance().running()) {
            LiveLoadOldClient.instance().sendMessage(report, 0);
        }
        if (exceptionCatcher != null) {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    exceptionCatcher.onException(e);
                }
            });
        }
    }

    public void setExceptionCatcher(ExceptionCatcher catcher) {
        exceptionCatcher = catcher;
    }

    /**
     * 当需要host进行onLoad的时候，调用此方法
     */
    @Override
    public void onLoad() {
        callControllerMethod("onLoad");
    }

    public void onDestroy() {
        onDestroy(true);
    }
    /**
     * From another thread, onDestroy queues ahead of destroyPC. On the JS thread onDestroy runs at
     * once, before destroyPC.
     */
    public void onDestroy(boolean shouldRemoveHost) {
        // On the JS thread a posted call would run after destroyPC, so onDestroy is called
        // synchronously instead.
        if (inJSThread()) {
            syncCallControllerMethod("onDestroy");
        } else {
            callControllerMethod("onDestroy");
        }
        destroy(shouldRemoveHost);
    }

    /**
     * set the id of this QBTaskHost
     *
     * @param id
     */
    @Override
    public void setHostId(String id) {
        mPageId = id;
    }

    /**
     * return the id of this QBTaskHost
     */
    @Override
    public String getHostId() {
        return mPageId;
    }

    @NonNull
    public AnchorEntry getTimingAnchor() {
        return anchorEntry;
    }

    /**
     * return the context hold by this QBTaskHost
     */
    @Override
    public Context getContext() {
        return this.context != null ? this.context.get() : null;
    }

    public void postOnUIThread(Runnable r) {
        uiHandler.post(r);
    }

    public void postOnJSThread(Runnable r) {
        jsHandler.post(r);
    }

    /**
     * invoke a method defined in the picassoController
     */
    @Override
    public void callControllerMethod(final String methodName, final Object... args) {
        // Layout is [hostId, methodName, args...]. For example, callControllerMethod("onLoad")
        // sends [id, "onLoad"] to callPCMethod. args must not be null.
        final Object[] nArgs = new Object[2 + args.length];
        nArgs[0] = getHostId();
        nArgs[1] = methodName;
        if (args.length > 0) {
            System.arraycopy(args, 0, nArgs, 2, args.length);
        }
        postOnJSThread(new Runnable() {
            @Override
            public void run() {
                invokeMethod("callPCMethod", nArgs);
            }
        });
    }

    @Override
    public Value callback(String methodName, JSONObject params, JSONObject options) {
        final String controllerInfo = anchorEntry.wrapInvokeMethodProcess("callback", methodName, params, options);

        anchorEntry.start(controllerInfo);
        Value val;
        try {
            val = jsEngine.invokeMethod("callback", getHostId(), methodName, params, options);
        } catch (Exception e) {
            onException(e);
            val = new Value();
        }
        anchorEntry.end(controllerInfo);
        return val;
    }

    @Override
    public int[] getLogType() {
        return logType;
    }

    @Override
    public void writeLog(String module, boolean isWriteLog, long waitTime, String file, long localSize, long wifiSize, int logLevel, String[] uploadTypes) {
        // Only the module text and the level, as a string, reach the controller as {"log",
        // "type"}; the other parameters are not used.
        callControllerMethod("onLoganLog", new JSONBuilder().put("log", module).put("type", "" + logLevel).toJSONObject());
    }

    @WorkerThread
    public Value syncCallControllerMethod(String methodName, Object... args) {
        final Object[] nArgs = new Object[2 + args.length];
        nArgs[0] = getHostId();
        nArgs[1] = methodName;
        if (args.length > 0) {
            System.arraycopy(args, 0, nArgs, 2, args.length);
        }
        return invokeMethod("callPCMethod", nArgs);
    }

    private void syncCreateController(String content, Object... args) {
        anchorEntry.start(AnchorEntry.CONTROLLER_CREATE);
        try {
            jsEngine.loadJSCode(jsEngine.generateCreatePCCode(getHostId(), content, args),
                    TextUtils.isEmpty(alias) ? "unknown" : alias);
        } catch (final Exception e) {
            onException(e);
        }
        anchorEntry.end(AnchorEntry.CONTROLLER_CREATE);
    }

    /**
     * prepare is marked on the calling thread and start and end on the JS thread, so the prepare
     * part of the cost is the time spent waiting in the JS queue.
     */
    private void createController(final String content, final Object... args) {
        anchorEntry.prepare(AnchorEntry.CONTROLLER_CREATE);
        if (inJSThread()) {
            syncCreateController(content, args);
        } else {
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    syncCreateController(content, args);
                }
            });
        }
    }

    private void syncDestroyController() {
        anchorEntry.start(AnchorEntry.CONTROLLER_DESTROY);
        invokeMethod("destroyPC", getHostId());
        anchorEntry.end(AnchorEntry.CONTROLLER_DESTROY);
    }

    private void destroyController() {
        anchorEntry.prepare(AnchorEntry.CONTROLLER_DESTROY);
        if (inJSThread()) {
            syncDestroyController();
        } else {
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    syncDestroyController();
                }
            });
        }
    }

    protected boolean inJSThread() {
        return Looper.myLooper() == jsEngine.getJSLooper();
    }

    protected boolean inMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private Value invokeMethod(final String methodName, final Object... args) {
        // Each call gets its own unique key, so concurrent invokes keep separate anchors.
        final String controllerInfo = anchorEntry.wrapInvokeMethodProcess(methodName, args);
        anchorEntry.prepare(controllerInfo);
        // Off the JS thread the runnable calls invokeMethod again, which builds a second key and
        // records its own anchors inside the outer start and end.
        if (!inJSThread()) {
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    anchorEntry.start(controllerInfo);
                    invokeMethod(methodName, args);
                    anchorEntry.end(controllerInfo);
                }
            });
            return new Value();
        } else {
            // currentHost points at this host only while the JS call runs; exceptions are caught,
            // so it is always cleared afterwards.
            QBService.instance().currentHost = new WeakReference<>(this);
            Value val;
            anchorEntry.start(controllerInfo);
            try {
                val = jsEngine.invokeMethod(methodName, args);
            } catch (Exception e) {
                onException(e);
                val = new Value();
            } finally {
                anchorEntry.end(controllerInfo);
            }
            QBService.instance().currentHost.clear();
            return val;
        }
    }

    public void reCreate(String content) {
        // The stored option and data are reused with the new content, but the content field is not
        // replaced, so getJSContent still returns the original.
        createController(content, option, data);
    }

    public String getJSContent() {
        return content;
    }

    /**
     * Timers are keyed by the callback's id. The delayed message carries the TimerInfo so that
     * clearTimer can find that exact message.
     */
    public void setTimer(long time, PCSCallback callback, boolean interval) {
        TimerInfo info = new TimerInfo();
        info.callback = callback;
        info.time = time;
        info.msgId = interval ? MSG_ID_INTERVAL : MSG_ID_TIMEOUT;
        timers.put(callback.getCallbackId(), info);
        Message message = Message.obtain(jsHandler, info.msgId, info);
        jsHandler.sendMessageDelayed(message, time);
    }

    public void clearTimer(String cbId) {
        TimerInfo info = timers.remove(cbId);
        if (info != null) {
            // removeMessages matches both the message id and the same TimerInfo object, so other
            // timers on the handler are left in place.
            jsHandler.removeMessages(info.msgId, info);
        }
    }

    public void clearTimers() {
        timers.clear();
    }

    public void reset() {
    }
}
