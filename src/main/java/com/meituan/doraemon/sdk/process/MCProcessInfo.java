/*
 * Describes one worker process: its name, the activity, receiver and service classes tied to it,
 * and a mutable state. Every new instance starts in PENDING whichever constructor is used; the
 * four-argument constructor fills the name and classes, while the empty one leaves them null for
 * the setters to fill.
 */
package com.meituan.doraemon.sdk.process;

import com.meituan.doraemon.process.MCProcessState;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

/**
 * 进程信息bean
 */
@Keep
public class MCProcessInfo {
    static {
        b.a("42f4b63c49f749484e4ca4938e31d725");
    }

    private String processName;
    private Class processUI;
    private Class processReceiver;
    private Class processService;
    /**
     * Starts as PENDING and changes only through setState.
     */
    private MCProcessState state = MCProcessState.PENDING;

    public MCProcessInfo() {}

    public MCProcessInfo(String processName, Class processUI, Class processReceiver, Class processService) {
        this.processName = processName;
        this.processUI = processUI;
        this.processReceiver = processReceiver;
        this.processService = processService;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public Class getProcessUI() {
        return processUI;
    }

    public void setProcessUI(Class processUI) {
        this.processUI = processUI;
    }

    public Class getProcessReceiver() {
        return processReceiver;
    }

    public void setProcessReceiver(Class processReceiver) {
        this.processReceiver = processReceiver;
    }

    public MCProcessState getState() {
        return state;
    }

    public void setState(MCProcessState state) {
        this.state = state;
    }

    public Class getProcessService() {
        return processService;
    }

    public void setProcessService(Class processService) {
        this.processService = processService;
    }

    @Override
    public String toString() {
        // Only the name and state are printed; the three classes are left out.
        return "MCProcessInfo{" +
                "processName='" + processName + '\'' +
                ", state=" + state +
                '}';
    }


}
