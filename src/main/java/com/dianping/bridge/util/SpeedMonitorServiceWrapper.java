/*
 * Builds one shared SpeedMonitorService on first request, as a DefaultMonitorService over the
 * application instance, and gives every later caller that same object.
 */
package com.dianping.bridge.util;

import com.dianping.app.DPApplication;
import com.dianping.base.util.DefaultMonitorService;
import com.dianping.monitor.SpeedMonitorService;

/**
 * SpeedMonitorService 的单例包装
 */
public class SpeedMonitorServiceWrapper {

    private static volatile SpeedMonitorService instance;

    private SpeedMonitorServiceWrapper() {
    }

    public static SpeedMonitorService getInstance() {
        if (instance == null) {
            synchronized (SpeedMonitorServiceWrapper.class){
                // The second check under the class lock stops two threads that both saw null from
                // each building one; volatile lets the unlocked first check see the finished
                // object.
                if (instance == null) {
                    instance = new DefaultMonitorService(DPApplication.instance(), 3);
                }
            }
        }
        return instance;
    }

}
