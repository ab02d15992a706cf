/*
 * Plain holder for one process crash: the process name, a boolean mode flag, an out-of-memory flag
 * and an error text, each read and written through a getter and setter with no checks or defaults
 * beyond Java's own.
 */
package com.meituan.doraemon.sdk.process;

import com.meituan.android.paladin.b;

/**
 * 进程crash信息bean
 */
public class MCProcessCrashInfo {
    static {
        b.a("3616ae2d433f23f70d8e561b7e25c1a6");
    }

    private String processName;
    private boolean processMode; //进程模式，标识主进程，多进程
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
