package dianping.com.nvlinker;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dianping.com.nvlinker.stub.ILuban;
import dianping.com.nvlinker.stub.ILubanChangeListener;
import dianping.com.nvlinker.stub.IQuakerbird;
import dianping.com.nvlinker.stub.ISharkPushReceiver;

/**
 * Links the network modules without their depending on each other: the app's context and ids
 * (from NVGlobal), the remote configuration (Luban) and log upload (Quakerbird) once they register,
 * listeners for configuration changes and pushed commands, and the app's background state.
 */
public class NVLinker {

    public interface AppBackgroundStateListener {
        void onBackgroundStateChanged(boolean isBackground);
    }

    /** The push module: subscribes a command whose pushes it hands to notifySharkPush. */
    public interface SharkPushRegistrar {
        void register(String command);
    }

    private static volatile ILuban luban;
    private static volatile IQuakerbird quakerbird;
    private static volatile SharkPushRegistrar sharkPushRegistrar;
    private static volatile boolean background;
    private static final Map<String, List<ILubanChangeListener>> lubanCallbacks = new HashMap<>();
    private static final Map<String, List<ISharkPushReceiver>> sharkPushCallbacks = new HashMap<>();
    private static final List<AppBackgroundStateListener> backgroundListeners = new ArrayList<>();

    public static boolean isLinkerInit() {
        return NVGlobal.isInit();
    }

    public static Context getContext() {
        return NVGlobal.context();
    }

    public static int getAppID() {
        return NVGlobal.appId();
    }

    public static String getUnionID() {
        return NVGlobal.unionid();
    }

    public static ILuban getLuban() {
        return luban;
    }

    public static void setLuban(ILuban l) {
        luban = l;
    }

    public static IQuakerbird getQuakerbird() {
        return quakerbird;
    }

    public static void setQuakerbird(IQuakerbird q) {
        quakerbird = q;
    }

    public static synchronized void registerLubanCallback(String key, ILubanChangeListener listener) {
        List<ILubanChangeListener> list = lubanCallbacks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lubanCallbacks.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Tells the listeners of the key that its configuration changed (called by the Luban module). */
    public static void notifyLubanChanged(String key, com.google.gson.JsonObject value) {
        List<ILubanChangeListener> list;
        synchronized (NVLinker.class) {
            list = lubanCallbacks.get(key) == null ? null : new ArrayList<>(lubanCallbacks.get(key));
        }
        if (list != null) {
            for (ILubanChangeListener l : list) {
                l.onChange(key, value);
            }
        }
    }

    public static synchronized void registerSharkPushCallback(String command, ISharkPushReceiver receiver) {
        List<ISharkPushReceiver> list = sharkPushCallbacks.get(command);
        if (list == null) {
            list = new ArrayList<>();
            sharkPushCallbacks.put(command, list);
            if (sharkPushRegistrar != null) {
                sharkPushRegistrar.register(command);
            }
        }
        if (!list.contains(receiver)) {
            list.add(receiver);
        }
    }

    /** Set by the push module when it starts: the commands registered so far are subscribed, and later ones as they come. */
    public static synchronized void setSharkPushRegistrar(SharkPushRegistrar registrar) {
        sharkPushRegistrar = registrar;
        if (registrar != null) {
            for (String command : sharkPushCallbacks.keySet()) {
                registrar.register(command);
            }
        }
    }

    /** Hands pushed data to the receivers of the command (called by the push module). */
    public static void notifySharkPush(String command, byte[] data) {
        List<ISharkPushReceiver> list;
        synchronized (NVLinker.class) {
            list = sharkPushCallbacks.get(command) == null ? null : new ArrayList<>(sharkPushCallbacks.get(command));
        }
        if (list != null) {
            for (ISharkPushReceiver r : list) {
                r.onReceive(command, data);
            }
        }
    }

    public static boolean isAppBackground() {
        return background;
    }

    public static synchronized void registerBackgroundStateListener(AppBackgroundStateListener listener) {
        if (!backgroundListeners.contains(listener)) {
            backgroundListeners.add(listener);
        }
    }

    /** Records the app going to or coming from the background and tells the listeners. */
    public static void setAppBackground(boolean isBackground) {
        background = isBackground;
        List<AppBackgroundStateListener> list;
        synchronized (NVLinker.class) {
            list = new ArrayList<>(backgroundListeners);
        }
        for (AppBackgroundStateListener l : list) {
            l.onBackgroundStateChanged(isBackground);
        }
    }
}
