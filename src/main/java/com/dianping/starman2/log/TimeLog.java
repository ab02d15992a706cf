/*
 * Stopwatch that records named marks with wall-clock stamps and logs the time since the previous
 * mark at each one. The constructor takes the first stamp, so getTotalTime is the span from
 * construction to the latest mark. For example, created at 1000 and marked at 1250 gives cost 250
 * and total 250.
 */
package com.dianping.starman2.log;

import java.util.ArrayList;
import java.util.List;

public class TimeLog {

    static {
        com.meituan.android.paladin.b.a("2a66a9ab2be24d9c158688bef563b95f");
    }

    private Class ownerClass;
    private String tag;
    private List<String> events;
    private List<Long> timestamps;

    public TimeLog(Class ownerClass) {
        this.ownerClass = ownerClass;
        this.tag = ownerClass.getSimpleName();
        this.events = new ArrayList<>();
        this.timestamps = new ArrayList<>();
        this.timestamps.add(System.currentTimeMillis());
        this.events.add("TimeLogStart");
    }

    /**
     * A duplicate event name is logged as an error but still recorded, so the two lists stay in
     * step.
     */
    public TimeLog mark(String event) {
        if (events.contains(event)) {
            Logger.error(ownerClass, tag, "TimeLog", "event:" + event + " duplicated!");
        }

        events.add(event);
        timestamps.add(System.currentTimeMillis());
        int size = timestamps.size();
        Logger.info(ownerClass, tag, "TimeLog", event + " cost:" + (timestamps.get(size - 1) - timestamps.get(size - 2)));
        return this;
    }

    public void report(String info, boolean isError) {
        if (isError) {
            Logger.error(ownerClass, tag, "TimeLog", "totalTime:" + getTotalTime() + " " + info);
        } else {
            Logger.info(ownerClass, tag, "TimeLog", "totalTime:" + getTotalTime() + " " + info);
        }
    }

    public long getStartTime() {
        return timestamps.get(0);
    }

    /**
     * Returns 0 before any mark, since the only stamp is the start.
     */
    public long getTotalTime() {
        return timestamps.get(timestamps.size() - 1) - getStartTime();
    }

}
