/*
 * Traffic sample that adds a tag, a type and a millisecond timestamp to TrafficData;
 * TrafficManager's cleanup compares that timestamp with TimeUtil.currentTime().
 */
package com.meituan.metrics.traffic;

import com.meituan.android.paladin.Paladin;
import com.meituan.metrics.util.TrafficData;

public class TrafficRecord extends TrafficData {

    static {
        Paladin.record("0ce3e89eef9ad04c11b994a4b88850f9");
    }

    String tag;
    long timestamp;
    int type;

    @Override
    public String toString() {
        return "TrafficRecord{" +
                "type:" + type +
                ", tx:" + txBytes + " bytes" +
                ", rx:" + rxBytes +
                '}';
    }
}
