/*
 * Plain holder for one process crash: the process name, a mode flag, whether it was an
 * out-of-memory crash, and the error text; fields stay null or false until set.
 */
package com.meituan.doraemon.process;

import com.meituan.android.paladin.b;

/**
 * 进程crash信息封装
 */
public class MCProcessCrashInfo {

    static {
        b.a("f56c63945f56685bc795f955f6e58b5b");
    }

    private String processName;
    private boolean processMode;
    /**
     * Only stored here; nothing in this class derives it from the error text.
     */
    private boolean oom;
    private String error;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public boolean getProcessMode() {
        return processMode;
    }

    public void setProcessMode(boolean processMode) {
        this.processMode = processMode;
    }

    public boolean isOom() {
        return oom;
    }

    public void setOom(boolean oom) {
        this.oom = oom;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
