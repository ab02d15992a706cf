/*
 * Forwards CatRecord reports to the DataReportCat from ExtendManager through a lazily created
 * wrapper, which binds its target once when it is created. A report made while no target is bound
 * is logged and discarded. Any exception from the target is caught and logged, so reporting never
 * throws to the caller.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.DataReportCat;
import com.sankuai.xm.extend.ExtendManager;
import com.sankuai.xm.log.XmLogger;
import com.sankuai.xm.monitor.cat.CatRecord;

public class DataReportCatWrapper extends WrapperBase implements DataReportCat {

    private static volatile DataReportCatWrapper instance;

    /**
     * Shared static target, null until bindTarget finds a reporter, and read under the wrapper's
     * lock.
     */
    private static DataReportCat target = null;

    static {
        com.meituan.android.paladin.b.a("2ff857a431ce15614c8ab2202e67128b");
    }

    public static DataReportCatWrapper getInstance() {
        if (instance == null) {
            synchronized (DataReportCatWrapper.class) {
                if (instance == null) {
                    DataReportCatWrapper wrapper = new DataReportCatWrapper();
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
                target = ExtendManager.getInstance().getDataReportCat();
                if (target == null) {
                    XmLogger.log("DataReportCatWrapper::setTarget null");
                }
            }
        } catch (Exception e) {
            XmLogger.logException(e, "DataReportCatWrapper");
        }
    }

    /**
     * The lock is held for the whole delegated report, so reports through the same wrapper object
     * run one at a time.
     */
    @Override
    public void report(CatRecord stats) {
        try {
            synchronized (this) {
                if (target == null) {
                    XmLogger.log("DataReportCatWrapper::report sTarget null");
                    return;
                }
                target.report(stats);
            }
        } catch (Exception e) {
            XmLogger.logException(e, "DataReportCatWrapper");
        }
    }
}
