/*
 * Interface a crash reporter uses to check whether a report type is switched on and should be
 * sent.
 */
package com.dianping.crashreport;

import android.app.Application;

public interface Strategy {

    boolean needReport(int reportType, boolean justReport, Application application);

    boolean isSwitcherOn(int reportType);
}
