/*
 * Passes traffic counts, a download size and an upload size, to the DataReportTraffic from
 * ExtendManager. The wrapper is created lazily, binds its target once on creation, and swallows
 * failures. A call with no bound target is logged and ignored, and exceptions from the target are
 * logged.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.DataReportTraffic;
import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;

public class DataReportTrafficWrapper extends WrapperBase implements DataReportTraffic {

    private static volatile DataReportTrafficWrapper instance;

    /**
     * Shared static target, null until bindTarget finds a reporter, and read under the wrapper's
     * lock.
     */
    private static DataReportTraffic target = null;

    static {
        com.meituan.android.paladin.b.a("68c15f8d05195d9cdc31f615717d0364");
    }

    public static DataReportTrafficWrapper getInstance() {
        if (instance == null) {
            synchronized (DataReportTrafficWrapper.class) {
                if (instance == null) {
                    DataReportTrafficWrapper wrapper = new DataReportTrafficWrapper();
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
                target = ExtendManager.getInstance().getDataReportTraffic();
                if (target == null) {
                    XmLogger.log("DataReportTrafficWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "DataReportTrafficWrapper");
        }
    }

    /**
     * Both sizes are passed through unchanged and in the same order, with no check on zero or
     * negative values. The lock is held during the call, so reports through one wrapper object run
     * one at a time.
     */
    @Override
    public void logLcTrafficStaticsEvent(long downSize, long upSize) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("DataReportTrafficWrapper::logLcTrafficStaticsEvent sTarget null");
                    return;
                }
                target.logLcTrafficStaticsEvent(downSize, upSize);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "DataReportTrafficWrapper");
        }
    }
}
