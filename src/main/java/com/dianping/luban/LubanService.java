package com.dianping.luban;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dianping.luban.utils.SecureKeyHolder;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ILuban;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's remote configuration (Luban): init starts the sync of the configuration modules
 * (LubanManager), get reads a module (asking the server for it when it is not kept yet), and each
 * key's listeners, and the linked network modules (NVLinker), hear when a module changes.
 */
public class LubanService implements ILuban {

    /** The device's union id, sent with each sync. */
    public interface UnionidCallback {
        String unionid();
    }

    /** Makes the URL each request goes to. */
    public interface UrlFactory {
        URL createUrl(String url) throws MalformedURLException;
    }

    static int appId;
    static String appVersion = "";
    static UnionidCallback unionidCallback;
    /** Where the sync and ack requests go: the URL as given, unless a debug setting points it elsewhere. */
    public static volatile UrlFactory urlFactory = new UrlFactory() {
        @Override
        public URL createUrl(String url) throws MalformedURLException {
            return new URL(url);
        }
    };

    private static volatile LubanService instance;

    private final LubanManager manager;
    private final Map<String, List<LubanChangeListener>> listeners = new HashMap<>();

    private LubanService(Context context) {
        manager = new LubanManager(context);
        manager.setChangeListener(new LubanChangeListener() {
            @Override
            public void onChange(String key, JsonObject value) {
                dispatch(key, value);
            }
        });
        // back in the foreground, the modules are brought up to date
        NVLinker.registerBackgroundStateListener(new NVLinker.AppBackgroundStateListener() {
            @Override
            public void onBackgroundStateChanged(boolean isBackground) {
                manager.onForegroundChanged(isBackground);
            }
        });
    }

    /** Starts the sync once; later calls change nothing. */
    public static void init(Context context, int id, UnionidCallback callback) {
        if (instance != null) {
            return;
        }
        synchronized (LubanService.class) {
            if (instance == null) {
                Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                appId = id;
                unionidCallback = callback;
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    appVersion = info.versionName == null ? "" : info.versionName;
                } catch (Exception e) {
                    appVersion = "";
                }
                // the session key for the acks when the config asks for TLS ("usetls")
                SecureKeyHolder.initKey();
                instance = new LubanService(app);
                NVLinker.setLuban(instance);
            }
        }
    }

    /** The service started by init (null before). */
    public static LubanService instance() {
        return instance;
    }

    /** The module kept under the key, or null (and the module is asked for). */
    @Override
    public JsonObject get(String key) {
        return get(key, null);
    }

    /** The module kept under the key for these params, or null (and the module is asked for). */
    public JsonObject get(String key, Map<String, String> params) {
        return manager.getModuleData(key, params);
    }

    /** Asks the server for the module again. */
    void update(String key, Map<String, String> params) {
        manager.requestModule(key, params);
    }

    public void registerChangeListener(String key, LubanChangeListener listener) {
        synchronized (listeners) {
            List<LubanChangeListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterChangeLinsener(String key, LubanChangeListener listener) {
        synchronized (listeners) {
            List<LubanChangeListener> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Points the sync at a test server's key (a debug setting, with urlFactory for its address; null undoes it). */
    public static void debugServerPublicKey(String x509Base64) {
        EcdhAesCipher.useServerPublicKey(x509Base64);
    }

    /** Whether the beta (test) servers are used. */
    public static boolean isBetaEnv() {
        return LubanManager.debugMode;
    }

    /** A sync answer has been handled; nothing here waits on it. */
    static void notifyX() {
    }

    private void dispatch(String key, JsonObject value) {
        List<LubanChangeListener> list;
        synchronized (listeners) {
            list = listeners.get(key) == null ? null : new ArrayList<>(listeners.get(key));
        }
        if (list != null) {
            for (LubanChangeListener l : list) {
                l.onChange(key, value);
            }
        }
        NVLinker.notifyLubanChanged(key, value);
    }
}
