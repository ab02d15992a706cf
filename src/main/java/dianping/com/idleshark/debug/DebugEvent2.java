/*
 * Wraps a debug event code and an optional payload and posts it on the EventBus2 singleton, but
 * only while IdleSharkConfig reports debug mode; otherwise post does nothing.
 */
package dianping.com.idleshark.debug;

import dianping.com.idleshark.IdleSharkConfig;
import dianping.com.idleshark.util.EventBus2;

public class DebugEvent2 {
    public NVDebugEventCode code;
    public Object payload;

    private DebugEvent2(NVDebugEventCode code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public static void post(NVDebugEventCode code) {
        post(code, null);
    }

    public static void post(NVDebugEventCode code, Object payload) {
        if (IdleSharkConfig.isDebugEnabled()) {
            EventBus2.getInstance().post(new DebugEvent2(code, payload));
        }
    }
}
