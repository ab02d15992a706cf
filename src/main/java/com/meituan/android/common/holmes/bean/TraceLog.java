package com.meituan.android.common.holmes.bean;

/**
 * One traced method call (a row of trace_log): the method's number, the build it ran in, the
 * process and thread, its order and time. An entry with a taskType above 0 carries a task through
 * the trace queue instead (2: crash, 3: query taskId, 4: a local log under tag).
 */
public class TraceLog {

    public String methodNumber;
    public String versionName;
    public int processId;
    public long threadId;
    public String threadName;
    public long seq;
    public long time;

    public transient int taskType;
    public transient int taskId;
    public transient String tag;
    public transient boolean localLog;

    public TraceLog(String methodNumber, String versionName, int processId, long threadId, String threadName) {
        this.methodNumber = methodNumber;
        this.versionName = versionName;
        this.processId = processId;
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
