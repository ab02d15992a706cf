/*
 * Runs a debugging panel that, while enabled and not online, sends periodic performance samples
 * over the React Native remote-debugger websocket. setRNDebuggerEnabled stores the flag, starts a
 * singleton Looper thread on first enable, waits for its Handler, and gives it the debugger client
 * and socket read out of React Native internals by reflection. A one-second java.util.Timer then
 * posts an empty message to that Handler on each tick. The handler builds a WebsocketMessage from
 * FPS, memory, CPU and JS-to-native timing values and sends it. Disabling stops the timer, drops
 * the thread's socket references and clears the timing data, but leaves the thread running for
 * reuse.
 */
package com.meituan.android.mrn.debug.websocket;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.c;
import com.facebook.react.devsupport.DevSupportManagerImpl;
import com.facebook.react.devsupport.JSDebuggerWebSocketClient;
import com.facebook.react.devsupport.WebsocketJavaScriptExecutor;
import com.meituan.android.cipstorage.m;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.websocket.message.CPUParameter;
import com.meituan.android.mrn.debug.websocket.message.FPSParameter;
import com.meituan.android.mrn.debug.websocket.message.MRTParameter;
import com.meituan.android.mrn.debug.websocket.message.MemoryParameter;
import com.meituan.android.mrn.debug.websocket.model.WebsocketMessage;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.MRNUtils;
import com.meituan.android.paladin.b;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.WebSocket;

public final class MRNDebuggerPanelManager {

    private final static int DELAY_TIME = 1000;

    /**
     * React context of the bundle named on the first enable; set back to null on disable.
     */
    public static ReactContext debugContext = null;

    private static m mStorageCenter;

    private static SendDebugMessageThread sendDebugMessageThread;

    private static Handler messageHandler;

    static {
        b.a("e0eeb3705cdb55ae18011e9e4ae53be6");
    }

    private MRNDebuggerPanelManager() {

    }

    /**
     * Uses the static online flag, whereas the bridge module asks Environments.isOnline with a
     * context.
     */
    public static boolean isDebug() {
        return !Environments.APP_ONLINE;
    }

    public static boolean isRNDebuggerEnabled() {
        // Storage is created on first use from the application context; setRNDebuggerEnabled may
        // already have created it from a React context.
        if (MRNDebuggerPanelManager.mStorageCenter == null) {
            MRNDebuggerPanelManager.mStorageCenter = c.a(AppContextGetter.getContext());
        }
        // The panel flag reads as false when nothing has been stored yet.
        return MRNDebuggerPanelManager.mStorageCenter.b("mrn_remote_debugger_panel", false);
    }

    public static void setRNDebuggerEnabled(boolean enabled, ReactApplicationContext context, String bundleName) {
        if (MRNDebuggerPanelManager.mStorageCenter == null) {
            MRNDebuggerPanelManager.mStorageCenter = c.a(context);
        }
        MRNDebuggerPanelManager.mStorageCenter.a("mrn_remote_debugger_panel", enabled);

        if (enabled) {
            // The thread is created and started only on the first enable; getMessageHandler blocks
            // until run() has built the Handler, so timer ticks find it set. setDebugContext also
            // runs only on this first enable.
            if (sendDebugMessageThread == null) {
                sendDebugMessageThread = SendDebugMessageThread.getInstance();
                sendDebugMessageThread.start();
                messageHandler = sendDebugMessageThread.getMessageHandler();
                setDebugContext(bundleName);
            }
            // Client and socket are looked up again on every enable, even when the thread already
            // exists; either may be null, and the handler then retries the lookup on later ticks.
            JSDebuggerWebSocketClient client = getJSDebuggerWebSocketClient();
            WebSocket webSocket = getWebSocket(client);
            sendDebugMessageThread.setClientAndWebsocket(client, webSocket);
            // sendMessage starts the timer only when none is running and the app is not online.
            sendMessage();
        } else {
            // Cancelling ends the Timer's thread; task is reset to null so a later enable builds a
            // fresh timer.
            if (task != null) {
                task.stop();
                task = null;
            }
            if (sendDebugMessageThread != null) {
                // Only the socket references are dropped; the Looper thread and its Handler stay
                // alive for the next enable.
                sendDebugMessageThread.clear();
            }
            MRTParameter.getInstance().clear();
            debugContext = null;
        }
    }

