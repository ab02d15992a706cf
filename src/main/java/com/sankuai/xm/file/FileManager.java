/*
 * Holds one process-wide set of file-transfer and proxy helpers, created eagerly with the
 * singleton, plus the application context and cache directory that init fills in. Proxy settings
 * are not stored here but passed straight on to ProxyGateway's static methods.
 */
package com.sankuai.xm.file;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.file.proxy.ProxyDispatcher;
import com.sankuai.xm.file.proxy.ProxyGateway;
import com.sankuai.xm.file.proxy.ProxyManager;
import com.sankuai.xm.file.transfer.DefaultTransferManager;
import com.sankuai.xm.file.transfer.FileTransferManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class FileManager {
    static {
        b.a("afa6161a930dec5a9ba1068582f6a7ef");
    }

    private AtomicBoolean initialized;
    private DefaultTransferManager transferHandler;
    private ProxyManager proxyManager;
    private FileTransferManager transferManager;
    private ProxyDispatcher proxyDispatcher;
    private String cacheDir;
    private Context appContext;

    /**
     * The holder class delays creating the singleton until getInstance first touches it, and class
     * initialization makes that creation thread-safe without locks.
     */
    private static class SingletonHolder {
        static final FileManager instance = new FileManager();
    }

    private FileManager() {
        initialized = new AtomicBoolean(false);
        transferHandler = new DefaultTransferManager();
        proxyManager = new ProxyManager();
        transferManager = new FileTransferManager();
        proxyDispatcher = new ProxyDispatcher();
        cacheDir = null;
        appContext = null;
    }

    public static FileManager getInstance() {
        return FileManager.SingletonHolder.instance;
    }

    // Only the first call takes effect.
    public void init(Context context) {
        // compareAndSet lets exactly one caller win even under races, so later calls change
        // nothing, even with a different context. Until init runs, getAppContext and getCacheDir
        // return null.
        if (initialized.compareAndSet(false, true)) {
            // Keeps the application context rather than the one passed in, so a short-lived
            // Activity is not held for the life of the process.
            appContext = context.getApplicationContext();
            cacheDir = (FileUtils2.getDirectory("cache/agent/").getAbsolutePath());
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public void forwardProxyParams(long pid, String salt, String username, String password) {
        ProxyGateway.forwardProxyParams(pid, salt, username, password);
    }

    public void setProxyType(int proxyType) {
        // The cast keeps only the low 16 bits: for example, 65537 becomes 1.
        ProxyGateway.setProxyType((short) proxyType);
    }

    public void setProxyHost(String proxyHost) {
        ProxyGateway.setProxyHost(proxyHost);
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public FileTransferManager getTransferManager() {
        return transferManager;
    }

    public ProxyDispatcher getProxyDispatcher() {
        return proxyDispatcher;
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }
}
