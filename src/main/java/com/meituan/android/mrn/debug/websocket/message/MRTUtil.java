/*
 * Records timestamps for native module method calls made in the debug React context and turns them
 * into an average call duration. Start times arrive through appendCallStartTime. End times arrive
 * through computeEndTime, which finds the module's position in the catalyst instance's module list
 * and passes it to appendCallEndTime. Both store under the key "moduleIndex,jniCallKind" in the
 * MRTParameter singleton maps. getMethodCallAveTime pairs the start and end entries for each key
 * in arrival order, consumes them and prunes keys left empty.
 */
package com.meituan.android.mrn.debug.websocket.message;

import android.text.TextUtils;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerBridgeModule;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerPanelManager;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.time.SntpClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class MRTUtil {
    static {
        PaladinResources.register("d7abdee2341954cc6e5aca264af32cfd");
    }

    private MRTUtil() {
    }

    /**
     * 记录调试上下文中原生模块方法调用的结束时间
     */
    public static void computeEndTime(JavaModuleWrapper method, int jniCallKind) {
        // Recording is skipped in online builds, when the debugger panel is disabled, or when no
        // debug context is set.
        if (Environments.APP_ONLINE || !MRNDebuggerPanelManager.isRNDebuggerEnabled()
                || MRNDebuggerPanelManager.debugContext == null) {
            return;
        }

        long endTime = SntpClock.currentTimeMillis();
        BaseJavaModule module = method.getModule();
        String moduleClassName = module.getClass().getName();
        // Only modules that extend ReactContextBaseJavaModule and whose class name contains the
        // package prefix are timed; the debugger's own bridge module is excluded.
        if (!(module instanceof ReactContextBaseJavaModule)
                || module instanceof MRNDebuggerBridgeModule
                || !moduleClassName.contains("com.meituan.android")) {
            return;
        }

        ReactApplicationContext currentApplicationContext;
        try {
            // protected in React Native's module: read through reflection
            currentApplicationContext = ReflectUtil.invokeMethodWithClass(ReactContextBaseJavaModule.class, module, "getReactApplicationContext");
        } catch (Exception e) {
            return;
        }
        // Calls from any other React context are ignored, so only the debugged instance
        // contributes end times.
        if (currentApplicationContext != MRNDebuggerPanelManager.debugContext) {
            return;
        }

        int moduleIndex = -1;
        int idx = -1;
        // The end-time key uses the module's position in this collection's iteration order, so it
        // pairs only with start times recorded under the same position.
        Collection<NativeModule> moduleList = currentApplicationContext.getCatalystInstance().getNativeModules();
        for (NativeModule iModule : moduleList) {
            moduleIndex++;
            if (iModule == module) {
                idx = moduleIndex;
                break;
            }
        }
        if (idx >= 0) {
            appendCallEndTime(idx, jniCallKind, endTime);
        }
    }

    /**
     * Synchronized on the class, so the get, add and put for a key cannot interleave with
     * appendCallEndTime or removeMapEmptyValue. Negative arguments are dropped without recording.
     */
    public static synchronized void appendCallStartTime(int moduleIndex, int jniCallKind, long jsInvokeTime) {
        if (moduleIndex < 0 || jniCallKind < 0 || jsInvokeTime < 0) {
            return;
        }

        // Module 3 with call kind 1, for example, gives the key "3,1".
        String key = moduleIndex + "," + jniCallKind;
        ConcurrentHashMap<String, Vector<Long>> startMap = MRTParameter.getInstance().getMethodCallStartMap();
        Vector<Long> list = startMap.get(key);
        if (list == null) {
            list = new Vector<>();
        }
        list.add(jsInvokeTime);
        startMap.put(key, list);
    }

    public static synchronized void appendCallEndTime(int moduleIndex, int jniCallKind, long jsInvokeTime) {
        String key = moduleIndex + "," + jniCallKind;
        Map<String, Vector<Long>> startMap = MRTParameter.getInstance().getMethodCallEndMap();
        Vector<Long> list = startMap.get(key);
        if (list == null) {
            list = new Vector<>();
        }
        list.add(jsInvokeTime);
        startMap.put(key, list);
    }

    public static boolean isEmpty(Collection coll) {
        if (coll == null) {
            return true;
        }
        return coll.isEmpty();
    }

    /**
     * 获取java方法调用平均时间
     */
    public static long getMethodCallAveTime() {
        ConcurrentHashMap<String, Vector<Long>> startMap = MRTParameter.getInstance().getMethodCallStartMap();
        ConcurrentHashMap<String, Vector<Long>> endMap = MRTParameter.getInstance().getMethodCallEndMap();

        if (isEmpty(startMap) || isEmpty(endMap)) {
            return 0;
        }

        long sum = 0;
        int count = 0;
        for (Map.Entry<String, Vector<Long>> entry : startMap.entrySet()) {
            if (entry == null || TextUtils.isEmpty(entry.getKey()) || isEmpty(entry.getValue()) || isEmpty(endMap.get(entry.getKey()))) {
                continue;
            }
            String key = entry.getKey();
            Vector<Long> starlist = entry.getValue();
            Vector<Long> endlist = endMap.get(key);
            // Pairs the i-th start with the i-th end, oldest first, up to the shorter list; with
            // starts [100, 200] and ends [130], one duration of 30 is used and 200 stays queued
            // for the next call.
            int listSize = Math.min(endlist.size(), starlist.size());
            for (int i = 0; i < listSize; i++) {
                long start = starlist.remove(0);
                long end = endlist.remove(0);

                // A pair whose end precedes its start is still removed from both lists but is not
                // counted.
                if (end >= start) {
                    sum += end - start;
                    count++;
                }
            }
        }
        /**
         * 释放掉map中key不为空，value为空的数据
         */
        removeMapEmptyValue(startMap);
        removeMapEmptyValue(endMap);
        if (count != 0) {
            // Integer division truncates: durations of 30 and 45 average to 37.
            return sum / count;
        }
        return 0L;
    }

    /**
     * Keys are collected first and removed afterwards, rather than during the key iteration.
     */
    public static synchronized Map<String, Vector<Long>> removeMapEmptyValue(Map<String, Vector<Long>> map) {
        Iterator<String> iterator = map.keySet().iterator();
        List<String> removeKeys = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (map.get(key) == null || map.get(key).isEmpty()) {
                removeKeys.add(key);
            }
        }
        for (String key : removeKeys) {
            map.remove(key);
        }
        return map;
    }

    private static boolean isEmpty(Map map) {
        if (map == null) {
            return true;
        }
        return map.isEmpty();
    }
}
