/*
 * Lists the services a host supplies to the library. ExtendManager both implements this interface
 * and forwards each call to an installed instance of it.
 */
package com.sankuai.xm.extend;

import com.sankuai.xm.network.HttpScheduler;
import com.sankuai.xm.threadpool.ThreadPool;

public interface ExtendProvider {
    public Environment2 getEnvironment();
    public Logger getLogger();
    public ConfigFile getConfigFile();
    public ThreadPool getThreadPool();
    public DataReportMagic getDataReportMagic();
    public DataReportCat getDataReportCat();
    public DataReportTraffic getDataReportTraffic();
    public HttpScheduler getHttpScheduler();
    public MatrixConfig getMatrixConfig();
}
