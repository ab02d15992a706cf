/*
 * A lazily initialised registry of app-supplied implementations for IM integration points such as
 * the image loader, map and crypto. init stores the application context and starts initialisation
 * on a thread pool. Initialisation maps each logical proxy name to a meta-data key read from
 * string resources, then records the implementation class name for every key present in the app's
 * manifest meta-data. getProxy instantiates that class on first request, wraps it in a dynamic
 * proxy for the matching interface and caches the proxy. initProxies and getProxyOrNull are
 * synchronized on the same instance.
 */
package com.sankuai.xm.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.dianping.dppos.R;
import com.sankuai.xm.integration.crypto.CryptoProxy2;
import com.sankuai.xm.integration.imageloader.ImageLoaderProxy;
import com.sankuai.xm.integration.map.MapProxy;
import com.sankuai.xm.integration.mediaeditor.MediaEditorProxy;
import com.sankuai.xm.integration.mediapicker.MediaPickerProxy;
import com.sankuai.xm.integration.mediapreviewer.MediaPreviewerProxy;
import com.sankuai.xm.integration.speech.SpeechProxy;
import com.sankuai.xm.log.Logger;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * xm 代理实现管理入口，可以在此处注入自己的实现
 *
 */
public class ProxyManager {
    /**
     * Application context set by init; initProxies does nothing until it is non-null.
     */
    private Context context;
    /**
     * Logical proxy name mapped to a pair: the implementation class name from meta-data, and the
     * cached dynamic proxy, which is null until first built.
     */
    private HashMap<String, Pair<String, Object>> proxyInfos = new HashMap<>();
    /**
     * Logical proxy name mapped to the manifest meta-data key that names its implementation.
     */
    private HashMap<String, String> proxyMetaNames = new HashMap<>();
    private boolean initialized = false;

    static {
        com.meituan.android.paladin.b.a("c60adfcffbd99709416638a7eeb5c077");
    }

    private ProxyManager() {
    }

    /**
     * If the context is missing, it returns without setting initialized, so a later call can retry
     * once init has stored a context.
     */
    private synchronized void initProxies() {
        if (initialized) {
            return;
        }
        if (context == null) {
            Logger.error("ProxyManager", "must call init before init proxies.");
            return;
        }

        long startTime = System.currentTimeMillis();

        // The meta-data keys are string resources, so the keys looked up can be changed through
        // resources instead of code.
        proxyMetaNames.put("Proxy_ImageLoader", context.getString(R.string.xm_sdk_integration_image_loader));
        proxyMetaNames.put("Proxy_Map", context.getString(R.string.xm_sdk_integration_map));
        proxyMetaNames.put("Proxy_Crypto", context.getString(R.string.xm_sdk_integration_crypto));
        proxyMetaNames.put("Proxy_Speech", context.getString(R.string.xm_sdk_integration_speech));
        proxyMetaNames.put("Proxy_MediaEditor", context.getString(R.string.xm_sdk_integration_media_editor));
        proxyMetaNames.put("Proxy_KNB", context.getString(R.string.xm_sdk_integration_knb));
        proxyMetaNames.put("Proxy_Media_Picker", context.getString(R.string.xm_sdk_integration_media_picker));
        proxyMetaNames.put("Proxy_Media_Previewer", context.getString(R.string.xm_sdk_integration_media_previewer));

        parseTargetMetadata();

        initialized = true;
        Logger.info("ProxyManager", "init take %d ms", System.currentTimeMillis() - startTime);
    }

    private void ensureInitialized() {
        if (!initialized) {
            initProxies();
        }
    }

