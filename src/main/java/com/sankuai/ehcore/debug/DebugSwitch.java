/*
 * Process-wide singleton that decides whether debug output and the debug screen are available.
 * Debug turns on from the stored EH_DEBUG switch (debuggable builds only, or later through
 * setForceDebug) or from a marker file on external storage named after the app version. That file
 * is checked on HornConfig2's executor. When HornConfig2 reports Horn disabled, debug output is
 * off regardless of either source.
 */
package com.sankuai.ehcore.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.util.AppUtils;

import java.io.File;

public class DebugSwitch {
    private boolean offlineDebugOpen;
    private boolean forceDebug;

    private boolean initialized = false;

    static {
        com.meituan.android.paladin.b.a("61ef9ab9b8cb470ebedc56b4b8bd8756");
    }

    private DebugSwitch() {
    }

    public void init(Context context) {
        // Only a completed file check sets initialized, so calls made before it finishes, or after
        // it failed, repeat the whole setup.
        if (isInitialized()) {
            return;
        }

        // The stored debug switch only counts in debuggable builds; otherwise only the offline file can turn debug on
        if (AppUtils.isDebuggable() && AppUtils.getSharedBoolean(context, DebugFragment.EH_DEBUG)) {
            forceDebug = true;
        }

        // The file check runs off the calling thread, so isDebugEnabled treats the marker file as
        // absent until the check completes.
        HornConfig2.getInstance().executor.execute(() -> checkOfflineFile(context));
    }

    final void checkOfflineFile(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            // E.g. versionName "10.2.5" becomes "1025" followed by the fixed suffix, and that name
            // is looked up in the external storage root.
            String pathString = new StringBuilder(version.replace(".", ""))
                    .append("666888").toString();

            File sd = Environment.getExternalStorageDirectory();
            offlineDebugOpen = new File(sd.getPath(), pathString).exists();
            initialized = true;
            if (offlineDebugOpen) {
                EhLogger.logInfo("eh offline debug open");
            }
        } catch (Exception e) {
            // Any failure, such as a missing package entry or a null versionName, leaves the
            // offline switch off and initialized false.
            offlineDebugOpen = false;
            EhLogger.logError(e.getMessage());
        }
    }

    private boolean isInitialized() {
        return initialized;
    }

    public static DebugSwitch getInstance() {
        return InstanceHolder.instance;
    }

    void setForceDebug(boolean forceDebug) {
        this.forceDebug = forceDebug;
    }

    /**
     * 控制是否进行具体的业务流程中的debug显示
     *
     * @return true 显示，false 不显示
     */
    public boolean isDebugEnabled() {
        if (HornConfig2.getInstance().isHornDisabled()) {
            return false;
        }
        return offlineDebugOpen || forceDebug;
    }

    /**
     * 控制是否可以进入debug主界面
     *
     * @return true 显示，false 不显示
     */
    public boolean shouldShowDebug() {
        // Debuggable builds can always open the debug screen, even when Horn is disabled.
        return isDebugEnabled() || AppUtils.isDebuggable();
    }

    private static class InstanceHolder {
        static DebugSwitch instance = new DebugSwitch();
    }
}
