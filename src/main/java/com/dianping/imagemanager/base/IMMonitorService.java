/*
 * Monitoring sink injected into IMBaseEnvironment.monitorService. Each report carries a log time,
 * a module name and six ints, and the overloads add one or two string keys and optionally a
 * seventh int.
 */
package com.dianping.imagemanager.base;

public interface IMMonitorService {
    void pv(long logTime, String moduleName,
            int count1, int count2, int count3, int count4, int count5, int count6);

    void pv3(long logTime, String moduleName,
            int count1, int count2, int count3, int count4, int count5, int count6, String key);

    void pv3(long logTime, String moduleName,
            int count1, int count2, int count3, int count4, int count5, int count6, String key, int count7);

    void pv4(long logTime, String moduleName,
            int count1, int count2, int count3, int count4, int count5, int count6, String key1, String key2);

    void pv4(long logTime, String moduleName,
            int count1, int count2, int count3, int count4, int count5, int count6, String key1, String key2, int count7);
}
