/*
 * Holds one process-wide pair of maps recording start and end timestamps of native module method
 * calls, each keyed by a "moduleIndex,jniCallKind" string with a vector of times. MRTUtil fills
 * and drains both maps, and getValue returns the average duration MRTUtil computes, which consumes
 * the timestamps it pairs.
 */
package com.meituan.android.mrn.debug.websocket.message;

import com.meituan.android.paladin.PaladinResources;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MRTParameter implements BasicParameter {
    /**
     * Declared volatile so the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile MRTParameter sMrtParam;
    // 用于存放java方法调用开始时间映射表
    private ConcurrentHashMap<String, Vector<Long>> methodCallStartMap;
    // 用于存方java方法调用结束时间映射表
    private ConcurrentHashMap<String, Vector<Long>> methodCallEndMap;

    static {
        PaladinResources.register("eb77ea0506fdbe87f1b596270ee1d268");
    }

    public static MRTParameter getInstance() {
        if (sMrtParam == null) {
            synchronized (MRTParameter.class) {
                if (sMrtParam == null) {
                    sMrtParam = new MRTParameter();
                }
            }
        }
        return sMrtParam;
    }

    private MRTParameter() {
        methodCallStartMap = new ConcurrentHashMap<>();
        methodCallEndMap = new ConcurrentHashMap<>();
    }

    /**
     * 清空方法调用时间的数据
     */
    public void clear() {
        methodCallStartMap.clear();
        methodCallEndMap.clear();
    }

    /**
     * Returns the field itself, so MRTUtil adds to and removes from it directly.
     */
    public ConcurrentHashMap<String, Vector<Long>> getMethodCallStartMap() {
        return methodCallStartMap;
    }

    public ConcurrentHashMap<String, Vector<Long>> getMethodCallEndMap() {
        return methodCallEndMap;
    }

    /**
     * 提供java方法调用的平均时间
     */
    @Override
    public String getValue() {
        return String.valueOf(MRTUtil.getMethodCallAveTime());
    }
}