    public static void setDebugContext(String bundleName) {
        // An empty or null name leaves debugContext unchanged.
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        MRNInstance instance = MRNInstanceManager.getInstance().getInstanceById(bundleName);
        if (instance != null) {
            debugContext = instance.getReactInstanceManager().getCurrentReactContext();
        }
    }

    private static SendMessageTimerTask task;

    private static void buildTimer() {
        // Period is 1000 ms with no initial delay; each tick only posts message 0, so sampling and
        // sending happen on the Looper thread rather than the Timer thread.
        task = new SendMessageTimerTask(1000, new TimerTask() {
            @Override
            public void run() {
                if (sendDebugMessageThread != null && messageHandler != null) {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
        task.start();
    }

    public static void sendMessage() {
        if (!isDebug()) return;
        if (task == null) {
            buildTimer();
        }
    }

    /**
     * Reads the debugger websocket client of the current scene's dev support manager via reflection.
     *
     * @return the client, or null if it cannot be obtained
     */
    public static JSDebuggerWebSocketClient getJSDebuggerWebSocketClient() {
        // Any failure along the chain, such as a null root view or a dev support manager of
        // another class causing ClassCastException, is swallowed and yields null.
        try {
            IMRNScene currentScene = MRNUtils.getCurrentScene();
            if (currentScene == null)
                return null;
            ReactRootView reactRootView = currentScene.getReactRootView();
            ReactInstanceManager reactInstanceManager = reactRootView.getReactInstanceManager();
            DevSupportManagerImpl devSManager = (DevSupportManagerImpl) reactInstanceManager.getDevSupportManager();
            // The names must match fields of the React Native classes in use; getFieldValue
            // returns null for a missing field, and the cast passes that null through.
            WebsocketJavaScriptExecutor executor = (WebsocketJavaScriptExecutor) getFieldValue("executor", devSManager);
            return (JSDebuggerWebSocketClient) getFieldValue("mWebSocketClient", executor);
        } catch (Throwable throwable) {

        }
        return null;
    }

    public static WebSocket getWebSocket(JSDebuggerWebSocketClient webSocketClient) {
        if (webSocketClient == null)
            return null;
        try {
            return (WebSocket) getFieldValue("mWebSocket", webSocketClient);
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * Searches the runtime class and its superclasses and bypasses access checks; a null object or
     * missing field is printed and returns null instead of throwing.
     */
    private static Object getFieldValue(String fieldName, Object object) {
        try {
            Field field = findField(fieldName, object.getClass());
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Field findField(String fieldName, Class type) throws NoSuchFieldException {
        Class<?> searchType = type;

        // The walk stops before Object, and the most derived declaration wins when a superclass
        // field has the same name.
        while (Object.class != searchType && searchType != null) {

            Field[] fields = searchType.getDeclaredFields();
            for (Field field : fields) {
                if (fieldName.equals(field.getName())) {
                    return field;
                }
            }

            searchType = searchType.getSuperclass();
        }

        throw new NoSuchFieldException("Field "
                + fieldName
                + " not found for class "
                + type);
    }

    /**
     * Looper thread that owns the sampling parameters and does all sampling and sending when its
     * Handler receives a message.
     */
    public static class SendDebugMessageThread extends Thread {

        /**
         * Lock and condition used to hand the Handler created in run() to the thread that calls
         * getMessageHandler.
         */
        private final Object mSync = new Object();

        private JSDebuggerWebSocketClient jsDebuggerWebSocketClient;

        private WebSocket webSocket;

        private MemoryParameter memoryParam;
        private CPUParameter cpuParam;
        private FPSParameter fpsParam;
        private MRTParameter mrtParam;

        /**
         * Static, so it is shared by every instance; it is separate from the outer class's field
         * of the same name, which receives it through getMessageHandler.
         */
        private static Handler messageHandler;

        private SendDebugMessageThread() {
            memoryParam = new MemoryParameter();
            cpuParam = new CPUParameter();
            // FPS sampling needs a React context; when none is current yet, fpsParam stays null
            // and the handler tries again on a later tick.
            ReactContext reactContext = getReactContext();
            if (reactContext != null) {
                fpsParam = new FPSParameter(reactContext);
            }
            mrtParam = MRTParameter.getInstance();
        }

        public ReactContext getReactContext() {
            IMRNScene currentScene = MRNUtils.getCurrentScene();
            if (currentScene == null)
                return null;
            ReactRootView reactRootView = currentScene.getReactRootView();
            if (reactRootView != null) {
                ReactInstanceManager reactInstanceManager = reactRootView.getReactInstanceManager();
                if (reactInstanceManager != null) {
                    return reactInstanceManager.getCurrentReactContext();
                }
            }
            return null;
        }

        public void setClientAndWebsocket(JSDebuggerWebSocketClient client, WebSocket webSocket) {
            this.jsDebuggerWebSocketClient = client;
            this.webSocket = webSocket;
        }

        /**
         * Stores the instance in the outer class's static field under a class lock, so this and
         * setRNDebuggerEnabled share one thread.
         */
        public static SendDebugMessageThread getInstance() {
            if (sendDebugMessageThread == null) {
                synchronized (SendDebugMessageThread.class) {
                    if (sendDebugMessageThread == null) {
                        sendDebugMessageThread = new SendDebugMessageThread();
                    }
                }
            }
            return sendDebugMessageThread;
        }

        public void clear() {
            this.webSocket = null;
            this.jsDebuggerWebSocketClient = null;
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (mSync) {
                // The Handler binds to this thread's Looper because Looper.prepare ran first; it
                // is published under mSync so getMessageHandler can be woken.
                messageHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            // Each tick reads the socket again from the stored client; with no
                            // socket, the client itself is looked up again and the tick ends
                            // without sending.
                            webSocket = getWebSocket(jsDebuggerWebSocketClient);
                            if (webSocket == null) {
                                jsDebuggerWebSocketClient = getJSDebuggerWebSocketClient();
                                return false;
                            }
                            // When no React context exists, fpsParam is still null, the getValue
                            // call below throws, and the catch block discards the tick.
                            if (fpsParam == null && getReactContext() != null) {
                                fpsParam = new FPSParameter(getReactContext());
                            }
                            WebsocketMessage message = new WebsocketMessage();
                            message.mrnKey = "mrntest";
                            WebsocketMessage.Argument argument = new WebsocketMessage.Argument();
                            String fps = fpsParam.getValue();
                            // The FPS value is split on commas, with the first part going to ui
                            // and the second to js; for example "58,60" gives ui "58" and js "60",
                            // and a missing part becomes "0".
                            String[] fpsStr = fps.split(",");
                            argument.ui = !TextUtils.isEmpty(fps) && fpsStr.length > 0 ? String.valueOf(fpsStr[0]) : "0";
                            argument.js = !TextUtils.isEmpty(fps) && fpsStr.length > 1 ? String.valueOf(fpsStr[1]) : "0";
                            argument.memory = memoryParam.getValue();
                            argument.cpu = cpuParam.getValue();
                            argument.jsToNativeTime = mrtParam.getValue();
                            message.argument = argument;
                            // Below API 19 the sample is built but not sent.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                return false;
                            }
                            webSocket.send(message.toString());
                        } catch (Exception e) {

                        }
                        // Returning false lets the Handler fall through to its own handleMessage,
                        // which does nothing by default.
                        return false;
                    }
                });

                // Wakes any thread blocked in getMessageHandler.
                mSync.notifyAll();
            }

            Looper.loop();
        }

        public Handler getMessageHandler() {
            synchronized (mSync) {
                // Waits only once, so an interrupt or a wakeup before the Handler exists returns
                // null.
                if (messageHandler == null) {
                    try {
                        mSync.wait();
                    } catch (InterruptedException ie) {
                    }
                }

                return messageHandler;
            }
        }
    }

    /**
     * Wraps one Timer and one TimerTask; a cancelled Timer or TimerTask cannot be scheduled again,
     * so each instance supports a single start.
     */
    public static class SendMessageTimerTask {
        private TimerTask task;
        private long time;
        private Timer timer;

        public SendMessageTimerTask(long time, TimerTask task) {
            this.task = task;
            this.time = time;

            if (timer == null) {
                timer = new Timer();
            }
        }

        public void start() {
            // Runs the task at once and then with a fixed delay of time milliseconds between runs,
            // on the Timer's own background thread.
            timer.schedule(task, 0, time);
        }

        public void stop() {
            if (timer != null) {
                timer.cancel();
                if (task != null) {
                    task.cancel();
                }
            }
        }
    }
}
