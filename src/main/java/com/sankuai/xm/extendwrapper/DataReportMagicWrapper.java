/*
 * Forwards named events with attribute maps to the DataReportMagic from ExtendManager, adding a
 * fixed service id to every event on the way. The target is bound once, when the wrapper is first
 * created. With no target, an event is logged and dropped, and any exception is caught and logged
 * rather than thrown.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.DataReportMagic;
import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;

import java.util.HashMap;
import java.util.Map;

public class DataReportMagicWrapper extends WrapperBase implements DataReportMagic {

    private static volatile DataReportMagicWrapper instance;

    private static DataReportMagic target = null;

    static {
        com.meituan.android.paladin.b.a("e3e44ce13065ab4a0559cbb62c47198c");
    }

    public static DataReportMagicWrapper getInstance() {
        if (instance == null) {
            synchronized (DataReportMagicWrapper.class) {
                if (instance == null) {
                    DataReportMagicWrapper wrapper = new DataReportMagicWrapper();
                    wrapper.bindTarget();
                    instance = wrapper;
                }
            }
        }
        return instance;
    }

    public void bindTarget() {
        try {
            synchronized (this) {
                target = ExtendManager.getInstance().getDataReportMagic();
                if (target == null) {
                    XmLogger.log("DataReportMagicWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "DataReportMagicWrapper");
        }
    }

    // copies the given map and tags the copy with the service id
    private static Map<String, Object> addServiceId(Map<String, Object> map) {
        // A new map is always built, so the caller's map is left untouched. A null argument gives
        // a map that holds only the service id.
        Map<String, Object> retMap = new HashMap<>();
        if (map != null) {
            retMap.putAll(map);
        }
        // This put runs after putAll, so an existing "serviceid" entry is overwritten:
        // {"a":1,"serviceid":"9"} becomes {"a":1,"serviceid":"4"}.
        retMap.put("serviceid", "4");
        return retMap;
    }

    @Override
    public void logEvent(String eventId, Map<String, Object> map) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("DataReportMagicWrapper::logEvent sTarget null");
                    return;
                }

                // The tagged copy reaches the target, not the caller's map. The copy is made
                // inside the lock and the try, so a failure while copying is also caught and
                // logged.
                target.logEvent(eventId, addServiceId(map));
            }
        } catch (Exception e) {
            XmLogger.logException(e, "DataReportMagicWrapper");
        }
    }
}
