/*
 * Wraps a debug event code with an optional payload and posts it on the shared event bus, where
 * the debug monitor switches on code to decide how to cast data.
 */
package com.dianping.nvnetwork.debug;

import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.util.EventBus2;
import com.meituan.android.paladin.PaladinResources;

public class DebugEvent2 {
    static {
        PaladinResources.register("40468ab3f7745a8a44738d4b7b25f672");
    }

    public NVDebugEventCode code;
    public Object data;

    private DebugEvent2(NVDebugEventCode code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static void post(NVDebugEventCode code) {
        post(code, null);
    }

    /**
     * Nothing is created or posted unless debug is enabled in NetworkConfig, so events fired while
     * it is off are dropped, not queued.
     */
    public static void post(NVDebugEventCode code, Object data) {
        if (NetworkConfig.isDebugEnabled()) {
            EventBus2.getInstance().post(new DebugEvent2(code, data));
        }
    }
}
