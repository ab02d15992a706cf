/*
 * Base for log collectors: keeps the context weakly and the given folder as the log location,
 * resolves the Application for lifecycle monitoring from that context, and requests no permissions
 * by default.
 */
package com.meituan.android.mrn.logCollector;

import android.app.Application;
import android.content.Context;
import android.support.annotation.CallSuper;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class BaseLogCollector extends BaseActivityLifecycleWorker implements ILogCollector<File>, IRequsetPermission {

    /**
     * Weak, so getContext returns null once the context is collected.
     */
    private WeakReference<Context> mContextWeakReference;
    private File mLogFile;

    public BaseLogCollector(Context context, File parentFolder) {
        this.mContextWeakReference = new WeakReference<>(context);
        // Stored as given and returned by getLog, so subclasses read and write this exact File.
        this.mLogFile = parentFolder;
    }

    protected Context getContext() {
        return mContextWeakReference.get();
    }

    @Override
    protected Application getApplication() {
        Context context = getContext();
        if (context != null) {
            try {
                // A cast failure is sent to onError and null is returned, which skips lifecycle
                // registration.
                return (Application) context.getApplicationContext();
            } catch (Throwable e) {
                onError(e);
            }
        }
        return null;
    }

    protected File getLogFile() {
        return getLog();
    }

    @CallSuper
    public File getLog() {
        return mLogFile;
    }

    /**
     * Null means no runtime permissions; subclasses override to list them.
     */
    public String[] getPermissions() {
        return null;
    }
}
