package com.meituan.android.aurora;

import android.content.Context;
import android.text.TextUtils;

/**
 * Which process the app runs in: the main process carries the package's name, the others add
 * ":name" to it.
 */
public class ProcessSpec {

    private final String packageName;
    private final String processName;

    public ProcessSpec(Context context, String processName) {
        this.packageName = context.getPackageName();
        this.processName = processName;
    }

    /**
     * An unknown process name counts as the main process.
     */
    public boolean isMainProcess() {
        return TextUtils.isEmpty(processName) || processName.equals(packageName);
    }

    public String getProcessName() {
        return processName;
    }
}
