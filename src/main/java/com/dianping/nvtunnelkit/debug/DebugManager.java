/*
 * Process-wide debug switchboard reached through getInstance. Its enabled flag gates every call
 * that stores or logs anything: while it is false, listeners and tags are not stored, removeEvent
 * returns false and log does nothing. It also holds the pending debug events that DebugEventHelper
 * consumes through removeEvent, the b and t tags used in rewritten payloads, and log sinks that
 * receive timestamped copies of messages.
 */
package com.dianping.nvtunnelkit.debug;

import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DebugManager {
    private static final DebugManager INSTANCE;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private boolean enabled;
    private boolean paused;

    private String tag = "";
    private String tagB = "";
    private String tagT = "";

    /**
     * Held weakly, so registering here does not by itself keep a listener reachable.
     */
    private final List<WeakReference<DebugListener>> listeners = new ArrayList<>();
    private final List<DebugEvent> events = new ArrayList<>();
    private final List<LogListener> logListeners = new ArrayList<>();

    static {
        com.meituan.android.paladin.b.a("f6e973f19a606bb2cbfcd9165ed2f623");
        INSTANCE = new DebugManager();
    }

    private DebugManager(){}

    public static DebugManager getInstance(){
        return INSTANCE;
    }

    public boolean getEnabled(){
        return enabled;
    }

    public void addListener(DebugListener listener){
        if(enabled){
            listeners.add(new WeakReference<DebugListener>(listener));
        }
    }

    /**
     * Each call consumes at most the first matching event, so two queued events of the same type
     * need two calls. The enabled check runs before the lock is taken.
     */
    public boolean removeEvent(DebugEvent.EventType eventType){
        if(!enabled){
            return false;
        }
        synchronized (this) {
            Iterator<DebugEvent> iterator = events.iterator();
            while (iterator.hasNext()) {
                DebugEvent event = iterator.next();
                if (event.getEventType() == eventType) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public void log(String sub, String msg){
        if(enabled){
            TunnelLogger.log(sub, msg);
            for(LogListener listener : logListeners){
                if(listener.accepts(sub)){
                    // Each accepting listener gets month-day, time to milliseconds, a space, then
                    // msg; the sub value decides acceptance but is not written into the body.
                    String body =(dateFormat.format(new Date(System.currentTimeMillis()))) + " " + msg;
                    listener.write(body);
                }
            }
        }
    }

    /**
     * Ignored entirely while disabled, so the three tags change together or not at all and
     * otherwise keep their empty-string defaults.
     */
    public void setTags(String tag, String tagB, String tagT){
        if(enabled){
            this.tag = tag;
            this.tagB = tagB;
            this.tagT = tagT;
        }
    }

    public String getTag(){
        return this.tag;
    }

    public String getTagB(){
        return this.tagB;
    }

    public String getTagT(){
        return this.tagT;
    }

    public boolean getPaused(){
        return this.paused;
    }
    public interface LogListener {
        boolean accepts(String sub);
        void write(String msg);
    }
}
