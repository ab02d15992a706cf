package com.dianping.nvnetwork.debug;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.EventBus2;
import com.meituan.android.paladin.b;

/**
 * Event carried on EventBus2 to the debug panel. post() drops it unless NVGlobal.debug() is true.
 */
public class NVDebugEvent {

    static {
        b.a("40468ab3f7745a8a44738d4b7b25f672");
    }

    public NVDebugEventCode code;
    public Object data;

    private NVDebugEvent(NVDebugEventCode code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static void post(NVDebugEventCode code) {
        post(code, null);
    }

    public static void post(NVDebugEventCode code, Object data) {
        if (NVGlobal.debug()) {
            EventBus2.getInstance().post(new NVDebugEvent(code, data));
        }
    }
}
