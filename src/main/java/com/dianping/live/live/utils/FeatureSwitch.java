/*
 * Holds a global enable flag, true by default, and a start/stop listener.
 */
package com.dianping.live.live.utils;

public abstract class FeatureSwitch {

    public static Boolean enabled = true;  // 默认开启

    public interface Listener {

        public void onStarted(int name);

        public void onStopped(int name);
    }
}
