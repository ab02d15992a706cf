/*
 * Measures elapsed time between successive calls through one static mark: step(null) resets it,
 * and step(tag) prints the milliseconds since the previous mark under "StepTime" and moves the
 * mark.
 */
package com.dianping.video.manager;

import com.dianping.video.log.CodeLogProxy;
import com.meituan.android.paladin.b;

public class StepTime {
    static {
        b.a("db3d3d07f9f3a67c65c276b48bc1fc18");
    }

    static long preStep = 0;

    public static void step(String tag) {
        if (tag == null) {
            preStep = System.currentTimeMillis();
        } else {
            long currentStep = System.currentTimeMillis();
            CodeLogProxy.getInstance().print("StepTime", tag + " cost time = " + (currentStep - preStep));
            preStep = currentStep;
        }
    }
}
