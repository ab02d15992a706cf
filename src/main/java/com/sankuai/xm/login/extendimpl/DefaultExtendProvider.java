/*
 * Supplies the default object behind each ExtendProvider hook by handing back the existing
 * singleton of a concrete class: environment, logger, config storage, thread pool, three
 * data-reporting channels, network service and matrix config. It keeps no state of its own, so
 * every method is a direct getInstance call, and whatever those singletons return on each call is
 * what callers get.
 */
package com.sankuai.xm.login.extendimpl;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.extend.ConfigFile;
import com.sankuai.xm.extend.DataReportCat;
import com.sankuai.xm.extend.DataReportMagic;
import com.sankuai.xm.extend.DataReportTraffic;
import com.sankuai.xm.extend.Environment2;
import com.sankuai.xm.extend.ExtendProvider;
import com.sankuai.xm.extend.Logger;
import com.sankuai.xm.extend.MatrixConfig;
import com.sankuai.xm.log.LogFactory;
import com.sankuai.xm.matrix.UrlFilter;
import com.sankuai.xm.monitor.MonitorManager;
import com.sankuai.xm.monitor.cat.CatReporter;
import com.sankuai.xm.monitor.statistics.NetworkStatistics;
import com.sankuai.xm.network.NetworkService;
import com.sankuai.xm.network.httpurlconnection.HttpUrlConnectionService;
import com.sankuai.xm.threadpool.IThreadPool;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class DefaultExtendProvider implements ExtendProvider {

    static {
        PaladinResources.record("06dad9268c5b12889505eb745b764e51");
    }

    @Override
    public Environment2 getEnvironment() {
        return ExtendImpl.getInstance();
    }

    @Override
    public Logger getLogger() {
        return LogFactory.getInstance();
    }

    @Override
    public ConfigFile getConfigFile() {
        // Config-file reads and writes made through this hook are served by the Prefs singleton.
        return Prefs.getInstance();
    }

    @Override
    public IThreadPool getThreadPool() {
        return ThreadPoolScheduler.getInstance();
    }

    @Override
    public DataReportMagic getDataReportMagic() {
        // Magic-style reports go to MonitorManager, while Cat reports and traffic statistics use
        // two separate singletons below.
        return MonitorManager.getInstance();
    }

    @Override
    public DataReportCat getDataReportCat() {
        return CatReporter.getInstance();
    }

    @Override
    public DataReportTraffic getDataReportTraffic() {
        return NetworkStatistics.getInstance();
    }

    @Override
    public NetworkService getNetworkService() {
        // Network requests made through this hook are handled by HttpUrlConnectionService.
        return HttpUrlConnectionService.getInstance();
    }

    @Override
    public MatrixConfig getMatrixConfig() {
        // Matrix configuration is answered by the UrlFilter singleton.
        return UrlFilter.getInstance();
    }
}
