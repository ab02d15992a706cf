/*
 * Describes one managed process by name, together with the activity, receiver and service classes
 * bound to it and its current MCProcessState. @Keep shields the class from code shrinking, and the
 * no-argument constructor allows an instance to be created empty and filled through setters.
 */
package com.meituan.doraemon.process;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class MCProcessInfo {

    static {
        b.a("591e62667ce567680cf41988fa9cee07");
    }

    private String processName;
    private Class processUI;
    private Class processReceiver;
    /**
     * Starts as PENDING under both constructors, since neither assigns it; only setState changes
     * it.
     */
    private MCProcessState state = MCProcessState.PENDING;
    private Class processService;

    public MCProcessInfo() {
    }

    /**
     * The name argument is stored as processName; any class argument may be null, since nothing
     * here checks them.
     */
    public MCProcessInfo(String name, Class processUI, Class processReceiver, Class processService) {
        this.processName = name;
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

    /**
     * Prints only the name and state; the three class references are left out.
     */
    @Override
    public String toString() {
        return "MCProcessInfo{" +
                "processName='" + processName + '\'' +
                ", state=" + state +
                '}';
    }
}
