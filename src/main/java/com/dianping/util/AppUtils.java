package com.dianping.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppUtils {

    private static String processName = "";

    static {
        b.a("3be990f5c757f6b0c1ed7146678ecc10");
    }

    public static boolean isDebugApk(Context context) {
        if (context == null) {
            return false;
        }
        // True only when the installed build is marked debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 已弃用
     */
    @Deprecated
    public static boolean isDebug(Context context) {
        return isDebugApk(context);
    }

    public static String getVersionName(Context context) {
        String strRet;
        if (context == null) {
            return "";
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            strRet = pi.versionName;
        } catch (Exception e) {
            strRet = "";
        }
        return strRet;
    }

    public static String getVersionCode(Context context) {
        int code = 0;

        if (context == null) {
            return "";
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            code = pi.versionCode;
        } catch (Exception e) {
            // A failed lookup gives "0", while a null context gives "".
            return "0";
        }
        return String.valueOf(code);

    }

    public static String getApplicationName(Context context) {
        String strRet;
        String strName = null;
        if (context == null) {
            return "";
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, the exception is swallowed and strName stays null.
            // With no APP_NAME entry, the result is also empty.
            strName = appInfo.metaData.getString("APP_NAME");
        } catch (Exception e) {
            strRet = "";
        }

        if (strName == null) {
            strRet = "";
        } else {
            strRet = strName;
        }
        return strRet;
    }

    public static String getProcessName(Context context) {

        // The name is cached in a static field, and an empty value means it is not resolved yet. A
        // failed lookup leaves it empty, so the next call tries again.
        if (TextUtils.isEmpty(processName) && context != null) {
            try {
                // return the name of the "current" process
                int pid = android.os.Process.myPid();

                ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (mActivityManager != null) {
                    // Scans all running processes for this pid. If no entry matches, the result
                    // stays empty.
                    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                        if (appProcess.pid == pid)
                            processName = appProcess.processName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return processName;
        } else {
            return processName;
        }
    }

    /**
     * Return whether it is in the main process
     *
     * @param context
     * @return yes:true, no:false
     */
    public static boolean isMainProcess(Context context) {

        String pn = null;
        String packageName = null;

        if (context == null) {
            return true; // assume it is true if we can't get a context to compare, so we don't break anything
        }

        pn = getProcessName(context); // get the "current" process name

        // get the main process name for comparison, and handle any exceptions
        try {
            packageName = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            packageName = null;
        }

        if (TextUtils.isEmpty(pn) || TextUtils.isEmpty(packageName)) {
            return true; // assumed
        }

        // The main process runs under the package name. A process with its own declared name, such
        // as package plus ":remote", does not match.
        if (packageName.equals(pn)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Run the built-in shell command
     *
     * @param command The command to be run, such as getprop ro.miui.ui.version.name
     * @return Run command resuslt
     * @note When using this method, the command can not be additionally added to the pipe , such as cat/proc/cpuinfo | grep Hardware such commands can not be executed using this method, the command needs to be decomposed into multiple commands and then run
     */

    public static String execCommand(String command) {
        Process process = null;
        String result = null;
        StringBuffer buf = null;
        try {
            // exec splits the command on whitespace and runs it without a shell, which is why
            // pipes and quoting are not available.
            process = Runtime.getRuntime().exec(command);
            InputStream in = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            char[] bytes = new char[5000];
            int len = 0;
            buf = new StringBuffer();
            // Only standard output is collected, read in chunks of up to 5000 chars until end of
            // stream.
            while ((len = br.read(bytes)) > 0) {
                buf.append(bytes, 0, len);
            }
            br.close();
            // Output is read to the end before waiting, so the child cannot stall on a full output
            // pipe.
            process.waitFor(); // waiting for the call result
            result = buf.toString();
        } catch (Exception e) {
            // Any failure, including an unknown command, gives null. The process is always
            // destroyed in finally.
            result = null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

}
