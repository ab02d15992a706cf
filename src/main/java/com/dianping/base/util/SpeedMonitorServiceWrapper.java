/*
 * Provides one lazily created SpeedMonitorService for the whole process, built as a
 * DefaultMonitorService over the application instance on the first getInstance call.
 */
package com.dianping.base.util;

import com.dianping.app.DPApplication;
import com.dianping.monitor.SpeedMonitorService;
import com.meituan.android.paladin.b;

public class SpeedMonitorServiceWrapper {

    static {
        b.a("317bd2195f85fc837e8de8ea1d1816d5");
    }

    private SpeedMonitorServiceWrapper(){

    }

    private static volatile SpeedMonitorService instance;

    public static SpeedMonitorService getInstance(){
        if(instance == null){
            synchronized(SpeedMonitorServiceWrapper.class){
                // Rechecked under the class lock so threads racing past the first check create
                // only one instance.
                if(instance == null){
                    instance = new DefaultMonitorService(DPApplication.instance(), 3);
                }
            }
        }

        return instance;
    }
}