    /**
     * Only names whose key exists in the meta-data get an entry. Any exception is logged and
     * leaves proxyInfos partly filled, yet initProxies still marks the manager initialized, so
     * parsing is not retried.
     */
    private void parseTargetMetadata() {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null)
                return;
            Set<String> names = applicationInfo.metaData.keySet();
            Iterator iter = proxyMetaNames.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (names.contains((String) entry.getValue())) {
                    Pair<String, Object> pair = Pair.create(applicationInfo.metaData.getString((String) entry.getValue()), null);
                    proxyInfos.put((String) entry.getKey(), pair);
                }
            }

        } catch (Exception ex) {
            Logger.exception("ProxyManager", ex, "parseTargetMetadata::failed");
        }
    }

    /**
     * Builds a fresh instance on each call: the class is loaded with ProxyManager's class loader
     * and must have an accessible no-argument constructor. The instance is not cached here, and
     * any failure is logged and returns null.
     */
    private <T> T obtainProxyTarget(String proxyInfoName) {
        Pair<String, Object> pair = proxyInfos.get(proxyInfoName);
        if (pair == null) {
            return null;
        }
        try {
            if (pair.second != null) {
                return (T) pair.second;
            }

            String className = pair.first;
            return (T) getClass().getClassLoader().loadClass(className).newInstance();
        } catch (Exception e) {
            Logger.exception("ProxyManager", e, "obtainProxyTarget::failed");
        }
        return null;
    }

    /**
     * The name must map to a known interface and have a meta-data entry, or the result is null;
     * for example "Proxy_KNB" is registered but has no interface here, so it always returns null.
     */
    private synchronized <T> T getProxyOrNull(String proxyName) {
        ensureInitialized();

        Class clazz = null;

        if ("Proxy_MediaEditor".equals(proxyName)) {
            clazz = MediaEditorProxy.class;
        } else if ("Proxy_ImageLoader".equals(proxyName)) {
            clazz = ImageLoaderProxy.class;
        } else if ("Proxy_Map".equals(proxyName)) {
            clazz = MapProxy.class;
        } else if ("Proxy_Speech".equals(proxyName)) {
            clazz = SpeechProxy.class;
        } else if ("Proxy_Crypto".equals(proxyName)) {
            clazz = CryptoProxy2.class;
        } else if ("Proxy_Media_Picker".equals(proxyName)) {
            clazz = MediaPickerProxy.class;
        } else if ("Proxy_MediaEditor".equals(proxyName)) {
            clazz = MediaEditorProxy.class;
        } else if ("Proxy_Media_Previewer".equals(proxyName)) {
            clazz = MediaPreviewerProxy.class;
        }


        if (clazz == null) {
            return null;
        }
        Pair<String, Object> pair = proxyInfos.get(proxyName);
        if (pair == null) {
            return null;
        }
        Object proxy = null;
        // The first successful call builds and caches the proxy. If the target cannot be created,
        // nothing is cached, and the next call tries again.
        if (pair.second != null) {
            proxy = pair.second;
        } else {
            Object proxyTarget = obtainProxyTarget(proxyName);
            if (proxyTarget != null) {
                ProxyInvocationHandler handler = new ProxyInvocationHandler();
                handler.setProxyTarget(proxyTarget);
                try {
                    proxy = Proxy.newProxyInstance(
                            clazz.getClassLoader(),
                            new Class[]{clazz},
                            handler);
                    // The proxy replaces the pair, which keeps the class name, so later calls
                    // return the same proxy instance.
                    proxyInfos.put(proxyName, Pair.create(pair.first, proxy));
                } catch (Exception e) {
                    Logger.exception("ProxyManager", e, "getProxyOrNull::failed");
                }
            }
        }
        return (T) proxy;
    }

    /**
     * The context is stored on the calling thread, but initialisation runs on the pool; a getProxy
     * call that arrives first runs initProxies itself, while holding the lock.
     */
    public static void init(Context context) {
        final ProxyManager proxyManager = getInstance();
        proxyManager.context = context.getApplicationContext();
        ThreadPoolScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                proxyManager.initProxies();
                // Creates one instance of the KNB implementation right after initialisation; the
                // result is discarded.
                getInstance().obtainProxyTarget("Proxy_KNB");
            }
        });
    }


    @Nullable
    public static <T> T getProxy(String proxyName) {
        return getInstance().getProxyOrNull(proxyName);
    }

    private static ProxyManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, thread-safely, on the first getInstance call.
     */
    private static final class SingletonHolder {
        static final ProxyManager INSTANCE = new ProxyManager();

    }
}
