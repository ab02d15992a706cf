/*
 * Holds one shared ExtendProvider and forwards every provider query to it, so other code can reach
 * the logger, config file, thread pool, reporters, HTTP scheduler and matrix config through a
 * single object. A provider must be installed with setProvider first; each getter except
 * getEnvironment checks for a missing provider and returns null instead of calling through. The
 * wrappers in the extendwrapper package read their targets from this manager.
 */
package com.sankuai.xm.extend;

import com.sankuai.xm.extendwrapper.LoggerWrapper;
import com.sankuai.xm.network.HttpScheduler;
import com.sankuai.xm.threadpool.ThreadPool;

public class ExtendManager implements ExtendProvider {

    private ExtendProvider provider;
    private static ExtendManager instance;

    static {
        com.meituan.android.paladin.b.a("57f771d6daa0ead2d70ef692c5e42104");
    }

    private ExtendManager() {
        provider = null;
    }

    /**
     * Creates the instance on the first call. The second null check inside the class lock makes a
     * thread that waited on the lock reuse the instance that another thread already made.
     */
    public static ExtendManager getInstance() {
        if (instance == null) {
            synchronized (ExtendManager.class) {
                if (instance == null) {
                    instance = new ExtendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the provider without taking a lock, and passing null puts the null-checking getters
     * back on their null path. The other wrappers read the manager only in their own bindTarget,
     * which their getInstance runs once at creation, so they do not see a later provider until
     * their bindTarget runs again.
     */
    public void setProvider(ExtendProvider provider) {
        this.provider = provider;
        // the logger wrapper caches its target, so rebind it to the new provider
        LoggerWrapper.getInstance().bindTarget();

    }

    @Override
    public Environment2 getEnvironment() {
        return provider.getEnvironment();
    }

    @Override
    public Logger getLogger() {
        // The getters below all follow this pattern. Callers, including each wrapper's bindTarget,
        // must be ready for null when no provider has been set.
        if (provider == null)
            return null;
        return provider.getLogger();
    }

    @Override
    public ConfigFile getConfigFile() {
        if (provider == null)
            return null;
        return provider.getConfigFile();
    }

    @Override
    public ThreadPool getThreadPool() {
        if (provider == null)
            return null;
        return provider.getThreadPool();
    }

    @Override
    public DataReportMagic getDataReportMagic() {
        if (provider == null)
            return null;
        return provider.getDataReportMagic();
    }

    @Override
    public DataReportCat getDataReportCat() {
        if (provider == null)
            return null;
        return provider.getDataReportCat();
    }

    @Override
    public DataReportTraffic getDataReportTraffic() {
        if (provider == null)
            return null;
        return provider.getDataReportTraffic();
    }

    @Override
    public HttpScheduler getHttpScheduler() {
        if (provider == null)
            return null;
        return provider.getHttpScheduler();
    }

    @Override
    public MatrixConfig getMatrixConfig() {
        if (provider == null)
            return null;
        return provider.getMatrixConfig();
    }
}
