package com.dianping.imagemanager.base;

/**
 * The metrics sink the app hands to the image module at start-up (ImageManagerInitializer): the
 * image module reports through IMMonitorService, whose two longer overloads this form answers with
 * the ones the app gives.
 */
public interface StatsReporter extends IMMonitorService {

    @Override
    default void pv3(long logTime, String moduleName,
                     int count1, int count2, int count3, int count4, int count5, int count6, String key) {
        pv3(logTime, moduleName, count1, count2, count3, count4, count5, count6, key, 0);
    }

    @Override
    default void pv4(long logTime, String moduleName,
                     int count1, int count2, int count3, int count4, int count5, int count6, String key1, String key2, int count7) {
        pv4(logTime, moduleName, count1, count2, count3, count4, count5, count6, key1, key2);
    }
}
