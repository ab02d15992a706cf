/*
 * Process-wide singleton for state shared by the image loading and upload environments: the
 * application context, a network info helper and a content resolver, plus code log and monitor
 * service fields that callers inject. DPImageEnvironment and IMUploadEnvironment both call its
 * ensureInit first, and setup repeats until a call resolves an application context.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.meituan.android.paladin.b;

public class IMBaseEnvironment {

    static {
        b.a("3629367fb65d5328244a6707d12b36d1");
    }

    /**
     * Captured when this class is first initialized, for example by the first getInstance call,
     * not at process start.
     */
    public static final long INIT_TIME_MILLS = System.currentTimeMillis();

    private IMBaseEnvironment() {
    }

    private static class IMBaseEnvironmentInnerClass {
        static final IMBaseEnvironment INSTANCE = new IMBaseEnvironment();
    }

    public static IMBaseEnvironment getInstance() {
        return IMBaseEnvironmentInnerClass.INSTANCE;
    }

    public boolean inited = false;

    public Context applicationContext;

    public NetworkInfoHelper networkInfoHelper;

    /**
     * Assigned by callers, not by ensureInit, as is monitorService below.
     */
    public IMCodeLog codeLog;

    public IMMonitorService monitorService;

    public ContentResolver contentResolver;

    public static boolean isDebugging = false;

    public void ensureInit(Context context) {
        // NetworkInfoHelper is built even if applicationContext is null; contentResolver is then
        // null. Because applicationContext stays null, the next call with a context runs this
        // block again.
        if (applicationContext == null && context != null) {
            if (context instanceof Application) {
                applicationContext = (Application) context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            networkInfoHelper = new NetworkInfoHelper(applicationContext);
            contentResolver = applicationContext != null ? applicationContext.getContentResolver() : null;

            inited = true;
            // The error message calls getApplicationContext a second time on the original context.
            if (applicationContext == null) {
                CodeLogUtils.e(IMBaseEnvironment.class,
                        "applicationContext == null after ensureInit() called, " + "context=" + context +
                                " context.getApplicationContext=" + context.getApplicationContext());
            }
        }
    }

}
