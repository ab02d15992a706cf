/*
 * Base heartbeat manager whose methods do nothing and report the manager as disabled and not
 * running. Subclasses override them, using the shared handler and listener fields, and report
 * results through HeartBeatCallback.
 */
package com.sankuai.xm.login.manager.heartbeat;

import com.sankuai.xm.base.TaskHandler;
import com.sankuai.xm.login.manager.BaseManager;

public class HeartBeatManager extends BaseManager {
    public TaskHandler handler;
    protected HeartBeatCallback listener;

    static {
        com.meituan.android.paladin.b.a("7d94b46825e261bd313bd7d3419a9d0a");
    }

    public boolean isEnabled() {
        return false;
    }

    public void onStart() {
    }

    public void onInterval(int seconds) {
    }

    /**
     * 探活是否运行中
     */
    public boolean isRunning() {
        return false;
    }

    public void onStop() {
    }

    public interface HeartBeatCallback {
        void onHeartBeatResult(int detectType, boolean isSuccess);
    }
}
