/*
 * Sets up statistics during the asynchronous startup phase.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.StatisticsManager;
import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.PaladinResources;

public class StatisticManagerInit extends BaseInit {
    static {
        PaladinResources.mark("e9f7240af7ef2513043f51bcc76801ba");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // The default channel name is set before initStatistics runs. The cast requires the
        // application to be a MerApplication.
        Statistics.setDefaultChannelName("cbg");
        StatisticsManager.getInstance().initStatistics((MerApplication) application);
    }

    @Override
    public String tag() {
        return "StatisticManagerInit";
    }
}
