/*
 * Small helpers: close a stream and log any error, tell whether the current process is the app's
 * main process, and load the native guard library through either System.loadLibrary or SoLoader.
 * Both loaders report success as a boolean instead of throwing.
 */
package com.meituan.android.common.utils.mtguard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.facebook.soloader.SoLoader;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MtguardUtils {
    static {
        b.a("8f1aa42b5bede0eb06856e52cacdd4ff");
    }

    /**
     * A null argument is ignored, and an IOException from close is logged and swallowed.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DFPLog.error(e);
            }
        }
    }

    /**
     * Returns false when the current pid is missing from the running-process list. Otherwise it is
     * true only on an exact match with the package name, so a process named like "pkg:remote" is
     * not main.
     */
    public static Boolean isMainProcess(Context context) {
        String processName = getProcessName(context, android.os.Process.myPid());
        if (processName == null) {
            return false;
        } else {
            String packageName = context.getApplicationContext().getPackageName();
            return packageName != null && packageName.equals(processName);
        }
    }

    private static String getProcessName(Context context, int pid) {
        // The service is looked up by its literal name "activity". A null service or process list
        // yields null, which the caller treats as "not main".
        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        if (activityManager == null) {
            return null;
        } else {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return null;
            } else {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
                return null;
            }
        }
    }

    /**
     * The name is lowercased with the default locale before use. UnsatisfiedLinkError and the
     * listed exceptions are logged and turned into false, but any other Error still propagates.
     */
    public static boolean loadLibSystem() {
        try {
            System.loadLibrary(b.b("MTGuard".toLowerCase(Locale.getDefault())));
            return true;
        } catch (UnsatisfiedLinkError e) {
            DFPLog.error(e);
            return false;
        } catch (SecurityException e) {
            DFPLog.error(e);
            return false;
        } catch (NullPointerException e) {
            DFPLog.error(e);
            return false;
        } catch (Exception e) {
            DFPLog.error(e);
            return false;
        }
    }

    /**
     * Same contract as loadLibSystem, but the lowercased name goes straight to SoLoader.
     */
    public static boolean loadLibSoLoader() {
        try {
            SoLoader.loadLibrary("MTGuard".toLowerCase(Locale.getDefault()));
            return true;
        } catch (UnsatisfiedLinkError e) {
            DFPLog.error(e);
            return false;
        } catch (SecurityException e) {
            DFPLog.error(e);
            return false;
        } catch (NullPointerException e) {
            DFPLog.error(e);
            return false;
        } catch (Exception e) {
            DFPLog.error(e);
            return false;
        }
    }
}
