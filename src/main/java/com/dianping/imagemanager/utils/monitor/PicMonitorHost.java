/*
 * Lets a context supply business and extra labels for reports.
 */
package com.dianping.imagemanager.utils.monitor;

public interface PicMonitorHost {
    String getPicMonitorBusiness();
    String getPicMonitorExtraInfo();
}
